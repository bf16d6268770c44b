/*
 * Tests StatRecorder under Robolectric through a subclass whose httpUpload keeps the content,
 * reports success and opens a latch. The first test pushes three events into a recorder built with
 * 2 as its third argument. It expects an upload holding a and b but not c, then an empty stat_test
 * directory. The second expects close() to upload a single held event. Idling the main looper runs
 * posted work, and the latch lets each test wait up to five seconds for httpUpload.
 */
package com.brilelia.ting.android.statisticsservice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilelia.ting.android.statisticsservice.bean.StatWraper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** stats-lib: events are packed into a cache file per batch, uploaded, and the file is deleted on success. */
@RunWith(RobolectricTestRunner.class)
public class StatRecorderTest {

    /**
     * The tests find an event in the uploaded text by its name in quotes, for example "a".
     */
    static class Event extends StatWraper {
        String name;

        Event(String name) {
            this.name = name;
        }
    }

    static class Recorder extends StatRecorder<Event> {
        volatile String uploaded;
        final CountDownLatch done = new CountDownLatch(1);

        Recorder(Context context) {
            // stat_test is the directory name the first test lists under getFilesDir().
            super(context, "http://127.0.0.1/stat", 2, 10, 60000, "stat_test");
        }

        @Override
        protected void httpUpload(String content, UploadCallback callback) {
            uploaded = content;
            // onUploadResult runs before countDown, so the recorder has been told of success once
            // await returns.
            callback.onUploadResult(200, 0);
            done.countDown();
        }

        void record(Event e) {
            push(e);
        }
    }

    @Test
    public void fullBatchIsUploadedAndItsFileRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder(context);
        recorder.record(new Event("a"));
        recorder.record(new Event("b"));
        recorder.record(new Event("c"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertTrue(recorder.uploaded.contains("\"a\"") && recorder.uploaded.contains("\"b\""));
        // c was pushed after the first two, so it is not part of that upload.
        assertTrue(!recorder.uploaded.contains("\"c\""));
        // Gives any file removal that follows the success callback time to finish before the
        // directory is listed.
        Thread.sleep(100);
        assertEquals(0, new File(context.getFilesDir(), "stat_test").list().length);
        recorder.close();
    }

    @Test
    public void closeUploadsTheEventsStillHeld() throws Exception {
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
        recorder.record(new Event("last"));
        shadowOf(Looper.getMainLooper()).idle();
        // close() comes with one event still held, and the looper is idled again after it.
        recorder.close();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertTrue(recorder.uploaded.contains("\"last\""));
    }
}
