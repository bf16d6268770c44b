/*
 * Progress dialog that replaces the platform layout with a custom one each time it is shown. Title
 * and message are kept in fields, so they can be set before show() and are applied once the custom
 * view exists; after that, setTitle and setMessage write straight into its text views. show() and
 * dismiss() print any exception instead of throwing it to the caller.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

/**
 * 加载弹出框
 */

public class LoadingDialog extends ProgressDialog {
	/**
	 * Null until the first show(); each show() inflates a fresh view and replaces this reference.
	 */
	private View contentView;
	private String title;
	private String message;
	private boolean indeterminate = false;
	private boolean cancelled = false;
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public LoadingDialog(Context context) {
		super(context);
	}

	/** {@inheritDoc} */
	@Override
	public void setMessage(CharSequence message) {
		// A null message is stored as an empty string, which show() treats as having no message.
		this.message = null == message ? "" : message.toString();
		if(null != contentView){
			TextView msg_tv = (TextView) contentView.findViewById(R.id.msg_tv); // 提示消息文字
			msg_tv.setText(this.message);
		}

	}
	@Override
	public void setTitle(CharSequence title) {
		this.title = null == title ? "" : title.toString();
		if(null != contentView){
			TextView t_tv = (TextView) contentView.findViewById(R.id.title_tv); // 标题文字
			t_tv.setText(this.title);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void show() {
		try {
			this.setOnCancelListener(cancelListener); // 设置取消监听
			super.show();

			LayoutInflater inflater = LayoutInflater.from(getContext()); // 获取LayoutInflater实例
			// Inflated after super.show() so the window already exists; setContentView then
			// replaces the layout that ProgressDialog set up.
			contentView = inflater.inflate(R.layout.layout_progress_dialog, null);
			getWindow().setContentView(this.contentView);

			getWindow().setGravity(Gravity.CENTER);

			// With neither a title nor a message, a built-in default title and a loading text are
			// shown. Otherwise an empty title still falls back to the default title, and the
			// message is shown as given. Both branches make the title and its border visible.
			if (TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.message)) {
				contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView) (contentView.findViewById(R.id.title_tv))).setText(TextUtils.isEmpty(this.title) ? "温馨提示" : this.title);
				((TextView) (contentView.findViewById(R.id.msg_tv))).setText("加载中...");
			}
			else {
				contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
				((TextView) (contentView.findViewById(R.id.title_tv))).setText(TextUtils.isEmpty(this.title) ? "温馨提示" : this.title);
				((TextView) (contentView.findViewById(R.id.msg_tv))).setText(this.message);
			}

			((ProgressBar) contentView.findViewById(R.id.progress_bar)).setIndeterminate(this.indeterminate);
			// Dims the activity behind the dialog to half opacity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setDimAmount(0.5f);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelled = true;
		}
	};

	@Override
	public void dismiss() {
		// Locks on the class object, so dismiss calls on any instance run one at a time.
		synchronized (LoadingDialog.class) {
			cancelled = true;
			try {
				super.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
