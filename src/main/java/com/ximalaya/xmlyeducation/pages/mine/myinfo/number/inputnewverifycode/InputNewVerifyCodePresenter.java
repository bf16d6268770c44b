/*
 * Sends the two network calls behind the new-number code screen and routes their outcomes back to
 * the view. requestCode asks the server to send a type-5 SMS code to the number, and modifyNumber
 * submits the old number, new number, code and token. Both run on the io scheduler, deliver on the
 * main thread and stop at the view's ON_DESTROY. The view must also be a LifecycleOwner, since it
 * is cast to one to bind each request. If ApiClient has no instance, no request is made and the
 * view gets no callback.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewverifycode;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public class InputNewVerifyCodePresenter implements InputNewVerifyCodeContract.Presenter {
    private InputNewVerifyCodeContract.View view;
    private Activity activity;

    public InputNewVerifyCodePresenter(InputNewVerifyCodeContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Cancels nothing; it only asks the view to start its countdown, which the fragment uses when
     * opened with the smscode flag.
     */
    @Override
    public void destroy() {
        view.startCountdown();
    }

    @Override
    public void requestCode(String number) {
        // Type 5 is the same value the old-number screen sends to sendSmsCode.
        Single<BaseBean> result = fetchVerifyCode(number, 5);
        if (result != null) {
            // Bound to the screen, so a reply arriving after it is destroyed is dropped.
            result
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(AndroidLifecycle.createLifecycleProvider((LifecycleOwner) view).<BaseBean>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            deliverResult((BaseBean) o);
                        }

                        public void deliverResult(BaseBean result) throws Exception {
                            // Server replies of any ret go to showError, which branches on ret; a
                            // ret of 0 ends up restarting the countdown there.
                            view.showError(result.ret, result.msg);
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            deliverError((Throwable) o);
                        }

                        public void deliverError(Throwable throwable) throws Exception {
                            // Only errors signalled by the Single reach here, and the throwable is
                            // not passed to the view.
                            view.onCodeError();
                        }
                    });
        }
    }

    @Override
    public void modifyNumber(String oldNumber, String number, String code, String token) {
        Single<BaseBean> result = buildModifyRequest(oldNumber, number, code, token);
        if (result != null) {
            result.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(AndroidLifecycle.createLifecycleProvider((LifecycleOwner) view).<BaseBean>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            deliverResult((BaseBean) o);
                        }

                        public void deliverResult(BaseBean result) throws Exception {
                            // Replies of any ret go to showResult, which moves to the success step
                            // only on 0.
                            view.showResult(result);
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            deliverError((Throwable) o);
                        }

                        public void deliverError(Throwable throwable) throws Exception {
                            view.onModifyError();
                        }
                    });
        }
    }

    @Nullable
    private Single<BaseBean> fetchVerifyCode(String number, int type) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            return client.getServerApi().sendSmsCode(number, type).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
        return null;
    }

    @Nullable
    private Single<BaseBean> buildModifyRequest(@NonNull String oldNumber, @NonNull String number, @NonNull String code, @NonNull String token) {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            return client.getServerApi().modifyMobile(oldNumber, number, code, token);
        }
        return null;
    }
}
