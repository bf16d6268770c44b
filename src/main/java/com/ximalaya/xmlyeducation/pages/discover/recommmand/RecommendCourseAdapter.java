/*
 * Binds recommended-course rows into the item_good_course layout for a list adapter.
 * onCreateViewHolder builds a CourseViewHolder, which looks up each child view once.
 * onBindViewHolder casts each item to RecommendCourseBean and fills the row: media-type icon,
 * subtitle, episode count, new badge, title, lecturer line and cover. The bottom divider's
 * visibility depends on the type of the next item in the shared adapter list.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.course.RecommendCourseBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

import java.util.List;

public class RecommendCourseAdapter extends BaseClickAdapter {

    /**
     * Used as the Glide lifecycle scope for every image load in this binder.
     */
    private Activity activity;

    public RecommendCourseAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCourseViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
        // The casts assume this binder is registered only for RecommendCourseBean and that every
        // holder it receives came from createCourseViewHolder.
        bindCourseItem((CourseViewHolder) holder, (RecommendCourseBean) data);
    }

    protected CourseViewHolder createCourseViewHolder(@NonNull LayoutInflater inflater,
                                                      @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_good_course, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Holds the row's child views so that binding does not repeat findViewById; statusIcon is an
     * ImageView even though its id reads tv_status.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView subTitleView;
        public ImageView statusIcon;
        public TextView updateCountView;
        public TextView lecturerView;
        public View dividerView;
        public ImageView soundIcon;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            statusIcon = itemView.findViewById(R.id.tv_status);
            updateCountView = itemView.findViewById(R.id.tv_update_count);
            lecturerView = itemView.findViewById(R.id.tv_lecturer_intro);
            dividerView = itemView.findViewById(R.id.divider_bottom);
            soundIcon = itemView.findViewById(R.id.icon_sound);
        }
    }

    protected void bindCourseItem(@NonNull CourseViewHolder holder,
                                  @NonNull RecommendCourseBean data) {
        // The base adapter's binding runs before any of this row's fields are filled.
        super.onBindViewHolder(holder, data);
        // mediaType 1, 2 and 3 each pick a small icon. Any other value clears the view, so a
        // recycled row does not keep the icon of the bean it showed before.
        if(data.mediaType == 1){
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_sound_sub)).into(holder.soundIcon);
        }else if(data.mediaType == 2){
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_video_sub)).into(holder.soundIcon);
        }else if(data.mediaType ==3){
            Glide.with(activity).load(Integer.valueOf(R.drawable.icon_live_sub)).into(holder.soundIcon);
        }else{
            Glide.with(activity).clear(holder.soundIcon);
        }
        // A null or empty subtitle removes the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(data.subTitle)) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(data.subTitle);
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }
        // A finished series shows the total, and one still running shows progress: totalCount 20
        // with updateCount 20 gives "共20集", while updateCount 12 gives "更新至12集".
        if (data.totalCount == data.updateCount) {
            holder.updateCountView.setText("共" + data.updateCount + "集");
        } else {
            holder.updateCountView.setText("更新至" + data.updateCount + "集");
        }
        if (data.isNew == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(data.title);
        holder.dividerView.getLayoutParams();
        // The divider is INVISIBLE rather than GONE, so the row keeps its height either way.
        if(isLastInSection(holder)) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The intro is appended only when it is non-empty: lecturer "A" with intro "B" gives "A |
        // B", and a null or empty intro gives "A".
        holder.lecturerView.setText(data.lecturer + ((data.lecturerIntro == null || data.lecturerIntro.isEmpty()) ? "" : (" | " + data.lecturerIntro)));
        // The placeholder shows until smallCover loads.
        Glide.with(activity).load(data.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.booklist_small_backimg)).into(holder.coverImage);
    }

    /**
     * A row is last in its section when a next item exists and is not a CourseBean, such as a
     * following header. Example: items [course, course, header] makes position 1 last. The final
     * item of the whole list has no next item, so this returns false and its divider stays
     * visible.
     */
    private boolean isLastInSection(@NonNull CourseViewHolder holder) {
        List dataList = getAdapter().getItems();
        int position = getPosition(holder);
        if(dataList.size() > position + 1
                && !(dataList.get(position + 1) instanceof CourseBean)) {
            return true;
        }
        return false;
    }
}
