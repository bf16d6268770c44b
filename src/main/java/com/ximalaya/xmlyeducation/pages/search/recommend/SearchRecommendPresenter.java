/*
 * Loads the two lists for the search recommend page. destroy() reads the search history, a JSON
 * string list kept in shared preferences, and parses it on an io thread. It then requests the
 * search config for the view's search id, and both results reach the view on the main thread.
 * Every callback gets the view again and skips work if it is gone. Any failure or missing data is
 * sent as null, which the view treats as "hide this section".
 */
package com.ximalaya.xmlyeducation.pages.search.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.LogUtils;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.search.SearchConfigBean;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.network.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;
import java.util.Objects;

public class SearchRecommendPresenter extends BasePresenter<RecommendContract.RecommendView, ModelObserver> implements RecommendContract.RecommendPresenter {
    public SearchRecommendPresenter(RecommendContract.RecommendView mView, ModelObserver mModel) {
        super(mView, mModel);
    }

    /**
     * Starts both loads; history is handled first, and when none is stored it reaches the view
     * before the network request is made.
     */
    @Override
    public void destroy() {
        loadHistory();
        // Throws NullPointerException if no view is attached when loading starts; later callbacks
        // check for null instead.
        final RecommendContract.RecommendView view = Objects.requireNonNull(getView());

        // The request runs on an io thread and its result is delivered on the main thread, since
        // the view updates widgets.
        ApiClient.Companion.getInstance().getServerApi()
                .getSearchConfig(view.getSearchId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<SearchConfigBean>() {
                    @Override
                    public void accept(SearchConfigBean searchConfigBean) throws Exception {
                        RecommendContract.RecommendView current = getView();
                        // The view may have been detached while loading, so it is checked again here.
                        if (current == null) {
                            return;
                        }
                        // A response with no data hides the hot-word section instead of showing an
                        // old list.
                        if (searchConfigBean.data != null) {
                            current.showHotWords(searchConfigBean.data.hotWords);
                        } else {
                            showEmptyHotWords();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parse error is logged and the section is hidden.
                        LogUtils.d(getClass().getSimpleName(), Log.getStackTraceString(throwable));
                        showEmptyHotWords();
                    }
                });
    }

    /**
     * Null-safe wrapper used by both the empty-data and error paths.
     */
    private void showEmptyHotWords() {
        RecommendContract.RecommendView view = getView();
        if (view != null) {
            view.showHotWords(null);
        }
    }

    /**
     * Missing or empty JSON skips the background work and hides history right away.
     */
    private void loadHistory() {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(AppConfig.searchSpName, Context.MODE_PRIVATE);
        // Defaults to an empty string, so a missing key goes to the else branch below.
        final String json = preferences.getString(AppConfig.searchHistoryKey, "");

        if (!TextUtils.isEmpty(json)) {

            Single.create(new SingleOnSubscribe<List<String>>() {
                @Override
                public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
                    Gson gson = new Gson();

                    // Malformed JSON throws here, and Single.create passes the exception to the
                    // error consumer below.
                    List<String> result = gson.fromJson(json, new TypeToken<List<String>>() {
                    }.getType());

                    // Gson returns null for input such as the JSON literal null; that is turned
                    // into an error so history is hidden.
                    if (result != null) {
                        emitter.onSuccess(result);
                    } else {
                        emitter.onError(new NullPointerException());
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> keyList) throws Exception {
                    RecommendContract.RecommendView view = getView();
                    if (view != null) {
                        view.showHistory(keyList);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any parse failure hides the history section.
                    RecommendContract.RecommendView view = getView();
                    if (view != null) {
                        view.showHistory(null);
                    }
                }
            });

        } else {
            RecommendContract.RecommendView view = getView();
            if (view != null) {
                view.showHistory(null);
            }
        }

    }
}
