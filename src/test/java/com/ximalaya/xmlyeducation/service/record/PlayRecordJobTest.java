package com.ximalaya.xmlyeducation.service.record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.CourseRecordsBean;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;
import com.ximalaya.xmlyeducation.network.ApiClient;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayActivity;
import com.ximalaya.xmlyeducation.pages.audioplay.AudioPlayJobTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * audio-background and play-records: the player's listener keeps the position the user reached, and
 * the record process sends it to the server's play history.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The lesson as the server's play history gives it back, or null. */
    private static LessonRecordEntity served(long courseId, long lessonId) {
        CourseRecordsBean records = ApiClient.Companion.getInstance().getServerApi().listCourseRecords(0, 20).blockingFirst().getTypedValue();
        for (CourseRecordEntity course : records.data.dataList) {
            for (LessonRecordEntity lesson : course.courseId == courseId ? course.lessons : java.util.Collections.<LessonRecordEntity>emptyList()) {
                if (lesson.lessonId == lessonId) {
                    return lesson;
                }
            }
        }
        return null;
    }

    @Test
    public void listenedLessonReachesThePlayHistoryAtItsPosition() throws Exception {
        StandIn.logIn("13800000003");
        AudioPlayJobTest.playerReadsServedMedia();
        MainAudioService.getInstance().init(MainApplication.getInstance());
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("audioType", 1000).putExtra("courseId", 101L).putExtra("lessonId", 303L);
        AudioPlayActivity page = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 303);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        page.findViewById(R.id.tv_play).performClick();
        player.stop();
        final LessonRecordEntity[] lesson = {null};
        StandIn.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            lesson[0] = served(101, 303);
            return lesson[0] != null && lesson[0].lastLoc > 0;
        });
        assertTrue(lesson[0].lastLoc >= 3);
    }
}
