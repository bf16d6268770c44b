/*
 * Shows a full-width dropdown with one chip per category in a FlowLayout and forwards chip taps to
 * the PublicCourseContract.View passed in. The highlighted chip is the one whose categoryId equals
 * the view's getCategoryId(), which is read each time the chips are built. setCategories only
 * stores a list; the constructor and refreshCategories rebuild the chips. Showing the popup sizes
 * it from the anchor's bottom to the screen bottom and slides the chips in from above.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity;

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

public class CategoryPopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {
	public interface CategoryCallback<T> {

	}

	private View contentView;
	private List<BaseCategory> categories;
	private FlowLayout flowLayout;
	private int selectedId;
	private Context context;
	private PublicCourseContract.View callback;
	private CategoryCallback listener;
	public static final String WIDGET_CLASS_NAME = CategoryChooseWindow.class.getName();

	public CategoryPopupWindow(Context context, List<BaseCategory> categories, PublicCourseContract.View callback) {
		super(context);
		this.callback = callback;
		this.context = context;
		this.categories = categories;
		// It is inflated with no parent, so the popup's own width and height settings decide the
		// size.
		this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
		this.flowLayout = contentView.findViewById(R.id.layout_container);

		this.contentView.setFocusable(true); // make focusable
		this.contentView.setFocusableInTouchMode(true);
		this.contentView.setOnKeyListener(this);
		// Chips handle their own taps, so this dismissal is for taps elsewhere in the content.
		this.contentView.setOnClickListener(this);

		// Style 0 turns off the window animation, so only the translation in startEntryAnimation
		// plays.
		this.setAnimationStyle(0);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		this.setFocusable(true);

		this.setContentView(contentView);
		populate(flowLayout);
	}

	public void setSelectedId(int id) {
		selectedId = id;
	}

	public void setCategories(List<BaseCategory> categories) {
		this.categories = categories;
	}

	public void setListener(CategoryCallback callback) {
		this.listener = callback;
	}


	@Override
	public void showAsDropDown(View anchor) {
		Rect visibleFrame = new Rect();
		anchor.getGlobalVisibleRect(visibleFrame);

		// Example: a 1920 px display and an anchor whose visible bottom is at 300 give a 1620 px
		// popup covering everything below the anchor.
		int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
		setHeight(height);
		super.showAsDropDown(anchor);

		// Until the chips have been measured, the animation waits for the next layout pass; the
		// listener removes itself so it fires once.
		if (flowLayout.getMeasuredHeight() <= 0) {
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					startEntryAnimation();
				}
			});
		} else {
			startEntryAnimation();
		}
	}

	private void startEntryAnimation() {
		// Example: with a measured height of 400 and translation 0, the chips move from -400 to 0
		// over 500 ms.
		float defaultTranslationY = flowLayout.getTranslationY();
		int height = flowLayout.getMeasuredHeight();
		ObjectAnimator animator = ObjectAnimator.ofFloat(flowLayout, "translationY", -height, defaultTranslationY);
		animator.setDuration(500);
		animator.start();
	}

	public void refreshCategories() {
		if (flowLayout != null) {
			populate(flowLayout);
		}
	}

	private void populate(FlowLayout layout) {
		// Old chips are removed first so that repeated refreshes do not stack duplicates; a null
		// or empty list leaves the layout empty.
		layout.removeAllViews();

		if (categories == null || categories.isEmpty()) {
			return;
		}

		for (int i = 0; i < categories.size(); i++) {
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = AndroidUtils.dp2px(context, 15f);
			params.rightMargin = AndroidUtils.dp2px(context, 8f);
			layout.addView(createCategoryItem(categories.get(i), i), params);
		}
	}

	private View createCategoryItem(BaseCategory category, int position){
		View api = LayoutInflater.from(context).inflate(R.layout.item_top_course_category, null, false);
		TextView tvName = api.findViewById(R.id.tv_name);
		LinearLayout llContainer = api.findViewById(R.id.ll_container);

		// Each chip is freshly inflated, so only the match needs styling and the rest keep the
		// layout defaults.
		if (getSelectedId() == category.categoryId) {
			llContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_radius61_0084ff));
			tvName.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
		}

		tvName.setText(category.categoryName);
		api.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup does not dismiss itself here; the activity's onCategorySelected does.
				onCategoryClicked(category, llContainer);
			}
		});

		return api;
	}

	private int getSelectedId() {
		return callback.getCategoryId();
	}

	private void onCategoryClicked(BaseCategory category, LinearLayout container) {
		callback.onCategorySelected(category);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { //抓获Back键的动作
			//销毁弹出框
			dismiss();
			return true;
		}

		return false;
	}

	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
}
