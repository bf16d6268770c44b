/*
 * Lets the user edit their display name. The screen is prefilled from the "key_emp_name" intent
 * extra. A text watcher keeps the toolbar's finish button enabled only for a non-empty name that
 * differs from the original, and tapping finish sends the name to the server API. The reply is
 * checked against what was typed; on a match the activity returns RESULT_OK with the server's name
 * under "new_emp_name" and finishes. The toolbar and its click targets are built lazily in
 * getTitleBar, so finishView is assigned there, not in onCreate.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.name;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class ModifyNameActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener {
    /**
     * Null when the launcher passed no "key_emp_name" extra; updateFinishState then only requires
     * non-empty text.
     */
    @Nullable
    private String originalName;

    protected EditText nameEdit;
    /**
     * Only afterTextChanged does work; it reruns the finish-button rule after every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateFinishState(s);
        }
    };
    protected TextView titleView;

    private TextView finishView;
    /**
     * Built by showLoading4 on each submit and dismissed by hideLoading from both the success and
     * the error callback.
     */
    private CustomDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);

        originalName = getIntent().getStringExtra("key_emp_name");
        nameEdit = findViewById(R.id.etName);
        if (originalName != null) {
            nameEdit.setText(originalName);
        }
        nameEdit.requestFocus();
        // Attached after the prefill, so the initial setText does not run updateFinishState; the
        // finish button keeps its layout state until the first edit.
        nameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Built once and cached in titleBar; the finish and close views are wired to this
        // activity's onClick here.
        if (titleBar == null){
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.blue_toolbar),this,R.layout.layout_modify_name_toolbar);

            finishView = titleBar.getCustomView().findViewById(R.id.tv_finish);
            finishView.setOnClickListener(this);
            View closeView = titleBar.getCustomView().findViewById(R.id.iv_close);
            closeView.setOnClickListener(this);

            titleView = titleBar.getCustomView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            titleView.setText("设置姓名");
        }
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == R.id.iv_close) {
            closeActivity();
        } else if (id == R.id.tv_finish) {
            submitName();
        }
    }

    protected void submitName() {
        final String name = nameEdit.getText().toString();
        // Rejects an empty name here even though the watcher normally keeps finish disabled for
        // it.
        if (name == null || name.length() == 0) {
            ToastUtils.showToast(this, "请输入新用户名", Toast.LENGTH_LONG);
            return;
        }
        showLoading4();
        // Passes null for sex and for the third modifyUserInfo argument, so only the name is
        // supplied.
        Single<UserInfoBean> request = requestModifyName(name, null);
        // requestModifyName returns null when ApiClient has no instance; in that case nothing is
        // sent.
        if (request != null) {
            // The call runs on the IO scheduler and results come back on the main thread, so the
            // callbacks can touch views. bindToLifecycle ends the subscription when the activity's
            // lifecycle does.
            request.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                    .subscribe(new Consumer<UserInfoBean>() {
                        @Override
                        public void accept(UserInfoBean userInfoBean) throws Exception {
                            hideLoading();
                            // Success means the server echoes the exact name sent. For example,
                            // sending "Li" and receiving "Li" returns RESULT_OK; any other empName
                            // shows the failure toast and keeps the screen open.
                            if (userInfoBean.data.empName.equals(name)) {
                                ToastUtils.showToast(ModifyNameActivity.this, "修改成功", Toast.LENGTH_LONG);
                                Intent intent = new Intent();
                                intent.putExtra("new_emp_name", userInfoBean.data.empName);
                                ModifyNameActivity.this.setResult(RESULT_OK, intent);
                                ModifyNameActivity.this.finish();
                            } else {
                                ToastUtils.showToast(ModifyNameActivity.this, "修改失败", Toast.LENGTH_LONG);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors only dismiss the loading view; no message is shown.
                            hideLoading();
                        }
                    });
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Returns null if ApiClient is not available, so callers must check before subscribing.
     */
    private Single<UserInfoBean> requestModifyName(@Nullable String name, @Nullable Integer sex){
        ApiClient instance = ApiClient.Companion.getInstance();
        if (instance != null) {
            return instance.getServerApi().modifyUserInfo(name, sex, null);
        }
        return null;
    }

    private void updateFinishState(Editable s) {
        if (s == null) {
            return;
        }
        String text = s.toString();
        if (originalName != null) {
            // Example: with original "Wang", the text "Wang" or "" disables finish, while "Wan"
            // enables it.
            finishView.setEnabled(!(text.length() == 0 || text.equals(originalName)));
        } else {
            finishView.setEnabled(!(text.length() == 0));
        }
    }

    protected void showLoading4(){
        // Inflates the loading layout and starts its rotate animation with a linear interpolator
        // for a constant spin. The view is then wrapped in a cancelable CustomDialog kept in
        // loadingDialog.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout,null,false);
        Animation animation =  AnimationUtils.loadAnimation(this,R.anim.animation_rotate);
        animation.setInterpolator(new LinearInterpolator());
        view.findViewById(R.id.loading).startAnimation(animation);
        loadingDialog = new CustomDialog.DialogBuilder(this)
                .setContentView(view)
                .setCancelable(true)
                .create();
    }

    protected void hideLoading(){
        // Checks isShowing, so a call with no dialog or an already dismissed one does nothing.
        if ((loadingDialog != null) && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
