/*
 * Two-pane picker for a learning stage: a vertical left list of first-level stages and a
 * two-column right grid holding the selected stage's second-level entries, driven by a
 * StudyClassContract presenter. showStudyClasses fills the left list, marks one row selected and
 * asks the presenter to open that row. showSubClass then fills the right grid and flags the entry
 * matching rightId. Left taps come back through selectLeft and right taps through selectRight,
 * which calls presenter.deleteStudyClass. showEmpty ends the flow by opening the main screen or by
 * returning the chosen ids and name as the result. leftId and rightId carry the selection across
 * these calls and are seeded from the Intent.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseNoToolbarSystemBarLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassEntity;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassSubEntity;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassThirdEntity;
import com.ximalaya.xmlyeducation.pages.coursealbum.LiveCategoryFragment;
import com.ximalaya.xmlyeducation.pages.studyclass.adapter.StudyClassLeftBinder;
import com.ximalaya.xmlyeducation.pages.studyclass.adapter.StudyClassRightBinder;
import com.ximalaya.xmlyeducation.pages.studyclass.decoration.GridSpacingDecoration;
import com.ximalaya.xmlyeducation.pages.studyclass.presenter.StudyClassContract;
import com.ximalaya.xmlyeducation.pages.studyclass.presenter.StudyClassPresenter;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.refresh.LoadMoreListener;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshAdapter;
import com.ximalaya.xmlyeducation.widgets.refresh.RefreshRecycleView;

import java.util.ArrayList;

public class StudyClassActivity extends BaseNoToolbarSystemBarLoaderActivity implements StudyClassContract.View,LoadMoreListener {

    private RefreshRecycleView leftMenu;
    private RefreshRecycleView rightMenu;
    private RefreshAdapter leftAdapter;
    private RefreshAdapter rightAdapter;
    public StudyClassContract.Presenter presenter;
    /**
     * Owned by leftAdapter after initLeftMenu; showStudyClasses clears and refills this same list
     * instead of replacing it, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<StudyClassSubEntity> subEntities;
    /**
     * Owned by rightAdapter; showSubClass clears and refills it in place for the same reason.
     */
    private ArrayList<StudyClassThirdEntity> thirdEntities;
    private StudyClassEntity studyClassEntity;
    private StudyClassRightBinder rightBinder;

    private AppCompatTextView closeText;
    private AppCompatImageView closeButton;
    private Dialog loadingDialog;

    public final String tag = LiveCategoryFragment.class.getSimpleName();
    /**
     * -1 means no second-level stage was preset, in which case showStudyClasses selects the first
     * left row and nothing in the grid is flagged.
     */
    private int rightId = -1;
    private int leftId = -1;
    private  String className = "";
    /**
     * Launch source: "login" and "splash" show the close text instead of the close button, and
     * those two plus "discover" make showEmpty open the main screen rather than return a result.
     */
    private String switchSource = "";
    /**
     * Default second-level stage recorded by showSubClass, used when the close text is tapped;
     * stays 0 and "" if no grid entry matches the default id.
     */
    private int pendingRightId = 0;
    private String  pendingRightName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_class);
        leftMenu = findViewById(R.id.left_menu);
        rightMenu = findViewById(R.id.right_list);
        closeButton = findViewById(R.id.close_study_classes);
        closeText = findViewById(R.id.close_study_classes_text);
        initLeftMenu();
        initRightMenu();
        initClickListeners();
        presenter = new StudyClassPresenter(this);
        // Needs closeText and closeButton already found, since it decides which of the two becomes
        // visible.
        initIntentData();
        presenter.destroy();
    }

    public  void initIntentData(){
        Intent aim = getIntent();
        rightId = aim.getIntExtra("rightID",-1);
        leftId = aim.getIntExtra("leftID",-1);
        switchSource = aim.getStringExtra("switch_source");
        // TextUtils.equals accepts null, so a missing "switch_source" extra simply falls through
        // to showing the close button.
        if (TextUtils.equals(switchSource,"login") || TextUtils.equals(switchSource,"splash")) {
            closeText.setVisibility(View.VISIBLE);
        }else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void initLeftMenu(){
        leftAdapter = new RefreshAdapter();
        leftAdapter.register(StudyClassSubEntity.class,new StudyClassLeftBinder(this));
        leftMenu.setIRefreshMoreData(this);
        leftMenu.setIUpdateFooter(leftAdapter);
        leftMenu.setIGetData(leftAdapter);
        subEntities = new ArrayList<>();
        leftAdapter.setItems(subEntities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftMenu.setLayoutManager(layoutManager);
        leftMenu.setAdapter(leftAdapter);
    }

     public void initRightMenu(){
        rightAdapter = new RefreshAdapter();
        rightBinder = new StudyClassRightBinder(this);
        rightAdapter.register(StudyClassThirdEntity.class,rightBinder);
        rightMenu.setIRefreshMoreData(this);
        rightMenu.setIUpdateFooter(rightAdapter);
        rightMenu.setIGetData(rightAdapter);
        thirdEntities = new ArrayList<>();
        rightAdapter.setItems(thirdEntities);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        rightMenu.setLayoutManager(gridLayoutManager);
        GridSpacingDecoration decoration = new GridSpacingDecoration(this,27,11,18);
        rightMenu.addItemDecoration(decoration);
        rightMenu.setAdapter(rightAdapter);

    }

    public  void initClickListeners(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //从登录页或闪屏页进入时,使用默认分类
                if (TextUtils.equals(switchSource,"login") || TextUtils.equals(switchSource,"splash")) {
                    // Adopts the default stage recorded by showSubClass, so showEmpty later
                    // returns pendingRightId and pendingRightName as the chosen class.
                    rightId =  pendingRightId;
                    className = pendingRightName;
                    presenter.deleteStudyClass(rightId);
                }else {
                    finish();
                }

            }
        });
    }


    @Override
    public void showStudyClasses(StudyClassEntity entity) {
        // An empty first level only shows a toast and leaves both lists and studyClassEntity
        // unchanged.
        if (entity.firstLearningStages.size() == 0){
            ToastUtils.showToast(this,"内容为空",2000);
            return;
        }
        studyClassEntity = entity;
        subEntities.clear();
        int position = 0;
        for (int i = 0; i < studyClassEntity.firstLearningStages.size(); i++) {
            StudyClassSubEntity subEntity = studyClassEntity.firstLearningStages.get(i);
            // With a preset rightId, the row whose learningStagesId equals leftId is selected; for
            // example, leftId 5 matching the third row gives position 2. If no row matches, none
            // is selected and position stays 0. Without a preset, row 0 is selected and its id
            // becomes leftId.
            if (rightId != -1){
                if (leftId != subEntity.learningStagesId){
                    subEntity.isSelected = 0;
                }else {
                    subEntity.isSelected = 1;
                    position = i;
                }
            }else {
                if (i != 0 ){
                    subEntity.isSelected = 0;
                }else {
                    subEntity.isSelected = 1;
                    leftId = subEntity.learningStagesId;
                    position = i;
                }
            }
            subEntities.add(subEntity);
        }
        leftAdapter.notifyDataSetChanged();
        // Opening the same position that was marked keeps the right grid in step with the
        // highlighted left row.
        presenter.openSubClass(studyClassEntity,position);
    }

    @Override
    public void showSubClass(StudyClassSubEntity subEntity) {
        // An empty second level shows a toast but still runs on, so the grid below is cleared and
        // left empty.
        if (subEntity.secLearningStages.size() == 0  || subEntity  == null){
            ToastUtils.showToast(this,"内容为空",2000);
        }
        thirdEntities.clear();
        for (int i = 0; i < subEntity.secLearningStages.size(); i++) {
            StudyClassThirdEntity  thirdEntity = subEntity.secLearningStages.get(i);
            // Only the entry whose id equals rightId is flagged; without a preset every entry is
            // drawn unselected.
            if (rightId != -1){
                if (rightId == thirdEntity.learningStagesId){
                    thirdEntity.isSubSelected = 1;
                }else {
                    thirdEntity.isSubSelected = 0;
                }

            }else {
                thirdEntity.isSubSelected = 0;
            }
            thirdEntities.add(thirdEntity);
            // The entry whose id equals defaultLearningStagesId is remembered as the pending
            // default for the close text; a later match in the loop would overwrite an earlier
            // one.
            if (Integer.valueOf(studyClassEntity.defaultLearningStagesId) == thirdEntity.learningStagesId){
                pendingRightId = thirdEntity.learningStagesId;
                pendingRightName = thirdEntity.learningStagesName;
            }
        }
        // Clearing the binder's view map before the rebind keeps taps from restyling views mapped
        // to entries of a previously shown stage.
        rightBinder.viewsByEntity.clear();
        rightAdapter.notifyDataSetChanged();

    }

    @Override
    public void setPresenter(StudyClassContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hideStatus() {
    }

    @Override
    public void onLoadMoreRequested() {
    }

    @Override
    public void showStatus(int i, int i1, String s, View.OnClickListener onClickListener) {
    }


    /**
     * Shows the loading dialog, releases and re-reads the account with short pauses, then either
     * starts the main screen (sources "login", "splash", "discover") or sets RESULT_OK with
     * classtoid, class_first_id and classtoname. Both branches finish the activity.
     */
    @Override
    public void showEmpty() {
        showLoading();
        SystemClock.sleep(200);
        loadAccount();
        SystemClock.sleep(200);
        clearStatus();
        if (TextUtils.equals(switchSource,"login") || TextUtils.equals(switchSource,"splash") || TextUtils.equals(switchSource,"discover") ){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.putExtra("classtoid",rightId);
            //一级分类id
            intent.putExtra("class_first_id",leftId);
            intent.putExtra("classtoname",className);
            //设置返回码和返回携带的数据
            setResult(RESULT_OK, intent);
        }
        finish();

    }

    /**
     * Fetches the "account" service from the application, releases it and returns its current
     * account.
     */
    private Account loadAccount() {
        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        accountDelegate.release();
        return accountDelegate.currentAccount();
    }

    @Override
    public void showLoading() {
        showLoading9();
    }

    @Override
    public void clearStatus() {
        hideLoading();
    }

    /**
     * Builds the dialog once and reuses it until hideLoading drops it; the rotation starts at
     * build time, and show is skipped while the dialog is already showing, so repeated calls do
     * not stack.
     */
    public void showLoading9(){
        if(loadingDialog == null){
            loadingDialog = new Dialog(this,R.style.dialog_loading);
            LayoutInflater inflater = LayoutInflater.from(this);
            View loadingRoot = inflater.inflate(R.layout.toast_loading_layout, null);
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.animation_rotate);
            animation.setInterpolator(new LinearInterpolator());
            View loadingView = loadingRoot.findViewById(R.id.loading);
            loadingView.startAnimation(animation);
            loadingDialog.setContentView(loadingRoot);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        if(!(isLoading())){
            loadingDialog.show();
        }
    }

    public boolean isLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            return true;
        }
        return false;
    }

    /**
     * Nulling the field after dismiss makes the next showLoading9 build a fresh dialog.
     */
    public void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * position indexes firstLearningStages, which matches the left row order because
     * showStudyClasses adds the rows in that order.
     */
    public void selectLeft(int leftId,int position){
         this.leftId = leftId;
         presenter.openSubClass(studyClassEntity,position);
    }

    /**
     * Stores the choice first, so showEmpty can return rightId and className afterwards.
     */
    public void selectRight(int rightId,String className){
        this.rightId = rightId;
        this.className = className;
        presenter.deleteStudyClass(this.rightId);
    }
}
