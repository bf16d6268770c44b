/*
 * Shows a monthly study leaderboard with month navigation, the user's own rank and an endless
 * list. onCreate builds twelve months oldest first and selects the newest, then wires the list and
 * month buttons. It creates RankPresenter, whose constructor hands itself back through
 * setPresenter, applies the class-ranking extras and calls presenter.destroy() to load the first
 * page. The list holds rank rows followed by one StateCode footer; scrolling to a footer whose
 * code is at most 1010 marks it 1011 and requests the next page at offset dataCount. Loading and
 * error screens are fragments swapped into the content frame.
 */
package com.ximalaya.xmlyeducation.pages.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankBean;
import com.ximalaya.xmlyeducation.bean.studyInfo.RankingListBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.adapter.OnItemClickListener;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;
import com.ximalaya.xmlyeducation.pages.mine.rank.RankAdapter;
import com.ximalaya.xmlyeducation.widgets.ListDividerDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.drakeet.multitype.MultiTypeAdapter;

public class StudyRankActivity extends BaseLoaderActivity implements View.OnClickListener, RankContract.RankView {
    private View preMonthLayout;
    private View midMonthLayout;
    private View nextMonthLayout;
    private View emptyLayout;
    private TextView preMonthText;
    private TextView midMonthText;
    private TextView nextMonthText;
    private TextView mineRankText;
    private TextView mineTipText;
    private TextView mineValueText;
    private ImageView mineProfileImage;

    /**
     * Twelve year-month strings from getRecentMonths, oldest at index 0 and the current month at
     * index 11.
     */
    private String[] months;
    /**
     * Index into months of the month being shown; it stays within 0..11 because the previous and
     * next buttons are hidden at the ends.
     */
    private int monthIndex;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    private RankAdapter rankAdapter;
    /**
     * Adapter items: RankBean rows, then a single StateCode footer whenever rows exist;
     * appendRankList relies on the footer being the last item.
     */
    private List rankList;
    /**
     * Number of rank rows held, not counting the footer; it is the offset passed for the next
     * page.
     */
    private int dataCount;

    /**
     * Filled by RankPresenter's constructor through setPresenter, not assigned directly in
     * onCreate.
     */
    private RankContract.RankPresenterContract presenter;
    /**
     * Last loading or error fragment added, so removeStatusView knows which one to remove.
     */
    @Nullable
    private Fragment statusFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_rank);
        getTitleBar().setTitle("学习排行榜");

        preMonthLayout = findViewById(R.id.layout_pre_month);
        midMonthLayout = findViewById(R.id.layout_mid_month);
        nextMonthLayout = findViewById(R.id.layout_next_month);
        emptyLayout = findViewById(R.id.laytou_empty);
        preMonthText = (TextView) findViewById(R.id.tv_pre_month);
        midMonthText = (TextView) findViewById(R.id.tv_mid_month);
        nextMonthText = (TextView) findViewById(R.id.tv_next_month);
        mineRankText = (TextView) findViewById(R.id.tv_mine_rank);
        mineTipText = (TextView) findViewById(R.id.tv_mine_tip);
        mineValueText = (TextView) findViewById(R.id.tv_mine_value);
        mineProfileImage = (ImageView) findViewById(R.id.iv_mine_profile);

        preMonthLayout.setOnClickListener(this);
        midMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_target);
        adapter = new MultiTypeAdapter();
        rankAdapter = new RankAdapter(this);
        // Item clicks open the member page for the tapped row through an ACTION_VIEW intent
        // carrying its uid; uids of -1 or lower are not opened, and footer items are ignored.
        rankAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object item = rankList.get(position);
                if (item instanceof RankBean) {
                    RankBean rankInfo = (RankBean) item;
                    if (rankInfo.uid > -1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://member_page")).putExtra("user_id", rankInfo.uid));
                    }
                }
            }
        });
        // Rank rows and footer state codes render with separate binders in the same list.
        adapter.register(RankBean.class, rankAdapter);
        adapter.register(StateCode.class, new FooterBinder());
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (rankList.size() == 0) {
                    return;
                }

                Object last = rankList.get(layoutManager.findLastVisibleItemPosition());
                // Codes at or below 1010 allow a load. Switching to 1011 first makes this check
                // fail on later scroll events, so each footer triggers one request until a result
                // resets its code.
                if (last instanceof StateCode && ((StateCode) last).getCode() <= 1010) {
                    ((StateCode) last).setCode(1011);
                    //加载更多
                    requestMoreRank();
                }
            }
        });
        // Thin divider between rows, inset 20dp on the left.
        ListDividerDecoration divider = new ListDividerDecoration(getResources(), R.color.color_EDEDED, R.dimen.d_0_5, RecyclerView.VERTICAL);
        divider.setLeftPadding(AndroidUtils.dp2px(this, 20.0F));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        // The listeners registered above read rankList only when events arrive, which is after
        // onCreate has created it here.
        rankList = new ArrayList();
        adapter.setItems(rankList);

        // Starts on the newest month; updateMonthLabels needs both months and monthIndex set
        // first.
        months = getRecentMonths();
        monthIndex = 11;
        updateMonthLabels();

        // The constructor calls setPresenter, which fills presenter; the class flag and id must be
        // applied before presenter.destroy() starts the first load.
        new RankPresenter(this, this);
        boolean classRank = getIntent().getBooleanExtra("class_rank", false);
        presenter.setClassRank(classRank);
        if (classRank) {
            long classId = getIntent().getLongExtra("class_id", -1);
            presenter.setClassId(classId);
        }
        // Triggers the first-page load for the newest month.
        presenter.destroy();
        SimpleTrackHelper.Companion.getInstance().recordStudyRankPage("my");
    }

    /**
     * Asks for 20 more rows, starting after the rows already held.
     */
    private void requestMoreRank() {
        presenter.loadMoreRank(dataCount, 20);
    }

    // The last 12 months as "year-month" strings in GMT+8, oldest first.
    public static String[] getRecentMonths() {
        String zoneId = "GMT+8";
        String[] monthStrArr = new String[12];
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
        // Moving one month ahead first lets the loop's first step land back on the current month,
        // stored at index 11; the twelfth step lands eleven months back at index 0. Calendar.add
        // carries across year boundaries. Calendar months start at zero, hence the +1, and the
        // month is not zero-padded, so month 0 becomes "1".
        cal.add(Calendar.MONTH, 1);
        for (int i = 0; i < 12; i ++) {
            cal.add(Calendar.MONTH, -1);
            monthStrArr[11 - i] = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
        }
        return monthStrArr;
    }

    @Override
    public void onClick(View v) {
        // Previous and next shift monthIndex by one and reload; the middle label reloads the same
        // month. An INVISIBLE view receives no clicks, so the hidden side buttons keep the index
        // in range.
        switch (v.getId()) {
            case R.id.layout_pre_month:
                monthIndex --;
                switchMonth();
                break;

            case R.id.layout_mid_month:
                presenter.loadRankList();
                break;

            case R.id.layout_next_month:
                monthIndex ++;
                switchMonth();
                break;
        }
    }

    /**
     * Shows the selected month in the middle as a year/month label and its neighbours on the
     * sides, hiding a side whose neighbour would fall outside months.
     */
    private void updateMonthLabels() {
        String currentMonth = months[monthIndex];
        String[] currentMonthParts = currentMonth.split("-");
        midMonthText.setText(String.format("%s年%s月", currentMonthParts[0], currentMonthParts[1]));
        if (monthIndex != 0) {
            String preMonth = months[monthIndex - 1];
            String[] preMonthParts = preMonth.split("-");
            preMonthText.setText(String.format("%s年%s月", preMonthParts[0], preMonthParts[1]));
            preMonthLayout.setVisibility(View.VISIBLE);
        } else {
            // no more data before
            preMonthLayout.setVisibility(View.INVISIBLE);
        }

        if (monthIndex != 11) {
            String nextMonth = months[monthIndex + 1];
            String[] nextMonthParts = nextMonth.split("-");
            nextMonthText.setText(String.format("%s年%s月", nextMonthParts[0], nextMonthParts[1]));
            nextMonthLayout.setVisibility(View.VISIBLE);
        } else {
            // no more data after
            nextMonthLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The presenter reads getCurrentMonth(), which is months[monthIndex], so the index change made
     * in onClick selects the month to load.
     */
    private void switchMonth() {
        updateMonthLabels();
        presenter.loadRankList();
    }

    /**
     * Replaces the list with a first page. A null result or a null list clears the rows without
     * showing the empty layout, and an empty list also shows it. Otherwise the rows get a footer
     * of 1010 when totalCount exceeds the rows received (e.g. 45 total with 20 rows), or 1021 when
     * all rows have arrived.
     */
    @Override
    public void showRankList(RankingListBean rankings) {
        if (rankings == null || rankings.dataList == null || rankings.dataList.size() == 0) {
            if (rankings != null && rankings.dataList != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            dataCount = 0;
            rankList.clear();
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.GONE);
            dataCount = rankings.dataList.size();
            rankList.clear();
            rankList.addAll(rankings.dataList);
            if (rankings.totalCount > dataCount) {
                rankList.add(new StateCode(1010));
            } else {
                rankList.add(new StateCode(1021));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMyRank(RankBean myRanking) {
        if (myRanking.rank > 0) {
            mineRankText.setText(myRanking.rank + "");
        } else {
            mineRankText.setText("");
        }
        mineTipText.setText(myRanking.tip);
        mineValueText.setText(myRanking.value);
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(myRanking.avatar)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                    .apply(RequestOptions.circleCropTransform())
                    .into(mineProfileImage);
        }
    }

    @Override
    public void appendRankList(RankingListBean rankingList) {
        if (rankingList == null || rankingList.dataList == null || rankingList.dataList.size() == 0) {
            StateCode lastLoadingItem = (StateCode) rankList.get(rankList.size() - 1);
            if (rankingList == null) {
                lastLoadingItem.setCode(1001);
            } else {
                lastLoadingItem.setCode(1021);
            }
            adapter.notifyDataSetChanged();
        } else {
            rankList.addAll(rankList.size() - 1, rankingList.dataList);
            dataCount = rankList.size() - 1;
            ((StateCode) rankList.get(dataCount)).setCode(1010);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getCurrentMonth() {
        return months[monthIndex];
    }

    @Override
    public void setPresenter(RankContract.RankPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(@Nullable View.OnClickListener retry) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        statusFragment = BaseStatusFragment.newInstance(R.layout.fragment_network_error, false);
        if (retry != null && statusFragment instanceof BaseStatusFragment) {
            ((BaseStatusFragment) statusFragment).setRetryListener(retry);
        }
        ft.replace(R.id.content_framelayout, statusFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showLoading() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        statusFragment = BaseStatusFragment.newInstance(R.layout.fragment_loading_live, false);
        ft.replace(R.id.content_framelayout, statusFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void clearStatus() {
        removeStatusView();
    }

    /**
     * Removes only the last status fragment created; if none was created, nothing happens.
     */
    private void removeStatusView() {
        if (statusFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(statusFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void hideStatus() {
        removeStatusView();
    }
}
