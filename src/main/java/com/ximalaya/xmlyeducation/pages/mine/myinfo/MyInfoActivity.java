/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, phone, remark and study
 * stage. onCreate binds the rows, creates a MyInfoPresenter and calls its destroy(), which fetches
 * the current account and hands it back through showAccount to fill the views. Name, remark, phone
 * and study-stage edits run in other screens started for a result. onActivityResult writes the
 * returned values into both the views and the presenter's cached UserInfo. Gender changes through
 * a dialog and a direct server call here, and a new avatar goes through take or pick, crop, then
 * presenter.uploadAvatar, which reports back through the upload callbacks.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.ImageUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.widgets.LoadingDialog;
import com.ximalaya.xmlyeducation.widgets.MenuDialog;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class MyInfoActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener, MyInfoContract.View {
    private ShapedImageView avatarView;
    private TextView nameView, genderView, phoneView, remarkView, classesView;
    private LinearLayout nameLayout, genderLayout, teleLayout, remarkLayout, classesLayout;
    private CustomDialog genderDialog;
    /**
     * Loading dialog for the gender request; showLoading3 builds it and dismissLoading closes it.
     */
    private CustomDialog loadingDialog3;
    private MenuDialog photoChooserDialog;
    private MyInfoContract.Presenter presenter;
    /**
     * Set by showAccount even when null.
     */
    private Account account;
    /**
     * Created on the first upload and reused afterwards.
     */
    private LoadingDialog uploadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        avatarView = (ShapedImageView) findViewById(R.id.iv_my_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        genderView = (TextView) findViewById(R.id.tv_gender);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        classesView = (TextView) findViewById(R.id.tv_study_classes);

        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
        teleLayout = (LinearLayout) findViewById(R.id.layout_tele_number);
        remarkLayout = (LinearLayout) findViewById(R.id.layout_remark);
        classesLayout = (LinearLayout) findViewById(R.id.layout_study_classes);

        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        teleLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        classesLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        getTitleBar().setTitleRes(R.string.text_modify_info);
        // The presenter's constructor also calls setPresenter with itself, so this field ends up
        // holding the same object either way.
        presenter = new MyInfoPresenter(this);
        // MyInfoPresenter.destroy() reads the current account and calls showAccount directly, so
        // it runs only after every view field above is bound.
        presenter.destroy();
    }

    @Override
    public void setPresenter(MyInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccount(Account account) {
        // Views are filled only for a non-null account.
        this.account = account;
        if (account != null) {
            fillUserInfo(account);
        }
    }

    private void fillUserInfo(@NonNull Account account) {
        // Kept in the userInfo field because showGender and the study-stage row click read it
        // later; a null value leaves the views unfilled.
        userInfo = account.getUserInfo();
        if (userInfo == null) return;

        // Loads the circle-cropped avatar with the default placeholder; showGender below reloads
        // the same URL with a gender-specific placeholder.
        Glide.with(this).load(userInfo.avatar)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                .into(avatarView);
        // Concatenating with "" turns a null name into the text "null" rather than passing null to
        // setText.
        nameView.setText(userInfo.empName + "");
        showGender(userInfo.gender);
        phoneView.setText(maskPhone(userInfo.mobile));
        remarkView.setText(userInfo.remark);
        classesView.setText(userInfo.learningStagesName + "");
    }

    /**
     * Masks the middle four digits of an 11-digit number: "12345678901" becomes "123****8901"
     * (chars 0-2, four stars, chars 7-10). Anything shorter is replaced by a fixed placeholder
     * string, and characters past index 10 are dropped.
     */
    private String maskPhone(String mobile) {
        String result = mobile;
        //电话号码长度不足11位
        if (mobile.length() < 11) {
            result = "wtf:length < 11";
        } else {
            result = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MyInfoPresenter.loadAccount() unregisters the presenter as an account listener, so the
        // screen gets no account callbacks once it is gone.
        presenter.loadAccount();
    }

    @Override
    public void onClick(View v) {
        // Each registered row id maps to one action; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_name:
                modifyName();
                break;
            case R.id.layout_gender:
                showGenderDialog();
                break;
            case R.id.layout_tele_number:
                modifyTeleNumber();
                break;
            case R.id.layout_remark:
                modifyRemark();
                break;
            case R.id.layout_study_classes:
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_class"));
                intent1.putExtra("rightID", userInfo.learningStagesId);
                intent1.putExtra("leftID", userInfo.firstLearningStagesId);
                intent1.putExtra("switch_source","myinfo");
                startActivityForResult(intent1, 1001);
                break;
            case R.id.iv_my_profile:
                showAvatarChooser();
                break;
        }
    }

    /**
     * Passes the current remark under the key "key_emp_name" only when the presenter's account,
     * user info and remark all exist; the answer returns under MODIFY_REMARK_REQUEST_CODE.
     */
    private void modifyRemark() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_remark"));
        Account account = presenter.getAccount();
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.remark != null) {
                intent.putExtra("key_emp_name", presenter.getAccount().getUserInfo().remark);
            }
        }
        startActivityForResult(intent, MODIFY_REMARK_REQUEST_CODE);
    }

    /**
     * Starts the phone-number edit screen with no current value attached.
     */
    private void modifyTeleNumber() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_tele_number"));
        startActivityForResult(intent, MODIFY_TELE_NUMBER_REQUEST_CODE);
    }

    /**
     * Builds a cancelable dialog around a view spinning at constant speed (linear interpolator)
     * and keeps it in loadingDialog3 so dismissLoading can close it.
     */
    private void showLoading3() {
        View layout = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout, null, false);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
        rotate.setInterpolator(new LinearInterpolator());
        View loadingRes = layout.findViewById(R.id.loading);
        loadingRes.startAnimation(rotate);
        loadingDialog3 = new CustomDialog
                .DialogBuilder(this)
                .setContentView(layout)
                .setCancelable(true).create();
    }

    /**
     * One listener serves all four options and routes them by view id through onGenderOptionClick;
     * the dialog is shown at once and kept in genderDialog.
     */
    private void showGenderDialog() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGenderOptionClick(v);
            }
        };
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_modify_gender, null, false);
        layout.findViewById(R.id.llMale).setOnClickListener(l);
        layout.findViewById(R.id.llFemale).setOnClickListener(l);
        layout.findViewById(R.id.llClose).setOnClickListener(l);
        layout.findViewById(R.id.llSecret).setOnClickListener(l);
        genderDialog = new CustomDialog
                .DialogBuilder(this)
                .setContentView(layout)
                .setCancelable(true).show();
    }

    /**
     * Male, female and secret each start a server update; close only dismisses the dialog.
     */
    private void onGenderOptionClick(View view) {
        switch (view.getId()) {
            case R.id.llMale:
                updateGender(MALE);
                break;
            case R.id.llFemale:
                updateGender(FEMALE);
                break;
            case R.id.llClose:
                dismissGenderDialog();
                break;
            case R.id.llSecret:
                updateGender(SECRET);
                break;
            default:
                break;
        }

    }

    /**
     * The null and isShowing checks make this harmless when the dialog was never created or is
     * already closed.
     */
    private void dismissGenderDialog() {
        if (genderDialog != null && genderDialog.isShowing()) {
            genderDialog.dismiss();
        }
    }

    private void dismissLoading() {
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
        }
    }

    /**
     * Closes the picker and builds the loading dialog, then sends the new gender to the server.
     */
    private void updateGender(final int newGender) {
        dismissGenderDialog();
        showLoading3();
        Single<UserInfoBean> observable = requestUpdateGender(newGender);
        // With no API client there is no request, and the method returns without any callback.
        if (observable == null) {
            return;
        }
        // The request runs on the io scheduler and its result is delivered on the main thread;
        // bindToLifecycle disposes the subscription at the matching lifecycle event, so callbacks
        // do not reach a finished screen.
        observable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                .subscribe(new Consumer<UserInfoBean>() {
                    @Override
                    public void accept(UserInfoBean userInfoBean) throws Exception {
                        handleUpdateResult(userInfoBean);
                    }

                    public void handleUpdateResult(UserInfoBean bean) throws Exception {
                        dismissLoading();
                        int gender = bean.data.gender;
                        // Success is judged by the gender the server echoes back. Asking for 2 and
                        // getting 2 updates the label and avatar placeholder; any other value
                        // shows the failure toast and leaves the view unchanged.
                        if (gender == newGender) {
                            showGender(gender);
                            ToastUtils.showToast(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.showToast(MyInfoActivity.this, "修改失败", Toast.LENGTH_LONG);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleUpdateError(throwable);
                    }

                    // Any error from the request closes the loading dialog and shows the failure
                    // toast.
                    public void handleUpdateError(Throwable throwable) throws Exception {
                        dismissLoading();
                        ToastUtils.showToast(MyInfoActivity.this, "修改失败", Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Sets the label and reloads the avatar with a placeholder that matches the gender: 1 is male,
     * 2 is female, and any other value, including 0, is shown as secret. It reads userInfo.avatar,
     * so fillUserInfo must have run first.
     */
    private void showGender(int gender) {
        // Returns early if called before onCreate has bound the views.
        if (genderView == null) return;
        if (gender == MALE) {
            genderView.setText("男");
            Glide.with(this).load(userInfo.avatar)
                    .apply(RequestOptions.placeholderOf(R.drawable.boy_img))
                    .into(avatarView);
        } else if (gender == FEMALE) {
            genderView.setText("女");
            Glide.with(this).load(userInfo.avatar)
                    .apply(RequestOptions.placeholderOf(R.drawable.girl_img))
                    .into(avatarView);
        } else {
            genderView.setText("保密");
            Glide.with(this).load(userInfo.avatar)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                    .into(avatarView);
        }
    }

    /**
     * Same pattern as modifyRemark: the current name goes out under "key_emp_name" when present,
     * and the result returns under MODIFY_NAME_REQUEST_CODE.
     */
    private void modifyName() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_name"));
        Account account = presenter.getAccount();
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.empName != null) {
                intent.putExtra("key_emp_name", presenter.getAccount().getUserInfo().empName);
            }
        }
        startActivityForResult(intent, MODIFY_NAME_REQUEST_CODE);
    }

    /**
     * Last UserInfo shown by fillUserInfo; null until an account with user info arrives.
     */
    UserInfo userInfo = null;
    /**
     * Fixed file name for camera output; each capture overwrites the same file, which is then
     * cropped into crop_head.jpg.
     */
    private final String tempImageName = "temp.jpg";

    /**
     * Position 0 is the camera and position 1 the gallery, matching the order in which the menu
     * items are added.
     */
    private void showAvatarChooser() {
        List<String> menuList = new ArrayList<>();
        menuList.add("拍照");
        menuList.add("从相册选择");
        photoChooserDialog = new MenuDialog(MyInfoActivity.this, menuList);
        photoChooserDialog.setTitle("更换头像");
        photoChooserDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position) {
                    case 0:
                        // The camera output goes to external storage, so the camera is offered
                        // only when that storage is mounted.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            ImageUtils.takePhoto(MyInfoActivity.this,
                                    FileUtils.getFileUri(tempImageName));
                        } else {
                            ToastUtils.showToast(MyInfoActivity.this, "手机没有SD卡", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 1:
                        ImageUtils.pickPhoto(MyInfoActivity.this);
                        break;
                }
                // Dismissed after every tap, whichever item was chosen.
                photoChooserDialog.dismiss();
            }
        });
        photoChooserDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The study-stage and edit-screen codes are checked first; every other code goes to the
        // photo-flow switch below.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Missing ids default to -1. The new values are written into the presenter's
                // cached UserInfo so that later picks start from them.
                String classToName = data.getStringExtra("classtoname");
                int rightID = data.getIntExtra("classtoid", -1);
                int leftID = data.getIntExtra("class_first_id", -1);
                presenter.getAccount().getUserInfo().learningStagesName = classToName;
                presenter.getAccount().getUserInfo().learningStagesId = rightID;
                presenter.getAccount().getUserInfo().firstLearningStagesId = leftID;
                classesView.setText(classToName);
            }
        } else if (MODIFY_REMARK_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // The remark screen answers with the same "new_emp_name" key as the name screen.
                String newEmpName = data.getStringExtra("new_emp_name");
                showRemark(newEmpName);
                presenter.getAccount().getUserInfo().remark = newEmpName;
            }
        } else if (requestCode == MODIFY_NAME_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String newEmpName = data.getStringExtra("new_emp_name");
                showName(newEmpName);
                presenter.getAccount().getUserInfo().empName = newEmpName;
            }
        } else {
            switch (requestCode) {
                case ImageUtils.REQUEST_TAKE_PHOTO:
                    //每次自拍之后存储在同一个位置，用固定的文件名
                    if (resultCode == RESULT_OK) {
                        // Crops the captured temp.jpg into crop_head.jpg; the crop screen answers
                        // under ImageUtils.REQUEST_CROP.
                        ImageUtils.cropImage(MyInfoActivity.this,
                                FileUtils.toUri(MainApplication.getInstance(), FileUtils.getFile(tempImageName)),
                                FileUtils.getFileUri("crop_head.jpg"));
                    }
                    break;
                case ImageUtils.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        // Only the cropped file path is handed on; the presenter compresses and
                        // uploads it, then reports back through onUploadSuccess or
                        // onUploadFailure.
                        presenter.uploadAvatar(FileUtils.getFile("crop_head.jpg").getAbsolutePath());
                    } else {
                        ToastUtils.showToast(MyInfoActivity.this, "取消上传", Toast.LENGTH_SHORT);
                    }
                    break;
                case ImageUtils.REQUEST_PICK_PHOTO:
                    // A pick with no image returns before the result code is checked.
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    Uri selectedImage = data.getData();
                    if (resultCode == RESULT_OK) {
                        // The picked image is cropped into the same crop_head.jpg, so both photo
                        // sources end in the REQUEST_CROP branch.
                        ImageUtils.cropImage(MyInfoActivity.this,
                                selectedImage, FileUtils.getFileUri("crop_head.jpg"));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void showRemark(String remark) {
        remarkView.setText(remark);
    }

    @Override
    public void showUploadDialog() {
        // One dialog instance is reused; its key listener and texts are set again on every call.
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(this);
        }
        uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back dismisses the dialog and consumes the key; other keys pass through.
                if (i == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setTitle("上传");
        uploadDialog.setMessage("头像上传中");
        uploadDialog.show();
    }

    @Override
    public void onUploadSuccess() {
        // Relies on showUploadDialog having created the dialog; MyInfoPresenter.uploadAvatar calls
        // that first, before any outcome.
        uploadDialog.dismiss();
        ToastUtils.showToast(this, "头像上传成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void onUploadFailure() {
        uploadDialog.dismiss();
        ToastUtils.showToast(this, "头像上传失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void showAvatar(String avatar) {
        // Called with the new server URL after a successful upload.
        Glide.with(this).load(avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                .into(avatarView);
    }

    @Override
    public int getContentFrameId() {
        return R.id.frame_content;
    }

    private void showName(@NonNull String newEmpName) {
        nameView.setText(newEmpName);
    }

    /**
     * Only gender is sent; the other two fields are null. Returns null when no ApiClient instance
     * exists, which updateGender treats as no request.
     */
    private Single<UserInfoBean> requestUpdateGender(int gender) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        if (apiClient != null)
            return apiClient.getServerApi().modifyUserInfo(null, gender, null);
        return null;
    }

    /**
     * Gender codes sent to and compared against the server: 1 male, 2 female, 0 secret.
     */
    private static final int MALE = 1;
    private static final int FEMALE = 2;
    private static final int SECRET = 0;
    /**
     * Request codes for the edit screens, distinct from the 1001 used by the study-stage picker.
     */
    private static final int MODIFY_NAME_REQUEST_CODE = 10004;
    private static final int MODIFY_TELE_NUMBER_REQUEST_CODE = 10005;
    private static final int MODIFY_REMARK_REQUEST_CODE = 10006;
}
