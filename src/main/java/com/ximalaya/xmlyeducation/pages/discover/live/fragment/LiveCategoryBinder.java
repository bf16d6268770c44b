/*
 * Shows each LiveListCategory as one RecyclerView row through MultiType's ItemViewBinder: rank,
 * title, a status label with date and time, and try or lock icons when the row sits inside
 * CourseAlbumActivity while its needBuy flag is set. A tap parses the lesson start time and checks
 * the purchase flag and liveStatus. When those checks pass, it shows the loading dialog and asks
 * the server API for a playback token (status 3) or a live sign (other statuses). The request runs
 * on the RxJava io scheduler, and its result is handled on the main thread before the room SDK
 * opens. The loadingDialog field is shared by all rows, and the request callbacks dismiss it
 * through hideLoading.
 */
package com.ximalaya.xmlyeducation.pages.discover.live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixtavan.playbackui.PBRoomUI;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.baijiahulian.livecore.context.LPConstants;
import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.live.LiveListBean;
import com.ximalaya.xmlyeducation.bean.live.LiveListCategory;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;
import com.ximalaya.xmlyeducation.widgets.CustomToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds LiveListCategory items. The context is used for dialogs, toasts, room entry and the
 * CourseAlbumActivity casts, so it has to be the hosting Activity and not an application context.
 */
public class LiveCategoryBinder extends me.drakeet.multitype.ItemViewBinder<LiveListCategory, LiveCategoryBinder.CategoryViewHolder> {

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so a show after a hide
     * builds a fresh dialog. One instance serves every row bound by this binder.
     */
    private Dialog loadingDialog;
    private Context context;

    public LiveCategoryBinder(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    protected CategoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    /**
     * onCreateViewHolder only delegates here, so a subclass that overrides this changes how rows
     * are inflated.
     */
    @NonNull
    protected CategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating against the parent gives the row its layout params, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        final View root = inflater.inflate(R.layout.item_category_binder, parent, false);
        return new CategoryViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull CategoryViewHolder holder, @NonNull LiveListCategory item) {
        bindCategory(holder, item);
    }

    /**
     * Rows are recycled, so every view touched here, including both icons and the click listener,
     * is set on each bind and stale state from a previous item never stays.
     */
    protected void bindCategory(@NonNull CategoryViewHolder holder, @NonNull LiveListCategory category){
        int position = holder.getLayoutPosition();

        setClickListener(holder.itemLayout,category,position);

        // Rank 3, for example, is shown as "3.".
        holder.numberText.setText(category.getRank() + ".");
        holder.titleText.setText(TextUtils.isEmpty(category.getTitle()) ? "" : category.getTitle());

        String courseStatus = "";

        // Maps liveStatus codes 0 to 4 to their labels, and any other value gets the fallback
        // label. The same codes drive the click rules in setClickListener.
        switch (category.getLiveStatus()) {
            case 0:
                courseStatus = "直播未开始";
                break;
            case 1:
                courseStatus = "正在直播";
                break;
            case 2:
                courseStatus = "正在生成回放";
                break;
            case 3:
                courseStatus = "回放";
                break;
            case 4:
                courseStatus = "已过期";
                break;
            default:
                courseStatus = "暂无状态";
                break;
        }

        String date = (TextUtils.isEmpty(category.getLessonDateDes())) ? "" : category.getLessonDateDes();
        String time = (TextUtils.isEmpty(category.getLessonTimeDes())) ? "" : category.getLessonTimeDes();

        // The label is wrapped in brackets, followed by the date, three spaces and the time. When
        // date and time are both empty, only "[label] " and the spaces remain.
        holder.timeText.setText(String.format("[%s] ",courseStatus)+date + "   " + time);

        // needBuy is a static flag on CourseAlbumActivity. When it is set inside that page,
        // try-listen lessons (isTry 1) show the listen icon and all others the lock. INVISIBLE
        // keeps the icon's space, so row layout does not shift.
        if (CourseAlbumActivity.needBuy && context instanceof CourseAlbumActivity) {
            if (category.getIsTry() == 1) {
                holder.tryListenerIcon.setVisibility(View.VISIBLE);
                holder.tryLockIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.tryListenerIcon.setVisibility(View.INVISIBLE);
                holder.tryLockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tryLockIcon.setVisibility(View.INVISIBLE);
            holder.tryListenerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces any earlier listener on the recycled view. The click reads category fields when it
     * fires, so it uses the item that was bound last.
     */
    public void setClickListener(View view , final LiveListCategory category ,int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeStamp = System.currentTimeMillis();
                long startTimeStamp ;
                // When LessonDateDes contains "[" and LessonTimeDes contains "-", only the text
                // before them is kept, and the two parts are joined into "yyyy-MM-dd HH:mm".
                String dateDes = TextUtils.isEmpty(category.getLessonDateDes()) ? "" : category.getLessonDateDes();
                String timeDes = TextUtils.isEmpty(category.getLessonTimeDes()) ? "" : category.getLessonTimeDes();
                String date = dateDes.indexOf("[") < 0 ? dateDes : dateDes.substring(0,dateDes.indexOf("["));
                String time = timeDes.indexOf("-") < 0 ? timeDes : timeDes.substring(0,timeDes.indexOf("-"));
                // Parsing succeeds only if the joined text matches the pattern below. For example,
                // a time description of "19:30-20:30" is cut to "19:30".
                String startDate = date +" "+time;
                try {
                    // SimpleDateFormat built this way uses the device's default time zone. When
                    // parsing fails, including on empty descriptions that join to " ", the start
                    // time becomes now, so the 30-minute check in case 0 never blocks.
                    startTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startDate).getTime();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    startTimeStamp = System.currentTimeMillis();
                }

                // When buying is required, only isTry 0 is blocked. needBuy is the course album
                // page's flag, so it gates only rows shown inside that page.
                if (CourseAlbumActivity.needBuy && context instanceof CourseAlbumActivity) {
                    if (category.getIsTry() == 0) {
                        ((CourseAlbumActivity)context).showExecuteBuyToast();
                        return;
                    }
                }

                // Only statuses 0, 2 and 4 can stop the click here. Statuses 1, 3 and any unknown
                // value fall through to loading and room entry.
                switch (category.getLiveStatus()){
                    case 0:
                        // the room can only be entered from 30 minutes before the start time
                        if( currentTimeStamp<startTimeStamp && startTimeStamp-currentTimeStamp >= 1800000){
                            // If the start is 45 minutes away, the gap is 2,700,000 ms, which is
                            // at least 1,800,000, so this toast shows. At 20 minutes away
                            // (1,200,000 ms), or once the start has passed, the click goes on.
                            CustomToast.show(context,"未到开课时间",2000);
                            return;
                        }
                        break;
                    case 2:
                        CustomToast.show(context,"正在生成回放,暂时无法进入",2000);
                        return;
                    case 4:
                        CustomToast.show(context,"该课时已过期",2000);
                        return;
                    default:
                        break;
                }

                // The dialog is shown before the asynchronous request, and the success and error
                // callbacks are what hide it.
                showLoading();

                // Status 3 opens the playback room. Status 0 inside the 30-minute window, status 1
                // and unknown statuses go to the live room.
                if (category.getLiveStatus() == 3) {
                    enterPlaybackRoom(category.getRoomId());
                }else {
                    enterLiveRoom(category.getRoomId());
                }
            }
        });
    }

    /**
     * Requests a playback token for roomId. Exceptions thrown inside the success consumer, such as
     * a non-zero ret or a JSON failure, are routed by RxJava to the error consumer below, which
     * shows a toast and hides the dialog.
     */
    public void enterPlaybackRoom(final long roomId){
        Observable<JsonObject> jsonObjectObservable = ApiClient.Companion.getInstance().getServerApi().getPlayBackToken(roomId);
        if (jsonObjectObservable!=null) {
            // The request runs on the io scheduler, and results come back on the main thread
            // because they touch views. The true flag delays an error until queued items have been
            // delivered.
            jsonObjectObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Consumer() {
                @Override
                public void accept(@Nullable Object obj) throws Exception {
                    handleResult((JsonObject) obj);
                }

                public void handleResult(@Nullable JsonObject jsonObject) throws Exception {
                    String json = jsonObject.toString();
                    if (TextUtils.isEmpty(json)) {
                        throw ServiceException.fromCode(-1);
                    } else {
                        try {
                            JSONObject responseJson = new JSONObject(json);
                            // A missing ret becomes -1, which is treated like any other non-zero
                            // failure code.
                            int ret = responseJson.optInt("ret", -1);
                            if (ret != 0) {
                                throw ServiceException.fromCode(ret);
                            }
                            // optString returns an empty string when "data" is missing, so the
                            // empty check below also catches an absent token.
                            String token = responseJson.optString("data");

                            if (TextUtils.isEmpty(token)) {
                                ToastUtils.INSTANCE.showToast(context);
                                hideLoading();
                                return;
                            }

                            // When LiveRoomActivity's static LIVE_START flag is set, no playback
                            // room is opened, but the loading dialog is still hidden below.
                            if (!LiveRoomActivity.LIVE_START) {
                                PBRoomUI.enterPBRoom(context, String.valueOf(roomId), token, "-1", new PBRoomUI.OnEnterPBRoomFailedListener() {
                                    @Override
                                    public void onEnterPBRoomFailed(String errMsg) {
                                        System.out.println("LiveFragment     " + errMsg);
                                        ToastUtils.INSTANCE.showToast(context);
                                    }
                                });
                            }
                            hideLoading();
                        } catch (JSONException e) {
                            // Malformed JSON is turned into ServiceException code -1, so it
                            // reaches the same error consumer as a bad ret.
                            throw ServiceException.fromCode(-1);
                        }
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    handleError((Throwable) throwable);
                }

                // Handles every failure of this request, whether from the network or thrown in
                // handleResult: it logs, shows a toast, and hides the dialog so the screen is not
                // left blocked.
                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    ToastUtils.INSTANCE.showToast(context);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Reads the current user from the "account" service and requests a live sign for roomId. The
     * uid is sent both as a string and as its raw value, along with the avatar and real name.
     * Error routing is the same as in enterPlaybackRoom.
     */
    public void enterLiveRoom(final long roomId){
        final UserInfo userInfo = ((AccountDelegate)MainApplication.getInstance().getService("account")).currentAccount().getUserInfo();
        Observable<JsonObject> jsonObjectObservable = ApiClient.Companion.getInstance().getServerApi().getSign(String.valueOf(userInfo.uid),roomId,userInfo.avatar,userInfo.realName,userInfo.uid);
        if (jsonObjectObservable != null) {
            jsonObjectObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Consumer() {
                @Override
                public void accept(@Nullable Object obj) throws Exception {
                    handleResult((JsonObject) obj);
                }

                public void handleResult(@Nullable JsonObject jsonObject) throws Exception {
                    String json = jsonObject.toString();
                    if (TextUtils.isEmpty(json)) {
                        throw ServiceException.fromCode(-1);
                    } else {
                        try {
                            JSONObject responseJson = new JSONObject(json);
                            int ret = responseJson.optInt("ret", -1);
                            if (ret != 0) {
                                throw ServiceException.fromCode(ret);
                            }
                            // "data" must be a JSON object; it is parsed with the Gson instance
                            // from getGsonInstance.
                            LiveListBean liveListBean = JsonParsing.INSTANCE.getGsonInstance().fromJson(responseJson.optJSONObject("data").toString(), LiveListBean.class);

                            if (liveListBean == null) {
                                ToastUtils.INSTANCE.showToast(context);
                                return;
                            }

                            // An empty sign cannot open a room, so the user sees a toast and the
                            // dialog is hidden.
                            if (TextUtils.isEmpty(liveListBean.getSign())){
                                ToastUtils.INSTANCE.showToast(context);
                                hideLoading();
                                return;
                            }

                            if (!LiveRoomActivity.LIVE_START) {
                                // The user's role comes from the server response and is converted
                                // by LPUserType.from. Name, avatar and uid come from the local
                                // account.
                                LiveSDKWithUI.LiveRoomUserModel roomUserModel = new LiveSDKWithUI.LiveRoomUserModel(userInfo.realName, userInfo.avatar,String.valueOf(userInfo.uid), LPConstants.LPUserType.from(liveListBean.getUserRole()));
                                LiveSDKWithUI.enterRoom(context, roomId, liveListBean.getSign(), roomUserModel, new LiveSDKWithUI.LiveSDKEnterRoomListener() {
                                    @Override
                                    public void onError(String s) {
                                        System.out.println("LiveFragment     "+s);
                                        ToastUtils.INSTANCE.showToast(context);
                                    }
                                });
                            }
                            hideLoading();
                        } catch (JSONException e) {
                            throw ServiceException.fromCode(-1);
                        }
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    handleError((Throwable) throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    ToastUtils.INSTANCE.showToast(context);
                    hideLoading();
                }
            });

        }
    }

    /**
     * Builds the dialog once, with a linear rotation so the spinner turns at a constant speed. The
     * dialog can be cancelled by back or an outside touch. In that case it stays in the field, no
     * longer showing, and the next call shows it again.
     */
    public void showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context , R.style.dialog_loading);
            View contentView = LayoutInflater.from(context).inflate(R.layout.toast_loading_layout, null , false);
            Animation animation = AnimationUtils.loadAnimation(context,R.anim.animation_rotate);
            animation.setInterpolator(new LinearInterpolator());
            contentView.findViewById(R.id.loading).startAnimation(animation);
            loadingDialog.setContentView(contentView);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        if (!isLoadingShowing()) {
            loadingDialog.show();
        }
    }
    /**
     * Dismisses and drops the dialog only while it is showing. A dialog the user already cancelled
     * is left in the field for reuse.
     */
    public void hideLoading(){
        if (isLoadingShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * False when the dialog was never built, was dropped by hideLoading, or was cancelled by the
     * user.
     */
    public boolean isLoadingShowing(){
        return (loadingDialog != null && loadingDialog.isShowing());
    }

    /**
     * Looks up each row's views once by id, so binding only reads these fields.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView tryListenerIcon;
        public ImageView tryLockIcon;
        public AppCompatTextView numberText;
        public AppCompatTextView titleText;
        public AppCompatTextView timeText;
        public ConstraintLayout itemLayout;
        public View dividerView;

        public CategoryViewHolder(View root) {
            super(root);
            this.tryListenerIcon = (ImageView) root.findViewById(R.id.try_listener);
            this.tryLockIcon = (ImageView) root.findViewById(R.id.try_lock);
            this.numberText = (AppCompatTextView) root.findViewById(R.id.title_number);
            this.titleText = (AppCompatTextView) root.findViewById(R.id.title_text);
            this.timeText = (AppCompatTextView) root.findViewById(R.id.title_time);
            this.itemLayout = (ConstraintLayout) root.findViewById(R.id.live_category_binder_item);
            this.dividerView = root.findViewById(R.id.divider_bottom);
        }
    }

}
