/*
 * Declares the study-list view–presenter pair. The presenter subscribes or unsubscribes the list.
 * The view receives the list and its detail, supplies the list id and handles each subscription
 * result.
 */
package com.ximalaya.xmlyeducation.pages.discover.bookList;

import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListBean;
import com.ximalaya.xmlyeducation.bean.studyList.StudyListDetailBean;

public interface StudyListContract {
	interface Presenter extends PresenterLifecycle {
		void subscribe();

		void unsubscribe();
	}

	interface View extends StatusView<Presenter>  {
		void showList(StudyListBean list);
		void showDetail(StudyListDetailBean detail);
		int getListId();
		void onSubscribeSuccess();
		void onSubscribeFail();
		void onUnsubscribeFail();
		void onUnsubscribeSuccess();
	}
}
