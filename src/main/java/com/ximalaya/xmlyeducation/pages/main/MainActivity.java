/*
 * Hosts the main screen, which has three tabs (discover, study and mine). A FragmentPagerAdapter
 * places their fragments into a plain FrameLayout, and MainPresenter routes each tab selection
 * back to selectTab here. The current tab index is kept in position, which survives recreation
 * through the saved state and can be set in onResume by a view intent that carries a fragment
 * class. Back must be pressed twice within two seconds to leave. A successful payment refreshes
 * the shown tab, and an enterprise account change restarts the task.
 */
package com.ximalaya.xmlyeducation.pages.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.component.NetWorkChangeReceiver;
import com.ximalaya.xmlyeducation.config.ChangeType;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.pages.coursealbum.pay.callback.PayResultCallback;
import com.ximalaya.xmlyeducation.pages.discover.DiscoverFragment;
import com.ximalaya.xmlyeducation.pages.discover.book.fragment.BookListFragment;
import com.ximalaya.xmlyeducation.pages.discover.goodcourse.fragment.GoodCourseFragment;
import com.ximalaya.xmlyeducation.pages.discover.inner.InnerCourseFragment;
import com.ximalaya.xmlyeducation.pages.discover.recommmand.RecommendFragment;
import com.ximalaya.xmlyeducation.pages.heartbeat.HeartBeatManager;
import com.ximalaya.xmlyeducation.pages.mine.MineFragment;
import com.ximalaya.xmlyeducation.pages.study.StudyFragment;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class MainActivity extends BaseTabLoaderActivity<ToolbarHelper> implements View.OnClickListener,PayResultCallback ,MainContract.View{
    public static final String TAG = "MainActivity";

    private TabPagerAdapter pagerAdapter;
    private FrameLayout contentView;
    private RadioButton homeTab;
    private RadioButton courseTab;
    private RadioButton mineTab;
    private View tabLayout;
    /**
     * Index of the shown tab: 0 is discover, 1 is study and 2 is mine. It is saved under the key
     * position.
     */
    private int position;


    /**
     * Static and bound to the main looper, its only job is to clear exitPending two seconds after
     * the first back press.
     */
    private static Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };


    /**
     * 用户中心Fragment
     */
    private MineFragment mineFragment;

    /**
     * 学习中心Fragment
     */
    private StudyFragment studyFragment;
    /**
     * 发现Fragment
     */
    private DiscoverFragment discoverFragment;
    /**
     * Static, so the pending-exit state is shared by every instance of this activity.
     */
    private static boolean exitPending = false;
    private  MainContract.Presenter presenter;
    private NetWorkChangeReceiver netReceiver;
    /**
     * Set by the presenter when the account changes, then checked and reset in onResume.
     */
    private ChangeType accountState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_main);
        // Must run after setContentView because it looks up views, and it creates the presenter
        // that initTabs needs for the first selectTab.
        initViews();
        // Runs the presenter's destroy step, which resumes unfinished downloads when on Wi-Fi and
        // then releases the account service.
        presenter.destroy();
        HeartBeatManager.getInstance().startHeartBeat();
        PayCallbackRegistry.getInstance().setRechargeListener(this);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("position");
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 0 ms shows the toast and posts the reset for 2000 ms. A second
        // press before then releases the audio service and exits, and a later press starts over.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(this, "再按一次后退出应用程序", Toast.LENGTH_SHORT);
            dismissHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            MainAudioService.getInstance().release();
            super.onBackPressed();
        }
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        return null;
    }

    @Override
    public void onPayResult(boolean isSuccess) {
        if(isSuccess){
            refreshPage();
        }
    }

    /**
     * After a purchase, the shown tab reloads what the user owns (study and mine refresh there).
     */
    private void refreshPage() {
        updateTabs(position);
    }

    @Override
    public void setPresenter(@NonNull MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Only 0 to 2 are mapped, matching getCount. Each getter returns the activity's single
            // cached instance, so the adapter and onResume share the same fragments.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = getDiscoverFragment(null);
                    break;
                case 1:
                    fragment = getStudyFragment(null);
                    break;
                case 2:
                    fragment = getMineFragment(null);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void initAdapter() {
        // The adapter is used without a ViewPager, and selectTab drives its instantiate, primary
        // and commit steps by hand against contentView.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        contentView = findViewById(R.id.main_content);
        initTabs();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and in onRestoreInstanceState.
        outState.putInt("position", position);
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.tab_main);
        homeTab = tabLayout.findViewById(R.id.tab_home);
        courseTab = tabLayout.findViewById(R.id.tab_course);
        mineTab = tabLayout.findViewById(R.id.tab_mine);
        homeTab.setOnClickListener(this);
        courseTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        homeTab.setBackground(null);
        courseTab.setBackground(null);
        mineTab.setBackground(null);

        // Shows the restored tab, or the default tab 0, once the tab buttons exist.
        presenter.selectTab(position);
    }

    private void initViews() {
        // MainPresenter's constructor also calls setPresenter with itself, so this field is set
        // twice to the same object.
        presenter = new MainPresenter(this);
        initAdapter();
        IntentFilter intentFilter = new IntentFilter();
        // Connectivity broadcasts go to NetWorkChangeReceiver until onDestroy unregisters it.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiver = new NetWorkChangeReceiver();
        registerReceiver(netReceiver, intentFilter);
        initAudioService();
    }

    /**
     * 初始化音频后台服务
     */
    private void initAudioService() {
        MainAudioService.getInstance().init(MainApplication.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Tab clicks go through the presenter, which calls back selectTab here.
        switch (v.getId()) {
            case R.id.tab_home:
                presenter.selectTab(0);
                break;
            case R.id.tab_course:
                presenter.selectTab(1);
                break;
            case R.id.tab_mine:
                presenter.selectTab(2);
                break;
        }
    }

    /**
     * Creates the fragment once and keeps it, and a non-null bundle replaces its arguments.
     */
    public Fragment getStudyFragment(Bundle bundle) {
        if (studyFragment == null) {
            studyFragment = new StudyFragment();
        }
        if (bundle != null) {
            studyFragment.setArguments(bundle);
        }
        return studyFragment;
    }
    public Fragment getMineFragment(Bundle bundle) {
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        if (bundle != null) {
            mineFragment.setArguments(bundle);
        }
        return mineFragment;
    }
    @NonNull
    private Fragment getDiscoverFragment(Bundle bundle) {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
        }
        if (bundle != null) {
            discoverFragment.setArguments(bundle);
        }
        return discoverFragment;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {

                // A non-Class extra makes the cast throw, and the catch below logs it and leaves
                // position unchanged.
                Class clz = (Class) intent.getSerializableExtra("_fragment");
                if (clz != null) {
                    // getExtras returns a copy, so the refresh flag is added to the bundle handed
                    // to the fragment, not to the intent.
                    Bundle extras = intent.getExtras();
                    extras.putBoolean("refresh", true);
                    // Removing the extra from the intent stops later onResume calls from repeating
                    // this routing.
                    intent.removeExtra("_fragment");
                    String name = clz.getName();
                    if (name.equals(StudyFragment.class.getName())) {
                        getStudyFragment(extras);
                        position = 1;
                    } else if (name.equals(MineFragment.class.getName())) {
                        getMineFragment(extras);
                        position = 2;
                    } else if (name.equals(DiscoverFragment.class.getName())) {
                        getDiscoverFragment(extras);
                        position = 0;
                    } else if(name.equals(RecommendFragment.class.getName()) || name.equals(GoodCourseFragment.class.getName()) || name.equals(BookListFragment.class.getName()) || name.equals(InnerCourseFragment.class.getName()) ){
                        extras.putString("DISCOVER_CHILD_FRAGMENT",name);
                        getDiscoverFragment(extras);
                        position = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The presenter's init starts the update check only on its first call, so repeated resumes
        // do not repeat it.
        presenter.init(this);
        presenter.selectTab(position);

        // Runs after the tab is shown. An enterprise account change resets the flag, starts the
        // view intent below in a cleared new task and finishes this activity.
        if (accountState == ChangeType.ENTERPRISE_CHANGE) {
            accountState = ChangeType.UNKONW;
            Intent restartIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
            finish();
        }

    }

    @Override
    public void selectTab(int index) {
        // instantiateItem reuses the fragment already added for this index or adds the one getItem
        // returns. setPrimaryItem marks it as current, and finishUpdate commits the pending
        // fragment transaction.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(contentView, index);
        pagerAdapter.setPrimaryItem(contentView, index, fragment);
        pagerAdapter.finishUpdate(contentView);
        this.position = index;
        updateTabs(this.position);
    }

    private void updateTabs(int position) {
        // Only the study and mine tabs refresh their content here, and only if their fragment has
        // been created, while the discover tab just gets its button checked.
        switch (position) {
            case 0:
                homeTab.setChecked(true);
                break;
            case 1:
                courseTab.setChecked(true);
                if (studyFragment != null) {
                    studyFragment.onRefresh();
                }
                break;
            case 2:
                mineTab.setChecked(true);
                if (mineFragment != null) {
                    mineFragment.refreshData();
                }
                break;
        }
    }

    @Override
    public void setAccountState(ChangeType changeType) {
        // Called from the presenter's account listener, and acted on at the next onResume.
        this.accountState=changeType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        // Detaching removes the account listener and drops the view reference held by the
        // presenter.
        presenter.detach();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume, which runs next, reads the "_fragment" tab of this intent.
        setIntent(intent);
        // Here DISCOVER_CHILD_FRAGMENT is an int index from 0 to 3, while onResume stores a class
        // name string under the same key.
        int position = intent.getIntExtra("DISCOVER_CHILD_FRAGMENT", -1);
        // The default -1, used when the extra is absent, and values outside 0 to 3 leave the
        // discover tab alone. For example, 2 becomes the discover fragment's only argument and tab
        // 0 is shown.
        if (position >= 0 && position <= 3) {
            Bundle bundle = new Bundle();
            bundle.putInt("DISCOVER_CHILD_FRAGMENT", position);
            discoverFragment.setArguments(bundle);
            selectTab(0);
        }
    }
}
