package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.pages.downloading.DownloadingActivity;
import com.ximalaya.xmlyeducation.service.download.DownloadManager;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** multi-download: the lessons of a free course are picked and queued for the user, and the downloading page opens. */
@RunWith(RobolectricTestRunner.class)
public class MultiDownloadJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * The user is logged in on Wi-Fi. The download engine and the resource manager keep the storage
     * and folder of the first application in statics (one per process on a phone); each test here
     * starts a new application.
     */
    public static DownloadQueue readyToDownload() throws Exception {
        StandIn.logIn("13800000001");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadQueue queue = (DownloadQueue) MainApplication.getInstance().getService("download");
        Field storage = DownloadManager.DownloadTask.class.getDeclaredField("storageService");
        storage.setAccessible(true);
        storage.set(null, MainApplication.getInstance().getService("storage"));
        Field resources = ResourceManager.class.getDeclaredField("instance");
        resources.setAccessible(true);
        resources.set(null, null);
        Field dir = DownloadRecordManager.class.getDeclaredField("cacheDirPath");
        dir.setAccessible(true);
        dir.set(null, "");
        return queue;
    }

    @Test
    public void pickedLessonsAreQueuedForTheUser() throws Exception {
        DownloadQueue queue = readyToDownload();
        CourseBean course = new CourseBean();
        course.courseId = 101;
        course.title = "高效沟通入门";
        course.mediaType = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiDownloadActivity.class);
        intent.putExtra("CourseBean", course);
        MultiDownloadActivity page = Robolectric.buildActivity(MultiDownloadActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.swipe_target);
        StandIn.until(() -> list.getAdapter().getItemCount() > 0);

        page.findViewById(R.id.checkBoxChooseAll).performClick();
        page.findViewById(R.id.buttonDownload).performClick();
        assertEquals(DownloadingActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // Each picked lesson is stored as a download of this user, under the course.
        StandIn.until(() -> queue.queryRecordsByStatus(101, 1024).size() == 3);
        for (DownloadRecord record : queue.queryRecordsByStatus(101, 1024)) {
            assertEquals(22, record.getMediaType());
        }
    }
}
