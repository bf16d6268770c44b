package com.ximalaya.xmlyeducation.pages.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.FileUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.ImageUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.studyInfo.StudyInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.vip.CheckVipExpireDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.pages.CompanyManagementActivity;
import com.ximalaya.xmlyeducation.pages.studyhistory.StudyHistoryActivity;
import com.ximalaya.xmlyeducation.pages.train.TaskActivity;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.utils.AppHelper;
import com.ximalaya.xmlyeducation.views.SettingItemView;
import com.ximalaya.xmlyeducation.widgets.LoadingDialog;
import com.ximalaya.xmlyeducation.widgets.TitleBar;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

public class MineFragment extends BaseLoaderFragment implements View.OnClickListener, MineContract.MineView {

    /**
     * File name read back when a REQUEST_TAKE_PHOTO result arrives; its provider Uri becomes the
     * crop source.
     */
    private final String tempImageName = "temp.jpg";

    private TextView nameText;

    private TextView learnCourseText;
    private TextView learnBookText;
    private TextView vipStatusText;
    private TextView buyCourseText;

    private TextView studyMinText;
    @Nullable
    private SettingItemView allTrainingsItem;
    private TextView enterpriseNameText;
    @Nullable
    private SettingItemView companyManagementItem;
    @Nullable
    private SettingItemView settingsItem;

    @Nullable
    private SettingItemView myDownloadsItem;
    @Nullable
    private SettingItemView studyRankItem;
    @Nullable
    private SettingItemView allClassItem;
    @Nullable
    private SettingItemView aboutItem;
    @Nullable
    private SettingItemView learnNoteItem;
    @Nullable
    private SettingItemView myFavoriteItem;
    private ViewStub vipCheckStub;

    private ImageView profileImage;
    private ImageView vipStatusImage;
    private View myInfoLayout;
    private View studyCourseLayout;
    private View studyBookLayout;
    private View buyCourseLayout;
    /**
     * Copied from UserInfo.enterpriseId each time showAccount gets a logged-in user with user
     * info.
     */
    private int enterpriseId;
    /**
     * Created lazily by showUploading and then reused, so later uploads reconfigure and show the
     * same dialog instead of stacking new ones.
     */
    private LoadingDialog uploadDialog;
    private Dialog dialog;
    private TextView learnTimeHintText;
    /**
     * Built in onCreateView, replaceable through setPresenter, and detached in onDestroy.
     */
    private MineContract.MinePresenterContract presenter;
    /**
     * Holds the last non-null StudyInfo given to showStudyInfo; stays null until the first one
     * arrives, and a null argument never clears it.
     */
    public StudyInfo studyInfo = null;



    /**
     * Inflates the layout, caches every view that later callbacks write to, and registers this
     * fragment as click listener on the header and item views.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter gets this fragment as its view before any view exists, so its callbacks
        // must not arrive before onCreateView returns, since the cached TextViews and ImageViews
        // would still be null.
        presenter = new MinePresenter(this);
        View view = inflater.inflate(R.layout.fragment_tab_mine_layout, container, false);
        myInfoLayout = view.findViewById(R.id.rl_my_info);
        studyRankItem = view.findViewById(R.id.settingItemViewStudyRank);
        aboutItem = view.findViewById(R.id.settingItemViewAbout);
        learnNoteItem = view.findViewById(R.id.settingItemViewLearnNote);
        myDownloadsItem = view.findViewById(R.id.settingItemViewMyDownloads);
        settingsItem = view.findViewById(R.id.settingItemViewSettings);
        allTrainingsItem = view.findViewById(R.id.settingItemViewAllTrainings);
        allClassItem = view.findViewById(R.id.settingItemViewAllClass);
        myFavoriteItem = view.findViewById(R.id.settingItemViewMyFavorite);
        companyManagementItem = view.findViewById(R.id.settingItemViewCompanyManagement);
        studyCourseLayout = view.findViewById(R.id.layout_study_course);
        studyBookLayout = view.findViewById(R.id.layout_study_book);
        buyCourseLayout = view.findViewById(R.id.layout_buy_course);

        //头部个人信息相关
        nameText = view.findViewById(R.id.tv_my_name);
        learnTimeHintText = view.findViewById(R.id.tv_my_learn_time_hint);
        learnCourseText = view.findViewById(R.id.tv_learn_course);
        learnBookText = view.findViewById(R.id.tv_learn_book);
        buyCourseText = view.findViewById(R.id.tv_buy_course);
        studyMinText = view.findViewById(R.id.tv_study_min);
        enterpriseNameText = view.findViewById(R.id.tv_enterprise_name);
        profileImage = view.findViewById(R.id.iv_my_profile);

        vipCheckStub = view.findViewById(R.id.vs_check_vip);

        vipStatusText = view.findViewById(R.id.tv_vip_status);
        vipStatusImage = view.findViewById(R.id.iv_vip_status);

        // Views listed here are the ones whose ids onClick handles; a view added to the layout
        // only reacts to taps once it is added here and given a case in onClick.
        View[] clickViews = new View[]{
                profileImage,
                studyCourseLayout,
                studyBookLayout,
                buyCourseLayout,
                myInfoLayout,
                studyRankItem,
                aboutItem,
                learnNoteItem,
                myDownloadsItem,
                settingsItem,
                allTrainingsItem,
                myFavoriteItem,
                companyManagementItem,
                allClassItem,
        };

        vipStatusImage.postInvalidate();

        // The loop calls setOnClickListener on each entry, so each id above must exist in the
        // inflated layout.
        for (View clickView : clickViews) {
            clickView.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Runs on every start, so whatever presenter.destroy does is repeated each time the fragment
     * becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.destroy();

    }

    /**
     * Public entry point that triggers the same presenter call as onStart, for callers outside the
     * fragment's own lifecycle.
     */
    public void refreshData() {
        presenter.destroy();
    }


    @Override
    public void showAdminState(boolean showing) {
        if (companyManagementItem == null) {
            return;
        }
    }

    /**
     * Sets the title to the page name and removes the action registered as "back".
     */
    @Override
    protected void onEmptyViewCreated(@NonNull TitleBar titleBar) {
        super.onEmptyViewCreated(titleBar);
        titleBar.setTitleText("我的");
        titleBar.removeAction("back");

    }



    /**
     * Single click handler for all registered views; each case maps a view id to a navigation
     * target, and ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_negative:
                dialog.dismiss();
                break;
            // No break here: tapping the avatar falls through to the info-row case, so both open
            // the my_info screen.
            case R.id.iv_my_profile:

            case R.id.rl_my_info:
                initEmptyView();
                break;

            case R.id.layout_buy_course:
                startActivity(
                    new Intent(Intent.ACTION_VIEW,
                        Uri.parse("bily://buy_course")
                    )
                );
                break;
            case R.id.layout_study_book:
                Intent intent5 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_book"));
                // setFromPageToIntent tags the intent with "my" as its source page; the favorites
                // case below puts an "extra_string_from_page" extra by hand instead of calling the
                // helper.
                SimpleTrackHelper.Companion.setFromPageToIntent("my", intent5);
                startActivity(intent5);
                break;
            case R.id.layout_study_course:
                Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course"));
                SimpleTrackHelper.Companion.setFromPageToIntent("my", intent4);
                startActivity(intent4);
                break;

            // The tapped view's tag must be a CheckVipExpireDataBean; with no tag nothing happens,
            // and a tag of another type makes the cast throw.
            case R.id.layout_vip_check:
                Object tag = view.getTag();
                if (tag != null) {
                    CheckVipExpireDataBean checkVipExpireDataBean = (CheckVipExpireDataBean) tag;
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(checkVipExpireDataBean.link));
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK for the launch.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getInstance().startActivity(in);
                    ToastUtils.showToast(MainApplication.getInstance(), checkVipExpireDataBean.link, 0);
                }
                break;
            case R.id.settingItemViewStudyRank:
                Intent intentForStudyRank = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank"));
                startActivity(intentForStudyRank);
                break;
            case R.id.settingItemViewAbout:
                openAgreement();
                break;
            case R.id.settingItemViewLearnNote:
                Intent intentForLearnNote = new Intent(getContext(), StudyHistoryActivity.class);
                SimpleTrackHelper.Companion.setFromPageToIntent("my", intentForLearnNote);
                startActivity(intentForLearnNote);
                break;
            case R.id.settingItemViewMyFavorite:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_favor_list"));
                intent.putExtra("extra_string_from_page", "my");
                startActivity(intent);
                break;

            case R.id.settingItemViewMyDownloads:
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_download"));
                SimpleTrackHelper.Companion.setFromPageToIntent("my", intent1);
                startActivity(intent1);
                break;
            case R.id.settingItemViewSettings:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
                break;

            case R.id.settingItemViewAllTrainings: {
                // getContext returns null once the fragment is detached; the launch is skipped
                // then because the Intent needs a Context to name its target class.
                Context context = getContext();
                if (context != null) {
                    startActivity(new Intent(context, TaskActivity.class));
                }
                break;
            }
            case R.id.settingItemViewAllClass: {
                // 全部班级列表
                Context context = getContext();
                if (context != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_list")));
                }
                break;
            }
            case R.id.settingItemViewCompanyManagement: {
                Context context = getContext();
                if (context != null) {
                    startActivity(new Intent(context, CompanyManagementActivity.class));
                }
                break;
            }


        }
    }

    /**
     * Opens the personal-info screen through the hosting activity; getActivity is null while
     * detached, so this must only run while attached, as it does from onClick.
     */
    private void initEmptyView() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info"));
        getActivity().startActivity(intent);
    }

    /**
     * Opens the shared web screen with AppConfig.feedbackUrl passed as the "url" extra.
     */
    private void openAgreement() {
        Uri uri = Uri.parse("bily://common_web");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("url", AppConfig.feedbackUrl);
        getActivity().startActivity(intent);
    }


    /**
     * Drives the avatar change in up to two steps: a camera or gallery result is sent to cropping,
     * and the crop result starts the upload; any other request code is passed over.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a camera capture, the temp.jpg file is exposed through a provider Uri and
            // cropped into crop_head.jpg.
            case ImageUtils.REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    ImageUtils.cropImage(this,
                            FileUtils.getProviderUri(MainApplication.getInstance(), FileUtils.getFile(tempImageName)),
                            FileUtils.getFileUri("crop_head.jpg"));
                }
                break;
            case ImageUtils.REQUEST_PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery result with no data or no Uri is dropped silently and cropping
                    // never starts.
                    if (data != null && data.getData() != null) {
                        ImageUtils.cropImage(this, data.getData(), FileUtils.getFileUri("crop_head.jpg"));
                    }
                }
                break;
            case ImageUtils.REQUEST_CROP:
                // Cropping wrote to crop_head.jpg, so the same name is resolved again here to get
                // the absolute path for the upload; any result other than RESULT_OK shows a
                // cancellation toast instead.
                if (resultCode == Activity.RESULT_OK) {
                    presenter.uploadAvatar(FileUtils.getFile("crop_head.jpg").getAbsolutePath());
                } else {
                    ToastUtils.showToast(getContext(), "取消上传", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter(MineContract.MinePresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing unless the account exists, is logged in and has user info; otherwise the
     * previous name, avatar and VIP views stay as they were.
     */
    @Override
    public void showAccount(Account account) {
        if (account != null && account.isLogin()) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null) {
                enterpriseId = userInfo.enterpriseId;
                //用户头像
                nameText.setText(userInfo.empName);
                showAvatar(userInfo.avatar);

                String enterpriseName = TextUtils.isEmpty(userInfo.enterpriseSimpleName) ?
                        (TextUtils.isEmpty(userInfo.enterpriseName) ? getString(R.string.text_default_enterprise_name) : userInfo.enterpriseName)
                        : userInfo.enterpriseSimpleName;
                enterpriseName = userInfo.learningStagesName;
                // The text shown is learningStagesName; TextUtils.equals with null is true only
                // when that value is null, which then shows an empty string.
                enterpriseNameText.setText(TextUtils.equals(enterpriseName, null) ? "" : enterpriseName);

                // Without a vip object the no-VIP icon, text and grey colour are shown, the same
                // as for any vip type other than 1 or 2.
                if (userInfo.vip != null) {

                    //VIP状态
                    switch (userInfo.vip.type) {
                        case 1:
                        case 2: {
                            // Only types 1 and 2 look at status; a status other than 1, 4, 5 or 6
                            // leaves the icon and text from the previous call unchanged.
                            switch (userInfo.vip.status) {
                                case 1:
                                    // Milliseconds left before expiry; zero or less means the
                                    // expiry time has already passed, shown as expired in grey.
                                    long dueTime = userInfo.vip.timeExpire - System.currentTimeMillis();
                                    if (dueTime <= 0) {
                                        vipStatusImage.setImageResource(R.drawable.icon_vip_disable);
                                        vipStatusText.setText(R.string.text_mine_vip_expired);
                                        vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                                    } else {
                                        vipStatusImage.setImageResource(R.drawable.icon_vip_enable);
                                        // Rounds the remaining time up to whole days, so any
                                        // positive dueTime gives at least 1: for example,
                                        // 129,600,000 ms is 1.5 days, which becomes 2 and is
                                        // formatted into the close hint.
                                        int day = (int) Math.ceil((double) dueTime / (24 * 3600 * 1000));
                                        try {
                                            if (day > 1) {
                                                String vipExpires = String.format(getString(R.string.text_mine_vip_close_hint), day);
                                                vipStatusText.setText(vipExpires);
                                            } else {
                                                // When the rounded count is 1, expiry is measured
                                                // from the value AppHelper.getDayStartMillis returns
                                                // instead of from now: more than 86,400,000 ms past
                                                // it shows the hint with 1, otherwise the today
                                                // hint.
                                                long dayStartMillis = AppHelper.getDayStartMillis();
                                                if ((userInfo.vip.timeExpire - dayStartMillis) > 24 * 3600 * 1000L) {//大于1天直接显示1天，否则显示"今天即将到期"
                                                    int day2 = 1;
                                                    String vipExpires = String.format(getString(R.string.text_mine_vip_close_hint), day2);
                                                    vipStatusText.setText(vipExpires);
                                                } else {
                                                    vipStatusText.setText(getString(R.string.text_mine_vip_today_hint));
                                                }
                                            }
                                            vipStatusText.setTextColor(getResources().getColor(R.color.color_E5B238));
                                        } catch (Exception e) {
                                            vipStatusText.setText("查询失败");
                                            vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                                        }
                                    }
                                    break;
                                case 4:
                                case 5:
                                    vipStatusImage.setImageResource(R.drawable.icon_vip_disable);
                                    vipStatusText.setText(R.string.text_mine_vip_lose);
                                    vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                                    break;
                                case 6:
                                    vipStatusImage.setImageResource(R.drawable.icon_vip_disable);
                                    vipStatusText.setText(R.string.text_mine_vip_expired);
                                    vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                                    break;
                            }
                            break;
                        }
                        default:
                            vipStatusImage.setImageResource(R.drawable.icon_vip_disable);
                            vipStatusText.setText(R.string.text_mine_no_vip);
                            vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                            break;
                    }
                } else {
                    vipStatusImage.setImageResource(R.drawable.icon_vip_disable);
                    vipStatusText.setText(R.string.text_mine_no_vip);
                    vipStatusText.setTextColor(getResources().getColor(R.color.text_C4));
                }
            }
        }
    }

    /**
     * A null StudyInfo is ignored, leaving the previous figures on screen.
     */
    @Override
    public void showStudyInfo(StudyInfo studyInfo) {
        if (studyInfo != null) {
            this.studyInfo = studyInfo;//保存学习信息
            //学习信息
            long min = studyInfo.monthStudyTime / 60;
            studyMinText.setText(min + "");
            learnTimeHintText.setText("本月学习(分钟)");
            if (studyRankItem != null) {
                // Checked for null because this field is @Nullable, so the rank tip is only
                // written when the item view was found.
                studyRankItem.setContentText(studyInfo.monthRankTip);
            }
            // The course figure shows courses and books added together: 3 courses and 4 books
            // display 7, while the book figure alone shows 4.
            long learnTotal = studyInfo.learntCourseCount + studyInfo.learntBookCount;
            learnCourseText.setText(learnTotal + "");
            learnBookText.setText("" + studyInfo.learntBookCount);
            buyCourseText.setText("" + studyInfo.broughtCourseCount);
            System.out.println("StudyInfo   " + studyInfo.toString());
        }
    }



    /**
     * Glide shows the boy_img placeholder while loading, crops the result to a circle and ties the
     * request to this fragment's lifecycle.
     */
    @Override
    public void showAvatar(String avatarUrl) {
        Glide.with(this)
                .load(avatarUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.boy_img))
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }

    /**
     * Each call re-applies the listener, title and message before showing, so the reused dialog
     * always looks the same; back or a touch outside closes it while the upload may still be
     * running.
     */
    @Override
    public void showUploading() {
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(getActivity());
        }
        uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key, returning true so it is not passed on; other keys
                // return false and keep default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setTitle("上传");
        uploadDialog.setMessage("头像上传中");
        uploadDialog.show();
    }

    /**
     * Relies on showUploading having run first; uploadDialog is only created there, so calling
     * this earlier would dereference null.
     */
    @Override
    public void showAvatarUploadSuccess() {
        uploadDialog.dismiss();
        ToastUtils.showToast(getContext(), "头像上传成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void showAvatarUploadFailure() {
        uploadDialog.dismiss();
        ToastUtils.showToast(getContext(), "头像上传失败", Toast.LENGTH_SHORT);
    }

    /**
     * Detaches the presenter when the fragment is destroyed, after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }
}
