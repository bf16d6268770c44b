/*
 * Loads the public-course categories from the server API on an IO thread, hands them to the view
 * on the main thread and clears the loading status. destroy() starts each load by showing loading
 * and subscribing, and the error status's retry click calls it again. A failure is ignored when
 * the error wrapper reports that the cache succeeded; otherwise the view gets null and the error
 * status. The latest result is kept in a CategoryHolder.
 */
package com.ximalaya.xmlyeducation.pages.discover.publiccourse.activity;

import android.support.annotation.Nullable;
import android.view.View;

import com.ximalaya.xmlyeducation.bean.category.PublicCourseCategorysBean;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.xmlyeducation.network.cache.wrapper.TypeWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PublicCoursePresenter implements PublicCourseContract.Presenter {
	private PublicCourseContract.View view;
	private CategoryHolder dataHolder;

	public PublicCoursePresenter(PublicCourseContract.View view) {
		this.view = view;
		dataHolder = new CategoryHolder();
	}

	@Override
	public void destroy() {
		view.showLoading();
		loadCategories();
	}

	private void loadCategories() {
		Observable<TypeWrapper<PublicCourseCategorysBean>> observable = requestCategories();

		// With no ApiClient instance, nothing is requested and the loading status stays shown.
		if (observable != null) {
			// Passing true delays errors behind values already emitted, so cached data reaches
			// onCategoriesLoaded before a following network error.
			observable
					.observeOn(AndroidSchedulers.mainThread(), true)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.subscribe(new Consumer<TypeWrapper<PublicCourseCategorysBean>>() {
						@Override
						public void accept(TypeWrapper<PublicCourseCategorysBean> authorCategoriesBeanTypeWrapper) throws Exception {
							onCategoriesLoaded(authorCategoriesBeanTypeWrapper);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							onCategoriesError(throwable);
						}
					});
		}
	}

	void onCategoriesLoaded(TypeWrapper<PublicCourseCategorysBean> wrapper) throws Exception {
		PublicCourseCategorysBean bean = wrapper.getTypedValue();
		dataHolder.categorys = bean;
		view.showCategories(bean);
		view.clearStatus();
	}

	void onCategoriesError(Throwable throwable) throws Exception {
		throwable.printStackTrace();

		// Cached categories were already shown, so showing the error status would hide usable
		// data.
		if (throwable instanceof CachedExceptionWrapper
				&& ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
			return;
		}

		dataHolder.categorys = null;
		view.showCategories(null);
		view.clearStatus();

		// Retrying hides the status and runs the whole load again through destroy().
		view.showStatus(10, -1, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PublicCoursePresenter.this.view.hideStatus();
				destroy();
			}
		});
	}

	@Nullable
	private Observable<TypeWrapper<PublicCourseCategorysBean>> requestCategories() {
		ApiClient client = ApiClient.Companion.getInstance();

		if (client != null) {
			// Categories are requested with the argument 3.
			return client.getServerApi().getPublicCourseCategories(3);
		}

		return null;
	}
}
