/*
 * Phone-number step where the user types the new number; it is spaced as 3-4-4 digits while
 * typing, and next stays enabled only for exactly 11 digits. On next, the number is compared with
 * the old one and an SMS code is requested for it. Return code 0 moves on to the SMS verify step
 * through the NumberStepListener, and one error code opens a captcha dialog whose dismissal also
 * moves on; other failures show a toast. The old number, old code and token arrive as fragment
 * arguments and are passed through unchanged. Detaching hides the keyboard, cancels a pending
 * request and dismisses the loading dialog.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewnumber;

import android.annotation.SuppressLint;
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
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class InputNewTeleNumberFragment extends BaseLoaderFragment implements
        View.OnClickListener,CaptchaDialogView.DismissListener {
    private EditText numberEdit;
    private TextView deleteView;
    private Button nextButton;

    /**
     * Set by the host before the fragment is shown; handleVerifyResult and onDismissed both call
     * it without a null check.
     */
    private NumberStepListener listener;

    private CustomDialog loadingDialog4;
    /**
     * Held so onDetach can cancel a request still in flight and keep its callbacks from using a
     * detached fragment.
     */
    private Disposable verifyDisposable;
    /**
     * Saved before the request so onDismissed, which gets no arguments, can still pass the number
     * on.
     */
    private String newNumber;

    private String oldCode;
    private String token;
    private String oldNumber;
    /**
     * Text length at the previous watcher pass. formatNumber compares against it to detect that
     * the 3rd or 7th digit was just typed, so shrinking text across a boundary adds no space.
     */
    private int lastLength;
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are stripped before counting, so "123 4567 8901" counts as 11 digits.
            String strNum = s.toString().replaceAll(" ","");
            nextButton.setEnabled(strNum.length() == 11);
            updateInputState(s);
        }
    };

    private void updateInputState(Editable s) {
        String text = s.toString();

        // The clear button appears only while there is any text.
        deleteView.setVisibility((text.length() > 0) ? View.VISIBLE : View.GONE);

        nextButton.setEnabled(text.replace(" ","").length() == 11);

        formatNumber(text);
    }

    // Inserts a space after the 3rd and 7th digit while typing (3-4-4 grouping).
    private void formatNumber(String text) {
        // Example: after "13", typing "8" gives lastLength 2 and length 3, so the text becomes
        // "138 " with the cursor at 4. setText re-enters the watcher, whose nested pass sees
        // length 4 and changes nothing; this pass then records 3. Growing "138 000" to "138 0000"
        // (length 7 to 8) adds the second space.
        int length = text.length();
        if (((lastLength == 2) && (length == 3))
                || ((lastLength == 7) && (length == 8))) {
            numberEdit.setText(text + " ");
            numberEdit.setSelection(length + 1);
        }
        lastLength = length;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_new_tele_number, container, false);

        // Arguments are read on each view creation, so the values the host set just before the
        // replace are the ones used.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            oldNumber = bundle.getString("new_old_tele_number");
            oldCode = bundle.getString("KEY_OLD_CODE");
            token = bundle.getString("token");
        }

        numberEdit = view.findViewById(R.id.etNewNumber);
        deleteView = view.findViewById(R.id.delete_mobile);
        nextButton = view.findViewById(R.id.btn_Next);

        numberEdit.addTextChangedListener(textWatcher);

        deleteView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        numberEdit.requestFocus();
        // The keyboard is shown after 500 ms rather than at once, by which time the returned view
        // has been attached. toggleKeyboard rechecks the activity because the fragment may be gone
        // by then.
        numberEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 500);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_mobile) {
            numberEdit.setText("");
        } else if (id == R.id.btn_Next) {
            // Next runs initEmptyView, which validates the number and requests an SMS code.
            initEmptyView();
        }
    }

    private void initEmptyView() {
        // Spaces added by formatNumber are removed before checking and sending.
        final String phone = numberEdit.getText().toString().replace(" ", "");
        if (phone.length() < 11) {
            ToastUtils.showToast(getContext(), "请输入11位手机号", Toast.LENGTH_LONG);
            return;
        }

        // A number equal to the old one is refused before any request is made.
        if (phone.equals(oldNumber)) {
            ToastUtils.showToast(getContext(), "您输入的手机号和旧手机号相同", Toast.LENGTH_LONG);
            return;
        }
        newNumber = phone;

        showLoading5();
        Single<BaseBean> request = requestVerifyCode(phone, 5);
        if (request != null) {
            // The request runs on an IO thread and the callbacks run on the main thread; the order
            // of observeOn and subscribeOn as written does not change that.
            verifyDisposable = request.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            hideLoading();
                            handleVerifyResult(baseBean, phone);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            ToastUtils.showToast(getContext(), "请求验证码错误", Toast.LENGTH_LONG);
                        }
                    });
        }
    }

    private void handleVerifyResult(BaseBean baseBean, String newNumber) {
        // Example: ret 0 advances with the stored token, old number, old code and this new number.
        // ret -1 shows the generic error toast. Any other value besides -2302 shows the server's
        // msg, or nothing if msg is null or empty.
        switch (baseBean.ret) {
            case 0:
                listener.showSmsVerifyStep(token,oldNumber,newNumber,oldCode);
                break;
            case -2302:
                // Opens the captcha dialog; the SMS step then follows from onDismissed instead of
                // here.
                openLoginFlow();
                break;
            case -1:
                    ToastUtils.showToast(getContext(),"请求验证码错误",Toast.LENGTH_LONG);
                break;
            default:
                if (baseBean.msg != null && baseBean.msg.length() > 0) {
                    ToastUtils.showToast(getContext(), baseBean.msg, Toast.LENGTH_LONG);
                }
                break;
        }
    }

    public void setListener(NumberStepListener listener) {
        this.listener = listener;
    }
    @Nullable
    public Single<BaseBean> requestVerifyCode(@NonNull String phone, int type){
        ApiClient instance = ApiClient.Companion.getInstance();
        if (instance != null) {
            return instance.getServerApi().sendSmsCode(phone, type);
        }
        return null;
    }
    private void showLoading5(){
        // Builds a cancelable CustomDialog around the rotating loading layout and keeps it in
        // loadingDialog4 for hideLoading.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.toast_loading_layout,null,false);
        Animation animation =  AnimationUtils.loadAnimation(getContext(),R.anim.animation_rotate);
        animation.setInterpolator(new LinearInterpolator());
        view.findViewById(R.id.loading).startAnimation(animation);
        loadingDialog4 = new CustomDialog.DialogBuilder(getContext())
                .setContentView(view)
                .setCancelable(true)
                .create();
    }

    private void hideLoading(){
        if ((loadingDialog4 != null) && loadingDialog4.isShowing()){
            loadingDialog4.dismiss();
            // Cleared after dismissing, so a later hideLoading (for example from onDetach after a
            // callback) does nothing.
            loadingDialog4 = null;
        }
    }

    private void openLoginFlow() {
        // The captcha view is given the old number and this fragment as its DismissListener, and a
        // presenter pairs it with a new CaptchaModel.
        CaptchaDialogView captchaDialogView = new CaptchaDialogView(getContext(),oldNumber,this);
        CaptchaPresenter captchaPresenter = new CaptchaPresenter(captchaDialogView,new CaptchaModel());
    }

    @Override
    public void onDismissed() {
        // Uses the newNumber field saved in initEmptyView, since the dismissal carries no data.
        listener.showSmsVerifyStep(token,oldNumber,newNumber,oldCode);
    }

    private void toggleKeyboard(boolean needShow) {
        Activity activity = this.getActivity();
        // These guards cover the delayed call from onCreateView and the call from onDetach, when
        // the fragment may no longer have an activity.
        if (activity == null || numberEdit == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null || numberEdit == null) {
            return;
        }
        if (needShow) {
            numberEdit.requestFocus();
            inputMethodManager.showSoftInput(numberEdit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // The keyboard is hidden first, while the activity is still reachable. The pending request
        // is then cancelled so its callbacks do not run afterwards, and any loading dialog left
        // open is dismissed.
        toggleKeyboard(false);
        if (verifyDisposable != null) {
            verifyDisposable.dispose();
        }
        hideLoading();
    }
}
