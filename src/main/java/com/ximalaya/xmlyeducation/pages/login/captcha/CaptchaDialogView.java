/*
 * Shows the captcha as a modal dialog and acts as the View for the captcha presenter. Setting the
 * presenter builds and shows the dialog, then asks for the first captcha. The change button
 * reloads the image, the send button passes the phone number and typed text to the presenter, and
 * the close button dismisses the dialog. Only dismiss() notifies the DismissListener, while the
 * close button and dismissDialog() close the dialog without it.
 */
package com.ximalaya.xmlyeducation.pages.login.captcha;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

public class CaptchaDialogView implements
        DialogInterface.OnDismissListener,
        View.OnClickListener,
        CaptchaContract.View {
    private Context context;
    private CustomDialog dialog;
    private ImageView captchaImage;
    private EditText captchaInput;
    private View changeButton;
    private View sendButton;
    private View closeButton;
    private ProgressBar loadingView;
    private View errorView;
    private CaptchaContract.Presenter presenter;
    /**
     * Phone number given at construction and sent with every submit.
     */
    private String mobile;
    /**
     * Notified only from dismiss(), which the presenter calls after a successful check.
     */
    private DismissListener listener;

    public CaptchaDialogView(Context context, String mobile, DismissListener listener) {
        this.context = context;
        this.mobile = mobile;
        this.listener = listener;
    }

    @Override
    public void setPresenter(CaptchaContract.Presenter presenter) {
        this.presenter = presenter;
        // createView runs inside this builder call, so every view field is bound before
        // refreshCaptcha below can trigger a callback that touches them.
        dialog = new CustomDialog.DialogBuilder(context)
                .setContentView(createView())
                .setCancelable(false)
                .show();
        dialog.setOnDismissListener(this);
        presenter.refreshCaptcha();
    }

    @Override
    public void showCaptcha(String url) {
        // Clears the previous image first so an old captcha is not shown while the new one loads.
        captchaImage.setImageBitmap(null);
        Glide.with(context)
                .asBitmap().load(url).into(new SimpleTarget<Bitmap>(){
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // The loading indicator is hidden only here, when a bitmap arrives.
                loadingView.setVisibility(View.GONE);
                captchaImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void dismiss() {
        if (listener!=null) {
            listener.onDismissed();
        }
        if (dialog!=null) {
            dialog.dismiss();
        }
    }
    /**
     * Required by StatusView. This dialog shows its state through showCaptchaLoading and showError.
     */
    @Override
    public void showStatus(int type, int subType, String actionString, View.OnClickListener listener) {
        // ignore this
    }

    @Override
    public void clearStatus() {

    }

    @Override
    public void hideStatus() {

    }

    @Override
    public void showLoading() {
        // ignore this
    }

    @Override
    public void showToast(int msgId) {
        ToastUtils.showToast(context, msgId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);

    }

    @Override
    public void dismissDialog() {
        // Used by the presenter on the -1001 error path and does not notify the DismissListener.
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showCaptchaLoading() {
        // Loading and error states exclude each other: each of these two methods shows one and
        // hides the other.
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_captcha) {
            // The spinner is shown before the request because refreshCaptcha does not touch the
            // view until its result arrives.
            showCaptchaLoading();
            presenter.refreshCaptcha();
        } else if (id == R.id.send_captcha) {
            // Reads the typed text at click time, so an empty field is sent as an empty string.
            presenter.submit(mobile, captchaInput.getText().toString());
        } else if (id == R.id.close){
            if (dialog!=null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field makes the null checks in dismiss, dismissDialog and the close button
        // skip a dialog that is already gone.
        this.dialog = null;
    }


    @Override
    public void clearInput() {
        // Called on the -2300 error path so the user retypes against the new image.
        captchaInput.setText("");
    }

    private View createView() {
        // Inflated without a parent, because the dialog builder receives it as its content view.
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_login_dialog, null, false);
        captchaImage = mView.findViewById(R.id.pic_captcha);
        captchaInput = mView.findViewById(R.id.captcha);
        changeButton = mView.findViewById(R.id.change_captcha);
        sendButton = mView.findViewById(R.id.send_captcha);
        closeButton = mView.findViewById(R.id.close);
        loadingView = mView.findViewById(R.id.loading);
        errorView = mView.findViewById(R.id.pic_error);

        // This object is the single click listener, and onClick tells the three buttons apart by
        // id.
        changeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return mView;
    }


    /**
     * Lets the creator react when dismiss() runs, which the presenter calls after a successful
     * check.
     */
    public interface DismissListener {
        void onDismissed();
    }

}
