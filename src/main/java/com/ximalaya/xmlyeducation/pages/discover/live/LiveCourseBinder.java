/*
 * Binds live-course entries to list rows showing a title, a start-time and lesson-count line, two
 * price labels, a signup count and a lecturer avatar with name. Price labels depend on whether the
 * price text parses to a positive number. The whole row starts an implicit view intent carrying
 * the course id and title. Binding first runs the base adapter's own binding, then does the
 * row-specific setup.
 */
package com.ximalaya.xmlyeducation.pages.discover.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.live.LiveDataList;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

public class LiveCourseBinder extends BaseClickAdapter<LiveDataList, LiveCourseBinder.LiveViewHolder> {

    /**
     * The Activity passed to this binder; each instance keeps its own.
     */
    private final Activity activity;
    @Override
    protected void onBindViewHolder(@NonNull LiveViewHolder holder, @NonNull LiveDataList item) {
        bindLiveData(holder, item);
    }

    @NonNull
    @Override
    protected LiveViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public LiveCourseBinder(Activity activity) {

        this.activity = activity;
    }

    /**
     * The parent is passed but not attached, so the row layout receives the RecyclerView's layout
     * params.
     */
    protected LiveViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_live_fragment, parent, false);
        return new LiveViewHolder(view);
    }

    protected void bindLiveData(@NonNull LiveViewHolder holder, @NonNull LiveDataList item) {
        // Runs the base adapter's binding before anything below, which also sets the row's click
        // listener.
        super.onBindViewHolder(holder, item);
        // 直播子项的点击事件
        bindClickListener(holder.root, item);
        // 标题
        holder.title.setText(!TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "");
        // 课时
        holder.timeAndCount.setText("开课时间： " + (!TextUtils.isEmpty(item.getStartTimeDes()) ? item.getStartTimeDes() : "")
                + "    " + item.getTotalCount() + "课时");
        // 起始价格
        if (!TextUtils.isEmpty(item.getPrice())) {
            // The price is parsed as a decimal; a value that does not parse counts as not positive.
            if (isPositivePrice(item.getPrice())) {
                // A positive price gets a struck-through label: price "99" gives "99币" struck
                // through here and "99元" as the sale price; "0", "abc" or an empty price leaves
                // this label blank and shows "免费".
                holder.startPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.startPrice.setText(!TextUtils.isEmpty(item.getPrice()) ? item.getPrice() + "币" : "");
            } else {
                holder.startPrice.setText("");
            }
        } else {
            holder.startPrice.setText("");
        }
        // 售价
        if (!TextUtils.isEmpty(item.getPrice())) {
            if (isPositivePrice(item.getPrice())) {
                holder.currentPrice.setText(!TextUtils.isEmpty(item.getPrice())?item.getPrice() + "元":"");
            } else {
                holder.currentPrice.setText("免费");
            }
        } else {
            holder.currentPrice.setText("免费");
        }

        // 报名人数
        if (item.getSaledCount() == 0) {
            holder.signupCount.setText("" );
        } else {
            holder.signupCount.setText("已报名" + item.getSaledCount() + "人");
        }

        // The holder may carry a lecturer view from an earlier item, so it is cleared and exactly
        // one new view is added per bind.
        holder.headImageContainer.removeAllViews();
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_live_fragment_item, holder.headImageContainer, false);
        // Glide shows the boy_img placeholder until the avatar loads.
        Glide.with(activity).load(item.getLecturerAvatar()).apply(RequestOptions.placeholderOf(R.drawable.boy_img)).into((ShapedImageView)(itemView.findViewById(R.id.iv_cover)));
        // 讲师名字
        ((AppCompatTextView)(itemView.findViewById(R.id.time_and_count))).setText(!TextUtils.isEmpty(item.getLecturer())? item.getLecturer():"");
        holder.headImageContainer.addView(itemView);
    }

    /**
     * Callers only pass non-empty strings; text that fails to parse as a double, such as "abc",
     * counts as not positive.
     */
    private static boolean isPositivePrice(String price) {
        try {
            return Double.parseDouble(price) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void bindClickListener(View root, final LiveDataList item) {
        // 直播课子项跳转的隐式点击事件
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs an activity whose intent filter handles this URI; if none does,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://live_course"));
                // The course id is sent as a string built by concatenation.
                intent.putExtra("courseId", "" + item.getCourseId());
                intent.putExtra("title", item.getTitle());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Looks up each row view once when the holder is created, so binds don't repeat the
     * findViewById calls.
     */
    public static class LiveViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout root;
        public AppCompatTextView title;
        public AppCompatTextView timeAndCount;
        public AppCompatTextView startPrice;
        public AppCompatTextView currentPrice;
        public AppCompatTextView signupCount;
        //讲师头像父布局容器
        public LinearLayout headImageContainer;


        public LiveViewHolder(@NonNull View view) {
            super(view);

            root = (ConstraintLayout) view.findViewById(R.id.live_all);
            title = (AppCompatTextView) view.findViewById(R.id.title);
            timeAndCount = (AppCompatTextView) view.findViewById(R.id.time_and_count);
            startPrice = (AppCompatTextView)view.findViewById(R.id.start_price);
            currentPrice = (AppCompatTextView)view.findViewById(R.id.current_price);
            signupCount = (AppCompatTextView)view.findViewById(R.id.baoming_count);
            headImageContainer = (LinearLayout)view.findViewById(R.id.headImage_contentLayout);
        }
    }


}
