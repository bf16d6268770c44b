/*
 * Drives the study-list detail screen. destroy() shows the loading view and fetches the list
 * detail; on success it stores the detail in the shared BookListState, hands it to the view, then
 * fetches up to 100 items of that list. subscribe() and unsubscribe() send the change for the
 * loaded list's id and set the detail's subRel flag to match the outcome before notifying the
 * view. Load failures show a status view whose click hides it and calls destroy() again,
 * restarting the whole load. Network work is skipped when no ApiClient instance is available.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyDetailBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListDetailBean;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

/**
 * Book list presenter implementation
 */
public class BookListPresenterImpl implements StudyListContract.Presenter {
   /**
    * Holds the last loaded detail and item list. subscribe and unsubscribe read detail.data.listId
    * from here, so they do nothing until loadDetail has succeeded.
    */
   private BookListState state;
   private StudyListContract.View view;

   public BookListPresenterImpl(StudyListContract.View view) {
       this.view = view;
       state = new BookListState();
   }

   @Override
   public void destroy() {
       // Entry point for loading, and also the retry action attached to every error status in this
       // class.
       view.showLoading();
       loadDetail();
   }

    @Override
    public void subscribe() {
       // Nothing loaded yet, or the detail came back without data: return without telling the view
       // anything.
       if (state == null
               || state.detail == null || state.detail.data == null)
           return;

        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null)
            return;

        // Uses the listId from the loaded detail, not view.getListId().
        api.getServerApi().addSub(state.detail.data.listId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        // subRel is updated locally instead of reloading the detail, so the next
                        // bind of the detail row shows the subscribed look.
                        state.detail.data.subRel = true;
                        view.onSubscribeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure subRel is set to false, matching the not-subscribed state
                        // shown before the click.
                        state.detail.data.subRel = false;
                        view.onSubscribeFail();
                    }
                });
    }

    @Override
    public void unsubscribe() {
        if (state == null
                || state.detail == null || state.detail.data == null)
            return;

        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null)
            return;

        api.getServerApi().cancelSub(state.detail.data.listId, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {
                        // After a successful cancel the local flag flips to not subscribed without
                        // a refetch.
                        state.detail.data.subRel = false;
                        view.onUnsubscribeSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed cancel puts subRel back to true, so the row keeps its
                        // subscribed look.
                        state.detail.data.subRel = true;
                        view.onUnsubscribeFail();
                    }
                });
    }

    private void refreshStudyList(long listId, int offset, int count) {
       loadStudyList(listId, offset, count);
    }

    /**
    * Fetch the study detail
    */
   private void loadDetail() {
        Single<StudyListDetailBean> request = fetchDetail();
        if (request == null) {
            return;
        }
        // Both callbacks run on the main thread because of observeOn, so they can touch the view
        // directly.
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<StudyListDetailBean>() {
                    @Override
                    public void accept(StudyListDetailBean detail) throws Exception {
                        // Stored before the view is updated, so a subscribe click right after
                        // showDetail already finds the listId.
                        state.detail = detail;
                        view.showDetail(detail);
                        StudyDetailBean bean = detail.data;
                        if (bean != null) {
                            // Always the first page: offset 0, count 100; nothing here requests
                            // later pages.
                            refreshStudyList(bean.listId, 0, 100);
                        } else {
                            // A response without data is handled like a failed request: a status
                            // view whose click retries the whole load.
                            view.showStatus(10, -1, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BookListPresenterImpl.this.view.hideStatus();
                                    BookListPresenterImpl.this.destroy();
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Clears any current status before the error status is shown.
                        view.clearStatus();
                        view.showStatus(10, -1, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BookListPresenterImpl.this.view.hideStatus();
                                BookListPresenterImpl.this.destroy();
                            }
                        });
                    }
                });
   }

   /**
    * Fetch the study list
    */
   public void loadStudyList(long listId, int offset, int count) {
       // A null request means no ApiClient; the loading view from destroy then stays on screen.
       Single<StudyListBean> request = fetchStudyList(listId, offset, count);
       if (request == null) {
           return;
       }
       request.observeOn(AndroidSchedulers.mainThread())
               .subscribeOn(Schedulers.io())
               .subscribe(new Consumer<StudyListBean>() {
                   @Override
                   public void accept(StudyListBean bean) throws Exception {
                       // Replaces the previous item list entirely rather than appending.
                       state.list = bean;
                       view.showList(bean);
                       // Cleared only after the list is shown, which ends the loading state begun
                       // in destroy.
                       view.clearStatus();
                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       // A failed item fetch retries through destroy, so the detail is fetched
                       // again as well.
                       view.showStatus(10, -1, null, new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               BookListPresenterImpl.this.view.hideStatus();
                               BookListPresenterImpl.this.destroy();
                           }
                       });
                   }
               });
   }

    /**
     * Takes the list id from the view; returns null when no ApiClient exists, which loadDetail
     * treats as a no-op.
     */
    private Single<StudyListDetailBean> fetchDetail() {
       ApiClient api = ApiClient.Companion.getInstance();
       if (api == null)
           return null;
       return api.getServerApi()
               .getStudyListDetail(view.getListId());
   }

   @Nullable
    private Single<StudyListBean> fetchStudyList(long listId, int offset, int count) {
        ApiClient api = ApiClient.Companion.getInstance();
        if (api == null)
            return null;
        return api.getServerApi()
                .listStudyListItems(listId, offset, count);
   }
}
