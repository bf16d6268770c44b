/*
 * Shows the user's own record for one action-plan stage, given as the stageId extra, and lets them
 * delete the stage, like or unlike their practice, add a practice, or move on to the other
 * options. onCreate builds a StageDetailPresenter and starts its first load. The presenter then
 * calls showStageDetail, showOption and showPractice, which fill the views and decide which of the
 * add-practice button, the practice block and the see-others link are visible. A like tap changes
 * the shared PracticeBean at once, and the presenter's failure callbacks undo that change.
 * onRestart checks StageCache against the loaded detail and then finishes or reloads.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.plan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.ting.android.xmlyeducation.ninegridimageview.NineGridImageView;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.FeedImgWrapper;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.bean.actionplan.practice.PracticeBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.xmlyeducation.pages.common.adapter.ImagePreviewAdapter;
import com.ximalaya.xmlyeducation.utils.StageCache;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class MinePracticeActivity extends BaseLoaderActivity implements View.OnClickListener, PlanContract.PlanView {
    public static final String TAG = MinePracticeActivity.class.getSimpleName();

    /**
     * -1 means the extra was missing, and onCreate then finishes before any view or presenter is
     * set up.
     */
    private long stageId;
    /**
     * The chosen option, set by showStageDetail or showOption; the add-practice button stays
     * hidden until showOption has set it, so that click handler can read its content and id.
     */
    private OptionBean option;
    /**
     * The same object the presenter passed to showPractice; like taps and the failure callbacks
     * change its likeRel and likedCount in place.
     */
    private PracticeBean practice;
    /**
     * Null until the first showStageDetail; onRestart skips its cache check while null, and
     * onDeleted writes userStatus 0 into it.
     */
    private StageDetailDataBean stageDetail;
    private PlanContract.PlanPresenter presenter;

    private TextView seeOthersText;
    private TextView addPracticeText;

    private CustomDialog deleteDialog;

    private TextView stageNameText;
    private TextView stageDescText;
    private TextView optionNameText;
    private View practiceLayout;
    private TextView chooseTimeText;

    private TextView practiceContentText;
    private TextView practiceTimeText;
    private TextView likeCountText;
    private TextView likeIconText;
    private List<FeedImgWrapper> imageList;
    private NineGridImageView imageGrid;
    private ImagePreviewAdapter imageAdapter;

    /**
     * Both colours are read once, when the class is loaded, from the application's resources, so
     * BaseApplication's instance must already exist by then.
     */
    private static final int mainColor = BaseApplication.getInstance().getResources().getColor(R.color.main_c1);
    private static final int grayColor = BaseApplication.getInstance().getResources().getColor(R.color.color_979797);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_actionplan);
        stageId = getIntent().getLongExtra("stageId", -1);
        if (stageId == -1) {
            finish();
            LogUtils.d(TAG, "参数错误");
            return;
        }
        // The presenter keeps this activity as its view and the stage id for every request it
        // sends.
        presenter = new StageDetailPresenter(this, stageId);
        seeOthersText = findViewById(R.id.tv_see_others);
        addPracticeText = findViewById(R.id.tv_add_practice);
        stageNameText = findViewById(R.id.tv_stage_name);
        stageDescText = findViewById(R.id.tv_stage_desc);
        optionNameText = findViewById(R.id.tv_option_name);
        practiceLayout = findViewById(R.id.layout_mine_practice);

        chooseTimeText = findViewById(R.id.tv_choose_time);

        practiceContentText = findViewById(R.id.tv_practice_content);
        practiceTimeText = findViewById(R.id.tv_practice_time);
        likeCountText = findViewById(R.id.tv_like_count);
        likeIconText = findViewById(R.id.tv_icon_like);
        imageGrid = findViewById(R.id.rv_images);
        imageList = new ArrayList<>();

        seeOthersText.setOnClickListener(this);
        addPracticeText.setOnClickListener(this);
        likeIconText.setOnClickListener(this);

        // All three action areas start hidden, and the presenter's callbacks decide which of them
        // appear.
        addPracticeText.setVisibility(View.GONE);
        practiceLayout.setVisibility(View.GONE);
        seeOthersText.setVisibility(View.GONE);

        // StageDetailPresenter.destroy calls loadDetail, so this line sends the first detail
        // request rather than releasing anything.
        presenter.destroy();
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        // Built once and then reused; the right icon opens the delete dialog and the left icon
        // acts as back.
        if (titleBar == null) {
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.toolbar), this, R.layout.toolbar_mine_stage);
            View rightIcon = titleBar.getCustomView().findViewById(R.id.tv_icon_right);
            rightIcon.setOnClickListener(this);
            View leftButton = titleBar.getCustomView().findViewById(R.id.tv_icon_left);
            leftButton.setOnClickListener(this);
            ((TextView)titleBar.getCustomView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)).setText("我的行动计划");
        }
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_icon_right:
                showDeleteDialog();
                break;

            case R.id.tv_icon_left:
                onBackPressed();
                break;

            case R.id.tv_see_others:
                // Opens the plan-options page for the same stage and finishes this screen, so back
                // does not return here.
                Intent options = new Intent(Intent.ACTION_VIEW,Uri.parse("bily://actionplan_plan_options"));
                options.putExtra("stageId", stageId);
                startActivity(options);
                finish();
                break;

            case R.id.tv_add_practice: //添加实践
                // Hands the chosen option's content and id, plus the stage id, to the add-practice
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_add_practice"));
                intent.putExtra("optionContent", option.content);
                intent.putExtra("optionId", option.optionId);
                intent.putExtra("stageId", stageId);
                startActivity(intent);
                break;

            case R.id.tv_icon_like:
                // Update the like state right away; failures are reverted through the view callbacks
                if (practice.likeRel) {
                    presenter.unlike();
                    practice.likeRel = false;
                    practice.likedCount --;
                } else{
                    presenter.like();
                    practice.likeRel = true;
                    practice.likedCount ++;
                }
                refreshLikeState();
                break;
        }
    }

    private void showDeleteDialog() {
        // Any dialog still showing is dismissed before a new one is built, so repeated taps never
        // leave two open.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
        deleteDialog = new CustomDialog.DialogBuilder(this)
                .setIcon(R.drawable.ic_pop_delete)
                .setMessageRes(R.string.text_delete_confirm)
                .setPositiveButton(R.string.text_btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only sends the request; on success the presenter calls onDeleted, which
                        // finishes this screen.
                        presenter.deleteStage();
                    }
                })
                .setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stage may have been changed on another page while this one was stopped
        StageBean stage = StageCache.getInstance().getStage(stageId);
        // Acts only when both the cache entry and the loaded detail exist and the status differs;
        // status 0, which onDeleted writes on delete, closes the screen, and any other change
        // reloads the detail.
        if (stage != null && stageDetail != null && stage.stageId == stageId && stage.userStatus != stageDetail.userStatus) {
            if (stage.userStatus == 0) {
                finish();
            } else {
                presenter.loadDetail();
            }
        }
    }

    /**
     * The icon and both colours follow likeRel, and the count is shown from likedCount through
     * string concatenation.
     */
    private void refreshLikeState() {
        if (practice.likeRel) {
            likeCountText.setTextColor(mainColor);
            likeIconText.setText(R.string.icon_like);
            likeIconText.setTextColor(mainColor);
        } else {
            likeCountText.setTextColor(grayColor);
            likeIconText.setText(R.string.icon_unlike);
            likeIconText.setTextColor(grayColor);
        }
        likeCountText.setText("" + practice.likedCount);
    }

    @Override
    public void showStageDetail(StageDetailDataBean detail) {
        this.stageDetail = detail;
        stageNameText.setText(this.stageDetail.name);
        stageDescText.setText(this.stageDetail.intro);
        chooseTimeText.setText(TimeFormatUtils.format(stageDetail.userStartTime, "yy-MM-dd  HH:mm"));
        // A userOptionId of 0 or no options list skips the lookup; the loop stops at the first id
        // match, and with no match option and its text keep their earlier values.
        if (this.stageDetail.userOptionId != 0 && this.stageDetail.options != null) {
            for (OptionBean o : this.stageDetail.options) {
                if (o.optionId == this.stageDetail.userOptionId) {
                    option = o;
                    optionNameText.setText(option.content);
                    break;
                }
            }
        }
    }

    @Override
    public void showOption(OptionBean option) {
        this.option = option;
        optionNameText.setText(option.content);
        addPracticeText.setVisibility(View.VISIBLE);
        practiceLayout.setVisibility(View.GONE);
        seeOthersText.setVisibility(View.GONE);
    }

    @Override
    public void showPractice(PracticeBean practice) {
        this.practice = practice;
        refreshLikeState();
        practiceContentText.setText(practice.content);
        practiceTimeText.setText(TimeFormatUtils.format(practice.createTime, "yy-MM-dd  HH:mm"));

        // The grid is replaced only when imageInfo is non-null; otherwise it keeps whatever images
        // it showed before.
        if (practice.imageInfo != null) {
            imageList.clear();
            imageList.addAll(practice.imageInfo);
            // A new adapter is made on every call, and the image list is cleared and refilled
            // first so old images do not stay.
            imageAdapter = new ImagePreviewAdapter(this);
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setImagesData(imageList);
        }


        // With a practice shown, the add button hides and the see-others link appears.
        practiceLayout.setVisibility(View.VISIBLE);
        seeOthersText.setVisibility(View.VISIBLE);
        addPracticeText.setVisibility(View.GONE);
    }

    @Override
    public void onDeleted() {
        // Status 0 goes into StageCache so that onRestart here and in PlanDoingActivity see the
        // change and react.
        stageDetail.userStatus = 0;
        StageCache.getInstance().put(stageDetail);
        ToastUtils.showToast(MainApplication.getInstance(), "行动计划已删除", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onLikeFailed() {
        // Undoes the tap that sent like: the tap had set likeRel true and raised the count by one.
        practice.likeRel = false;
        practice.likedCount --;
        refreshLikeState();
        ToastUtils.showToast(MainApplication.getInstance(), "点赞失败, 请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void onUnlikeFailed() {
        // Undoes the tap that sent unlike: the tap had set likeRel false and lowered the count by
        // one.
        practice.likeRel = true;
        practice.likedCount ++;
        refreshLikeState();
        ToastUtils.showToast(MainApplication.getInstance(), "取消点赞失败, 请稍后重试", Toast.LENGTH_SHORT);
    }

    @Override
    public void setPresenter(PlanContract.PlanPresenter presenter) {

    }
}
