/*
 * Builds a zip whose all.json entry holds one JSON signal per line, opens a PBRoomImpl on it, and
 * drives playback by reporting player positions. Before each test the room is entered, and the
 * user-in and class-start observables append to an events list. Chat state is read through
 * getChatVM. The tests check three things: signals fire once the position passes their
 * offset_timestamp, seeking back rebuilds the chat up to the new position, and teacher-only mode
 * drops the message from the type 0 user.
 */
package com.ixtavan.player.playback.mocklive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.models.imodels.IUserInModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.functions.Action1;

/** playback-room: a recorded class, packed as the download is, replayed through the room's API. */
@RunWith(RobolectricTestRunner.class)
public class PBRoomImplTest {
    // Recorded out of order on purpose: the replay follows offset_timestamp, not the file order.
    private static final String SIGNALS =
            "{\"offset_timestamp\":8,\"message_type\":\"message_send\",\"content\":\"大家好\",\"from\":{\"id\":\"t1\",\"name\":\"王老师\",\"type\":1}}\n"
            + "{\"offset_timestamp\":2,\"message_type\":\"user_in\",\"user\":{\"id\":\"t1\",\"name\":\"王老师\",\"type\":1}}\n"
            + "{\"offset_timestamp\":5,\"message_type\":\"class_start\"}\n"
            + "{\"offset_timestamp\":12,\"message_type\":\"message_send\",\"content\":\"老师好\",\"from\":{\"id\":\"s1\",\"name\":\"小明\",\"type\":0}}\n";

    private PBRoomImpl room;
    private LiveRoom entered;
    /**
     * Filled in the order the subscribers below are called, so toString() shows the replay order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void enter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getCacheDir(), "class.zip");
        // try-with-resources closes the archive before PBRoomImpl opens it by path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("all.json"));
            out.write(SIGNALS.getBytes(StandardCharsets.UTF_8));
        }
        room = new PBRoomImpl(context, 42L, LPConstants.LPDeployType.Product, "video.mp4", zip.getPath());
        room.enterRoom(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
            }

            @Override
            public void onLaunchError(LPError error) {
                // A launch error fails the test instead of passing silently.
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                // entered stays null unless success is reported before the first assertion, which
                // checks it.
                entered = liveRoom;
            }
        });
        room.getObservableOfUserIn().subscribe(new Action1<IUserInModel>() {
            @Override
            public void call(IUserInModel model) {
                events.add("in:" + model.getUser().getName());
            }
        });
        room.getObservableOfClassStart().subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                events.add("start");
            }
        });
    }

    /**
     * Reports a position in seconds, then drains the main looper so anything the room posted is
     * delivered before the asserts.
     */
    private void playTo(int seconds) {
        room.onUpdatePosition(null, seconds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replaysSignalsInTimeOrderAsThePlayerAdvances() {
        assertNotNull(entered);
        // At 3, only the user_in at 2 has passed; class_start at 5 and the messages at 8 and 12
        // have not.
        playTo(3);
        assertEquals("[in:王老师]", events.toString());
        assertEquals(0, room.getChatVM().getMessageCount());
        // 6 passes class_start at 5; 10 then passes the message at 8.
        playTo(6);
        assertEquals("[in:王老师, start]", events.toString());
        playTo(10);
        assertEquals(1, room.getChatVM().getMessageCount());
        assertEquals("大家好", room.getChatVM().getMessage(0).getContent());
        // The teacher reported is t1 from the user_in signal, the same user who sent the message
        // at 8.
        assertEquals("王老师", room.getTeacherUser().getName());
    }

    @Test
    public void seekingBackRebuildsTheChatUpToTheNewPosition() {
        // At 13, both messages (8 and 12) are in the chat.
        playTo(13);
        assertEquals(2, room.getChatVM().getMessageCount());
        // Seeking to 9 keeps only the message at 8, so the chat is rebuilt rather than just left
        // as it was.
        room.seekTo(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, room.getChatVM().getMessageCount());
        assertEquals("大家好", room.getChatVM().getMessage(0).getContent());
    }

    @Test
    public void teacherOnlyModeLeavesOutStudentMessages() {
        // Set before any playback. At 13 both messages have passed, but only the type 1 sender's
        // is kept.
        room.setMessageModeTAOnly(true);
        playTo(13);
        assertEquals(1, room.getChatVM().getMessageCount());
        assertEquals("王老师", room.getChatVM().getMessage(0).getFrom().getName());
    }
}
