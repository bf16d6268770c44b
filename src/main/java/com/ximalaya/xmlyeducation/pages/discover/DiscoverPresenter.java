/*
 * Fetches a learning stage's category tabs and hot search words as two separate network requests.
 * Each request runs on the IO scheduler and delivers its result on the Android main thread. A
 * response with ret 0 goes to the view's showClassesTabs or showSearchHints; other codes are
 * dropped, and errors only print a stack trace. Both subscriptions go into one
 * CompositeDisposable, which detach clears.
 */
package com.ximalaya.xmlyeducation.pages.discover;

import com.ximalaya.xmlyeducation.bean.studyclasses.HotWordBean;
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DiscoverPresenter implements DiscoverContract.Presenter{
    private DiscoverContract.View view;
    /**
     * clear disposes the held subscriptions but still accepts new ones, so loadData works again
     * after detach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    public DiscoverPresenter(DiscoverContract.View view) {
        this.view = view;
        // Registers itself with the view, so creating the presenter connects both sides.
        this.view.attach(this);
    }

    @Override
    public void loadData(int stageID) {
        ApiClient apiClient = ApiClient.Companion.getInstance();
        // With no ApiClient instance, nothing is requested and the view gets no callback.
        if (apiClient != null) {
            disposables.add(apiClient.getServerApi().getCategoriesByLearningStages(stageID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ClassesTabBean>() {
                        @Override
                        public void accept(ClassesTabBean bean) throws Exception {
                            onTabsLoaded(bean);
                        }
                        public void onTabsLoaded(ClassesTabBean bean) throws Exception {
                            // A nonzero ret means failure, and the view's tabs stay as they were.
                            if (bean.ret!=0) return;
                            view.showClassesTabs(bean.data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }
                        public void onError(Throwable error) throws Exception {
                            error.printStackTrace();
                        }
                    }));
        }
        if (apiClient != null) {
            // The hot-word request runs alongside the tab request, so either callback can arrive
            // first.
            disposables.add(apiClient.getServerApi().getHotWords(stageID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<HotWordBean>() {
                        @Override
                        public void accept(HotWordBean bean) throws Exception {
                            onHotWordsLoaded(bean);
                        }
                        public void onHotWordsLoaded(HotWordBean bean) throws Exception {
                            if (bean.ret!=0) return;
                            view.showSearchHints(bean.data.hotWords);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }
                        public void onError(Throwable error) throws Exception {
                            error.printStackTrace();
                        }
                    }));
        }
    }
    @Override
    public void detach() {
        disposables.clear();
    }
    @Override
    public void destroy() {

    }
}
