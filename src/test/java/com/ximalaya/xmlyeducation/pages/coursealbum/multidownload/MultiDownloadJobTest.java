package com.ximalaya.xmlyeducation.pages.coursealbum.multidownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.stand.start.Phone;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.pages.downloading.DownloadingActivity;
import com.ximalaya.xmlyeducation.service.download.DownloadManager;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.service.download.DownloadRecordManager;
import com.ximalaya.xmlyeducation.service.resource.ResourceManager;
import com.ximalaya.xmlyeducation.service.download.bean.DownloadBean;
import com.ximalaya.xmlyeducation.storage.StorageProvider;
import com.ximalaya.xmlyeducation.storage.download.CourseDownloadRecord;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** multi-download: the lessons of a free course are picked and downloaded for the user, and the downloading page opens. */
@RunWith(RobolectricTestRunner.class)
public class MultiDownloadJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * The user is logged in on Wi-Fi and the phone's storage has room. The download engine, FileDownloader
     * and the resource manager keep the storage, folder, context and download service of the first
     * application in statics (one per process on a phone); each test here starts a new application, so
     * they start again from it. The database outlives the application too: earlier tests' downloads go.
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
        for (Class<?> table : new Class<?>[] {DownloadRecord.class, DownloadBean.class, CourseDownloadRecord.class}) {
            ((AbstractDao<?, ?>) ((StorageProvider) MainApplication.getInstance().getService("storage")).getDao(table)).deleteAll();
        }
        Field resources = ResourceManager.class.getDeclaredField("instance");
        resources.setAccessible(true);
        resources.set(null, null);
        Field dir = DownloadRecordManager.class.getDeclaredField("cacheDirPath");
        dir.setAccessible(true);
        dir.set(null, "");
        Field engine = DownloadManager.class.getDeclaredField("instance");
        engine.setAccessible(true);
        engine.set(null, null);
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().unBindService();
        }
        // The phone runs the download service that the engine, set up for this application, starts.
        DownloadManager.getInstance(MainApplication.getInstance());
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        Phone.storage();
        // Callbacks of the last test's downloads that were waiting for its main looper would hold back
        // this test's.
        Field waiting = FileDownloadMessageStation.class.getDeclaredField("disposingList");
        waiting.setAccessible(true);
        ((List<?>) waiting.get(FileDownloadMessageStation.getImpl())).clear();
        return queue;
    }

    /** Waits, letting the clock move for the download engine's batched callbacks, until the course has that many finished downloads. */
    public static void downloaded(DownloadQueue queue, long courseId, int count) throws Exception {
        StandIn.until(Duration.ofMillis(20), () -> queue.queryRecordsByStatus(courseId, 4).size() == count);
    }

    /** Every lesson of the free course 101 picked on its multi-download page, and download tapped. */
    public static DownloadQueue pickAllLessons() throws Exception {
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
        StandIn.until(() -> queue.queryRecordsByStatus(101, 1024).size() == 3);
        return queue;
    }

    @Test
    public void pickedLessonsAreDownloadedForTheUser() throws Exception {
        DownloadQueue queue = pickAllLessons();
        assertEquals(DownloadingActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // Each picked lesson is stored as a download of this user, under the course, and downloaded.
        for (DownloadRecord record : queue.queryRecordsByStatus(101, 1024)) {
            assertEquals(22, record.getMediaType());
        }
        downloaded(queue, 101, 3);
    }
}
