/*
 * Extends Dialog with three ways of showing it: a width of the screen width minus 50 dp, the
 * default size, or full width pinned to the bottom. Each way calls super.show() first and then
 * adjusts the window. The nested builder collects settings, creates the dialog and shows it
 * immediately. create and createBottom need a content view and return null without one. show falls
 * back to a built-in layout with a title, a message and two buttons, hiding each part whose text
 * is empty.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

public class CustomDialog extends Dialog {

	public CustomDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void show() {
		super.show();
		// A transparent window background lets the content view's own background and shape show
		// without the theme's frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// For example, a 1080 px wide screen at density 3 gives 1080 - 150 = 930 px.
		attrs.width = AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dp2px(getContext(), 50);
		getWindow().setAttributes(attrs);
	}
	
	public void showTransparent() {
		super.show();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public void showBottom() {
		super.show();
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Bottom gravity plus MATCH_PARENT width makes a full-width sheet along the screen's
		// bottom edge.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attrs);
	}
	
	public static class DialogBuilder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View.OnClickListener positiveListener;
		private View.OnClickListener negativeListener;
		/**
		 * Cancelable by default, so back or an outside tap closes the dialog unless
		 * setCancelable(false) is called.
		 */
		private boolean cancelable = true;
		private int iconRes;
		private View contentView;
		private View.OnClickListener clickListener;
		private boolean hasClickListener;
		private int themeRes;
		
		public DialogBuilder (Context context) {
			this.context = context;
			// Every dialog from this builder uses R.style.dialog; no setter changes it.
			themeRes = R.style.dialog;
		}
		
		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public DialogBuilder setTitleRes(@StringRes int titleRes) {
			this.title = context.getString(titleRes);
			return this;
		}
		
		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public DialogBuilder setMessageRes(@StringRes int messageRes) {
			this.message = context.getString(messageRes);
			return this;
		}
		
		public DialogBuilder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}
		
		public DialogBuilder setIcon(@DrawableRes int iconRes) {
			this.iconRes = iconRes;
			return this;
		}
		
		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public DialogBuilder setPositiveButton(@StringRes int textRes, final View.OnClickListener listener) {
			this.positiveText = context.getString(textRes);
			this.positiveListener = listener;
			return this;
		}
		
		public DialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}
		
		public DialogBuilder setNegativeButton(@StringRes int textRes, final View.OnClickListener listener) {
			this.negativeText = context.getString(textRes);
			this.negativeListener = listener;
			return this;
		}
		
		public DialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}
		
		/**
		 * Sets the listener to null through setClickListener, which still sets hasClickListener to
		 * true.
		 */
		public DialogBuilder clearClickListener() {
			return setClickListener(null);
		}
		
		public DialogBuilder setClickListener(final View.OnClickListener listener) {
			this.clickListener = listener;
			hasClickListener = true;
			return this;
		}

		/**
		 * Also shows the dialog before returning it; the returned value is null, and nothing is
		 * shown, when no content view was set.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, themeRes);
			dialog.setCancelable(cancelable);
			if(contentView != null) {
				dialog.setContentView(contentView);
				dialog.showTransparent();
				return dialog;
			}
			return null;
		}
		
		public CustomDialog createBottom() {
			final CustomDialog dialog = new CustomDialog(context, themeRes);
			dialog.setCancelable(cancelable);
			if(contentView != null) {
				dialog.setContentView(contentView);
				dialog.showBottom();
				return dialog;
			}
			return null;
		}
		
		/**
		 * With a content view this shows it at the reduced width; otherwise it builds the standard
		 * layout from the title, message and button texts.
		 */
		public CustomDialog show() {
			final CustomDialog dialog = new CustomDialog(context, themeRes);
			dialog.setCancelable(cancelable);
			if(contentView != null) {
				dialog.setContentView(contentView);
				dialog.show();
				return dialog;
			}else{
				// Inflated with no parent; the dialog's window supplies the layout parameters once
				// setContentView is called.
				View v = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
				TextView titleTv = (TextView) v.findViewById(R.id.title);
				TextView messageTv = (TextView) v.findViewById(R.id.message);
				AppCompatButton positiveBtn = (AppCompatButton) v.findViewById(R.id.btn_p);
				AppCompatButton negBtn = (AppCompatButton) v.findViewById(R.id.btn_n);
				// TextUtils.isEmpty treats null and "" alike, so an unset title is hidden rather
				// than shown blank.
				if(!TextUtils.isEmpty(title)){
					titleTv.setText(title);
					titleTv.setVisibility(View.VISIBLE);
				}else{
					titleTv.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(message)){
					messageTv.setText(message);
					messageTv.setVisibility(View.VISIBLE);
				}else{
					messageTv.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(positiveText)){
					positiveBtn.setText(positiveText);
					// The dialog is dismissed before the caller's listener runs; with a null
					// listener the button only closes the dialog.
					positiveBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(positiveListener != null) {
								positiveListener.onClick(v);
							}
						}
					});
					positiveBtn.setVisibility(View.VISIBLE);
				}else{
					positiveBtn.setVisibility(View.GONE);
				}
				
				// The same rule applies as for the positive button: no text means the button is
				// hidden and no listener is attached.
				if(!TextUtils.isEmpty(negativeText)) {
					negBtn.setText(negativeText);
					negBtn.setVisibility(View.VISIBLE);
					negBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(negativeListener != null) {
								negativeListener.onClick(v);
							}
						}
					});
				}else{
					negBtn.setVisibility(View.GONE);
				}
				
				// Content is set before show, so the dialog opens with its final layout.
				dialog.setContentView(v);
				dialog.show();
				return dialog;
			}
		}
	}
}
