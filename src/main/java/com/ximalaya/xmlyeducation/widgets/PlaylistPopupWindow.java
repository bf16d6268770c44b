/*
 * Shows a full-screen popup with a tinted background and a bottom panel 56.25% of the screen high.
 * The panel holds a vertical track list, a batch-download button and a close label. A
 * MultiTypeAdapter renders Track items through TrackListAdapter, and setItems replaces the list.
 * Clicks on views other than layout_root go to the external click listener. A tap whose view id is
 * layout_root, or the back key, slides the panel down and then dismisses. showAtLocation slides
 * the panel up from below, waiting for layout if the panel is not yet measured.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.audioplay.playlist.TrackListAdapter;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class PlaylistPopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Computed once when the class loads. For example, a 1920 px tall screen gives 1920 × 0.5625 =
	 * 1080 px.
	 */
	private static final int POPUP_HEIGHT = (int) (AndroidUtils.getScreenHeight(MainApplication.getInstance()) * 0.5625f);
	private Activity activity;
	
	private List items;
	public MultiTypeAdapter adapter;
	public TrackListAdapter trackBinder;
	public RecyclerView recyclerView;
	private View.OnClickListener clickListener;
	public View contentView;
	private View contentLayout;
	public View batchDownloadButton;
	
	public PlaylistPopupWindow(Activity activity) {
		// Built without a context; size, content and background are all set further down.
		super();
		this.activity = activity;
		adapter = new MultiTypeAdapter();
		trackBinder = new TrackListAdapter(activity);
		items = new ArrayList();
		// Only Track is registered, so the adapter has a binder for Track items alone.
		adapter.register(Track.class, trackBinder);
		
		contentView = LayoutInflater.from(activity).inflate(R.layout.layout_playlist, null);
		contentLayout = contentView.findViewById(R.id.layout_content);
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		// Fixes the panel height to POPUP_HEIGHT; the remaining window area shows the tinted
		// background.
		params.height = POPUP_HEIGHT;
		contentLayout.setLayoutParams(params);
		batchDownloadButton = contentView.findViewById(R.id.layout_batch_download);
		batchDownloadButton.setOnClickListener(this);
		TextView closeTv = (TextView) contentView.findViewById(R.id.tv_close);
		closeTv.setOnClickListener(this);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		
		ListDividerDecoration divider = new ListDividerDecoration(activity.getResources(), R.color.black_E8E8E8, R.dimen.d_0_5, LinearLayoutManager.VERTICAL);
		// Indents each divider 15 dp from the left, using the vertical branch of
		// ListDividerDecoration.
		divider.setLeftPadding(AndroidUtils.dp2px(MainApplication.getInstance(), 15));
		recyclerView.addItemDecoration(divider);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView);
		// Outside touches don't close the window; closing goes through onClick or onKey, so
		// animateOut runs first.
		setOutsideTouchable(false);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.color_28_191f25)));
		// Style 0 turns off the window animation so only the panel's translation animation plays.
		setAnimationStyle(0);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(this);
		contentView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click whose view id is layout_root animates out. Any other id, such as the
		// batch-download button or the close label, goes to clickListener, and nothing happens
		// when that listener is null.
		if(v.getId() != R.id.layout_root) {
			if(clickListener != null) {
				clickListener.onClick(v);
			}
		}else{
			animateOut();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setItems(@NonNull  List<?> items) {
		this.items = items;
		adapter.setItems(this.items);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			animateOut();
			return true;
		default:
			break;
		}
		return false;
	}

	public void setClickListener(@Nullable View.OnClickListener listener) {
		this.clickListener = listener;
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// On the first show the panel may be unmeasured (0), so the slide-in waits for a layout
		// pass; the listener removes itself so it runs once.
		int h = contentLayout.getMeasuredHeight();
		if(h > 0) {
			animateIn(h);
		}else{
			contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					int hh = contentLayout.getMeasuredHeight();
					animateIn(hh);
				}
			});
		}
	}

	private void animateIn(int h) {
		// Starts one panel height below its resting place and ends at 0. For example, h = 1080
		// starts fully off the bottom and decelerates in over 400 ms.
		ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "translationY", h, 0);
		oa.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		oa.setInterpolator(new DecelerateInterpolator());
		oa.setDuration(400);
		oa.start();
	}
	
	public void animateOut() {
		// Reverses the slide-in over 300 ms from 0 down to the panel height. The window is
		// dismissed once the animation ends or is cancelled.
		int h = contentLayout.getMeasuredHeight();
		ObjectAnimator oa = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, h);
		oa.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				dismiss();
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				dismiss();
			}
		});
		oa.setInterpolator(new DecelerateInterpolator());
		oa.setDuration(300);
		oa.start();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
