/*
 * Robolectric tests that play lessons and books through AudioPlayActivity and the shared
 * XmPlayerManager, then read the play history back from the server API that ApiClient reaches, and
 * compare it with the player's own position. server() runs once before all tests. Each test logs
 * in its own account first and calls AudioPlayJobTest.playerReadsServedMedia() before any page
 * plays. Progress comes from the main looper being idled or advanced in place of real time, so the
 * order of clicks, idles and reads decides what the server ends up holding.
 */
package com.ximalaya.xmlyeducation.service.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.record.BookRecordsBean;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsBean;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayJobTest;
import com.ximalaya.xmlyeducation.pages.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * audio-background and play-records: the player's listener keeps the position the user reached and the
 * seconds played, and the record process and the learning-time records send them to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The lesson as the server's play history gives it back, or null. */
    private static LessonRecordEntity served(long courseId, long lessonId) {
        // Only the first page of course records is read (offset 0, 20 entries), so a course past
        // the twentieth is never found. Null means the lesson is not recorded yet, and callers
        // keep asking until it is.
        CourseRecordsBean records = ApiClient.Companion.getInstance().getServerApi().listCourseRecords(0, 20).blockingFirst().getTypedValue();
        for (CourseRecordEntity course : records.data.dataList) {
            // A course with another id iterates an empty list, so only the lessons of the course
            // asked for are compared with lessonId.
            for (LessonRecordEntity lesson : course.courseId == courseId ? course.lessons : java.util.Collections.<LessonRecordEntity>emptyList()) {
                if (lesson.lessonId == lessonId) {
                    return lesson;
                }
            }
        }
        return null;
    }

    /**
     * A lesson listened to its end and the next paused midway: the server holds each one's position
     * and the seconds actually played, and the course counts both.
     */
    @Test
    public void listenedLessonsReachThePlayHistoryWithTheirPositionsAndSecondsPlayed() throws Exception {
        StandIn.logIn("13800000003");
        AudioPlayJobTest.playerReadsServedMedia();
        // The audio service is initialised on the application before the play page opens, as in
        // the third and fourth tests.
        MainAudioService.getInstance().init(MainApplication.getInstance());
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        // audioType 1000 with courseId and lessonId opens a lesson. The third test uses 1001 with
        // a bookId for a book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", 101L).putExtra("lessonId", 302L);
        AudioPlayActivity page = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 302);
        // Lesson 302 has to run to its end for the player to move on to 303. That finished lesson
        // is the one expected at progress 100 below.
        StandIn.until(Duration.ofSeconds(1), () -> player.isPlaying() && player.getCurrSound().getDataId() == 303);
        // Advancing the main looper 2.5 s gives 303 some played time before the pause, so its
        // position and seconds are above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        page.findViewById(R.id.tv_play).performClick();
        // The position is in milliseconds and is truncated to whole seconds, e.g. 2500 ms gives 2.
        // The server's values must equal this figure.
        int played = player.getPlayCurrPositon() / 1000;
        // An array lets the lambda store what it read, because a lambda cannot assign a local
        // variable.
        final LessonRecordEntity[] lessons = {null, null};
        StandIn.until(Duration.ofSeconds(1), () -> {
            lessons[0] = served(101, 302);
            lessons[1] = served(101, 303);
            // The condition holds back until both records are written with non-zero values, so the
            // exact comparisons below do not run against a half-sent history.
            return lessons[0] != null && lessons[0].progress == 100 && lessons[0].studyTime > 0
                    && lessons[1] != null && lessons[1].lastLoc > 0 && lessons[1].studyTime > 0;
        });
        // 60 is the finished lesson's full length in seconds, which is also the book's end
        // position in the third test.
        assertEquals(60, lessons[0].studyTime);
        assertEquals(played, lessons[1].lastLoc);
        assertEquals(played, lessons[1].studyTime);
        CourseBean course = ApiClient.Companion.getInstance().getServerApi().getCourseDetail(101L).blockingLast().getResponse().body().data;
        // At least both lessons played here count as learnt. More may already be counted.
        assertTrue(course.learntCount >= 2);
    }

    /** The app left with two backs and opened again in the same process: a lesson then paused midway is still recorded. */
    @Test
    public void aLessonPlayedAfterTheAppIsLeftAndOpenedAgainIsRecorded() throws Exception {
        StandIn.logIn("13800000002");
        AudioPlayJobTest.playerReadsServedMedia();
        // Two back presses on the first MainActivity leave the app, and a fresh MainActivity is
        // then built in the same process and test run.
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
        left.onBackPressed();
        left.onBackPressed();
        Robolectric.buildActivity(MainActivity.class).setup();
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        AudioPlayActivity page = Robolectric.buildActivity(AudioPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", 101L).putExtra("lessonId", 301L)).setup().get();
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 301);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        page.findViewById(R.id.tv_play).performClick();
        int played = player.getPlayCurrPositon() / 1000;
        StandIn.until(Duration.ofSeconds(1), () -> {
            LessonRecordEntity lesson = served(101, 301);
            // played > 0 rejects a pause that came before any playback, which would otherwise
            // match a zero lastLoc.
            return lesson != null && lesson.lastLoc == played && played > 0;
        });
    }

    /** A book listened to its end, then left for a lesson: the play history holds the book at its end. */
    @Test
    public void aBookLeftAtItsEndForALessonStaysAtItsEnd() throws Exception {
        StandIn.logIn("13800000001");
        AudioPlayJobTest.playerReadsServedMedia();
        MainAudioService.getInstance().init(MainApplication.getInstance());
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        Robolectric.buildActivity(AudioPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1001).putExtra("bookId", 401L)).setup();
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 401);
        // The book must reach STATE_COMPLETED before the lesson page opens, so its record is at
        // its end when the player switches away.
        StandIn.until(Duration.ofSeconds(1), () -> player.getPlayerStatus() == XmPlayerManager.STATE_COMPLETED);
        Robolectric.buildActivity(AudioPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", 101L).putExtra("lessonId", 301L)).setup();
        StandIn.until(Duration.ofSeconds(1), () -> {
            BookRecordsBean books = ApiClient.Companion.getInstance().getServerApi().listBookRecords(0, 20).blockingFirst().getTypedValue();
            // A lastPlayLoc of 60 is the book's end. The record must keep it after the player
            // leaves the book for lesson 301.
            return books.data.dataList.stream().anyMatch(b -> b.bookId == 401 && b.lastPlayLoc == 60);
        });
        // Stopping the shared player keeps this book's playback from going on into the tests that
        // follow.
        player.stop();
    }

    /** A lesson that keeps failing once the app's pages are closed: after its retries the player stops, and a notice offers to try again. */
    @Test
    public void aLessonFailingWithNoPageOpenEndsInARetryNotice() throws Exception {
        StandIn.logIn("13800000001");
        AudioPlayJobTest.playerReadsServedMedia();
        MainAudioService.getInstance().init(MainApplication.getInstance());
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        ActivityController<AudioPlayActivity> page = Robolectric.buildActivity(AudioPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", 101L).putExtra("lessonId", 301L)).setup();
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 301);
        // Pausing, stopping and destroying the page, then idling the looper, runs the page's
        // teardown before the failure starts.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The pages earlier tests left open are not counted: the app has no page left.
        Field open = BaseApplication.class.getDeclaredField("activityCount");
        open.setAccessible(true);
        int left = open.getInt(null);
        // Zero makes the app see no open page while the lesson fails. The finally block puts the
        // old count back for later tests.
        open.setInt(null, 0);
        try {
            // The next lesson's media can't be reached: each try ends in the media player's error while it prepares.
            ShadowMediaPlayer[] trying = {null};
            // The shadow of each newly created media player is kept, so every pass of the loop
            // below fails the latest try.
            ShadowMediaPlayer.setCreateListener((media, shadow) -> trying[0] = shadow);
            // Each source reports a 60 000 ms duration. A negative preparation delay keeps
            // preparation from finishing by itself, so the error can land while the player
            // prepares.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, -1));
            player.playNext();
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            StandIn.until(() -> {
                // Each pass fires an IO error on the current media player and idles the looper so
                // the player's retry runs. The loop ends once notification id 10000 is posted.
                trying[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(notices).getNotification(10000) != null;
            });
            // Once the retries are used up the player stays in STATE_ERROR instead of going on to
            // another track.
            assertEquals(XmPlayerManager.STATE_ERROR, player.getPlayerStatus());
        } finally {
            open.setInt(null, left);
        }
    }
}
