/*
 * Binds one subscribed course into a list row and handles that row's actions. bindCourse fills in
 * the cover, media icon, title, latest update, study progress and update badge, and it wires two
 * clicks. Tapping the row opens the course. The more button builds a bottom dialog whose
 * cancel-subscription entry calls the server, shows a toast and asks the shared presenter to
 * reload subscriptions. The dialog reference is kept in a field so both the dialog's cancel button
 * and the unsubscribe path can close it, and network calls do nothing when ApiClient has no
 * instance.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.widgets.CustomToast;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.widgets.ShapedImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import me.drakeet.multitype.ItemViewBinder;

public class SubscribeCourseBinder extends ItemViewBinder {

    private Activity activity;

    private SubscribeContract.SubscribePresenter presenter;
    private SubscribeCourseFragment fragment;

    /**
     * Holds the most recently built operation dialog; each tap on a more button replaces it, and
     * dismissDialog only closes the current one.
     */
    private CustomDialog dialog;

    public SubscribeCourseBinder(Activity activity, SubscribeContract.SubscribePresenter presenter, SubscribeCourseFragment fragment) {

        this.activity = activity;
        this.presenter = presenter;
        this.fragment = fragment;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered only for SubscribeCourseDataBean rows, which
        // is how the fragment registers it.
        bindCourse((SubscribeCourseHolder) holder, (SubscribeCourseDataBean) item);
    }

    protected SubscribeCourseHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        final View itemView = inflater.inflate(R.layout.item_subscribe_list, parent, false);
        return new SubscribeCourseHolder(itemView);
    }

    protected void bindCourse(@NonNull final SubscribeCourseHolder holder, @NonNull final SubscribeCourseDataBean item) {

        // mediaType 1 shows the sound icon; every other value, including 0, falls back to the
        // video icon.
        if (item.mediaType == 1) {
            Glide.with(activity).load(R.drawable.icon_sound_sub).into(holder.soundIcon);
        } else {
            Glide.with(activity).load(R.drawable.icon_video_sub).into(holder.soundIcon);
        }

        holder.titleView.setText(item.title);
        // A missing update, a missing title or an empty title clears the text, so a recycled
        // holder never keeps a previous row's update.
        if (item.lastUpdate == null
                || item.lastUpdate.title == null
                || item.lastUpdate.title.isEmpty()) {
            holder.lastUpdateView.setText("");
        } else {
            holder.lastUpdateView.setText(item.lastUpdate.title);
        }
        double progress = item.progress;
        // Example: 42.7 shows "已学习 42%" because the cast truncates. 100 or more shows finished.
        if (progress <= 0) {
            holder.progressView.setText("未学习");
        } else if (progress > 0 && progress < 100) {
            holder.progressView.setText("已学习 " + (int)progress + "%");
        } else if (progress >= 100) {
            holder.progressView.setText("已学完");
        }
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // when the count drops to 0. Example: remindCount 3 shows "3更新".
        if (item.remindCount > 0) {
            holder.updateCountView.setVisibility(View.VISIBLE);
            holder.updateCountView.setText("" + item.remindCount + "更新");
        } else {
            holder.updateCountView.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on every bind because holders are recycled; each closure
        // captures this bind's holder and item.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationDialog(holder, item);
            }
        });
        // 点击进入课程
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourse(item);
            }
        });

        // The booklist placeholder image shows while the cover loads.
        Glide.with(activity).load(item.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.booklist_small_backimg)).into(holder.cover);
    }

    /**
     * Closes the dialog first, then sends cancelSub for the course on the io scheduler and handles
     * the outcome on the main thread. Any emitted value counts as success: the returned BaseBean
     * is not inspected, a toast confirms, and presenter.loadSubscribes rebuilds the list from the
     * server. An error only shows a failure toast and leaves the list as it is.
     */
    private void unsubscribe(@NonNull final SubscribeCourseHolder holder, @NonNull final CourseBean item) {

        dismissDialog();

        final ApiClient instance = ApiClient.Companion.getInstance();
        // Without an ApiClient instance nothing is sent and no toast appears, although the dialog
        // is already closed.
        if (instance != null) {
            instance.getServerApi().cancelSub(item.courseId, 1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleResult((BaseBean)o);
                        }

                        public void handleResult(BaseBean bean) throws Exception {
                            CustomToast.show(MainApplication.getInstance(), "已取消订阅", 0);
                            presenter.loadSubscribes();
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleError((Throwable)o);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            CustomToast.show(MainApplication.getInstance(), "取消失败", 0);
                        }
                    });
        }
    }

    /**
     * Sends an ackSub request for the course on the io scheduler with empty result and error
     * handlers, so its outcome never affects navigation. The course page then starts regardless,
     * with the course id and a fixed title in the intent extras.
     */
    private void openCourse(@NonNull CourseBean item){

        final Single<BaseBean> request = requestCourse(item.courseId);
        // requestCourse returns null when no ApiClient instance exists; navigation still goes
        // ahead in that case.
        if (request != null) {
            request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean bean) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", item.courseId);
        intent.putExtra("title", "订阅");
        activity.startActivity(intent);
    }

    /**
     * Returns the ackSub call for the course, or null when ApiClient has no instance, so callers
     * must check for null.
     */
    private Single<BaseBean> requestCourse(long courseId){

        final ApiClient instance = ApiClient.Companion.getInstance();
        if (instance != null) {
            return instance.getServerApi().ackSub(courseId, 1);
        }
        return null;
    }

    /**
     * Inflates the dialog layout without a parent and builds a cancelable bottom dialog around it.
     * The cancel-subscription entry and the dialog's cancel text share one listener, and
     * onDialogClick tells them apart by view id. The holder and item are captured so the chosen
     * action applies to this row's course.
     */
    private void showOperationDialog(@NonNull final SubscribeCourseHolder holder, @NonNull final CourseBean item) {

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogClick(holder, item, v);
            }
        };

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_subscribe_operation, null, false);
        view.findViewById(R.id.ll_cancel_sub).setOnClickListener(click);
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(click);
        dialog = new CustomDialog.DialogBuilder(activity)
                .setContentView(view)
                .setCancelable(true)
                .createBottom();

    }

    /**
     * Cancel-subscription starts the unsubscribe and then records two tracking events. They carry
     * the course id as a string, the isVip and isFree flags compared to 1, false and 2. The
     * dialog's cancel text only closes it, and any other id does nothing.
     */
    private void onDialogClick(@NonNull final SubscribeCourseHolder holder,
                               @NonNull final CourseBean item, View clickView) {

        switch (clickView.getId()) {
            case R.id.ll_cancel_sub:
                unsubscribe(holder, item);
                SimpleTrackHelper.Companion.getInstance().recordSubscribeCourse(String.valueOf(item.courseId), item.isVip == 1, item.isFree == 1, false);
                SimpleTrackHelper.Companion.getInstance().subscribeCourse(String.valueOf(item.courseId), 2);
                break;

            case R.id.tv_dialog_cancel:
                dismissDialog();
                break;
        }
    }

    /**
     * Handles two cases: no dialog built yet, and a dialog that is already closed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static final class SubscribeCourseHolder extends RecyclerView.ViewHolder {

        public ShapedImageView cover;
        public TextView titleView;
        public TextView lastUpdateView;
        public TextView progressView;
        public TextView updateCountView;
        public ShapedImageView moreButton;
        public ShapedImageView soundIcon;

        public View shadowView;
        public View coverShadow;
        public FrameLayout contentFrame;

        public SubscribeCourseHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            soundIcon = itemView.findViewById(R.id.iv_sound);
            // The title id is taken from the com.ximalaya.ting.android.xmplaysdk.video R class,
            // not from this app's R.
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            moreButton = itemView.findViewById(R.id.tv_more_button);
            lastUpdateView = itemView.findViewById(R.id.tv_last_update);
            progressView = itemView.findViewById(R.id.tv_study_progress);
            updateCountView = itemView.findViewById(R.id.tv_update_count);
            shadowView = itemView.findViewById(R.id.shadow);
            coverShadow = itemView.findViewById(R.id.cover_shadow);
            contentFrame = itemView.findViewById(R.id.frame_content);
        }
    }
}
