/*
 * Shows a drop-down popup with one tappable tag per category, laid out in a FlowLayout. The tag
 * whose categoryId matches the id reported by the contract view is highlighted, and taps are
 * forwarded to that view. The constructor picks either a course view or a book view through
 * useBookCallback. Both constructors build the tags at once, so the chosen view must already
 * answer its selected-id query. showAsDropDown stretches the window from the anchor to the bottom
 * of the screen and slides the tag container down into place. refresh rebuilds the tags, and the
 * back key or a tap on the background dismisses the window.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import com.ximalaya.xmlyeducation.pages.discover.book.activty.BookListContract;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.activity.GoodCourseContract;

import java.util.List;

public class CategoryChooseWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {
	public static final String TAG = "com.ximalaya.xmlyeducation.widgets.CategoryChooseWindow";
	
	private Context context;
	private View contentView;
	private FlowLayout container;
	private List<BaseCategory> categories;
	private CategoryListener listener;
	private GoodCourseContract.View courseCallback;
	private BookListContract.View bookCallback;
	/**
	 * False routes selection queries and taps to courseCallback; only the book constructor sets it
	 * true, and the callback field of the other kind is left null.
	 */
	private boolean useBookCallback = false;
	private int selectedId;
	
	public interface CategoryListener<T> {
		void onCategorySelected(BaseCategory category);
	}
	
	public CategoryChooseWindow(Context context, List<BaseCategory> ss, GoodCourseContract.View callback) {
		super(context);
		this.courseCallback = callback;
		this.context = context;
		this.categories = ss;
		initPopupContentView();
	}
	
	public CategoryChooseWindow(Context context, List<BaseCategory> ss, BookListContract.View callback) {
		super(context);
		useBookCallback = true;
		this.bookCallback = callback;
		this.context = context;
		this.categories = ss;
		initPopupContentView();
	}

	/**
	 * initPopupContentView:(初始化布局) <br>
	 * 
	 */
	private void initPopupContentView() {
		// Inflated with no parent, so the popup sets its own width and height below instead of
		// relying on the root's layout params.
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
		container = (FlowLayout) contentView.findViewById(R.id.layout_container);
		// The content view must be focusable, even in touch mode, for key events such as back to
		// reach onKey.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(this);
		contentView.setOnClickListener(this);

		// Style 0 turns off the window's own animation, so only the container slide from
		// animateContainer is seen.
		setAnimationStyle(0);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);

		setContentView(contentView);
		// The tags are built here, before the first show, using the categories passed to the
		// constructor.
		populateCategories(container);
	}

	public void setListener(CategoryListener listener) {
		this.listener = listener;
	}
	
	public void setSelectedId(int id) {
		this.selectedId = id;
	}
	
	/**
	 * Only stores the list; the tags change when refresh is called afterwards.
	 */
	public void setCategories(List<BaseCategory> categories) {
		this.categories = categories;
	}

	@Override
	public void showAsDropDown(View anchor) {
		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		// Fills the space below the anchor. For example, a 1920 px screen with the anchor's
		// visible bottom at 400 gives a height of 1520, reaching the screen bottom.
		int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
		setHeight(h);
		super.showAsDropDown(anchor);
		// On the first show the container may not be measured yet (height 0), so the slide waits
		// for the next layout pass; the listener removes itself so later layouts don't replay it.
		if (container.getMeasuredHeight() > 0) {
			animateContainer();
		} else {
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
						int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					animateContainer();
				}
			});
		}
	}
	
	private void animateContainer() {
		float t = container.getTranslationY();
		int h = container.getMeasuredHeight();
		// Slides from one full container height above to the current translation. For example, a
		// measured height of 300 gives a start of -300 and the end 0, taking 500 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(container, "translationY", -h, t);
		oa.setDuration(500);
		oa.start();
	}

	public void refresh() {
		if(container != null){
			populateCategories(container);
		}
	}
	
	private void populateCategories(FlowLayout container) {
		// Clearing first keeps repeated refresh calls from stacking duplicate tags; a null or
		// empty list leaves the container empty.
		container.removeAllViews();
		if (categories == null || categories.isEmpty()) {
			return;
		}
		for (int i = 0; i < categories.size(); i++) {
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The margins are converted from dp to pixels for the device density, giving 15 dp
			// above each tag and 8 dp to its right.
			params.topMargin = AndroidUtils.dp2px(context, 15);
			params.rightMargin = AndroidUtils.dp2px(context, 8);
			View tagView = createCategoryView(categories.get(i), i);
			container.addView(tagView, params);
		}
	}

	@SuppressLint("InflateParams")
	private View createCategoryView(final BaseCategory category, int i) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_top_course_category, null, false);
		final TextView nameTv = (TextView) v.findViewById(R.id.tv_name);
		final LinearLayout container = (LinearLayout) v.findViewById(R.id.ll_container);
		
		// The selected id is read from the active callback each time a tag is built. Views are
		// freshly inflated on each rebuild, so unmatched tags keep the layout's default look.
		if(getSelectedId() == category.categoryId){
			Resources res = context.getResources();
			container.setBackground(res.getDrawable(R.drawable.drawable_radius61_0084ff));
			nameTv.setTextColor(res.getColor(R.color.color_FFFFFF));
		}
		nameTv.setText(category.categoryName);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Forwards the category only; the window stays open unless the callback closes it.
				onCategoryClicked(category, container);
			}
		});

		return v;
	}
	
	private int getSelectedId(){
		if(useBookCallback){
			return bookCallback.getCategoryId();
		}else{
			return courseCallback.getSelectedCategoryId();
		}
	}
	
	private void onCategoryClicked(BaseCategory category, LinearLayout contentLl) {
		if(useBookCallback){
			bookCallback.onCategorySelected(category);
		}else{
			courseCallback.onCategorySelected(category);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The key action isn't checked, so a back press reaches dismiss on both down and up; other
		// keys return false and propagate.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		dismiss();
	}
	
	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
}
