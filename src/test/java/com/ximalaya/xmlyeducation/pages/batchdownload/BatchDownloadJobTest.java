/*
 * Holds two Robolectric tests against the server that StandIn.server sets up once for the class.
 * One checks the query string that RequestFactory builds. The other opens BatchDownloadActivity
 * through its route, selects all lessons and submits. That test takes its logged-in, Wi-Fi,
 * emptied-database state from MultiDownloadJobTest.readyToDownload and uses its downloaded helper
 * to wait for completion. The page is built from the intent that StandIn.nextActivity returns, so
 * it sees only what the route put there.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.StandIn;
import com.ximalaya.xmlyeducation.api.RequestFactory;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.coursealbum.multidownload.MultiDownloadJobTest;
import com.ximalaya.xmlyeducation.pages.downloading.DownloadingActivity;
import com.ximalaya.xmlyeducation.service.download.DownloadQueue;
import com.ximalaya.xmlyeducation.storage.download.DownloadRecord;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;


/** batch-download: opened by its route, with the storage permission allowed, every video lesson of a free course is downloaded and the downloading page opens. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadJobTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The request table, which fills this page's course request: a query value with spaces or an ampersand stays one value. */
    @Test
    public void requestTableEncodesItsQueryValues() throws Exception {
        StandIn.logIn("13800000001");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("keyword", "沟通 & 表达");
        params.put("type", 1);
        String path = RequestFactory.getRequest("complexSearch", params).getPath();
        // Spaces in the value become %20 and the ampersand becomes %26, so "type=1" stays a
        // separate pair. Every pair, the last one included, ends with "&". The pairs keep the
        // LinkedHashMap's insertion order.
        assertTrue(path, path.endsWith("/complexSearch?keyword=%E6%B2%9F%E9%80%9A%20%26%20%E8%A1%A8%E8%BE%BE&type=1&"));
    }

    @Test
    public void allLessonsAreQueued() throws Exception {
        DownloadQueue queue = MultiDownloadJobTest.readyToDownload();
        // The storage permission is granted before the page opens, so the page runs with it
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen's one opener is its route, which hands the values in as text.
        MainApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://batch_download?courseId=103&type=20002"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BatchDownloadActivity page = Robolectric.buildActivity(BatchDownloadActivity.class, StandIn.nextActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // Waits until both lessons of course 103 are in the list before select-all is tapped.
        StandIn.until(() -> list.getAdapter().getItemCount() == 2);

        page.findViewById(R.id.tv_select_all).performClick();
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals(DownloadingActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // Records are stored some time after submit, so the test polls until both appear for
        // course 103 with status 1024, then checks each one's media type.
        StandIn.until(() -> queue.queryRecordsByStatus(103, 1024).size() == 2);
        for (DownloadRecord lesson : queue.queryRecordsByStatus(103, 1024)) {
            assertEquals(23, lesson.getMediaType());
        }
        MultiDownloadJobTest.downloaded(queue, 103, 2);
    }
}
