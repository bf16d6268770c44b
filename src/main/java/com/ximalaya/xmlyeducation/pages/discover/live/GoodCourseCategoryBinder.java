/*
 * Binds a BaseCategoriesBean to one list row holding a flow layout of category chips, one chip per
 * entry in the bean's data list. Each bind clears the row's chips before adding new ones, because
 * holders are reused for other items. A chip tap calls onCategoryClicked, which drops taps that
 * arrive within 800 ms of the previous one and can be overridden by subclasses.
 */
package com.ximalaya.xmlyeducation.pages.discover.live;

import android.app.Activity;
import android.support.annotation.NonNull;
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

import me.drakeet.multitype.ItemViewBinder;

public class GoodCourseCategoryBinder extends ItemViewBinder<BaseCategoriesBean, GoodCourseCategoryBinder.CategoryViewHolder> {
    private static final String TAG = "GoodCourseCategoryBinder";
    /**
     * Overwritten on every bind, so it refers only to the holder bound most recently.
     */
    private GoodCourseCategoryBinder.CategoryViewHolder holder;


    @Override
    protected void onBindViewHolder(@NonNull GoodCourseCategoryBinder.CategoryViewHolder holder, @NonNull BaseCategoriesBean item) {
        bindCategories(holder, item);
    }

    @Override
    @NonNull
    protected GoodCourseCategoryBinder.CategoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * Used to inflate chip views and to convert the dp margins to pixels.
     */
    private Activity activity;

    public GoodCourseCategoryBinder(Activity activity) {
        this.activity = activity;
    }


    /**
     * item.data must be non-null, since its size is read without a check.
     */
    protected void bindCategories(@NonNull GoodCourseCategoryBinder.CategoryViewHolder holder, @NonNull BaseCategoriesBean item) {
        // 给分类环添加分类数据
        holder.container.removeAllViews();
        for (int i = 0; i < item.data.size(); i++) {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip gets 10 dp above it and 8 dp to its left.
            lp.topMargin = AndroidUtils.dp2px(activity, 10);
            lp.leftMargin = AndroidUtils.dp2px(activity, 8);
            final int index = i;
            View itemView = createCategoryView(item.data.get(index), index);
            holder.container.addView(itemView, lp);
        }
        this.holder = holder;
    }

    private View createCategoryView(final BaseCategory category, int index) {
        // 给分类环内部加入分类标签内容
        // item_good_course_category 布局文件
        View view = LayoutInflater.from(activity).inflate(R.layout.item_good_course_category,
                null, false);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(category.categoryName);
        // 添加分类标签内容的点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryClicked(category);
            }
        });
        return view;
    }

    /**
     * Static, so the throttle is shared by every binder instance, and a tap in one list affects
     * taps in another.
     */
    private static long lastClickTime;

    protected void onCategoryClicked(BaseCategory category) {
        // 判断快速连续点击
        if (System.currentTimeMillis() - lastClickTime < 800L) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
    }


    @NonNull
    protected GoodCourseCategoryBinder.CategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                                           @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_choose_category, parent, false);
        return new GoodCourseCategoryBinder.CategoryViewHolder(view);
    }


    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            this.container = (FlowLayout) itemView.findViewById(R.id.layout_container);
            // Set once when the holder is created, so the setting holds across every rebind of
            // this holder.
            container.setLine(2);
        }

    }
}
