/*
 * Declares the three roles of the audio play screen, which a presenter ties together. The model
 * loads lesson lists, lesson details and book details through ResultCallback, and it keeps the
 * current lesson or book id, the play type, the book and the download record. The view also
 * receives player status events, and it renders books, lessons, track lists, favorite flags and
 * download state. The presenter API also acts as a seek bar listener and a player status listener,
 * so one object can be registered for both.
 */
package com.ximalaya.xmlyeducation.pages.audioplay;

import android.widget.SeekBar;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.xmlyeducation.ModelObserver;
import com.ximalaya.xmlyeducation.PresenterLifecycle;
import com.ximalaya.xmlyeducation.StatusView;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.common.callback.Callback;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import java.util.List;

public interface AudioPlayContract {
    /**
     * TYPE_PLAYLIST on the model makes the presenter start playback of the loaded list or book.
     * TYPE_LESSON and TYPE_BOOK on the view decide whether the lesson id or the book id is used.
     */
    final static int TYPE_PLAYLIST  = -1;
    final static int TYPE_LESSON = 1000;
    final static int TYPE_BOOK = 1001;
    interface AudioPlayModel extends ModelObserver<AudioPlayPresenterApi> {
        void loadLessonList(long courseId, ResultCallback<ListLessonDataBean> callback);
        void loadLessonDetail(long lessonId, ResultCallback<LessonDetailDataBean> callback);
        void loadBookDetail(long bookId, ResultCallback<BookBean> callback);
        long getLessonId();
        long getBookId();
        int getPlayType();
        LessonDetailDataBean getLesson();
        void setBookId(long bookId);
        void setLessonId(long lessonId);
        BookBean getBook();
        void setBook(BookBean book);
        /**
         * The presenter passes the lesson list's totalCount here.
         */
        void setPlayMode(int total);
        void setDownloadRecord(DownloadRecord record);
        DownloadRecord getTaskById(long id);
        /**
         * The presenter's callback reads the download record for the current lesson or book id and
         * posts it to the main thread, so the model may invoke it from any thread.
         */
        void setChangeListener(Callback callback);
    }

    interface AudioPlayView extends IXmPlayerStatusListener, StatusView<AudioPlayPresenterApi> {
        /**
         * 显示书籍内容
         * */
        void showBook(BookBean book);
        void showLesson(LessonDetailDataBean lessonData);
        void showLessonList(List<Track>  trackList, int type);
        /**下载状态改变*/
        void showDownloadState(DownloadRecord record);
        void setPlaying(boolean isPlaying);
        void setLessonId(long lessonId);
        void setFavorite(boolean favorite);
        void showFavorite(long targetId);
        int getPlayType();
        void refreshView();
    }

    interface AudioPlayPresenterApi extends SeekBar.OnSeekBarChangeListener, IXmPlayerStatusListener, PresenterLifecycle {
        void setPlayMode(int index);
        void refreshView();
        void openStorage();
        void togglePlayState();
        void downloadCurrent();
        void unregisterListener();
        void toggleFavorite();
        void toggleShelf();
    }

}
