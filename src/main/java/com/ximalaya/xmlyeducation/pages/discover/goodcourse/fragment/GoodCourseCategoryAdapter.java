/*
 * Binds a BaseCategoriesBean list row as a FlowLayout of clickable category labels, one inflated
 * item per category with a 10dp top margin and an 8dp left margin. The holder bound last is kept,
 * so the owning fragment can read the laid-out lines of its FlowLayout. Clicks pass through
 * onCategoryClick, which here only debounces using a timestamp shared by all instances; subclasses
 * override it to act on the chosen category.
 */
package com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.category.BaseCategoriesBean;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.widgets.FlowLayout;

public class GoodCourseCategoryAdapter extends me.drakeet.multitype.ItemViewBinder {

    private Activity activity;
    /**
     * Static, so the 800 ms window spans every adapter instance.
     */
    private static long lastClickTime;
    /**
     * Holder bound last; null until the first bind.
     */
    private CategoryViewHolder holder;
    private static final String TAG = "GoodCourseCategoryAdapter";

    public GoodCourseCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    public CategoryViewHolder getHolder() {
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindCategories((CategoryViewHolder) holder, (BaseCategoriesBean) item);
    }

    protected void bindCategories(@NonNull CategoryViewHolder holder, @NonNull BaseCategoriesBean categories) {
        // Holders are recycled, so the old labels are removed before the new categories are added.
        holder.container.removeAllViews();
        for (int i = 0; i < categories.data.size(); i++) {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = AndroidUtils.dp2px(activity, 10.0F);
            lp.leftMargin = AndroidUtils.dp2px(activity, 8.0F);
            View view = createCategoryView(categories.data.get(i), i);
            holder.container.addView(view, lp);
        }
        // Saved only after all labels have been added.
        this.holder = holder;
    }

    private View createCategoryView(final BaseCategory category, int index) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_good_course_category, null, false);
        TextView tv_name = view.findViewById(R.id.tv_name);
        tv_name.setText(category.categoryName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryClick(category);
            }
        });
        return view;
    }

    protected void onCategoryClick(BaseCategory category) {
        // A tap within 800 ms of the last recorded tap is dropped, but the time is still updated.
        // After a quiet period, taps at 0, 500 and 1000 ms let only the first through, since each
        // gap is 500 ms.
        long currentTime = System.currentTimeMillis();
        //防止短时间内重复点击一级分类
        if (currentTime - lastClickTime < 800L) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected CategoryViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View itemView = inflater.inflate(R.layout.layout_choose_category, root, false);
        return new CategoryViewHolder(itemView);
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (FlowLayout) itemView.findViewById(R.id.layout_container);
            // Passes 2 to the FlowLayout's setLine when the holder is created.
            container.setLine(2);
        }
    }
}
