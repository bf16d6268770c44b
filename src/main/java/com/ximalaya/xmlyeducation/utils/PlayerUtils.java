/*
 * Wraps the shared XmPlayerManager so screens can start, pause, resume, seek and step through a
 * play list of lessons, books or downloaded lessons. A track with no 64 kbps play url cannot be
 * played directly, so the play and load paths first ask ProtectUrlHelper for a url, store it in a
 * bean, rebuild the track list through TrackConverter and hand it back to playTrackList.
 * playTrackList is the single point that installs a list on the player, and it loops back into
 * loadAndPlayTrackList when the start track still has no url. All state lives in the player
 * singleton (its play list and current index), which the load methods read before their request
 * and replace once the url arrives. Resuming goes through a mobile-data check that can pause
 * playback and show a dialog instead.
 */
package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.app.ViewFinder;
import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.xmlyeducation.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.service.download.DataFlowGuard;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.record.MainAudioService;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;
import com.ximalaya.xmlyeducation.track.TrackConverter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stateless helper made only of static methods; every call reaches the player through
 * XmPlayerManager.getInstance, with either the given Context or the application instance.
 */
public class PlayerUtils {

    /**
     * Passes the value straight to the player's seekToByPercent without any clamping, so the
     * caller must use the player's own percent scale.
     */
    public static void seekToPercent(float percent) {
        XmPlayerManager.getInstance(MainApplication.getInstance()).seekToByPercent(percent);
    }

    /**
     * Plays the track at a given position in the player's current list; the request flag is not
     * read here. If no track comes back for the index, nothing happens.
     */
    public static void playTrackAt(Context context, int index, boolean request) {
        Track track = getTrackAt(context, index);
        if (track != null) {
            long dataId = track.getDataId();
            // A track with an empty 64 kbps url is first resolved through loadAndPlayFromIndex,
            // which rebuilds the list and starts it at this index; otherwise the player jumps to
            // the index itself.
            if (TextUtils.isEmpty(track.getPlayUrl64M4a())) {
                loadAndPlayFromIndex(context, dataId, index);
            } else {
                XmPlayerManager.getInstance(context).play(index);
            }
        }
    }



    /**
     * Steps back one track, but first looks at the neighbour's url so that a track with no url is
     * resolved before the player moves to it.
     */
    public static void playPrevious(Context context) {
        int index = getCurrentPlayIndex(context);
        // With current index 4 the check is on track 3; at index 0 the lookup is for -1, and
        // playback only moves if a track comes back for it.
        index--;
        Track track = getTrackAt(context, index);
        if (track != null) {
            long dataId = track.getDataId();
            // The target index is passed explicitly because the reloaded list replaces the
            // player's list, so playPre on the old list would not land on the resolved track.
            if (TextUtils.isEmpty(track.getPlayUrl64M4a())) {
                loadAndPlayAt(context, dataId, index);
            } else {
                XmPlayerManager.getInstance(context).playPre();
            }
        }
    }
    /**
     * Mirror of playPrevious for the next track: with current index 4, track 5 is checked and
     * either resolved through loadAndPlayAt or reached with the player's own playNext.
     */
    public static void playNext(Context context) {
        int index = getCurrentPlayIndex(context);
        index++;
        Track track = getTrackAt(context, index);
        if (track != null) {
            long dataId = track.getDataId();
            if (TextUtils.isEmpty(track.getPlayUrl64M4a())) {
                loadAndPlayAt(context, dataId, index);
            } else {
                XmPlayerManager.getInstance(context).playNext();
            }
        }
    }

    /**
     * Single entry point that puts a list on the player; with reset the list is played from index,
     * without it the list is only installed and nothing starts.
     */
    public static void playTrackList(final List<Track> list, int index, boolean reset) {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        // The view lookup is done only for a real reset with a non-empty list while the foreground
        // activity implements ViewFinder; other activities are left alone.
        if(reset && list != null && list.size() > 0 && activity != null && activity instanceof ViewFinder){
            final ViewFinder finder = (ViewFinder) activity;
            // Posted to the main looper because this method is also reached from IoTaskRunner jobs
            // and network callbacks, and the lookup has to run on the main thread regardless of
            // the caller's thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finder.findView(0);
                }
            });
        }
        // When reset is true, list.get(index) is read without a size check, so the caller must
        // pass a non-null list with index inside it.
        if (reset) {
            long dataId = list.get(index).getDataId();
            // Without a play url the url has to be requested before playing
            if(TextUtils.isEmpty(list.get(index).getPlayUrl64M4a())){
                loadAndPlayTrackList(list,dataId,index);
            }else{
                XmPlayerManager.getInstance(MainApplication.getInstance()).playList(list,index);
            }
        }
        else {
            // Replaces the queue while leaving playback untouched; tracks lacking a url are
            // resolved later when playTrackAt, playNext, playPrevious or togglePlayPause reaches
            // them.
            XmPlayerManager.getInstance(MainApplication.getInstance()).setPlayList(list, index);
        }
    }

    /**
     * Pauses when playing; otherwise it either fetches a url for the current track or resumes
     * through the mobile-data check in resumePlayback.
     */
    public static void togglePlayPause(Context context) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        if (playerManager.isPlaying()) {
            playerManager.pause();
        } else {
            // An empty current url means the current track was never resolved, so it is loaded by
            // its data id via loadAndPlayCurrent; if there is no current track the toggle does
            // nothing.
            if (TextUtils.isEmpty(playerManager.getCurPlayUrl())) {
                Track track = getTrackAt(context, PlayerUtils.getCurrentPlayIndex(context));
                if (track == null) {
                    return;
                }
                loadAndPlayCurrent(context, track.getDataId());
            } else {
                // Going through resumePlayback rather than calling play directly keeps the
                // mobile-data rule for every resume.
                resumePlayback();
            }
        }
    }


    /**
     * Index into the player's own play list; the load methods use it to decide which bean receives
     * a freshly fetched url.
     */
    public static int getCurrentPlayIndex(Context context) {
        return XmPlayerManager.getInstance(context).getCurrentIndex();
    }

    /**
     * Thin lookup on the player's list; callers in this class treat a null result as nothing to
     * play.
     */
    public static Track getTrackAt(Context context, int index) {
        return XmPlayerManager.getInstance(context).getTrack(index);
    }

    /**
     * Returns a boxed Boolean taken from the player singleton bound to the application instance.
     */
    public static Boolean isPlaying() {
        return XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying();
    }

    public static boolean isBuffering() {
        return XmPlayerManager.getInstance(MainApplication.getInstance()).isBuffering();
    }

    /**
     * Builds a Completable that plays a downloaded course from the given track; nothing is read or
     * played until it is subscribed, because Single.fromCallable defers the call.
     */
    public static Completable loadLessonPlayback(final long courseId, final long trackId) {

        final DownloadQueue queue = (DownloadQueue) MainApplication.getInstance()
                .getService(ServiceKeys.downloadKey);

        // Without a download queue service there is nothing to read, so the result completes at
        // once and no playback starts.
        if (queue == null) {
            return Completable.complete();
        } else {

            // Raw Callable and Function types are used, so the records list travels as Object and
            // is cast back to List<DownloadRecord> in apply.
            return Single.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return loadRecords();
                }

                public List<DownloadRecord> loadRecords() throws Exception {
                    return queue.getAudioLessons(courseId);
                }

            }).flatMapCompletable(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    return buildPlayback((List<DownloadRecord>) o);
                }

                // Converts the stored records into list and detail beans, turns them into tracks
                // and starts playback; every branch returns a completed Completable, so the
                // subscriber learns about completion but never whether playback started.
                public CompletableSource buildPlayback(List<DownloadRecord> records) throws Exception {
                    // Both conversions read from the same download data; if either comes back null
                    // the block is skipped and the Completable simply completes.
                    ListLessonDataBean listdata = TrackConverter.downloadsToListLessonData(records);
                    LessonDetailDataBean detailData = TrackConverter.lessonDetailFromDownload(trackId, IContentBean.MEDIA_AUDIO);

                    if (detailData != null && listdata != null) {

                        // The -1 start index is passed to buildLessonTracks and its returned index
                        // is not used; the start position is recomputed below from trackId.
                        Pair<List<Track>, Integer> pair =
                                TrackConverter.buildLessonTracks(detailData.course, listdata.dataList, -1);
                        List<Track> list = pair.first;

                        // Start from the requested track, or from the first one if it is missing
                        int playIndex = 0;
                        // Linear search by data id: for tracks with ids 11, 12, 13 and trackId 13
                        // the start index is 2, and for trackId 99 it stays 0. Any exception in
                        // the scan is printed and leaves the index found so far.
                        try{
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getDataId() == trackId) {
                                    playIndex = i;
                                    break;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Reset is true, so the list replaces the player's queue and starts; the
                        // list is not checked for emptiness before get(playIndex) inside
                        // playTrackList.
                        playTrackList(list, playIndex, true);

                        return Completable.complete();
                    }

                    return Completable.complete();

                }
            });
        }
    }
    /**
     * Resumes the current sound only when it can play without streaming over mobile data or the
     * user has already allowed that; otherwise it pauses and asks.
     */
    public static void resumePlayback() {
        final XmPlayerManager playerManager = XmPlayerManager
                .getInstance(MainApplication.getInstance());

        // getCurrSound(false) is cast to Track; with no current sound there is nothing to resume
        // and the method returns.
        Track currSound = (Track) playerManager.getCurrSound(false);
        if (currSound == null) {
            return;
        }

       // Plays when any one of three holds: the track has a downloaded file path, data flow is
       // allowed, or the device is not on a mobile connection. Example: on mobile data with no
       // download and no permission all three fail and the else branch runs.
       if(!TextUtils.isEmpty(currSound.getDownloadedSaveFilePath())||
               DataFlowGuard.isDataFlowAllowed()||!NetworkType.isConnectMOBILE(MainApplication.getInstance())){
            // The player's data-flow flag is switched on only when the guard allows it; a
            // downloaded or non-mobile play leaves the flag as it was.
            if(DataFlowGuard.isDataFlowAllowed() ) {
                XmPlayerManager.getInstance(MainApplication.getInstance()).setDataFlowEnable(true);
            }
            XmPlayerManager.getInstance(MainApplication.getInstance()).play();

        }else{
            // Streaming over mobile data is not allowed yet: pause and ask the user
            playerManager.pause();
            // The dialog needs a foreground activity, looked up when the 500 ms delay ends rather
            // than at call time; if none is present no dialog is shown and playback stays paused.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = MainApplication.getInstance().getCurrentActivity();
                    if (activity != null) {
                        MainAudioService.getInstance().showMobileDialog(activity);
                    }
                }
            },500);

        }
    }

    /**
     * Plain pause with no url or network checks, unlike resuming.
     */
    public static void pausePlayback(Context context) {
        XmPlayerManager.getInstance(context).pause();
    }

    /**
     * Starts a course's lesson list at index after the null and access checks, optionally opening
     * a screen at the same time.
     */
    public static void startLessonPlay(final Activity activity,
                                       final Intent intent,
                                       final CourseBean course,
                                       final List<LessonBean> lessons,
                                       final int index) {

        if (course == null || lessons == null) {
            return;
        }

        // AccountHelper decides whether this course may be played; a refusal returns before any
        // playback or navigation.
        if (!AccountHelper.canAccessCourse(activity, course)) {
            return;
        }

        // With an intent the play work goes to IoTaskRunner so the new screen opens without
        // waiting; the list is then installed from that thread, which is why playTrackList posts
        // its view lookup to the main looper.
        if (intent != null) {
            IoTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    playLesson(course, lessons, index);
                }
            });
            // The activity is started right after queueing the job, so the screen may appear
            // before the url request or the play call has finished.
            activity.startActivity(intent);
        } else {
            // Without an intent playLesson runs on the calling thread.
            playLesson(course, lessons, index);
        }

    }

    /**
     * Book counterpart of startLessonPlay, with access checked against the single book at index
     * rather than a course.
     */
    public static void startBookPlay(final Activity activity,
                                     final Intent intent,
                                     final List<BookBean> books,
                                     final int index) {

        // Returns when the list is null or index is past the end: with 3 books, index 3 is
        // rejected and index 2 passes.
        if (books == null || books.size() <= index) {
            return;
        }

        if (!AccountHelper.canAccessBook(activity, books.get(index))) {
            return;
        }

        // Same threading as startLessonPlay: background play when a screen is opened, direct play
        // otherwise.
        if (intent != null) {
            IoTaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    playBook(books, index);
                }
            });
            activity.startActivity(intent);
        } else {
            playBook(books, index);
        }

    }
    /**
     * Delegates to playBookAt with the arguments swapped; the load methods call this to restart a
     * rebuilt book list.
     */
    public static void playBook(List<BookBean> books, int index) {

        playBookAt(index,books);

    }

    /**
     * Delegates to playLessonAt with reordered arguments.
     */
    public static void playLesson(CourseBean course, List<LessonBean> lessons, int index) {
        playLessonAt(index,lessons,course);

    }

    /**
     * Starts a book list at index, first fetching a url for that book if its 64 kbps url is empty;
     * only the book at index is checked, other books keep whatever url they have.
     */
    public static void playBookAt(final int index, final List<BookBean> books) {


            // books.get(index) is read without a bound check here, so callers must pass a valid
            // index, as startBookPlay ensures.
            if (TextUtils.isEmpty(books.get(index).playUrlAac64)) {
                Map<String, String> params = new HashMap<String, String>();
                // The same two request parameters are sent with every url request in this class,
                // and a fresh map is built each time.
                params.put("isBackend", String.valueOf(false));
                params.put("device", "android");

                // Book requests use type 2 with the book id; the answer arrives through the
                // callback, so this method returns before playback begins.
                ProtectUrlHelper.requestProtectUrl(
                        2, books.get(index).bookId,
                        params,
                        new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {


                                // The url is written into the caller's bean, so the list passed in
                                // is changed and a later call for the same book takes the direct
                                // branch.
                                books.get(index).playUrlAac64 = s;

                                // The whole list is converted, not just the requested book, so the
                                // player queue holds every book and starts at index.
                                playTrackList(TrackConverter.bookBeansToTracks(books), index, true);

                            }

                            @Override
                            public void onError(int i, String s) {
                                // A failed request is only printed; nothing is played and no
                                // caller is told.
                                System.out.println(" " + s);
                            }
                        });
            } else {
                playTrackList(TrackConverter.bookBeansToTracks(books), index, true);
            }
    }



    /**
     * Starts a course's lessons at index, fetching a url first when the lesson at index has none;
     * the request type depends on whether that lesson has audio.
     */
    public static void playLessonAt(int index, List<LessonBean> lessons,CourseBean course) {

            if (TextUtils.isEmpty(lessons.get(index).playUrlAac64)) {

                // Audio lessons request type 3 and other lessons type 1, both keyed by lesson id;
                // the rest of the two branches is the same.
                if (lessons.get(index).hasAudio) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("isBackend", String.valueOf(false));
                    params.put("device", "android");

                    ProtectUrlHelper.requestProtectUrl(
                            3, lessons.get(index).lessonId,
                            params,
                            new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                    // Stores the url in the caller's lesson bean before the tracks
                                    // are built, so the converted track at index carries it.
                                    lessons.get(index).playUrlAac64 = s;

                                    // buildLessonTracks returns the tracks with a start index, and
                                    // that returned index is used instead of index, as it is in
                                    // every lesson path.
                                    Pair<List<Track>, Integer> pair =
                                            TrackConverter.buildLessonTracks(course, lessons, index);
                                    playTrackList(pair.first, pair.second, true);

                                }

                                @Override
                                public void onError(int i, String s) {
                                    System.out.println(" " + s);
                                }
                            });
                } else {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("isBackend", String.valueOf(false));
                    params.put("device", "android");

                    // Non-audio lessons use request type 1 with the same parameters; on success
                    // the flow matches the audio branch.
                    ProtectUrlHelper.requestProtectUrl(
                            1, lessons.get(index).lessonId,
                            params,
                            new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                    lessons.get(index).playUrlAac64 = s;

                                    Pair<List<Track>, Integer> pair =
                                            TrackConverter.buildLessonTracks(course, lessons, index);
                                    playTrackList(pair.first, pair.second, true);

                                }

                                @Override
                                public void onError(int i, String s) {
                                    System.out.println(" " + s);
                                }
                            });
                }
            } else {
                // The lesson already has a url, so the tracks are built and played at once with no
                // request.
                Pair<List<Track>, Integer> pair =
                        TrackConverter.buildLessonTracks(course, lessons, index);
                playTrackList(pair.first, pair.second, true);
            }


    }

    /**
     * Fetches a url for trackId and restarts the player's current list at its current index,
     * rebuilding beans from the tracks held by the player.
     */
    public static void loadAndPlayCurrent(final Context context, long trackId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");



        // The list and index are read before the request, so the url is placed on the track that
        // was current at call time, even if the player moves on while the request is pending.
        final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        final List<Track> playList = playerManager.getPlayList();
        final int index = playerManager.getCurrentIndex();
        // The kind of the first track decides the whole list: "lesson" gives the lesson path, any
        // other value the book path. An empty play list makes get(0) throw.
        if ("lesson".equals(playList.get(0).getKind())) {

            // Unlike playLessonAt, this lesson path always sends request type 3, whatever the
            // track's audio flag.
            ProtectUrlHelper.requestProtectUrl(
                    3, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            // Each player track is turned back into a LessonBean so TrackConverter
                            // can rebuild the list with the new url; fields are copied one to one.
                            List<LessonBean> lessons = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                LessonBean lessonBean = new LessonBean();
                                lessonBean.lessonId = playList.get(i).getDataId();
                                lessonBean.courseId = playList.get(i).getCourseId();
                                lessonBean.title = playList.get(i).getTrackTitle();
                                lessonBean.duration = playList.get(i).getDuration();
                                lessonBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                lessonBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                lessonBean.bigCover = playList.get(i).getCoverUrlLarge();
                                lessonBean.smallCover = playList.get(i).getCoverUrlSmall();
                                lessonBean.prevue = playList.get(i).getPrevue();
                                lessonBean.isTry = playList.get(i).getIsTry();
                                // A track counts as audio only when getHasAudio() is exactly 1;
                                // any other value marks the bean as video.
                                if(playList.get(i).getHasAudio() == 1){
                                    lessonBean.hasAudio = true;
                                    lessonBean.hasVideo = false;

                                }else{
                                    lessonBean.hasAudio = false;
                                    lessonBean.hasVideo = true;
                                }

                                lessonBean.progress = playList.get(i).getProgressOne();
                                lessons.add(lessonBean);
                            }

                            // Only the bean at the captured index gets the new url; other beans
                            // keep the urls their tracks already had.
                            lessons.get(index).playUrlAac64 = s;

                            // The course is rebuilt from the first track's album plus its free and
                            // authorized flags, since buildLessonTracks needs a CourseBean and the
                            // player holds only tracks.
                            CourseBean course = new CourseBean();
                            SubordinatedAlbum album = playList.get(0).getAlbum();
                            course.courseId = album.getAlbumId();
                            course.title = album.getAlbumTitle();
                            course.bigCover = album.getCoverUrlLarge();
                            course.smallCover = album.getCoverUrlSmall();
                            course.canPlayDrag = album.getCanPlayDrag();
                            course.totalCount = playList.get(0).getCourseTotalCount();
                            // Boolean flags become 1 or 0 in the bean: a free first track gives
                            // isFree 1 and a paid one 0; hasBrought follows isAuthorized the same
                            // way.
                            if(playList.get(0).isFree()){
                                course.isFree = 1;
                            }else{
                                course.isFree = 0;
                            }
                            if(playList.get(0).isAuthorized()){
                                course.hasBrought = 1;
                            }else{
                                course.hasBrought = 0;
                            }

                            // Playing with reset replaces the player's list with the rebuilt
                            // tracks and starts at the index buildLessonTracks returns.
                            Pair<List<Track>, Integer> pair =
                                    TrackConverter.buildLessonTracks(course, lessons, index);
                            playTrackList(pair.first, pair.second, true);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });


        } else {

            // Any list whose first track is not of kind "lesson" is treated as books and requests
            // type 2 with trackId.
            ProtectUrlHelper.requestProtectUrl(
                    2, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            // Books are rebuilt from the tracks; the book subtitle is taken from
                            // the track tags, and no course or access fields are copied.
                            List<BookBean> books = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                BookBean bookBean = new BookBean();
                                bookBean.bookId = playList.get(i).getDataId();
                                bookBean.title = playList.get(i).getTrackTitle();
                                bookBean.subTitle = playList.get(i).getTrackTags();
                                bookBean.duration = playList.get(i).getDuration();
                                bookBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                bookBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                bookBean.bigCover = playList.get(i).getCoverUrlLarge();
                                bookBean.smallCover = playList.get(i).getCoverUrlSmall();
                                bookBean.prevue = playList.get(i).getPrevue();
                                if(playList.get(i).getHasAudio() == 1){
                                    bookBean.hasAudio = true;
                                    bookBean.hasVideo = false;

                                }else{
                                    bookBean.hasAudio = false;
                                    bookBean.hasVideo = true;
                                }
                                bookBean.progress = playList.get(i).getProgressOne();
                                books.add(bookBean);
                            }
                            // Once the url is set, playBook reaches playBookAt, which plays
                            // directly when the url is non-empty and would request again if the
                            // server returned an empty string.
                            books.get(index).playUrlAac64 = s;

                            playBook(books, index);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });

        }


    }

    /**
     * Same as loadAndPlayCurrent except that the url goes to the given index rather than the
     * player's current one; playPrevious and playNext use it for the neighbouring track.
     */
    public static void loadAndPlayAt(Context context, final long trackId, final int index) {
        final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        final List<Track> playList = playerManager.getPlayList();

        Map<String, String> params = new HashMap<String, String>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");

        // Branches on the first track's kind exactly as loadAndPlayCurrent does, with request type
        // 3 for lessons and 2 for books.
        if ("lesson".equals(playList.get(0).getKind())) {

            ProtectUrlHelper.requestProtectUrl(
                    3, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<LessonBean> lessons = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                LessonBean lessonBean = new LessonBean();
                                lessonBean.lessonId = playList.get(i).getDataId();
                                lessonBean.courseId = playList.get(i).getCourseId();
                                lessonBean.title = playList.get(i).getTrackTitle();
                                lessonBean.duration = playList.get(i).getDuration();
                                lessonBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                lessonBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                lessonBean.bigCover = playList.get(i).getCoverUrlLarge();
                                lessonBean.smallCover = playList.get(i).getCoverUrlSmall();
                                lessonBean.prevue = playList.get(i).getPrevue();
                                lessonBean.isTry = playList.get(i).getIsTry();
                                if(playList.get(i).getHasAudio() == 1){
                                    lessonBean.hasAudio = true;
                                    lessonBean.hasVideo = false;

                                }else{
                                    lessonBean.hasAudio = false;
                                    lessonBean.hasVideo = true;
                                }

                                lessonBean.progress = playList.get(i).getProgressOne();
                                lessons.add(lessonBean);
                            }

                            // index comes from the caller, so it must be inside the player's list;
                            // with 5 tracks, playNext from index 4 passes 5 only if a track came
                            // back for it.
                            lessons.get(index).playUrlAac64 = s;

                            CourseBean course = new CourseBean();
                            SubordinatedAlbum album = playList.get(0).getAlbum();
                            course.courseId = album.getAlbumId();
                            course.title = album.getAlbumTitle();
                            course.bigCover = album.getCoverUrlLarge();
                            course.smallCover = album.getCoverUrlSmall();
                            course.canPlayDrag = album.getCanPlayDrag();
                            course.totalCount = playList.get(0).getCourseTotalCount();
                            if(playList.get(0).isFree()){
                                course.isFree = 1;
                            }else{
                                course.isFree = 0;
                            }
                            if(playList.get(0).isAuthorized()){
                                course.hasBrought = 1;
                            }else{
                                course.hasBrought = 0;
                            }

                            Pair<List<Track>, Integer> pair =
                                    TrackConverter.buildLessonTracks(course, lessons, index);
                            // The rebuilt list starts at the resolved neighbour, replacing the
                            // player's queue instead of stepping with playPre or playNext.
                            playTrackList(pair.first, pair.second, true);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });


        } else {

            // Book path for a neighbouring track: beans are rebuilt, the url set at index and the
            // list restarted through playBook.
            ProtectUrlHelper.requestProtectUrl(
                    2, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<BookBean> books = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                BookBean bookBean = new BookBean();
                                bookBean.bookId = playList.get(i).getDataId();
                                bookBean.title = playList.get(i).getTrackTitle();
                                bookBean.subTitle = playList.get(i).getTrackTags();
                                bookBean.duration = playList.get(i).getDuration();
                                bookBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                bookBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                bookBean.bigCover = playList.get(i).getCoverUrlLarge();
                                bookBean.smallCover = playList.get(i).getCoverUrlSmall();
                                bookBean.prevue = playList.get(i).getPrevue();
                                if(playList.get(i).getHasAudio() == 1){
                                    bookBean.hasAudio = true;
                                    bookBean.hasVideo = false;

                                }else{
                                    bookBean.hasAudio = false;
                                    bookBean.hasVideo = true;
                                }
                                bookBean.progress = playList.get(i).getProgressOne();
                                books.add(bookBean);
                            }
                            books.get(index).playUrlAac64 = s;

                            // playBook ends in playTrackList with reset, so the player queue is
                            // replaced and starts at index.
                            playBook(books, index);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });

        }

    }

    /**
     * Identical flow to loadAndPlayAt, reached from playTrackAt: fetch the url for trackId, set it
     * at index, rebuild and play the player's list from there.
     */
    public static void loadAndPlayFromIndex(Context context, final long trackId, final int index) {
        final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        final List<Track> playList = playerManager.getPlayList();

        Map<String, String> params = new HashMap<String, String>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");

        // As in the other load methods, the first track's kind picks lesson request type 3 or book
        // request type 2.
        if ("lesson".equals(playList.get(0).getKind())) {

            ProtectUrlHelper.requestProtectUrl(
                    3, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<LessonBean> lessons = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                LessonBean lessonBean = new LessonBean();
                                lessonBean.lessonId = playList.get(i).getDataId();
                                lessonBean.courseId = playList.get(i).getCourseId();
                                lessonBean.title = playList.get(i).getTrackTitle();
                                lessonBean.duration = playList.get(i).getDuration();
                                lessonBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                lessonBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                lessonBean.bigCover = playList.get(i).getCoverUrlLarge();
                                lessonBean.smallCover = playList.get(i).getCoverUrlSmall();
                                lessonBean.prevue = playList.get(i).getPrevue();
                                lessonBean.isTry = playList.get(i).getIsTry();
                                if(playList.get(i).getHasAudio() == 1){
                                    lessonBean.hasAudio = true;
                                    lessonBean.hasVideo = false;

                                }else{
                                    lessonBean.hasAudio = false;
                                    lessonBean.hasVideo = true;
                                }

                                lessonBean.progress = playList.get(i).getProgressOne();
                                lessons.add(lessonBean);
                            }

                            // The caller's index is trusted as a position in the player's list as
                            // it was read before the request.
                            lessons.get(index).playUrlAac64 = s;

                            CourseBean course = new CourseBean();
                            SubordinatedAlbum album = playList.get(0).getAlbum();
                            course.courseId = album.getAlbumId();
                            course.title = album.getAlbumTitle();
                            course.bigCover = album.getCoverUrlLarge();
                            course.smallCover = album.getCoverUrlSmall();
                            course.canPlayDrag = album.getCanPlayDrag();
                            course.totalCount = playList.get(0).getCourseTotalCount();
                            if(playList.get(0).isFree()){
                                course.isFree = 1;
                            }else{
                                course.isFree = 0;
                            }
                            if(playList.get(0).isAuthorized()){
                                course.hasBrought = 1;
                            }else{
                                course.hasBrought = 0;
                            }

                            Pair<List<Track>, Integer> pair =
                                    TrackConverter.buildLessonTracks(course, lessons, index);
                            playTrackList(pair.first, pair.second, true);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });


        } else {

            // Book branch: rebuilt BookBeans, url set at index, then playBook restarts the list.
            ProtectUrlHelper.requestProtectUrl(
                    2, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<BookBean> books = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                BookBean bookBean = new BookBean();
                                bookBean.bookId = playList.get(i).getDataId();
                                bookBean.title = playList.get(i).getTrackTitle();
                                bookBean.subTitle = playList.get(i).getTrackTags();
                                bookBean.duration = playList.get(i).getDuration();
                                bookBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                bookBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                bookBean.bigCover = playList.get(i).getCoverUrlLarge();
                                bookBean.smallCover = playList.get(i).getCoverUrlSmall();
                                bookBean.prevue = playList.get(i).getPrevue();
                                if(playList.get(i).getHasAudio() == 1){
                                    bookBean.hasAudio = true;
                                    bookBean.hasVideo = false;

                                }else{
                                    bookBean.hasAudio = false;
                                    bookBean.hasVideo = true;
                                }
                                bookBean.progress = playList.get(i).getProgressOne();
                                books.add(bookBean);
                            }
                            books.get(index).playUrlAac64 = s;

                            // Routing through playBook rather than playTrackList keeps the book
                            // url check of playBookAt on the restart.
                            playBook(books, index);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });

        }

    }
    /**
     * Resolves a url for a list that is not yet on the player, called from playTrackList when a
     * reset start track has no url; it reads the given tracks instead of the player's list.
     */
    public static void loadAndPlayTrackList(final List<Track> tracks, long trackId, final int index) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");

        // Kind is taken from the first element of the given list, so the caller must pass a
        // non-empty list.
        if ("lesson".equals(tracks.get(0).getKind())) {

            // The lesson path sends request type 3 with trackId, the data id playTrackList read
            // from the start track.
            ProtectUrlHelper.requestProtectUrl(
                    3, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<LessonBean> lessons = new ArrayList<>();
                            for (int i = 0; i < tracks.size(); i++) {
                                LessonBean lessonBean = new LessonBean();
                                lessonBean.lessonId = tracks.get(i).getDataId();
                                lessonBean.courseId = tracks.get(i).getCourseId();
                                lessonBean.title = tracks.get(i).getTrackTitle();
                                lessonBean.duration = tracks.get(i).getDuration();
                                lessonBean.playUrlAac64 = tracks.get(i).getPlayUrl64M4a();
                                lessonBean.playUrlAac24 = tracks.get(i).getPlayUrl24M4a();
                                lessonBean.bigCover = tracks.get(i).getCoverUrlLarge();
                                lessonBean.smallCover = tracks.get(i).getCoverUrlSmall();
                                lessonBean.prevue = tracks.get(i).getPrevue();
                                lessonBean.isTry = tracks.get(i).getIsTry();
                                if(tracks.get(i).getHasAudio() == 1){
                                    lessonBean.hasAudio = true;
                                    lessonBean.hasVideo = false;

                                }else{
                                    lessonBean.hasAudio = false;
                                    lessonBean.hasVideo = true;
                                }

                                lessonBean.progress = tracks.get(i).getProgressOne();
                                lessons.add(lessonBean);
                            }

                            // The url is set on the bean at index, the position playTrackList was
                            // asked to start from.
                            lessons.get(index).playUrlAac64 = s;

                            CourseBean course = new CourseBean();
                            SubordinatedAlbum album = tracks.get(0).getAlbum();
                            course.courseId = album.getAlbumId();
                            course.title = album.getAlbumTitle();
                            course.bigCover = album.getCoverUrlLarge();
                            course.smallCover = album.getCoverUrlSmall();
                            course.canPlayDrag = album.getCanPlayDrag();
                            course.totalCount = tracks.get(0).getCourseTotalCount();
                            if(tracks.get(0).isFree()){
                                course.isFree = 1;
                            }else{
                                course.isFree = 0;
                            }
                            if(tracks.get(0).isAuthorized()){
                                course.hasBrought = 1;
                            }else{
                                course.hasBrought = 0;
                            }

                            Pair<List<Track>, Integer> pair =
                                    TrackConverter.buildLessonTracks(course, lessons, index);
                            // This calls back into playTrackList, which plays directly if the
                            // track at the returned index has a url and otherwise enters this
                            // method again.
                            playTrackList(pair.first, pair.second, true);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });


        } else {

            // Book lists request type 2; on success the beans are rebuilt from the given tracks
            // and played through playBook.
            ProtectUrlHelper.requestProtectUrl(
                    2, trackId,
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<BookBean> books = new ArrayList<>();
                            for (int i = 0; i < tracks.size(); i++) {
                                BookBean bookBean = new BookBean();
                                bookBean.bookId = tracks.get(i).getDataId();
                                bookBean.title = tracks.get(i).getTrackTitle();
                                bookBean.subTitle = tracks.get(i).getTrackTags();
                                bookBean.duration = tracks.get(i).getDuration();
                                bookBean.playUrlAac64 = tracks.get(i).getPlayUrl64M4a();
                                bookBean.playUrlAac24 = tracks.get(i).getPlayUrl24M4a();
                                bookBean.bigCover = tracks.get(i).getCoverUrlLarge();
                                bookBean.smallCover = tracks.get(i).getCoverUrlSmall();
                                bookBean.prevue = tracks.get(i).getPrevue();
                                if(tracks.get(i).getHasAudio() == 1){
                                    bookBean.hasAudio = true;
                                    bookBean.hasVideo = false;

                                }else{
                                    bookBean.hasAudio = false;
                                    bookBean.hasVideo = true;
                                }
                                bookBean.progress = tracks.get(i).getProgressOne();
                                books.add(bookBean);
                            }
                            books.get(index).playUrlAac64 = s;

                            // playBook leads through playBookAt back to playTrackList with reset,
                            // completing the round trip for a book list.
                            playBook(books, index);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });

        }

    }

    /**
     * Requests a fresh url for the player's current track even when it already has one, then
     * rebuilds and restarts the list at the current index.
     */
    public static void reloadCurrentPlayback(final Context context) {

        final XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        final List<Track> playList = playerManager.getPlayList();

        // The index is captured before the request, and both the request id and the bean that
        // receives the url are taken from it.
        final int index = playerManager.getCurrentIndex();

        Map<String, String> params = new HashMap<String, String>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");

        if ("lesson".equals(playList.get(0).getKind())) {

            // The id comes from the track at the current index rather than a parameter, so the
            // current index must lie inside the play list.
            ProtectUrlHelper.requestProtectUrl(
                    3, playList.get(index).getDataId(),
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<LessonBean> lessons = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                LessonBean lessonBean = new LessonBean();
                                lessonBean.lessonId = playList.get(i).getDataId();
                                lessonBean.courseId = playList.get(i).getCourseId();
                                lessonBean.title = playList.get(i).getTrackTitle();
                                lessonBean.duration = playList.get(i).getDuration();
                                lessonBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                lessonBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                lessonBean.bigCover = playList.get(i).getCoverUrlLarge();
                                lessonBean.smallCover = playList.get(i).getCoverUrlSmall();
                                lessonBean.prevue = playList.get(i).getPrevue();
                                lessonBean.isTry = playList.get(i).getIsTry();
                                if(playList.get(i).getHasAudio() == 1){
                                    lessonBean.hasAudio = true;
                                    lessonBean.hasVideo = false;

                                }else{
                                    lessonBean.hasAudio = false;
                                    lessonBean.hasVideo = true;
                                }

                                lessonBean.progress = playList.get(i).getProgressOne();
                                lessons.add(lessonBean);
                            }

                            // The new url replaces any existing one on that bean, so the rebuilt
                            // list plays the current track with the freshly fetched address.
                            lessons.get(index).playUrlAac64 = s;

                            CourseBean course = new CourseBean();
                            SubordinatedAlbum album = playList.get(0).getAlbum();
                            course.courseId = album.getAlbumId();
                            course.title = album.getAlbumTitle();
                            course.bigCover = album.getCoverUrlLarge();
                            course.smallCover = album.getCoverUrlSmall();
                            course.canPlayDrag = album.getCanPlayDrag();
                            course.totalCount = playList.get(0).getCourseTotalCount();
                            if(playList.get(0).isFree()){
                                course.isFree = 1;
                            }else{
                                course.isFree = 0;
                            }
                            if(playList.get(0).isAuthorized()){
                                course.hasBrought = 1;
                            }else{
                                course.hasBrought = 0;
                            }

                            Pair<List<Track>, Integer> pair =
                                    TrackConverter.buildLessonTracks(course, lessons, index);
                            playTrackList(pair.first, pair.second, true);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });


        } else {

            // Book path uses request type 2 with the current track's data id.
            ProtectUrlHelper.requestProtectUrl(
                    2, playList.get(index).getDataId(),
                    params,
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {

                            List<BookBean> books = new ArrayList<>();
                            for (int i = 0; i < playList.size(); i++) {
                                BookBean bookBean = new BookBean();
                                bookBean.bookId = playList.get(i).getDataId();
                                bookBean.title = playList.get(i).getTrackTitle();
                                bookBean.subTitle = playList.get(i).getTrackTags();
                                bookBean.duration = playList.get(i).getDuration();
                                bookBean.playUrlAac64 = playList.get(i).getPlayUrl64M4a();
                                bookBean.playUrlAac24 = playList.get(i).getPlayUrl24M4a();
                                bookBean.bigCover = playList.get(i).getCoverUrlLarge();
                                bookBean.smallCover = playList.get(i).getCoverUrlSmall();
                                bookBean.prevue = playList.get(i).getPrevue();
                                if(playList.get(i).getHasAudio() == 1){
                                    bookBean.hasAudio = true;
                                    bookBean.hasVideo = false;

                                }else{
                                    bookBean.hasAudio = false;
                                    bookBean.hasVideo = true;
                                }
                                bookBean.progress = playList.get(i).getProgressOne();
                                books.add(bookBean);
                            }
                            // The old book url at the current index is overwritten before the list
                            // is rebuilt.
                            books.get(index).playUrlAac64 = s;

                            // With a non-empty url, playBookAt plays straight away and the player
                            // restarts the current book from the rebuilt list.
                            playBook(books, index);

                        }

                        @Override
                        public void onError(int i, String s) {
                            System.out.println(" " + s);
                        }
                    });

        }
    }

}
