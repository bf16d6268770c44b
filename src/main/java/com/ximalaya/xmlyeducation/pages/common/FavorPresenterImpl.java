package com.ximalaya.xmlyeducation.pages.common;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.utils.ListFeedParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the liked lessons (favor type 3) page by page and cancels a like. destroy() is the
 * (re)start the activity calls, as BookShelfPresenter does it.
 */
public class FavorPresenterImpl implements FavorContract.FavorPresenter {

    private final FavorContract.FavorView view;

    public FavorPresenterImpl(FavorContract.FavorView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        loadFavors();
    }

    @Override
    public void loadFavors() {
        view.setLoading(true);
        ApiClient.Companion.getInstance().getServerApi().listFavors(3L, 0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                    @Override
                    public void accept(TypeWrapper<JsonObject> response) throws Exception {
                        view.setLoading(false);
                        ListLessonFeedDataBean data = ListFeedParser.parseLessonFeed(response.getTypedValue());
                        if (data == null || data.dataList == null || data.dataList.isEmpty()) {
                            // A cached empty page waits for the server's, which may hold new likes.
                            if (!response.isCache()) {
                                view.showNoFavor();
                            }
                        } else {
                            view.showList(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.setLoading(false);
                        view.showNetworkError();
                    }
                });
    }

    @Override
    public void cancelFavor(IContentBean bean, final int type) {
        final long id = bean instanceof LessonBean ? ((LessonBean) bean).lessonId : ((BookBean) bean).bookId;
        ApiClient.Companion.getInstance().getServerApi().cancelFavor(id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean response) throws Exception {
                        if (response.ret == 0) {
                            view.removeFavor(id, type);
                        } else {
                            view.showDeleteFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showDeleteFailed();
                    }
                });
    }

    @Override
    public void loadPage(int pageOffset, int pageSize) {
        ApiClient.Companion.getInstance().getServerApi().listFavors(3L, pageOffset, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                    @Override
                    public void accept(TypeWrapper<JsonObject> response) throws Exception {
                        // Only the server's copy of a further page is appended, so its items appear once.
                        if (response.isCache()) {
                            return;
                        }
                        view.appendList(ListFeedParser.parseLessonFeed(response.getTypedValue()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.appendList(null);
                    }
                });
    }
}
