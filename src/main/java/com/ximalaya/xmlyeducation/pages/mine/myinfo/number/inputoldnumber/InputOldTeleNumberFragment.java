/*
 * Asks the user to retype the current phone number before changing it, then requests an SMS code
 * to it. While typing, the number is grouped 3-4-4 with spaces and the next button is enabled only
 * at 11 digits. On click the spaces are stripped and the number is compared with the one passed in
 * the arguments. A match shows a loading dialog and sends the code request through ApiClient. The
 * reply either advances through NumberStepListener.showOldVerifyStep, opens a captcha dialog, or
 * shows a toast; onDetach releases the pending request, the keyboard and the loading dialog.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldnumber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaDialogView;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaModel;
import com.ximalaya.xmlyeducation.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.NumberStepListener;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public class InputOldTeleNumberFragment extends BaseLoaderFragment implements View.OnClickListener, CaptchaDialogView.DismissListener {
    private EditText numberInput;
    private TextView clearButton;
    private Button nextButton;
    private NumberStepListener listener;
    /**
     * Field length after the previous edit, spaces included; formatNumber compares it with the new
     * length to tell a growing field from a shrinking one.
     */
    private int lastLength;
    private String oldNumber;
    private CustomDialog loadingDialog;
    private Disposable verifyDisposable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_old_tele_number, container, false);
        Bundle data = getArguments();
        if (data != null) {
            // Without arguments oldNumber stays null and every entry then fails the match check.
            oldNumber = data.getString("new_old_tele_number");
        }
        numberInput = view.findViewById(R.id.etNewNumber);
        clearButton = view.findViewById(R.id.delete_mobile);
        nextButton = view.findViewById(R.id.btn_Next);

        numberInput.addTextChangedListener(numberWatcher);
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Focus is taken now; the keyboard opens 500 ms later.
        numberInput.requestFocus();
        numberInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 500);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Next:
                initEmptyView();
                break;
            case R.id.delete_mobile:
                // Emptying the field runs the watcher, which hides the clear button and disables
                // next.
                numberInput.setText("");
                break;
        }
    }

    /**
     * 校验原手机号并请求验证码
     */
    private void initEmptyView() {
        // Example: "123 4567 8901" becomes "12345678901".
        final String newNumber = numberInput.getText().toString().replace(" ", "");
        // More than 11 digits passes this check and is then refused below unless it equals
        // oldNumber.
        if (newNumber.length() < 11) {//检测手机号是否是11位
            ToastUtils.showToast(getContext(), "请输入11位手机号", Toast.LENGTH_LONG);
            return;
        } else if (!newNumber.equals(oldNumber)) {//与原有手机号不一致
            ToastUtils.showToast(getContext(), "与原有手机号不一致，请重新输入", Toast.LENGTH_LONG);
            return;
        }
        showLoading6();
        // Type 5 matches what the new-number presenter sends to the same API.
        Single<BaseBean> result = fetchVerifyCode(newNumber, 5);
        if (result != null) {
            // The request is not bound to the lifecycle; it is kept here so onDetach can dispose
            // it and stop the callbacks.
            verifyDisposable = result
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleSuccess((BaseBean) o);
                        }

                        public void handleSuccess(BaseBean result) throws Exception {
                            hideLoading();
                            // The dialog is hidden before branching, so every outcome leaves the
                            // screen usable.
                            handleResult(result, newNumber);
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleFailure((Throwable) o);
                        }

                        public void handleFailure(Throwable throwable) throws Exception {
                            // The failure is printed and reported with a fixed toast; nothing else
                            // changes.
                            throwable.printStackTrace();
                            hideLoading();
                            ToastUtils.showToast(getContext(), "请求验证码错误", Toast.LENGTH_LONG);
                        }
                    });
        }
    }

    /**
     * 处理验证码返回结果
     */
    private void handleResult(BaseBean result, String newNumber) {
        // A null reply shows nothing and leaves the user on this screen.
        if (result == null) {
            return;
        }
        switch (result.ret) {
            case -2302://需要验证码验证
                // The captcha dialog is opened for oldNumber; when it closes, onDismissed moves
                // on.
                openVerifyDialog();
                break;
            case 0:
                // listener is only assigned through setListener, so it must be set before a reply
                // with ret 0 arrives.
                listener.showOldVerifyStep(newNumber);
                break;
            case -1:
                ToastUtils.showToast(getContext(), "请求验证码错误", Toast.LENGTH_LONG);
                break;
            default:
                if (result.msg != null && result.msg.length() > 0) {
                    ToastUtils.showToast(getContext(), result.msg, Toast.LENGTH_LONG);
                }
                break;
        }
    }

    public void setListener(NumberStepListener listener) {
        this.listener = listener;
    }

    /**
     * 发送验证码
     */
    @Nullable
    private Single<BaseBean> fetchVerifyCode(String number, int type) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            return client.getServerApi().sendSmsCode(number, type);
        }
        return null;
    }

    private void showLoading6() {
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
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void openVerifyDialog() {
        CaptchaDialogView view = new CaptchaDialogView(getContext(), oldNumber, this);
        new CaptchaPresenter(view, new CaptchaModel());
    }

    // 验证码不正确弹框消失
    @Override
    public void onDismissed() {
        // Moves on with the number from the arguments; it equals the typed one because the match
        // check passed before the request.
        listener.showOldVerifyStep(oldNumber);
    }


    private TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is updated first; formatNumber may call setText, which runs this
            // watcher again.
            updateClearButton(s);
            formatNumber(s);
        }
    };

    private void formatNumber(Editable s) {
        String value = s.toString();
        String number = value.replaceAll(" ", "");
        // Spaces are ignored, so "123 4567 8901" enables next.
        nextButton.setEnabled(number.length() == 11);

        int length = value.length();
        // Typing the third character turns "123" into "123 ", and the eighth turns "123 4567" into
        // "123 4567 "; deletions never match because the length shrinks.
        if ((lastLength == 2 && length == 3) || (lastLength == 7 && length == 8)) {
            // setText runs the watcher again and stores length + 1 in lastLength, but the outer
            // call then overwrites it with length, so after "123 " lastLength is 3 and the next
            // character (length 5) adds no space.
            numberInput.setText(value + " ");
            // Puts the cursor after the inserted space so typing continues at the end.
            numberInput.setSelection(length + 1);
        }
        lastLength = length;
    }

    private void updateClearButton(Editable s) {
        String value = s.toString();
        // The clear button shows whenever the field has any character, spaces included.
        clearButton.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(value.replace(" ", "").length() == 11);
    }

    /**
     * 打开/关闭软键盘，true->打开，false->关闭
     */
    private void toggleKeyboard(boolean show) {
        Activity activity = getActivity();
        if (activity == null || numberInput == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null || numberInput == null) return;
        if (show) {
            numberInput.requestFocus();
            inputMethodManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        toggleKeyboard(false);
        // Disposing stops the reply handlers from running after the fragment has left its
        // activity.
        if (verifyDisposable != null) {
            verifyDisposable.dispose();
        }
        // A dialog still showing from an unfinished request is dismissed here.
        hideLoading();
    }
}
