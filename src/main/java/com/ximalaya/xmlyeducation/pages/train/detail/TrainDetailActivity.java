/*
 * Shows the header for one training (title, intro, progress, content summary and member avatars)
 * and hosts the content list in a child TrainDetailListFragment. onCreate reads the trainId extra
 * and wires the collapsing app bar, so the title bar switches between white and dark styling. It
 * then starts a detail presenter and adds the list fragment. That presenter reports back through
 * showDetail, showStatus and setPresenter. A network-error retry reloads the list fragment before
 * running the caller's retry, and every avatar and the more button open the member list for the
 * same trainId.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.train.TrainDetailDataBean;
import com.ximalaya.xmlyeducation.pages.common.BaseStatusFragment;
import com.ximalaya.xmlyeducation.views.PercentageIndicator;
import com.ximalaya.xmlyeducation.widgets.TrainCoverView;

import java.util.List;

public class TrainDetailActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener,
    TrainDetailContract.DetailView {
  private ImageView backButton;
  private boolean isCollapsed;
  /**
   * -1 means no training; onCreate finishes the activity when the extra is missing or -1.
   */
  public long trainId = -1;

  public TextView titleText;
  public TextView subTitleText;
  public TextView detailText;
  private PercentageIndicator progressIndicator;
  private TrainDetailListFragment listFragment;
  private RecyclerView recyclerView;
  private AppBarLayout appBar;
  public TextView toolbarTitle;
  private TrainDetailContract.DetailPresenter presenter;
  /**
   * Pixel value that AndroidUtils.dp2px gives for 90, computed once when the class loads. The
   * header counts as collapsed when less than this much of the app bar is still visible.
   */
  public final static int collapseThreshold = AndroidUtils.dp2px(MainApplication.getInstance(), 90.0F);

  /**
   * Puts trainId under the same key that onCreate reads back.
   */
  public static void start(@NonNull Context context, long trainId) {
    Intent intent = new Intent(context, TrainDetailActivity.class);
    intent.putExtra("trainId", trainId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent() != null) {
      trainId = getIntent().getLongExtra("trainId", -1);
      if (trainId == -1) {
        // Returning right after finish() skips setContentView and every view lookup below when the
        // id is invalid.
        finish();
        return;
      }
    }
    setContentView(R.layout.activity_training_detail);
    // The title and back views belong to the title bar's custom view, so they are found through
    // getTitleBar() rather than the content layout.
    toolbarTitle = (TextView) getTitleBar().getCustomView().findViewById(R.id.title);
    backButton = (ImageView) getTitleBar().getCustomView().findViewById(R.id.back);
    // White icon and title match the expanded header the screen starts with.
    backButton.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18);
    toolbarTitle.setText("培训详情");
    toolbarTitle.setTextColor(getResources().getColor(R.color.color_FFFFFF));
    appBar = (AppBarLayout) findViewById(R.id.appbar);
    recyclerView = findViewById(R.id.rv_target);
    titleText = findViewById(R.id.tv_title);
    subTitleText = findViewById(R.id.tv_sub_title);
    detailText = findViewById(R.id.tv_detail);
    progressIndicator = findViewById(R.id.layout_progress);
    progressIndicator.setPercentage(0);

    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when fully expanded and turns negative as the bar scrolls up, so
        // height + offset is the part still visible. Example: height 600px, threshold 270px and
        // offset -350 leave 250px visible; 270 - 250 > 0, so the bar counts as collapsed.
        if (collapseThreshold - (appBarLayout.getHeight() + verticalOffset) > 0) {
          // isCollapsed makes the colour and icon swap run only when the state changes, not on
          // every offset callback.
          if (!isCollapsed) {
            toolbarTitle.setTextColor(getResources().getColor(R.color.text_c1));
            backButton.setImageResource(R.drawable.icon_back_left_color_a3a4a6_size_18);
          }
          isCollapsed = true;
        }
        else {
          if (isCollapsed) {
            backButton.setImageResource(R.drawable.icon_back_left_color_ffffff_size_18);
            toolbarTitle.setTextColor(getResources().getColor(R.color.color_FFFFFF));
          }
          isCollapsed = false;
        }
      }
    });

    // The presenter is built with this view and the id, and destroy() is called on it at once. No
    // reference is kept here; the presenter field is filled only through setPresenter.
    new TrainDetailPresenter(this, trainId).destroy();
    // commitAllowingStateLoss lets the add proceed even when the activity state has already been
    // saved.
    getSupportFragmentManager().beginTransaction().add(R.id.layout_container, createListFragment())
        .commitAllowingStateLoss();
    // Set after the listener is attached, so the first offset callback that finds the bar expanded
    // re-applies the white styling.
    isCollapsed = true;
  }

  @Override
  public void showStatus(
      int status, int type, String errMsg,
      @Nullable final View.OnClickListener listener) {
    // Only status 10 gets the full network-error page; every other code goes to the base class.
    if (status == 10) {
      BaseStatusFragment fragment = BaseStatusFragment
          .newInstance(R.layout.fragment_network_error, true);
      fragment.setRetryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Without a listener the retry does nothing. With one, the list fragment reloads its own
          // content first, and then the caller's retry runs.
          if (listener != null) {
            if (listFragment != null) {
              listFragment.initEmptyView();
            }
            listener.onClick(v);
          }
        }
      });
      showFragment(fragment);
    }
    else {
      super.showStatus(status, type, errMsg, listener);
    }
  }

  @Override
  public int getContentFrameId() {
    return R.id.frame_content;
  }

  private Fragment createListFragment() {
    listFragment = new TrainDetailListFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("trainId", trainId);
    listFragment.setArguments(bundle);
    return listFragment;
  }

  @Override
  public void showDetail(TrainDetailDataBean trainDetailDataBean) {
    // A null bean leaves the header untouched; only the more-member button below is still wired.
    if (trainDetailDataBean != null) {
      titleText.setText(trainDetailDataBean.title);
      subTitleText.setText(trainDetailDataBean.intro);
      // The indicator is redrawn right after the new percentage is set.
      progressIndicator.setPercentage(trainDetailDataBean.progress);
      progressIndicator.invalidate();
      detailText.setText(trainDetailDataBean.courseCount
          + trainDetailDataBean.bookCount
          + trainDetailDataBean.examCount
          + "个内容" + "  " + "|" + "  " + trainDetailDataBean.tip);
      TextView tvFinishNumber = findViewById(R.id.tvFinishNumber);
      // Completed over total members, e.g. 3 done out of 12 reads 3/12完成.
      tvFinishNumber.setText(String.format("%d/%d完成", trainDetailDataBean.completedMemberCount,
          trainDetailDataBean.memberCount));
      List<TrainDetailDataBean.TrainMember> members = trainDetailDataBean.members;

      TrainCoverView firstCover = findViewById(R.id.ivFirstMember);
      TrainCoverView secondCover = findViewById(R.id.ivSecondMember);
      TrainCoverView thirdCover = findViewById(R.id.ivThirdMember);

      if (members != null) {
        // Avatars fill from the right. One member uses the third slot, two use the second and
        // third, and three or more use all three slots with only the first three members. Unused
        // slots are hidden through loadAvatar(null) and get no click listener; an empty list
        // changes nothing.
        switch (members.size()) {
          case 0:
            break;
          case 1:
            loadAvatar(null, firstCover);
            loadAvatar(null, secondCover);
            loadAvatar(members.get(0).avatar, thirdCover);
            thirdCover.setOnClickListener(this);
            break;
          case 2:
            loadAvatar(null, firstCover);
            loadAvatar(members.get(0).avatar, secondCover);
            loadAvatar(members.get(1).avatar, thirdCover);
            secondCover.setOnClickListener(this);
            thirdCover.setOnClickListener(this);
            break;
          default:
            loadAvatar(members.get(0).avatar, firstCover);
            loadAvatar(members.get(1).avatar, secondCover);
            loadAvatar(members.get(2).avatar, thirdCover);

            firstCover.setOnClickListener(this);
            secondCover.setOnClickListener(this);
            thirdCover.setOnClickListener(this);
            break;
        }

      }
    }
    // Wired even when the bean is null, so the member list can still be opened.
    View moreButton = findViewById(R.id.ivMoreMember);
    moreButton.setOnClickListener(this);
  }

  /**
   * A null URL hides the view, but the Glide request still runs for it; a non-null URL leaves the
   * visibility as it is.
   */
  private void loadAvatar(@Nullable String avatarUrl, @NonNull TrainCoverView trainCoverView) {
    if (avatarUrl == null) {
      trainCoverView.setVisibility(View.INVISIBLE);
    }
    // The placeholder shows during the load, and the image is cropped to a circle into the cover
    // view inside TrainCoverView.
    Glide.with(this).load(avatarUrl)
        .apply(RequestOptions.placeholderOf(R.drawable.icon_default_avatar))
        .apply(RequestOptions.circleCropTransform())
        .into(trainCoverView.getCover());
  }

  @Override
  public void setPresenter(TrainDetailContract.DetailPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(View v) {
    // All four member views open the same member-list deep link with this trainId; any other id is
    // ignored.
    switch (v.getId()) {
      case R.id.ivFirstMember:
      case R.id.ivSecondMember:
      case R.id.ivThirdMember:
      case R.id.ivMoreMember:
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_member"))
            .putExtra("trainId", trainId);
        startActivity(intent);
        break;
    }
  }
}
