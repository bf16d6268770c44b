/*
 * Tests the download pages on course 101's three lessons against the server that StandIn starts
 * once per class. MultiDownloadJobTest.pickAllLessons queues the lessons, and
 * MultiDownloadJobTest.downloaded(queue, 101, 3) is called to wait for them. The tests then read
 * records back from the queue by course and status. Each test opens its page through open and
 * checks its texts with StandIn's helpers. Files on storage are checked by their length, their
 * existence or as the player's URL.
 */
package com.ximalaya.xmlyeducation.pages.downloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.stand.start.Phone;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.coursealbum.multidownload.MultiDownloadJobTest;
import com.ximalaya.xmlyeducation.pages.deletebatch.DeleteBatchActivity;
import com.ximalaya.xmlyeducation.pages.downloaddetail.DownloadDetailActivity;
import com.ximalaya.xmlyeducation.pages.minedownload.MineDownloadActivity;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** downloading, my-downloads, download-detail and delete-downloads, on the lessons of a free audio course. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    private static DownloadQueue downloadCourse() throws Exception {
        DownloadQueue queue = MultiDownloadJobTest.pickAllLessons();
        MultiDownloadJobTest.downloaded(queue, 101, 3);
        return queue;
    }

    /**
     * Sets the intent's target to the page on the application context, builds the page through
     * setup and returns only its decor view.
     */
    private static <T extends Activity> View open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get().getWindow().getDecorView();
    }

    /** downloading: the page lists the waiting lessons and follows them until all are on the phone's storage. */
    @Test
    public void downloadingPageFollowsTheDownloadsToTheirEnd() throws Exception {
        DownloadQueue queue = MultiDownloadJobTest.pickAllLessons();
        View page = open(DownloadingActivity.class, new Intent());
        StandIn.shows(page, "倾听的三个层次");

        // Downloading is left until the page is open, so the test sees the list before and after.
        MultiDownloadJobTest.downloaded(queue, 101, 3);
        StandIn.shows(page, "暂无正在下载的内容");
        for (DownloadRecord lesson : queue.queryRecordsByStatus(101, 4)) {
            // Each record read with status 4 must point at a file of 44 + 60 * 16000 = 960044
            // bytes.
            assertEquals(44 + 60 * 16000, new File(lesson.getFilePath()).length());
        }
    }

    /** my-downloads: the downloaded course shows with its lessons and size, and opens its detail. */
    @Test
    public void myDownloadsListTheDownloadedCourse() throws Exception {
        downloadCourse();
        View page = open(MineDownloadActivity.class, new Intent());
        StandIn.shows(page, "全部 1 个课程");
        StandIn.shows(page, "共3集");

        StandIn.tap(page, "高效沟通入门");
        Intent detail = StandIn.nextActivity();
        assertEquals(DownloadDetailActivity.class.getName(), detail.getComponent().getClassName());
        // courseId is read as a long, and -1 makes its absence fail the check.
        assertEquals(101, detail.getLongExtra("courseId", -1));
    }

    /** download-detail: the course's downloaded lessons show, and a tapped one plays from the phone's storage. */
    @Test
    public void downloadDetailPlaysALessonFromStorage() throws Exception {
        DownloadQueue queue = downloadCourse();
        // Called before the page opens and before the lesson is tapped.
        Phone.playServedMedia();
        View page = open(DownloadDetailActivity.class, new Intent().putExtra("courseId", 101L));
        StandIn.shows(page, "已下载 3 集");

        StandIn.tap(page, "倾听的三个层次");
        XmPlayerManager player = XmPlayerManager.getInstance(MainApplication.getInstance());
        // Waits until the player is playing and its current sound has data id 302.
        StandIn.until(() -> player.isPlaying() && player.getCurrSound().getDataId() == 302);
        // get() throws if no record of status 4 has real content id 302. Comparing that record's
        // path with the play URL shows the sound plays from the stored file.
        String file = queue.queryRecordsByStatus(101, 4).stream().filter(r -> r.getRealContentId() == 302).findFirst().get().getFilePath();
        assertEquals(file, player.getCurPlayUrl());
        assertEquals(60000, player.getDuration());
    }

    /** delete-downloads: a picked course is deleted once the confirmation is tapped, records and files. */
    @Test
    public void deleteBatchRemovesThePickedCourse() throws Exception {
        DownloadQueue queue = downloadCourse();
        File file = new File(queue.queryRecordsByStatus(101, 4).get(0).getFilePath());
        View page = open(DeleteBatchActivity.class, new Intent().putExtra("type", 101));
        StandIn.tap(page, "高效沟通入门");
        // Picking the course shows the count and total size of the selection.
        StandIn.shows(page, "已选1个，共2.7M");
        page.findViewById(R.id.btn_submit).performClick();
        // Submitting only opens the confirmation dialog, so the file is still on storage.
        assertTrue(file.exists());

        StandIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // Waits until course 101 has no record with status 1024 left. Only after that are the file
        // and the user's course records checked.
        StandIn.until(() -> queue.queryRecordsByStatus(101, 1024).isEmpty());
        assertFalse(file.exists());
        assertTrue(queue.getUserCourseRecords().isEmpty());
    }
}
