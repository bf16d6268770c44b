/*
 * Shows a full-width popup listing categories as chips in a flow layout, highlighting the chip
 * whose id matches the selector's current id and passing taps on a chip to the selector. The
 * constructor inflates the content, sets up focus and key handling, and builds the chips at once.
 * showAsDropDown sizes the window to the space below the anchor and slides the chip container down
 * from above. setCategories only stores the list, and refresh rebuilds the chips from it. Back, or
 * a click on the content view outside any chip, dismisses the window.
 */
package com.ximalaya.xmlyeducation.pages.discover.inner.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.category.BaseCategory;
import com.ximalaya.xmlyeducation.widgets.CategoryChooseWindow;
import com.ximalaya.xmlyeducation.widgets.FlowLayout;

import java.util.List;

public class ChooseCategoryWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {

    @SuppressWarnings("rawtypes")
    private CategoryContract.CategoryView selector;
    public static final String className = CategoryChooseWindow.class.getName();
    private FlowLayout container;
    private List<BaseCategory> categories;
    private int selectedId;
    private Context context;
    private CategoryListener listener;
    private View contentView;

    @SuppressWarnings("unchecked")
    public ChooseCategoryWindow(Context context, List<BaseCategory> categories, CategoryContract.CategoryView selector)
    {
        super(context);
        this.selector = selector;
        this.context = context;
        this.categories = categories;

        // With a null parent, the layout params declared on the layout's root are ignored, so the
        // width and height set on the window below decide its size.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
        this.container = (FlowLayout) contentView.findViewById(R.id.layout_container);

        // The content view must be focusable to receive key events, which is how onKey sees Back.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);
        // Disables the window's own animation; the entrance motion comes from animateIn instead.
        setAnimationStyle(0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setContentView(contentView);
        // Runs after selector is assigned, because each chip asks the selector for the current id.
        populateCategories(container);
    }

    public void setSelectedId(int selectedId)
    {
        this.selectedId = selectedId;
    }

    public void setCategories(List<BaseCategory> categories)
    {
        this.categories = categories;
    }

    public void setListener(CategoryListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect frame = new Rect();
        anchor.getGlobalVisibleRect(frame);
        // Fills everything below the anchor: with a 1920 px tall display and an anchor whose
        // bottom is at 400 px, the window is 1520 px tall.
        setHeight(anchor.getResources().getDisplayMetrics().heightPixels - frame.bottom);
        super.showAsDropDown(anchor);
        // A measured height of zero means the container has not been laid out, and animating then
        // would start from an offset of zero.
        if (container.getMeasuredHeight() > 0)
        {
            animateIn();
        } else {
            // not laid out yet: animate once the first layout pass is done
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Removed before animating so the slide runs once per show rather than on
                    // every later layout.
                    v.removeOnLayoutChangeListener(this);
                    animateIn();
                }
            });
        }
    }

    private void animateIn()
    {
        float originPos = container.getTranslationY();
        final int height = container.getMeasuredHeight();
        // Starts one full container height above its resting position: with a height of 300 px and
        // a rest at 0, it moves from -300 to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", new float[]{-height, originPos});
        animator.setDuration(500).start();
    }

    /**
     * Highlighting is decided only when chips are created, so call this after setCategories or
     * after the selector's current id changes.
     */
    public void refresh()
    {
        if (container != null) {
            populateCategories(container);
        }
    }

    private void populateCategories(FlowLayout container)
    {
        // Old chips are removed first, so a null or empty list leaves the container empty.
        container.removeAllViews();
        if (categories == null || categories.isEmpty()) return;
        for (int i = 0; i < categories.size(); i++)
        {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip gets 15 dp above it and 8 dp to its right, converted to pixels for this
            // context.
            lp.topMargin = AndroidUtils.dp2px(context, 15);
            lp.rightMargin = AndroidUtils.dp2px(context, 8);
            container.addView(createCategoryView(categories.get(i), i), lp);
        }
    }

    private View createCategoryView(final BaseCategory category, int index)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_course_category,
                null, false);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        final LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        // Each chip is freshly inflated, so chips that don't match keep the layout's default look.
        if (getCurrentCategoryId() == category.categoryId)
        {
            containerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_radius61_0084ff));
            name.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        }
        name.setText(category.categoryName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelected(category, containerLayout);
            }
        });
        return view;
    }

    private int getCurrentCategoryId()
    {
        return selector.getSelectedCategoryId();
    }

    /**
     * Only forwards the category; the window stays open and the highlight is not redrawn here.
     */
    private void notifySelected(final BaseCategory category, final LinearLayout containerLayout)
    {
        selector.onCategorySelected(category);
    }

    public interface CategoryListener<T> {
    }

    /**
     * Chips have their own click listeners, so this runs only for clicks that reach the content
     * view itself.
     */
    public void onClick(View v)
    {
        dismiss();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            dismiss();
            return true;
        }
        // Other keys return false so they continue to other handlers.
        return false;
    }

    /**
     * Sets the popup window's background, wrapping the color in a drawable.
     */
    public void setBackgroundColor(int color)
    {
        setBackgroundDrawable(new ColorDrawable(color));
    }

}
