/*
 * Loads the data for a recommendation home screen and decides when to show it or offer a retry.
 * loadAll clears the shared RecommendDataHolder and starts nine independent requests: slides, a
 * new-task count, banners, and six module types fetched through fetchModuleData. Each success or
 * error handler stores its result, or an empty placeholder bean, in the holder, sets or clears its
 * own failure flag, and then calls updateViewState. That method shows content once every slot is
 * filled and not all eight flagged modules have failed; it offers a retry status after all eight
 * fail with an error that asks for notice. The constructor registers the presenter as an account
 * listener, and onDestroy unregisters it.
 */
package com.ximalaya.xmlyeducation.pages.discover.recommmand;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.ximalaya.ting.android.xmlyeducation.account.AccountListener;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.bean.ListSlides.ListSlidesBean;
import com.ximalaya.xmlyeducation.bean.advertise.AdvertiseListBean;
import com.ximalaya.xmlyeducation.bean.module.NewTaskNotificationBean;
import com.ximalaya.xmlyeducation.bean.module.book.ListBookModule;
import com.ximalaya.xmlyeducation.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.xmlyeducation.bean.module.course.ListCourseModule;
import com.ximalaya.xmlyeducation.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.xmlyeducation.bean.module.special.RecListBean;
import com.ximalaya.xmlyeducation.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.account.Account;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * 新发现首页Presenter
 */
public class RecommendPresenter implements AccountListener, RecommendContract.Presenter {

    /**
     * Shared model that all load handlers write into. loadAll clears it, and allDataReady reads it
     * to decide when content can be shown.
     */
    private RecommendDataHolder modelData;
    /**
     * Receives both the per-module show calls and the global loading and status calls.
     */
    private RecommendContract.View view;
    /**
     * Built from the LifecycleOwner so that module subscriptions can be disposed through
     * bindToLifecycle.
     */
    @NonNull
    private LifecycleProvider<Lifecycle.Event> lifecycleProvider;
    /**
     * Sticky flag, ORed in by updateViewState. Once any error passes true, it stays set until
     * loadAll resets it or the retry status is shown.
     */
    private boolean needsNotify = false;
    /**
     * Account service looked up by the key "account" in the constructor. It is kept only so
     * onDestroy can remove this listener.
     */
    private LoginController accountManager;
    /**
     * Failure flags, one per flagged module. Error handlers set them to true and success handlers
     * clear them. allLoaded is true only when every flag is true.
     */
    private boolean advertiseFailed;
    private boolean courseFailed;
    private boolean bookFailed;
    private boolean freeCourseFailed;
    private boolean recListFailed;
    private boolean classModuleFailed;
    private boolean youxiangFailed;
    private boolean slidesFailed;
    /**
     * Set when the retry status is shown, so that a later showContent knows to hide that status.
     * loadAll does not reset it.
     */
    private boolean retryPending;

    /**
     * Result of the new-task count request. allDataReady also requires it to be non-null, although
     * it has no failure flag.
     */
    @Nullable
    public NewTaskNotificationBean newTaskNotification;

    /**
     * A weak reference lets the Gson instance be garbage-collected between responses. getGson
     * rebuilds it on demand.
     */
    @Nullable
    private WeakReference<Gson> gsonRef;

    /**
     * Registers this presenter as an account listener immediately, so onDestroy must be called
     * later to unregister it.
     */
    public RecommendPresenter(@NonNull LifecycleOwner lifecycleOwner, RecommendContract.View view) {
        this.view = view;
        this.lifecycleProvider = AndroidLifecycle.createLifecycleProvider(lifecycleOwner);
        modelData = new RecommendDataHolder();
        accountManager = (LoginController) MainApplication.getInstance().getService("account");
        accountManager.addAccountListener(this);
    }

    /**
     * Returns the cached Gson if the weak reference still holds it. Otherwise it creates a new
     * instance and caches that, so callers never get null.
     */
    @NonNull
    private Gson getGson() {
        if (gsonRef != null) {
            Gson gson = gsonRef.get();
            if (gson != null) {
                return gson;
            }
        }
        // This path is reached on the first call, or after the previous instance was collected.
        Gson newGson = new Gson();
        gsonRef = new WeakReference<>(newGson);
        return newGson;
    }

    // region presenter 生命周期
    @Override
    public void destroy() {
        // Shows the loading state and reloads every section. The retry button in updateViewState
        // calls this method.
        view.showLoading();
        loadAll();
    }

    /**
     * Resets the global state and then fires every request. The requests run in parallel, so their
     * handlers can complete in any order, and each one re-evaluates the view state.
     */
    public void loadAll() {
        // The flags are reset before the requests start, so stale failures from a previous round
        // cannot trigger the retry status.
        needsNotify = false;
        slidesFailed = false;
        advertiseFailed = false;
        courseFailed = false;
        bookFailed = false;
        freeCourseFailed = false;
        recListFailed = false;
        classModuleFailed = false;
        youxiangFailed = false;
        // Clearing the holder returns its slots to empty, so allDataReady waits for this round's
        // responses. newTaskNotification lives outside the holder and is not cleared here.
        modelData.clear();  //清空全部data
        // Slides use the view's content type, while the module requests use the account's learning
        // stage.
        loadSlides();
        loadNewTaskNotification();
        loadAdvertise();
        loadYouxiang();
        loadCourseModule();
        loadBookModule();
        loadFreeCourse();
        loadRecList();
        loadClassModule();
    }

    //小贴士模块
    private void loadYouxiang() {
        // Module type 6. fetchModuleData returns null when ApiClient has no instance; then nothing
        // is subscribed, the slot stays empty, and content is never shown.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(6);
        if (observable != null) {
            // The true argument delays errors, so items already queued are delivered before an
            // error on the main thread.
            observable.observeOn(AndroidSchedulers.mainThread(), true)
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new Consumer<ResponseWrapper<JsonObject>>() {
                                @Override
                                public void accept(ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                                    // The response body is parsed with Gson. A null body or a
                                    // parse exception thrown here goes to RxJava's error handling,
                                    // not to the error consumer below.
                                    JsonObject json = responseWrapper.getResponse().body();
                                    YouxiangBaseBean bean = getGson().fromJson(json, YouxiangBaseBean.class);
                                    modelData.youxiang = bean;
                                    youxiangFailed = false;
                                    updateViewState(false);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable error) throws Exception {
                                    error.printStackTrace();
                                    // A cache-backed error whose cache load succeeded only
                                    // notifies the view. The slot and the flag are left untouched,
                                    // so this response alone does not advance allDataReady.
                                    if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                        view.onDataLoaded();
                                        return;
                                    }
                                    youxiangFailed = true;
                                    // Stores a placeholder bean so allDataReady can still become
                                    // true after this failure. Passing true requests the retry
                                    // status if every module ends up failing.
                                    modelData.youxiang = new YouxiangBaseBean(null);
                                    updateViewState(true);
                                }
                            });
        }
    }

    //新的学习任务
    private void loadNewTaskNotification() {
        // Queries the unread new-task count. Unlike the module requests, this chain is not
        // composed with bindToLifecycle.
        ApiClient.Companion.getInstance().getServerApi().getNewNoticeCount().
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        int count = 0;
                        try {
                            String msg = jsonObject.get("msg").getAsString();
                            // When msg equals the compared literal, count stays 0. Otherwise it
                            // reads data.count; a missing field falls into the catch and also
                            // yields 0.
                            if (!msg.equals("未登录")) {
                                count = jsonObject.get("data").getAsJsonObject().get("count").getAsInt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            count = 0;
                        }
                        newTaskNotification = new NewTaskNotificationBean(count);
                        updateViewState(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        // A failed request still fills newTaskNotification, so it never blocks
                        // allDataReady.
                        newTaskNotification = new NewTaskNotificationBean(0);
                        // Any error sets the count to 0 and refreshes the view.
                        updateViewState(false);
                    }
                });
    }

    //加载班级模块
    private void loadClassModule() {
        // Module type 5. Parsing is delegated to the holder's parseClassModule, using the shared
        // Gson.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(5);
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            JsonObject jsonObj = responseWrapper.getResponse().body();
                            ClassModuleBaseBean classModuleBaseBean = modelData.parseClassModule(jsonObj, getGson());
                            modelData.classModule = classModuleBaseBean;
                            // The view is updated right away, before the failure flag and the
                            // global state are updated.
                            view.showClassModule(classModuleBaseBean);
                            classModuleFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            classModuleFailed = true;
                            modelData.classModule = new ClassModuleBaseBean(null);
                            updateViewState(true);
                        }
                    });
        }
    }

    //推荐学习的数据
    private void loadRecList() {
        // Module type 4. Its error handler passes false to updateViewState, so this failure alone
        // never requests the retry status.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(4);
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(ResponseWrapper<JsonObject> jsonObjectResponseWrapper) throws Exception {
                            JsonObject jsonObject = jsonObjectResponseWrapper.getResponse().body();
                            RecListBean bean = getGson().fromJson(jsonObject, RecListBean.class);
                            modelData.recList = bean;
                            // Only bean.data is passed to the view, while the whole bean is stored
                            // in the holder.
                            view.showRecommend(bean.data);
                            recListFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            recListFailed = true;
                            // The flag is still set to true here, so this failure counts toward
                            // allLoaded even though it does not ask for notice.
                            modelData.recList = new RecListBean();
                            // 推荐数据加载失败时不触发错误提示
                            updateViewState(false);
                        }
                    });
        }
    }

    //免费课页面数据
    private void loadFreeCourse() {
        // Module type 3. It follows the same store, show, flag and update sequence as the other
        // modules.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(3);
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(ResponseWrapper<JsonObject> responseWrapper) throws Exception {
                            JsonObject jsonObject = responseWrapper.getResponse().body();
                            FreeCourseModuleBean bean = getGson().fromJson(jsonObject, FreeCourseModuleBean.class);
                            modelData.freeCourseModule = bean;
                            view.showFreeCourseModule(bean);
                            freeCourseFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            freeCourseFailed = true;
                            // An empty bean fills the slot so the other modules can still reach
                            // the content state.
                            modelData.freeCourseModule = new FreeCourseModuleBean();
                            updateViewState(true);
                        }
                    });
        }
    }

    //获取书籍模块数据
    private void loadBookModule() {
        // Module type 2. The book result is stored and shown; on a non-cache failure an empty
        // ListBookModule is used.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(2);
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<JsonObject>>() {
                        @Override
                        public void accept(ResponseWrapper<JsonObject> jsonResponse) throws Exception {
                            JsonObject jsonObject = jsonResponse.getResponse().body();
                            ListBookModule bean = getGson().fromJson(jsonObject, ListBookModule.class);
                            modelData.bookModule = bean;
                            view.showBookModule(bean);
                            bookFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            bookFailed = true;
                            modelData.bookModule = new ListBookModule();
                            updateViewState(true);
                        }
                    });
        }
    }

    //首页模块数据分发加载
    private void loadCourseModule() {
        // Module type 1. On success, showCourseModule receives the parsed bean before the view
        // state is evaluated.
        Observable<ResponseWrapper<JsonObject>> observable = fetchModuleData(1);
        if (observable != null) {
            observable
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(
                            new Consumer<ResponseWrapper<JsonObject>>() {
                                @Override
                                public void accept(ResponseWrapper<JsonObject> jsonObjectResponseWrapper) throws Exception {
                                    JsonObject jsonObject = jsonObjectResponseWrapper.getResponse().body();
                                    ListCourseModule bean = getGson().fromJson(jsonObject, ListCourseModule.class);
                                    modelData.courseModule = bean;
                                    view.showCourseModule(bean);
                                    courseFailed = false;
                                    updateViewState(false);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable error) throws Exception {
                                    error.printStackTrace();
                                    if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                        view.onDataLoaded();
                                        return;
                                    }
                                    courseFailed = true;
                                    modelData.courseModule = new ListCourseModule();
                                    updateViewState(true);
                                }
                            });
        }
    }

    //加载图片
    private void loadSlides() {
        // Slides come back as a Single keyed by view.getContentType(). This chain uses the plain
        // observeOn, without delaying errors, and is not bound to the lifecycle.
        Single<ListSlidesBean> single = fetchSlides(view.getContentType());
        if (single != null) {
            // A null Single leaves modelData.slides empty, which holds the view in loading until
            // the next loadAll.
            single
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ListSlidesBean>() {
                        @Override
                        public void accept(ListSlidesBean listSlidesBean) throws Exception {
                            modelData.slides = listSlidesBean;
                            view.showSlides(listSlidesBean);
                            slidesFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            modelData.slides = new ListSlidesBean();
                            slidesFailed = true;
                            updateViewState(true);
                        }
                    });
        }
    }

    //加载广告
    private void loadAdvertise() {
        // Banners arrive already typed through TypeWrapper, so no Gson parsing is needed. This
        // method is also called on its own when an account becomes VIP.
        Observable<TypeWrapper<AdvertiseListBean>> observable = fetchAdvertise();
        if (observable != null) {
            // subscribeOn here comes before observeOn. That has the same effect, since subscribeOn
            // applies to the whole chain wherever it sits.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .compose(lifecycleProvider.bindToLifecycle())
                    .subscribe(new Consumer<TypeWrapper<AdvertiseListBean>>() {
                        @Override
                        public void accept(TypeWrapper<AdvertiseListBean> advertiseListBeanTypeWrapper) throws Exception {
                            modelData.advertise = advertiseListBeanTypeWrapper.getTypedValue();
                            view.showAdvertise(advertiseListBeanTypeWrapper.getTypedValue());
                            advertiseFailed = false;
                            updateViewState(false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            error.printStackTrace();
                            if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
                                view.onDataLoaded();
                                return;
                            }
                            advertiseFailed = true;
                            modelData.advertise = new AdvertiseListBean();
                            updateViewState(true);
                        }
                    });
        }
    }

    // endregion

    public void onDestroy() {
        // Required to balance the addAccountListener call in the constructor.
        accountManager.removeAccountListener(this);
    }

    // region 请求生成方法
    @Nullable
    private Single<ListSlidesBean> fetchSlides(int slidesType) {
        // Returns null when ApiClient has no instance. Every caller checks for this and skips
        // subscribing.
        ApiClient api = ApiClient.Companion.getInstance();
        if (api != null) {
            return api.getServerApi().listSlidesByLearningStages(slidesType);
        }
        return null;
    }

    @Nullable
    private Observable<TypeWrapper<AdvertiseListBean>> fetchAdvertise() {
        ApiClient api = ApiClient.Companion.getInstance();
        if (api != null) {

            return api.getServerApi().getBanners();
        }
        return null;
    }

    @Nullable
    private Observable<ResponseWrapper<JsonObject>> fetchModuleData(int type) {
        ApiClient api = ApiClient.Companion.getInstance();
        if (api != null) {
            // Reads the current account from the service registered under ServiceKeys.accountKey.
            // account and its UserInfo are dereferenced without a null check.
            Account account = (Account) ((LoginController) MainApplication.getInstance().
                    getService(ServiceKeys.accountKey)).getAccount();
            // The module request is keyed by the module type and the user's learningStagesId. For
            // example, loadBookModule asks for type 2 at that stage.
            UserInfo userInfo = account.getUserInfo();
            return api.getServerApi().getModuleData(type, userInfo.learningStagesId);
        }
        return null;
    }
    // endregion

    // region view 状态更新
    public void onStateChanged(int newState) {

    }

    /**
     * Called after every response. Example: if seven modules succeed and books fail with true,
     * needsNotify becomes true, but allLoaded is false, so once all slots are filled the first
     * branch shows the content.
     */
    private void updateViewState(boolean _needsNotify) {
        // ORing keeps an earlier failure's request for notice alive while later successes pass
        // false.
        needsNotify |= _needsNotify;
        // Content wins as soon as every slot is filled, unless all eight modules failed.
        if (allDataReady() && !allLoaded()) {
            showContent();
        } else if (needsNotify && allLoaded()) {
            // The status is shown with code 10. Its click handler hides the status and reloads
            // everything through destroy.
            view.showStatus(10, -1, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.hideStatus();
                    destroy();
                }
            });
            // Clearing needsNotify stops the status from being shown twice. retryPending lets
            // showContent hide the status once a reload succeeds.
            retryPending = true;
            needsNotify = false;
        }
    }

    /**
     * True only when all eight module flags are true. The new-task request has no flag and never
     * takes part. A flag is set by its module's error handler and cleared by its success handler.
     * loadAll() resets these flags to false.
     */
    private boolean allLoaded() {
        // The result stays false while any flagged request is pending or has succeeded, or after a
        // cache-backed error that succeeded.
        return
                slidesFailed &&
                advertiseFailed &&
                courseFailed &&
                bookFailed &&
                freeCourseFailed &&
                recListFailed &&
                classModuleFailed &&
                youxiangFailed;
    }

    /**
     * True only when each holder slot and newTaskNotification are non-null. Placeholder beans from
     * errors count as ready.
     */
    private boolean allDataReady() {
        return modelData.slides != null &&
                modelData.advertise != null &&
                modelData.courseModule != null &&
                modelData.bookModule != null &&
                modelData.freeCourseModule != null &&
                modelData.recList != null &&
                modelData.classModule != null &&
                modelData.youxiang != null &&
                newTaskNotification != null;
    }

    /**
     * Hides the retry status left from an earlier round before it drops the loading state and any
     * status.
     */
    private void showContent() {
        // retryPending is the only record that a retry status is currently on screen.
        if (retryPending) {
            view.hideStatus();
            retryPending = false;
        }
        view.showLoading(false);
        view.clearStatus();
    }
    // endregion

    // region 账户变化相关
    @Override
    public void onAccountChanged(LoginAccount oldAccount2, LoginAccount newAccount2) {
        // The casts assume the account service delivers Account instances. A different
        // LoginAccount subtype would throw a ClassCastException.
        Account oldAccount = (Account) oldAccount2;
        Account newAccount = (Account) newAccount2;
        handleAccountChange(oldAccount, newAccount);
    }

    /**
     * 账户变化时，用户从非VIP变为VIP则重新加载广告
     */
    public void handleAccountChange(Account oldAccount, Account newAccount) {
        // 判断用户是否刚开通VIP
        if (oldAccount != null && oldAccount.getUserInfo() != null && newAccount != null && newAccount.getUserInfo() != null) {
            // Reloads only on a move from no VIP, or vip.type 0, to vip.type 1. For example, 0 to
            // 1 reloads, while 1 to 1 or 0 to 2 does not.
            if ((oldAccount.getUserInfo().vip == null || oldAccount.getUserInfo().vip.type == 0) &&
                    (newAccount.getUserInfo().vip != null && newAccount.getUserInfo().vip.type == 1)) {
                loadAdvertise();
            }
        }
    }
    // endregion

    //region 提供给外部使用的方法

    public YouxiangBaseBean getYouxiangBean() {
        // Returns the holder's current value. It is null after loadAll until the type 6 request or
        // its error handler fills it.
        return modelData.youxiang;
    }

    //endregion
}
