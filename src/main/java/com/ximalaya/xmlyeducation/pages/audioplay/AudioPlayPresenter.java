/*
 * Drives the audio play screen for either a lesson or a book. The constructor attaches itself to
 * the view, takes the http and download services from the application, registers as a player
 * status listener and hooks the model's change callback to refresh download state. loadLesson and
 * loadBook first show any existing download record, then fetch details; on success they update the
 * view and call setContent, which notifies the ContentChangeListener. Player events are forwarded
 * to the view, and onSoundSwitch reloads details when the player moves to a different item. The
 * favorite, shelf and download actions choose the lesson or the book by the view's play type.
 */
package com.ximalaya.xmlyeducation.pages.audioplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.xmlyeducation.BasePresenter;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.common.callback.Callback;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.track.TrackConverter;
import com.ximalaya.xmlyeducation.utils.AccountHelper;
import com.ximalaya.xmlyeducation.utils.PlayerUtils;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class AudioPlayPresenter extends BasePresenter<AudioPlayContract.AudioPlayView, AudioPlayContract.AudioPlayModel> implements AudioPlayContract.AudioPlayPresenterApi {
    public final String tag = AudioPlayPresenter.class.getSimpleName();
    private AudioPlayContract.AudioPlayView view;
    private AudioPlayContract.AudioPlayModel audioPlayModel;
    /**
     * Download service taken from the application in the constructor. It finds records by content
     * id and builds task groups.
     */
    private DownloadQueue downloadManager;
    private HttpClient httpManager;
    private Handler mainHandler;
    /**
     * Shared player instance. The constructor registers this presenter as a status listener on it,
     * and only unregisterListener removes it.
     */
    private XmPlayerManager playerManager;


    /**
     * Target type codes sent to addFavor and cancelFavor: 2 for a book and 3 for a lesson.
     */
    final int bookType = 2;
    final int lessonType = 3;

    /**
     * Receives the previous and the new content from setContent; either one may be null.
     */
    public interface ContentChangeListener{
        void onContentChanged(@Nullable IContentBean old, @Nullable IContentBean cur);
    }
    /**
     * Last loaded lesson or book detail, set after a successful load.
     */
    @Nullable
    private IContentBean content;
    @Nullable
    private ContentChangeListener listener;

    @Nullable
    public ContentChangeListener getListener() {
        return listener;
    }

    public void setListener(@Nullable ContentChangeListener listener) {
        this.listener = listener;
    }

    @Nullable
    public IContentBean getContent() {
        return content;
    }

    /**
     * It stores the new value before notifying, so getContent() inside the listener already
     * returns cur. It does not compare old with cur, so setting the same object again still
     * notifies.
     */
    public void setContent(@Nullable IContentBean content) {
        IContentBean old = getContent();
        this.content = content;
        if (getListener() != null) {
            getListener().onContentChanged(old, getContent());
        }
    }

    public AudioPlayPresenter(AudioPlayContract.AudioPlayView view, AudioPlayContract.AudioPlayModel model, int type, Intent params) {
        super(view, model);
        this.view = view;
        this.audioPlayModel = model;
        this.view.attach(this);
        this.httpManager = (HttpClient) MainApplication.getInstance().getService("http");
        this.downloadManager = (DownloadQueue) MainApplication.getInstance().getService("download");
        this.mainHandler = new Handler(Looper.getMainLooper());
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        // From here on the player calls the IXmPlayerStatusListener methods below, which mostly
        // forward to the view.
        playerManager.addPlayerStatusListener(this);
        
        audioPlayModel.setChangeListener(new Callback() {
            @Override
            public void run() {
                // Uses the lesson id when the view's play type is TYPE_LESSON and the book id for
                // any other type. A null record leaves the view as it is.
                final DownloadRecord record = audioPlayModel.getTaskById(view.getPlayType() == AudioPlayContract.TYPE_LESSON ? audioPlayModel.getLessonId() : audioPlayModel.getBookId());
                if(record != null){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDownloadState(record);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads content. For TYPE_LESSON it refreshes the view and calls loadLesson; for any other
     * play type it calls loadBook. Nothing happens when getView() is null. The retry click
     * handlers in the load error paths call this to try again.
     */
    @Override
    public void destroy() {
        AudioPlayContract.AudioPlayView view = getView();
        if (view != null) {
            if (view.getPlayType() == AudioPlayContract.TYPE_LESSON) {
                view.refreshView();
                loadLesson();
            } else
                loadBook();
        }
    }

    /**
     * Shows the download state before the network request, so it appears even when the detail load
     * fails. The record lookup passes 1024 together with the lesson id.
     */
    public void loadLesson(){
        final long lessonId = audioPlayModel.getLessonId();
        final DownloadRecord record = downloadManager.findRecordByType(lessonId, 1024);
        audioPlayModel.setDownloadRecord(record);
        view.showDownloadState(record);
        audioPlayModel.loadLessonDetail(lessonId, new ResultCallback<LessonDetailDataBean>() {
            @Override
            public void onSuccess(LessonDetailDataBean data) {
                if (data != null) {
                    // In playlist mode the course's lesson list is loaded and handed to the player
                    // before the lesson itself is shown.
                    if (audioPlayModel.getPlayType() == AudioPlayContract.TYPE_PLAYLIST) {
                        showLessonPlaylist(data);
                    }
                    view.showLesson(data);
                    // setContent runs after showLesson, so content listeners see the lesson only
                    // once the view has it.
                    setContent(data);
                    view.clearStatus();
                }else
                    onError(-1, "内容为空");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Codes -2002 and -2004 mean a missing lesson and go to showMissingResource
                // instead of the retry status. Any other code, including the -1 used for an empty
                // body, shows status 10; clicking it shows loading and calls destroy to reload.
                if (errorCode == -2002 || errorCode == -2004) {
                    showMissingResource(lessonId, AudioPlayContract.TYPE_LESSON);
                    return;
                }
                view.showStatus(10, -1, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.showLoading();
                        destroy();
                    }
                });
            }
        });
    }

    /**
     * Loads the lesson list of the detail's course, converts it to player tracks and finds the
     * current lesson's index by matching track data ids. For example, if the model's lesson id
     * equals the data id of the third track, position is 2. If no track matches, position stays
     * -1.
     */
    private void showLessonPlaylist(@NonNull LessonDetailDataBean detailDataBean) {
        audioPlayModel.loadLessonList(detailDataBean.courseId, new ResultCallback<ListLessonDataBean>() {
            @Override
            public void onSuccess(ListLessonDataBean data) {
                if (data != null && (data == null || data.dataList != null)) {
                    Pair pair = TrackConverter.buildLessonTracks(detailDataBean.course, data.dataList, -1);
                    int position = -1;
                    for (int i = 0; i < ((List) pair.first).size(); i++) {
                        Track track = (Track) ((List) pair.first).get(i);
                        if (audioPlayModel.getLessonId() == track.getDataId()) {
                            position = i;
                            break;
                        }
                    }
                    audioPlayModel.setPlayMode(data.totalCount);
                    if(AccountHelper.canAccessCourse(null,detailDataBean.course))
                        PlayerUtils.playTrackList((List) pair.first, position, true);
                    if (getView() != null)
                        view.showLessonList((List) pair.first, audioPlayModel.getPlayType());
                }else
                    onError(-1, "内容为空");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AudioPlayContract.AudioPlayView view = getView();
                if (view != null) {
                    // Unlike loadLesson's handler, this one checks getView() first and passes the
                    // server message to showStatus.
                    view.showStatus(10, -1, errorMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.showLoading();
                            destroy();

                        }
                    });
                }
            }
        });

    }

    /**
     * Same flow as loadLesson for books, except that the existing record is found with
     * findAudioRecord instead of findRecordByType.
     */
    public void loadBook() {
        final long bookId = audioPlayModel.getBookId();
        final DownloadRecord record = downloadManager.findAudioRecord(audioPlayModel.getBookId(), 1024);
        audioPlayModel.setDownloadRecord(record);
        view.showDownloadState(record);
        audioPlayModel.loadBookDetail(bookId, new ResultCallback<BookBean>() {
            @Override
            public void onSuccess(BookBean data) {
                if (data != null) {
                    XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
                    view.showBook(data);
                    audioPlayModel.setBook(data);
                    // The view shows "playing" only when the player is playing and its current
                    // sound's data id equals this book's id; otherwise it shows "paused".
                    if(!playerManager.isPlaying() || playerManager.getCurrSound(false).getDataId() != data.bookId){
                        view.setPlaying(false);
                    }else
                        view.setPlaying(true);
                    if (audioPlayModel.getPlayType() == AudioPlayContract.TYPE_PLAYLIST) {
                        // In playlist mode the book is started as a one-item list at index 0.
                        PlayerUtils.startBookPlay(null,null, Arrays.asList(data),0);
                    }
                    setContent(data);
                    view.clearStatus();
                }else
                    onError(-1, " 内容为空");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Books use -2003 and -2005 as their missing-resource codes.
                if (errorCode == -2003 || errorCode == -2005) {
                    showMissingResource(bookId, AudioPlayContract.TYPE_BOOK);
                    return;
                }
                view.showStatus(10, -1, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.showLoading();
                        destroy();
                    }
                });
            }
        });
    }

    /**
     * Acts only when the player has a current track and targetId is still the model's current
     * lesson or book id, so a reply for an earlier id is ignored. If the current track is this
     * item and has a downloaded file path, the status is cleared and a toast says the item may
     * have been removed, and playback is left running. With no current track, nothing is shown.
     */
    private void showMissingResource(long targetId, int type) {
        Track track = ((Track) playerManager.getCurrSound());
        if (track != null && ((type == AudioPlayContract.TYPE_LESSON && targetId == audioPlayModel.getLessonId())
                || (type == AudioPlayContract.TYPE_BOOK && targetId == audioPlayModel.getBookId()))) {
            if (!TextUtils.isEmpty(track.getDownloadedSaveFilePath()) && track.getDataId() == targetId) {
                view.clearStatus();
                ToastUtils.showToast(MainApplication.getInstance(),
                        new StringBuilder().append("您查看的")
                                .append(type == AudioPlayContract.TYPE_LESSON ? "课时" : "书籍")
                                .append("不存在，可能已下架")
                                .toString(), Toast.LENGTH_SHORT);
                return;
            } else {
                // If the player is on a different item, it is paused before status 11 with the
                // resource-down text is shown.
                if (track.getDataId() != targetId)
                    playerManager.pause();
                view.showStatus(11, -1, MainApplication.getInstance().getString(R.string.text_error_resource_down), null);
            }
        }
    }

    /**
     * Plays the previous track in the player's list.
     */
    @Override
    public void refreshView() {
        PlayerUtils.playPrevious(MainApplication.getInstance());
    }

    /**
     * Plays the next track in the player's list.
     */
    @Override
    public void openStorage() {
        PlayerUtils.playNext(MainApplication.getInstance());
    }

    @Override
    public void togglePlayState() {
        PlayerUtils.togglePlayPause(MainApplication.getInstance());
        // The playing flag is read back from the player after the toggle rather than inverted
        // locally.
        view.setPlaying(XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying());
    }

    /**
     * Returns without doing anything when there is no current activity. When DataFlowGuard allows
     * data use, the download starts at once; otherwise the download starts from the click listener
     * passed to the data dialog.
     */
    @Override
    public void downloadCurrent() {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity == null)
            return;
        if(DataFlowGuard.isDataFlowAllowed())
            downloadWithPermission();
        else
            DataFlowGuard.showDataDialog(activity, 10002, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadWithPermission();
                }
            }, null);
    }

    /**
     * If a record already exists for the current book or lesson, only its state is shown;
     * otherwise a new download is added. Either way a click-download event is recorded with the
     * tag book_play or lesson_play. Play types other than book and lesson do nothing.
     */
    private void downloadWithPermission() {
        if(view.getPlayType() == AudioPlayContract.TYPE_BOOK){
            DownloadRecord record = downloadManager.findRecordByType(audioPlayModel.getBookId(), 1024);
            if(record != null)
                this.view.showDownloadState(record);
            else
                addBookToDownload(audioPlayModel.getBook());
            SimpleTrackHelper.Companion.getInstance().recordClickDownload("book_play","audio");
        }else if(view.getPlayType() == AudioPlayContract.TYPE_LESSON){
            DownloadRecord record = downloadManager.findRecordByType(audioPlayModel.getLessonId(), 1024);
            if(record != null)
                this.view.showDownloadState(record);
            else
                addLessonToDownload(audioPlayModel.getLesson());
            SimpleTrackHelper.Companion.getInstance().recordClickDownload("lesson_play","audio");
        }
    }
    /**
     * A null book gives a failure toast, and a book the account cannot access returns silently.
     * The record's content id comes from the model's book id, not from book.bookId.
     */
    public void addBookToDownload(BookBean book) {
        if (book == null) {
            ToastUtils.showToast(MainApplication.getInstance(), "加入下载失败", Toast.LENGTH_SHORT);
            return;
        }
        if(!AccountHelper.canAccessBook(null,book))
            return;
        final DownloadRecord record = new DownloadRecord();
        record.setRealContentId(audioPlayModel.getBookId());
        record.setContentType(IContentBean.CONTENT_TYPE_BOOK);
        record.setMediaType(IContentBean.MEDIA_AUDIO);
        record.setTitle(book.title);
        record.setCover(book.cover);
        record.setDuration(book.duration);
        record.setDownloadUrl(book.getDownloadUrl());
        record.setTotalSize(book.downloadSize);
        record.setAuthor(book.author);
        record.setLecturer(book.lecturer);
        record.setResourceType(book.type());
        record.setDetail(book);
        final DownloadRecordManager.TaskGroup group = downloadManager.createGroup(new DownloadRecord[]{record});
        // After 500 ms the record is looked up by record.getId(), shown and stored in the model,
        // and the group starts (TaskGroup.pauseAll starts each task).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadRecord temp;
                // Looks up with findAudioRecord and the real content id, so the model ends up
                // holding the record returned by the download service instead of the local one
                // built above.
                temp = downloadManager.findAudioRecord(record.getRealContentId(), 1024);
                audioPlayModel.setDownloadRecord(temp);
                view.showDownloadState(temp);
                group.pauseAll();
            }
        }, 500);
        // The local record is shown at once with an "added" toast, before the delayed lookup
        // replaces it.
        this.view.showDownloadState(record);
        ToastUtils.showToast(MainApplication.getInstance(), "已加入下载", Toast.LENGTH_SHORT);
    }

    /**
     * Same flow as addBookToDownload for a lesson. It also needs bean.course, stores the course id
     * as the group content id, and registers a CourseDownloadRecord built from the course fields
     * with its JSON and bean attached.
     */
    private void addLessonToDownload(LessonDetailDataBean bean) {
        if(bean == null || bean.course == null){
            ToastUtils.showToast(MainApplication.getInstance(), "加入下载失败", Toast.LENGTH_SHORT);
            return;
        }
        if(!AccountHelper.canAccessCourse(null,bean.course))
            return;
        final DownloadRecord record = new DownloadRecord();
        record.setDetail(bean);
        record.setRealContentId(bean.lessonId);
        record.setGroupContentId(bean.courseId);
        record.setContentType(IContentBean.CONTENT_TYPE_LESSON);
        record.setDuration(bean.duration);
        record.setCover(bean.bigCover);
        record.setMediaType(IContentBean.MEDIA_AUDIO);
        record.setTitle(bean.title);
        record.setLecturer(bean.course.lecturer);
        record.setDownloadUrl(bean.getDownloadUrl());
        record.setResourceType(bean.type());
        record.setTotalSize(bean.downloadSize);
        final DownloadRecordManager.TaskGroup group = downloadManager.createGroup(new DownloadRecord[]{record});

        CourseBean course = bean.course;
        CourseDownloadRecord entity = new CourseDownloadRecord(course.courseId, course.title, course.simpleIntro, course.cover,course.latestUpdateTime,course.updateCount, course.totalCount);
        entity.json = course.json();
        entity.detail = course;
        downloadManager.addCourseDownload(entity);
        // This uses the same 500 ms lookup-then-start step as addBookToDownload.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadRecord temp;
                // Unlike the book path, the delayed lookup here uses findRecordByType.
                temp = downloadManager.findRecordByType(record.getRealContentId(), 1024);
                audioPlayModel.setDownloadRecord(temp);
                view.showDownloadState(temp);
                group.pauseAll();
            }
        }, 500);
        this.view.showDownloadState(record);
        ToastUtils.showToast(MainApplication.getInstance(), "已加入下载", Toast.LENGTH_SHORT);
    }

    /**
     * Jumps playback to the track at the given index in the player's current list.
     */
    @Override
    public void setPlayMode(int position) {
        PlayerUtils.playTrackAt(MainApplication.getInstance(), position, false);
    }

    /**
     * Ends the player callbacks that the constructor registered.
     */
    @Override
    public void unregisterListener() {
        XmPlayerManager.getInstance(MainApplication.getInstance()).removePlayerStatusListener(this);
    }

    /**
     * Sends addFavor for the current lesson (type 3) or book (type 2) on the io scheduler and
     * handles the reply on the main thread. A nonzero ret or an error calls view.setLessonId with
     * the target id. A ret of 0 shows a toast saying the lesson was liked or the book was added to
     * the shelf. Nothing happens when ApiClient has no instance.
     */
    @Override
    public void toggleFavorite() {
        ApiClient client = ApiClient.Companion.getInstance();
        if (client != null) {
            final long targetId;
            int targetType;
            if (view.getPlayType() == AudioPlayContract.TYPE_LESSON) {
                targetId = audioPlayModel.getLessonId();
                targetType = lessonType;
                CourseBean bean;
                if((bean = currentCourse()) != null){
                    // Analytics are recorded only when the loaded lesson's course is known, with
                    // true marking an add.
                    SimpleTrackHelper.Companion.getInstance().recordClickFavorite(bean.isVip == 1, bean.isFree == 1, true,"audio");
                }
            } else if (view.getPlayType() == AudioPlayContract.TYPE_BOOK) {
                targetId = audioPlayModel.getBookId();
                targetType = bookType;
                BookBean book = audioPlayModel.getBook();
                String bookTitle = null;
                // The model's book is used only when its id matches the target. Otherwise the
                // title is taken from the player's current track when that track has the target
                // id.
                if(book != null && book.bookId == targetId){
                    bookTitle = book.title;
                    SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1,book.isFree == 1,true);
                }else{
                    Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                    if(track != null && track.getDataId() == targetId){
                        bookTitle = track.getTrackTitle();
                    }
                }
            } else {
                ToastUtils.showToast(MainApplication.getInstance(), "错误的目标类别", Toast.LENGTH_LONG);
                return;
            }
            client.getServerApi().addFavor(targetId, targetType).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean response) throws Exception {
                            if (response.ret != 0) {
                                view.setLessonId(targetId);
                                return;
                            }
                            ToastUtils.showToast(MainApplication.getInstance(), view.getPlayType() == AudioPlayContract.TYPE_LESSON ? "已加入喜欢" : "已加入书架", Toast.LENGTH_SHORT);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            view.setLessonId(targetId);
                        }
                    });
        }
    }

    /**
     * Returns the loaded lesson's course only when the model is a LessonPlayRepository that holds
     * lesson detail. For any other model, or when no detail is held, it returns null.
     */
    public CourseBean currentCourse(){
        if(audioPlayModel != null && audioPlayModel instanceof LessonPlayRepository){
            LessonDetailDataBean bean = ((LessonPlayRepository)audioPlayModel).getLessonDetail();
            if(bean != null)
                return bean.course;
        }
        return null;
    }

    /**
     * Counterpart of toggleFavorite that calls cancelFavor. A nonzero ret or an error calls
     * view.showFavorite with the target id. Success shows a toast saying the lesson was unliked or
     * the book was removed from the shelf.
     */
    @Override
    public void toggleShelf() {
        ApiClient client = ApiClient.Companion.getInstance();
        final long targetId;
        int targetType;
        String title = null;
        int playType = view.getPlayType();
        if (playType == AudioPlayContract.TYPE_LESSON) {
            targetId = audioPlayModel.getLessonId();
            targetType = lessonType;
            CourseBean bean;
            if((bean = currentCourse()) != null){
                // The third analytics argument is false here, marking a removal, and true in
                // toggleFavorite.
                SimpleTrackHelper.Companion.getInstance().recordClickFavorite(bean.isVip == 1, bean.isFree == 1,false,"audio");
            }
        } else if (playType == AudioPlayContract.TYPE_BOOK) {
            targetId = audioPlayModel.getBookId();
            targetType = bookType;
            BookBean book = audioPlayModel.getBook();
            if(book != null && book.bookId == targetId){
                title = book.title;
                SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(book.isVip == 1,book.isFree == 1,false);
            }
            else{
                Track track = (Track) XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                if(track != null && track.getDataId() == targetId){
                    title = track.getTrackTitle();
                }
            }
        } else {
            ToastUtils.showToast(MainApplication.getInstance(), "错误的类型", Toast.LENGTH_LONG);
            return;
        }
        client.getServerApi().cancelFavor(targetId, targetType).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseBean>() {
            @Override
            public void accept(BaseBean response) throws Exception {
                if (response.ret != 0) {
                    view.showFavorite(targetId);
                    return;
                }
                ToastUtils.showToast(MainApplication.getInstance(), view.getPlayType() == AudioPlayContract.TYPE_LESSON ? "已取消喜欢" : "已移出书架", Toast.LENGTH_SHORT);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showFavorite(targetId);
            }
        });
    }

    /**
     * The player callbacks from here on are passed to the view unchanged, except onSoundSwitch and
     * onError.
     */
    @Override
    public void onPlayStart() {
        view.onPlayStart();
    }

    @Override
    public void onPlayPause() {
        view.onPlayPause();
    }

    @Override
    public void onPlayStop() {
        view.onPlayStop();
    }

    @Override
    public void onSoundPlayComplete() {
        view.onSoundPlayComplete();
    }

    @Override
    public void onSoundPrepared() {
        view.onSoundPrepared();
    }

    /**
     * When the player switches to a Track whose data id differs from the model's current lesson or
     * book id (chosen by the view's play type), the model's id is updated at once and the matching
     * load is posted to the main handler. Details, download state and content then follow the new
     * item. Switching to the item already shown only forwards the event.
     */
    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        view.onSoundSwitch(playableModel, playableModel1);
        if (playableModel1 != null && playableModel1 instanceof Track) {
            if (view.getPlayType() == AudioPlayContract.TYPE_LESSON && playableModel1.getDataId() != audioPlayModel.getLessonId()) {
                audioPlayModel.setLessonId(playableModel1.getDataId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadLesson();
                    }
                });
            } else if (view.getPlayType() == AudioPlayContract.TYPE_BOOK && playableModel1.getDataId() != audioPlayModel.getBookId()) {
                audioPlayModel.setBookId(playableModel1.getDataId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBook();
                    }
                });
            }
        }
    }

    @Override
    public void onBufferingStart() {
        view.onBufferingStart();
    }

    @Override
    public void onBufferingStop() {
        view.onBufferingStop();
    }

    @Override
    public void onBufferProgress(int i) {
        view.onBufferProgress(i);

    }

    @Override
    public void onPlayProgress(int loc, int dura) {
        view.onPlayProgress(loc, dura);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Error 404 clears the view's favorite flag. The method returns false for every error.
        if (e.getWhat() == 404) {
            view.setFavorite(false);
            view.getPlayType();
        }
        return false;
    }

    /**
     * Dragging does nothing here; the seek happens only on release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the release point as a fraction of the bar. For example, progress 30 on a max
        // of 120 seeks to 0.25.
        PlayerUtils.seekToPercent(1f * seekBar.getProgress() / seekBar.getMax());
        //通知APP后台保存记录
        MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
    }
}
