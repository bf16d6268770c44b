/*
 * Collects a six-digit SMS code for a new phone number and submits the number change. The view
 * reads the old number, new number, old code and token from its arguments. It mirrors a single
 * EditText into six digit boxes and calls presenter.modifyNumber as soon as six characters are
 * typed. The hint label also serves as a resend button: a 60-second CountDownTimer keeps it
 * disabled, and a click when it is enabled clears the input and calls presenter.requestCode.
 * Presenter replies arrive through showError, showResult, onCodeError and onModifyError, each of
 * which hides the loading dialog first; a successful change is passed on through
 * NumberStepListener.showSuccessStep.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewverifycode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.NumberStepListener;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

public class InputNewVerifyCodeFragment extends BaseLoaderFragment implements View.OnClickListener, CaptchaDialogView.DismissListener, InputNewVerifyCodeContract.View {
    private String oldTeleNumber;
    private String newTeleNumber;
    private String oldCode;
    private String token;
    private boolean smsSent = false;
    private TextView hintActionView;
    private TextView[] digitViews;
    private EditText codeInput;
    private CountDownTimer countDownTimer;
    private NumberStepListener listener;
    private CustomDialog loadingDialog;
    /**
     * Built in onCreateView; setPresenter ignores its argument, so this is the instance every
     * request goes through.
     */
    private InputNewVerifyCodeContract.Presenter presenter;
    private String code;
    private boolean canResend = false;//倒计时为0，可以重新发送验证码

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_vertify_code, container, false);
        // A new presenter is made each time the view is created, bound to this fragment's
        // lifecycle for its requests.
        presenter = new InputNewVerifyCodePresenter(this, getActivity());
        Bundle data = getArguments();
        boolean needDismiss = false;
        if (data != null) {
            oldTeleNumber = data.getString("new_old_tele_number");
            newTeleNumber = data.getString("new_new_tele_number");
            oldCode = data.getString("KEY_OLD_CODE");
            token = data.getString("token");
            needDismiss = data.getBoolean("smscode", false);
            // With the arguments cleared, a later onCreateView on this instance skips this block
            // and keeps the fields read here, with the smscode flag treated as false.
            setArguments(null);
        }
        TextView hintMobileView = view.findViewById(R.id.tv_mobile_number);
        hintMobileView.setText(newTeleNumber);
        hintActionView = view.findViewById(R.id.tv_hint_action);
        codeInput = view.findViewById(R.id.et_code);
        // Runs before the watcher is attached below, so emptying the field here cannot trigger a
        // submit.
        clearCodeInput();
        bindDigitViews(view);
        hintActionView.setOnClickListener(this);
        codeInput.addTextChangedListener(textWatcher);
        initEmptyView();
        // With the smscode flag, presenter.destroy() calls back into startCountdown and locks the
        // resend label for 60 seconds; otherwise a canResend left true by an earlier view of this
        // instance brings the resend label back at once.
        if (needDismiss) {
            presenter.destroy();
        } else if (canResend) {
            showResendButton();
        }
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The watcher is already attached by now, so emptying the field also blanks the six digit
        // boxes; this happens before the base class restores saved state.
        clearCodeInput();
        super.onViewStateRestored(savedInstanceState);
    }

    private void initEmptyView() {
        if (codeInput == null) {
            return;
        }
        // Waits 500 ms before focusing the input and opening the keyboard; toggleKeyboard returns
        // early if the fragment has no activity by then.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 500);
    }

    private void bindDigitViews(View view) {
        // Boxes are indexed in typing order, so digitViews[i] shows the i-th character of the
        // field.
        digitViews = new TextView[6];
        digitViews[0] = view.findViewById(R.id.tv_number_1);
        digitViews[1] = view.findViewById(R.id.tv_number_2);
        digitViews[2] = view.findViewById(R.id.tv_number_3);
        digitViews[3] = view.findViewById(R.id.tv_number_4);
        digitViews[4] = view.findViewById(R.id.tv_number_5);
        digitViews[5] = view.findViewById(R.id.tv_number_6);
        showDigits(codeInput.getText().toString());
    }

    private void showDigits(String value) {
        // Example: "123" puts 1, 2 and 3 in boxes 0 to 2 and blanks boxes 3 to 5; characters past
        // the sixth are not shown.
        char[] values = value.toCharArray();
        for (int i = 0; i < digitViews.length; i++) {
            if (i > values.length - 1) {
                digitViews[i].setText("");
            } else {
                digitViews[i].setText("" + values[i]);
            }
        }
    }

    public void setListener(NumberStepListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        // Stops ticks from writing to hintActionView once the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void startCountdown() {
        // The disabled label ignores clicks while counting, and canResend false keeps a recreated
        // view from showing the resend label.
        hintActionView.setEnabled(false);
        canResend = false;
        // Cancelling the previous timer keeps two timers from writing the label at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59,400 ms remaining shows 59.
                hintActionView.setText(String.format(getString(R.string.text_verify_format_delay),
                        millisUntilFinished / 1000L));
                hintActionView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                showResendButton();
                // Dropping the finished timer lets onDestroy and the next startCountdown skip
                // cancelling it.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * 显示可重发
     */
    private void showResendButton() {
        // Stopping a running timer keeps later ticks from overwriting the resend text.
        if (countDownTimer != null) {
            countDownTimer.cancel();//消除倒计时
        }
        hintActionView.setText(R.string.text_send_again);
        hintActionView.setTextColor(getResources().getColor(R.color.main_c1));
        hintActionView.setEnabled(true);
        canResend = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hint_action) {
            // Clearing first empties the digit boxes, so a partial old entry is not left next to
            // the new request.
            clearCodeInput();
            requestCode();
        }
    }

    private void clearCodeInput() {
        codeInput.setText("");
    }

    /**
     * 点击重新发送验证码
     */
    private void requestCode() {
        String number = newTeleNumber;
        // An invalid number only shows the format toast; no loading dialog and no request.
        if (!isValidMobile(number)) {
            return;
        }
        showLoading7();
        presenter.requestCode(number);
    }

    private boolean isValidMobile(String value) {
        // Accepts exactly 11 digit characters: "1234567890" (10 characters) or anything with a
        // space fails and shows the format toast.
        if (value.length() != 11 || !TextUtils.isDigitsOnly(value)) {
            ToastUtils.showToast(MainApplication.getInstance(), R.string.text_error_mobile_format, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void showError(int ret, String msg) {
        hideLoading();
        // Every reply to requestCode lands here, successes included. ret -2302 opens the captcha
        // dialog, the listed codes only toast the server message, and any other value, 0 included,
        // reopens the keyboard and restarts the 60-second countdown.
        switch (ret) {
            case -2302:
                // This fragment is the dialog's dismiss listener, so closing the dialog runs
                // onDismissed and restarts the countdown.
                showVerifyCodeDialog();
                ToastUtils.showToast(getContext(), msg, Toast.LENGTH_LONG);
                break;
            case -2322:
            case -1:
            case -2304:
            case -2303:
                ToastUtils.showToast(getContext(), msg, Toast.LENGTH_LONG);
                break;
            default:
                initEmptyView();
                startCountdown();
                break;
        }
    }

    @Override
    public void onCodeError() {
        hideLoading();
        ToastUtils.showToast(attachedActivity, "请求验证码错误", Toast.LENGTH_LONG);
    }

    @Override
    public void onModifyError() {
        hideLoading();
        ToastUtils.showToast(attachedActivity, "修改手机号失败", Toast.LENGTH_LONG);
    }

    @Override
    public void showResult(BaseBean result) {
        hideLoading();
        // A null reply is handled as a failed change and the input is emptied for a new try.
        if (result == null) {
            ToastUtils.showToast(getContext(), "修改手机号失败", Toast.LENGTH_LONG);
            clearCodeInput();
            return;
        }
        switch (result.ret) {
            case 0:
                // listener is only assigned through setListener, so it must be set before a
                // successful reply arrives.
                listener.showSuccessStep();
                break;
            default://错误提示处理
                // With a null or empty message nothing is shown and the typed code stays in the
                // field.
                if (result.msg != null && result.msg.length() != 0) {
                    ToastUtils.showToast(getContext(), result.msg, Toast.LENGTH_LONG);
                    clearCodeInput();
                }
                break;
        }
    }

    /**
     * Builds a cancelable dialog around a rotating loading view and keeps it in loadingDialog for
     * hideLoading.
     */
    private void showLoading7() {
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.toast_loading_layout, null, false);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingView.findViewById(R.id.loading).startAnimation(rotateAnimation);
        loadingDialog = new CustomDialog.DialogBuilder(getContext())
                .setContentView(loadingView)
                .setCancelable(true)
                .create();
    }

    private void hideLoading() {
        // Only a dialog that is currently showing is dismissed and released; otherwise the
        // reference is kept.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // 发送输入验证码
    private void submitVerification(String code) {
        // If any value is missing, nothing is sent and no loading dialog appears, so a full
        // six-digit entry has no visible effect.
        if (oldTeleNumber == null || newTeleNumber == null || code == null || token == null) {
            return;
        }
        showLoading7();
        presenter.modifyNumber(oldTeleNumber, newTeleNumber, code, token);
    }

    // 显示验证码输入
    private void showVerifyCodeDialog() {
        CaptchaDialogView view = new CaptchaDialogView(getContext(), newTeleNumber, this);
        new CaptchaPresenter(view, new CaptchaModel());
    }

    // 验证码不正确弹框消失
    @Override
    public void onDismissed() {
        // After the captcha dialog closes, the resend label is locked again and the keyboard
        // reopens.
        startCountdown();
        initEmptyView();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            // Runs on every edit, including the clears done by clearCodeInput, so the boxes follow
            // the field.
            showDigits(s.toString());
            // Only a length of exactly six submits, and each time the field returns to six
            // characters it submits again.
            if (value.length() == 6) {
                code = value;
                submitVerification(value);
            }
        }
    };

    /**
     * 打开/关闭软键盘，true->打开，false->关闭
     */
    private void toggleKeyboard(boolean show) {
        Activity activity = getActivity();
        // Both guards let the delayed call from initEmptyView and the call from onDetach run when
        // the view or activity is gone.
        if (activity == null || codeInput == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null || codeInput == null) return;
        if (show) {
            codeInput.requestFocus();
            // Focus is requested first because the input method shows only for the focused view.
            inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard that initEmptyView may have opened.
        toggleKeyboard(false);
    }

    @Override
    public void setPresenter(InputNewVerifyCodeContract.Presenter presenter) {
    }
}
