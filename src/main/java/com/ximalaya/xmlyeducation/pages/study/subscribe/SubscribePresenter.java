/*
 * Drives the subscription tab. loadSubscribes clears the holder and requests the first 10
 * subscriptions. An empty result also requests recommendations, which are shown only while no
 * non-empty subscription data is stored. loadPage appends later pages of either list. Responses
 * are wrapped so they may come from cache. Errors flagged as a successful cache open the subscribe
 * help; other errors show a retry status whose button calls destroy, which shows loading and
 * reloads from the start.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.JsonObject;
import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendBean;
import com.ximalaya.xmlyeducation.bean.recommend.ListRecommendDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.ListSubscribeDataBean;
import com.ximalaya.xmlyeducation.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;
import com.ximalaya.xmlyeducation.service.exception.ServiceException;
import com.ximalaya.xmlyeducation.utils.ListFeedParser;

import io.reactivex.Observable;

import org.json.JSONObject;

public class SubscribePresenter implements SubscribeContract.SubscribePresenter {
	/**
	 * Written only after a subscription or recommendation response has been shown;
	 * loadRecommendList reads it.
	 */
	private SubscribeDataHolder model;
	private SubscribeContract.SubscribeView view;

	public SubscribePresenter(SubscribeContract.SubscribeView view) {
		this.view = view;
		model = new SubscribeDataHolder();
	}

	@Override
	public void destroy() {
		// Shows loading, then restarts the whole load; both retry buttons call this.
		view.showLoading();
		loadSubscribes();
	}

	@Override
	public void loadSubscribes() {
		// Clears first, so a stale non-empty list cannot suppress recommendations.
		model.clear();
		loadSubscribeList();
	}

	private void loadSubscribeList() {
		Observable<TypeWrapper<JsonObject>> request = requestSubscribePage(0, 10);
		if (request != null) {
			// observeOn with delayError true lets any emitted item reach the UI before a later
			// error.
			request.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<TypeWrapper<JsonObject>>() {
				@Override
				public void accept(TypeWrapper<JsonObject> wrapper) throws Exception {
					// The typed value is reparsed as org.json so the server's ret code can be
					// checked before parsing the list.
					JSONObject json = new JSONObject(wrapper.getTypedValue().toString());
					int ret = json.optInt("ret", -1);
					if (ret != 0) {
						// A throw inside the success consumer is routed by RxJava to the error
						// consumer below.
						throw ServiceException.fromCode(ret);
					}
					ListSubscribeDataBean bean = ListFeedParser.parseSubscribeList(json);
					// An empty or missing list also fetches recommendations. An empty but non-null
					// list still falls through and is shown.
					if (bean == null || bean.dataList == null || bean.dataList.size() < 1) {
						loadRecommendList();
						if (bean == null || bean.dataList == null) {
							return;
						}
					}
					// Requires a non-null dataList, which the check above ensures on this path.
					markCoursesSubscribed(bean);
					view.setHasMore(false);
					view.setEditMode(false);
					view.showSubscribeList(bean);
					model.subscribeData = bean;
					view.clearStatus();
				}
			}, new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
					// A failure flagged as a successful cache opens the subscribe help instead of
					// the error status.
					if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
						view.openSubscribeHelp();
						return;
					}
					view.clearStatus();
					view.hideStatus();
					view.setEditMode(false);
					// Shows the retry status. Tapping it hides the status and restarts through
					// destroy.
					view.showStatus(21, -1, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view.hideStatus();
							destroy();
						}
					});
				}
			});
		}
	}

	/**
	 * Every course item in a subscription list is marked subscribed before display. Other item
	 * types are left unchanged.
	 */
	private void markCoursesSubscribed(@NonNull ListSubscribeDataBean data) {
		int n = data.dataList.size();
		for (int i = 0; i < n; i++) {
			Object item = data.dataList.get(i).item;
			if (item instanceof SubscribeCourseDataBean) {
				((SubscribeCourseDataBean) item).subRel = true;
			}
		}
	}

	private void loadRecommendList() {
		Observable<TypeWrapper<ListRecommendBean>> request = requestRecommendPage(0, 10);
		if (request != null) {
			// Here subscribeOn comes before observeOn, unlike the subscription request; both run
			// the call on io and deliver on the main thread.
			request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribe(new io.reactivex.functions.Consumer<TypeWrapper<ListRecommendBean>>() {
				@Override
				public void accept(TypeWrapper<ListRecommendBean> wrapper) throws Exception {
					// Asked for by an empty cached list: subscriptions the network brought meanwhile stay.
					if (model.subscribeData != null && model.subscribeData.dataList.size() > 0) {
						return;
					}
					view.setEditMode(false);
					ListRecommendDataBean bean = wrapper.getTypedValue().data;
					// Recommendations allow further pages, unlike subscriptions, which always set
					// no more.
					view.setHasMore(true);
					model.recommendData = bean;
					view.showRecommendList(bean);
					view.clearStatus();
				}
			}, new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
						view.openSubscribeHelp();
						return;
					}
					view.setEditMode(false);
					view.showStatus(21, -1, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view.hideStatus();
							destroy();
						}
					});
				}
			});
		}
	}

	@Override
	public void loadPage(int offset, int limit, boolean recommend) {
		if (recommend) {
			loadRecommendPage(offset, limit);
		} else {
			loadSubscribePage(offset, limit);
		}
	}

	private void loadRecommendPage(final int offset, final int limit) {
		Observable<TypeWrapper<ListRecommendBean>> request = requestRecommendPage(offset, limit);
		if (request != null) {
			request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribe(new io.reactivex.functions.Consumer<TypeWrapper<ListRecommendBean>>() {
				@Override
				public void accept(TypeWrapper<ListRecommendBean> wrapper) throws Exception {
					// A cached response for a later page, e.g. offset 10, is replaced by null
					// instead of repeating cached data.
					if (offset > 0 && wrapper.isCache()) {
						view.appendRecommendList(null);
					} else {
						ListRecommendBean data = wrapper.getTypedValue();
						if (data != null) {
							view.appendRecommendList(data.data);
						}
					}
				}
			}, new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
					if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
						view.openSubscribeHelp();
						return;
					}
					view.setEditMode(false);
				}
			});
		}
	}

	private void loadSubscribePage(final int offset, final int limit) {
		Observable<TypeWrapper<JsonObject>> request = requestSubscribePage(offset, limit);
		if (request != null) {
			request.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<TypeWrapper<JsonObject>>() {
				@Override
				public void accept(TypeWrapper<JsonObject> wrapper) throws Exception {
					// A cached later page also ends paging, because setHasMore(false) is called
					// before the null append.
					if (wrapper.isCache() && offset > 0) {
						view.setHasMore(false);
						view.appendSubscribeList(null);
						return;
					}
					JSONObject json = new JSONObject(wrapper.getTypedValue().toString());
					int ret = json.optInt("ret", -1);
					if (ret != 0) {
						throw ServiceException.fromCode(ret);
					}
					ListSubscribeDataBean bean = ListFeedParser.parseSubscribeList(json);
					// parseSubscribeList's result is passed straight on, with no null check as in
					// the first-page load.
					markCoursesSubscribed(bean);
					view.setHasMore(false);
					view.appendSubscribeList(bean);
				}
			}, new io.reactivex.functions.Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
					if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
						view.openSubscribeHelp();
						return;
					}
					// Other errors append null so the view can end its loading-more state.
					view.appendSubscribeList(null);
				}
			});
		}
	}

	@Nullable
	private Observable<TypeWrapper<JsonObject>> requestSubscribePage(int offset, int limit) {
		ApiClient client = ApiClient.Companion.getInstance();
		if (client != null) {
			// Sort mode is 1 when the view orders by time, otherwise 2.
			return client.getServerApi().listSubs(offset, limit, view.isOrderByTime() ? 1 : 2);
		}
		return null;
	}

	@Nullable
	private Observable<TypeWrapper<ListRecommendBean>> requestRecommendPage(int offset, int limit) {
		ApiClient client = ApiClient.Companion.getInstance();
		if (client != null) {
			return client.getServerApi().listRecommends(offset, limit);
		}
		return null;
	}
}
