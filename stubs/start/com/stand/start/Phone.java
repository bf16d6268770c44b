// Stand-in for the phone that starts the app: boots the app under Robolectric (the app's host here) against the
// stand-in server, starts the launcher activity from the manifest, follows the activities it starts (stopping those
// that others cover, restarting them when shown again), prints what
// the screen shows (visible texts with their view ids), saves PNG screenshots and reads simple commands from
// standard input, answers for the user when the app asks for permissions. It does the phone's part only: its media
// player plays what the server serves, started services run, the storage has free space, dialogs and popups over
// the activity are shown and touched, and a finger taps, holds, scrolls and presses the keyboard's enter.
package com.stand.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stand.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.List;
import java.util.Set;

public class Phone {
    /** The setting the app's environment configuration reads its server address from. */
    public static final String SERVER_PROPERTY = "app.server";

    static StandInServer server;
    static int shots;
    /** The services the app started, by class, running until they are stopped. */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the app asked to start, for the phone to run; Robolectric itself runs the services the app binds. */
    static final Deque<Intent> started = new ArrayDeque<>();
    static int startId;

    /** The phone's media player plays the media it is handed: its length is read from the WAV header served there. */
    public static void playServedMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field where = DataSource.class.getDeclaredField("dataSource");
                where.setAccessible(true);
                String url = (String) where.get(source);
                URLConnection connection = new URL(url.contains("://") ? url : "file:" + url).openConnection();
                connection.setRequestProperty("Range", "bytes=0-43");
                try (InputStream in = connection.getInputStream()) {
                    return new ShadowMediaPlayer.MediaInfo(wavMillis(in.readNBytes(44)), 0);
                }
            } catch (IOException | ReflectiveOperationException e) {
                return null;
            }
        });
    }

    /** Length in ms of a WAV from its header: data size over byte rate. */
    static int wavMillis(byte[] header) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (header.length < 44 || wav.getInt(28) <= 0) {
            throw new IOException("no WAV header");
        }
        return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
    }

    /** The media player handed a MediaDataSource (the video player) reads its header from there. */
    @Implements(MediaPlayer.class)
    public static class PhoneMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(MediaDataSource media) throws IOException {
            byte[] header = new byte[44];
            for (int got = 0, read; got < header.length && (read = media.readAt(got, header, got, header.length - got)) > 0; ) {
                got += read;
            }
            addMediaInfo(DataSource.toDataSource(media), new MediaInfo(wavMillis(header), 0));
            super.setDataSource(media);
        }
    }

    /** The phone's storage has the size and free space of this machine's disk. */
    public static void storage() {
        File disk = new File(System.getProperty("java.io.tmpdir"));
        int total = (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", total, free, free);
    }

    /** A context of the app: the services it starts are kept for the phone to run. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class PhoneContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            started.add(service);
            return super.startService(service);
        }
    }

    /** Runs the services the app started and ends those it stopped, as the phone's system does. */
    static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = started.poll()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {PhoneMediaPlayer.class, PhoneContext.class})
    public static class Boot {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Bitmap screen;
        /** An activity started since the clock last settled: its page may still be coming up, so the clock runs on further. */
        private boolean opened;
        /** Each message in the main looper's queue, with its time and the clock at the look before the one that found it. */
        private Map<Message, long[]> seen = new IdentityHashMap<>();
        private long lastLook;
        private ShadowActivity.PermissionsRequest answered;
        private Toast lastToast;
        /** Who started each activity for a result, and with which request code. */
        private final Map<Activity, Caller> callers = new HashMap<>();
        /** The activities that others cover: stopped, as on a phone, and restarted when shown again. */
        private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

        private static class Caller {
            final Activity activity;
            final int requestCode;

            Caller(Activity activity, int requestCode) {
                this.activity = activity;
                this.requestCode = requestCode;
            }
        }

        @Test
        public void run() throws Exception {
            photos();
            Application app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            playServedMedia();
            storage();
            start(main.setClassName(app, found.get(0).activityInfo.name));
            settle();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!stack.isEmpty() && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] cmd = line.split("\\s+", 3);
                try {
                    if (!command(cmd)) {
                        break;
                    }
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
                if (!cmd[0].equals("show") && !cmd[0].equals("shot")) {
                    show();
                }
            }
            for (ActivityController<? extends Activity> c : stack) {
                (stopped.remove(c) ? c : c.pause().stop()).destroy();
            }
        }

        /** The phone's own photos: a few small pictures, one solid shape each, in its camera folder (DCIM/Camera). */
        private static void photos() throws Exception {
            File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            int[] colors = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835};
            for (int i = 0; i < colors.length; i++) {
                Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0xFFFFFFFF);
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setColor(colors[i]);
                canvas.drawCircle(80, 80, 60, paint);
                try (OutputStream os = new FileOutputStream(new File(camera, "IMG_000" + (i + 1) + ".jpg"))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            }
            // Robolectric's native image code looks its Java classes up the first time it decodes a file; done first
            // on one of the app's own threads under the start (exec:java), that look-up failed and aborted the run
            // (JniConstants: Class not found), so the phone reads one photo back once here, on the main thread.
            android.graphics.BitmapFactory.decodeFile(new File(camera, "IMG_0001.jpg").getPath());
        }

        private boolean command(String[] cmd) throws Exception {
            switch (cmd[0]) {
                case "tap":
                    View named = find(rest(cmd));
                    View v = touched(named, false);
                    System.out.println(v != null ? "> tapped" : named != null && finger(named) ? "> touched" : "> nothing to tap: " + rest(cmd));
                    if (v != null && !v.isClickable() && v.getParent() instanceof AdapterView) {
                        AdapterView<?> rows = (AdapterView<?>) v.getParent();
                        int at = rows.getPositionForView(v);
                        rows.performItemClick(v, at, rows.getItemIdAtPosition(at));
                    } else if (v != null) {
                        v.performClick();
                    }
                    return true;
                case "hold":
                    View held = touched(find(rest(cmd)), true);
                    System.out.println(held != null ? "> held" : "> nothing to hold: " + rest(cmd));
                    if (held != null) {
                        held.performLongClick();
                    }
                    return true;
                case "enter":
                    enter(find(rest(cmd)));
                    return true;
                case "scroll":
                    View list = cmd.length > 1 ? find(rest(cmd)) : window();
                    while (list != null && !list.canScrollVertically(1) && !list.canScrollVertically(-1) && list.getParent() instanceof View) {
                        list = (View) list.getParent();
                    }
                    System.out.println(list != null && swipe(list) ? "> scrolled" : "> nothing to scroll: " + rest(cmd));
                    return true;
                case "type":
                    View field = find(cmd[1]);
                    if (field instanceof EditText && field.isShown() && field.isEnabled() && field.isFocusable()) {
                        field.requestFocus();
                        ((EditText) field).setText(cmd.length > 2 ? cmd[2] : "");
                    } else {
                        System.out.println("> no field " + cmd[1]);
                    }
                    return true;
                case "back":
                    back();
                    return true;
                case "open":
                    top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cmd[1])));
                    return true;
                case "wait":
                    long until = System.currentTimeMillis() + Long.parseLong(cmd[1]);
                    while (System.currentTimeMillis() < until) {
                        settle();
                    }
                    return true;
                case "show":
                    show();
                    return true;
                case "shot":
                    shot(cmd.length > 1 ? cmd[1] : null);
                    return true;
                case "allow":
                case "deny":
                    answer(cmd[0].equals("allow"));
                    return true;
                case "quit":
                    return false;
                default:
                    System.out.println("> commands: tap <id|text>, hold <id|text>, type <id> <text>, enter <id>, scroll [id|text], back, open <uri>, allow, deny, wait <ms>, show, shot [file], quit");
                    return true;
            }
        }

        /**
         * What a finger on the view reaches: the view or the first parent that takes clicks (long clicks), or a tapped
         * row of a list, when it is shown and enabled; when none takes them, the shown view inside it that does, under
         * its middle; else nothing.
         */
        private static View touched(View v, boolean hold) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (hold ? p.isLongClickable() : takesTap(p)) {
                    return p.isShown() && p.isEnabled() ? p : null;
                }
            }
            Rect middle = new Rect();
            return v != null && v.getGlobalVisibleRect(middle) ? inside(v, middle.centerX(), middle.centerY(), hold) : null;
        }

        private static View inside(View v, int x, int y, boolean hold) {
            for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
                View found = inside(((ViewGroup) v).getChildAt(i), x, y, hold);
                if (found != null) {
                    return found;
                }
            }
            Rect shown = new Rect();
            boolean takes = hold ? v.isLongClickable() : v.isClickable();
            return takes && v.isShown() && v.isEnabled() && v.getGlobalVisibleRect(shown) && shown.contains(x, y) ? v : null;
        }

        /** The keyboard's action key (send, search, done...) on the field, or its enter key when it has none. */
        private void enter(View field) {
            if (!(field instanceof TextView) || !field.isShown()) {
                System.out.println("> no field to enter");
                return;
            }
            field.requestFocus();
            int action = ((TextView) field).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) {
                ((TextView) field).onEditorAction(action);
            } else {
                field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            }
            System.out.println("> entered");
        }

        /** A finger swipes up over the view's shown part: a list scrolls on, or at its end is pulled up for more; none shown, none. */
        private boolean swipe(View over) {
            View root = over.getRootView();
            Rect shown = new Rect();
            if (!over.getGlobalVisibleRect(shown)) {
                return false;
            }
            float x = shown.centerX();
            float from = shown.top + shown.height() * 0.8f;
            float to = shown.top + shown.height() * 0.2f;
            long down = SystemClock.uptimeMillis();
            touch(root, down, MotionEvent.ACTION_DOWN, x, from);
            for (int i = 1; i <= 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                touch(root, down, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
            }
            touch(root, down, MotionEvent.ACTION_UP, x, to);
            return true;
        }

        /** Where nothing takes a click, a finger's touch (down, then up) at the middle of the view's shown part; none shown, none. */
        private static boolean finger(View v) {
            Rect shown = new Rect();
            if (!v.isShown() || !v.getGlobalVisibleRect(shown)) {
                return false;
            }
            long down = SystemClock.uptimeMillis();
            touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touch(v.getRootView(), down, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY());
            return true;
        }

        private static void touch(View root, long down, int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            event.recycle();
        }

        /** The back key goes to the window on top: a dialog or popup over the activity, else the activity. */
        private void back() {
            View window = window();
            if (window == top().getWindow().getDecorView()) {
                top().onBackPressed();
                return;
            }
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        /** The phone's permission dialog: the user allows or denies what the top activity asked for. */
        private void answer(boolean allow) {
            ShadowActivity.PermissionsRequest request = pendingPermissions();
            if (request == null) {
                System.out.println("> no permission request");
                return;
            }
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        private ShadowActivity.PermissionsRequest pendingPermissions() {
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            return request != answered ? request : null;
        }

        private static String rest(String[] cmd) {
            return cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd.length > 1 ? cmd[1] : "";
        }

        private Activity top() {
            return stack.peek().get();
        }

        private void start(Intent intent) throws ClassNotFoundException {
            start(intent, null, -1);
        }

        /** Starts an activity as the system would: a new task clears the others, a singleTask activity comes to the front. */
        private void start(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
            opened = true;
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            } else if (launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get().getClass() == cls && !c.get().isFinishing()) {
                        for (ActivityController<? extends Activity> above : stack) {
                            if (above == c) {
                                break;
                            }
                            above.get().finish();
                        }
                        boolean onTop = c == stack.peek();
                        removeFinished(false);
                        if (onTop) {
                            c.pause();
                        } else if (stopped.remove(c)) {
                            c.restart();
                        }
                        c.newIntent(intent).resume();
                        System.out.println("== to front " + cls.getName());
                        return;
                    }
                }
            } else if ((launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                    && !stack.isEmpty() && top().getClass() == cls && !top().isFinishing()) {
                // A single-top activity already on top gets the intent instead of a new copy.
                stack.peek().pause();
                stack.peek().newIntent(intent).resume();
                System.out.println("== new intent " + cls.getName());
                return;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.pause();
            }
            stack.push(c);
            if (caller != null && requestCode >= 0) {
                callers.put(c.get(), new Caller(caller, requestCode));
            }
            c.setup();
            if (!c.get().isFinishing()) {
                // As on a phone, the new activity's window gets the focus once it shows.
                c.windowFocusChanged(true);
            }
            if (below != null && !c.get().isFinishing() && !below.get().isFinishing() && stopped.add(below)) {
                below.stop();
            }
            System.out.println("== " + cls.getName());
        }

        private static int launchMode(Intent intent) {
            try {
                return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (PackageManager.NameNotFoundException e) {
                return ActivityInfo.LAUNCH_MULTIPLE;
            }
        }

        /** Destroys the finished activities, handing each one's result to the activity that asked for it. */
        private void removeFinished(boolean resumeTop) {
            ActivityController<? extends Activity> resumed = stack.peek();
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> c = it.next();
                if (!c.get().isFinishing()) {
                    continue;
                }
                it.remove();
                if (c == resumed) {
                    c.pause();
                }
                (stopped.remove(c) ? c : c.stop()).destroy();
                Caller caller = callers.remove(c.get());
                if (caller != null && !caller.activity.isFinishing()) {
                    shadowOf(caller.activity).callOnActivityResult(caller.requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
            if (resumeTop && resumed != null && resumed != stack.peek() && !stack.isEmpty()) {
                (stopped.remove(stack.peek()) ? stack.peek().restart() : stack.peek()).resume();
                System.out.println("== back to " + top().getClass().getName());
            }
        }

        /**
         * Runs the main looper and lets the app's background work (network) come back; follows started activities.
         * The looper's clock moves on with real time, and keeps going (up to 4 s) while a short task is pending, or,
         * once an activity has started, while something is due within 3 s (its page coming up); then the screen is
         * printed, as a user would look at it. The screen turns when asked and is drawn as it goes.
         */
        private void settle() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            long end = System.currentTimeMillis() + 4000;
            for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                runStartedServices();
                Intent next = null;
                for (ActivityController<? extends Activity> c : stack) {
                    next = shadowOf(c.get()).getNextStartedActivity();
                    if (next != null) {
                        break;
                    }
                }
                if (next == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
                if (next != null && next.getComponent() == null) {
                    // An implicit intent goes where the manifest's intent filters send it, as on a phone.
                    ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                    if (target != null) {
                        next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                    } else {
                        System.out.println("> no activity for " + next);
                    }
                }
                if (next != null && next.getComponent() != null) {
                    Activity caller = stack.isEmpty() ? null : top();
                    int requestCode = -1;
                    ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requestCode = shadowOf(caller).getNextStartedActivityForResult().requestCode;
                    }
                    start(next, caller, requestCode);
                    quiet = 0;
                    end = System.currentTimeMillis() + 4000;
                    continue;
                }
                removeFinished(true);
                Duration due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                // Looked at every step, so that what a page posts while it comes up is timed from then.
                boolean shortTask = shortTaskPending();
                if (opened ? due.isZero() || due.toMillis() - SystemClock.uptimeMillis() > 3000 : !shortTask) {
                    quiet++;
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (!stack.isEmpty()) {
                    turn();
                    draw();
                }
            }
            opened = false;
        }

        /**
         * Whether the main looper holds a task posted less than 900 ms ahead (it was not there at the phone's last
         * look): a tap's confirmation, an animation's frame, a short delay. A later one (a control that hides after a
         * while, a tick that comes back each second) is for `wait`.
         */
        private boolean shortTaskPending() {
            Map<Message, long[]> pending = new IdentityHashMap<>();
            boolean soon = false;
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                long[] first = seen.get(m);
                if (first == null || first[0] != m.getWhen()) {
                    first = new long[] {m.getWhen(), lastLook};
                }
                pending.put(m, first);
                soon |= m.getWhen() - first[1] < 900;
            }
            seen = pending;
            lastLook = SystemClock.uptimeMillis();
            return soon;
        }

        /** The screen turns when the top activity asks for landscape or portrait, handing it the new configuration. */
        private void turn() {
            int asked = top().getRequestedOrientation();
            boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (land ? ActivityInfo.isFixedOrientationPortrait(asked) : ActivityInfo.isFixedOrientationLandscape(asked)) {
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                stack.peek().configurationChange();
                System.out.println("== screen turned to " + (land ? "portrait" : "landscape"));
            }
        }

        /** The window on top: a dialog, popup or sheet over the top activity, else the activity's own. */
        private View window() {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View w = windows.get(i);
                Context owner = w.getContext();
                while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (w.getVisibility() == View.VISIBLE && w != top().getWindow().getDecorView() && (owner == top() || owner instanceof Application)) {
                    return w;
                }
            }
            return top().getWindow().getDecorView();
        }

        private View find(String key) {
            View root = window();
            int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
            if (id == 0) {
                // The system's own ids, e.g. an alert dialog's button1.
                id = top().getResources().getIdentifier(key, "id", "android");
            }
            View v = id != 0 ? root.findViewById(id) : null;
            return v != null ? v : findText(root, key);
        }

        private static View findText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return clickable(v);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View found = findText(g.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static View clickable(View v) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (takesTap(p)) {
                    return p;
                }
            }
            return v;
        }

        /** A view takes a finger's tap when it takes clicks, or is a row of a list, which makes the list's item click. */
        private static boolean takesTap(View v) {
            return v.isClickable() || v.getParent() instanceof AdapterView;
        }

        private void show() {
            if (stack.isEmpty()) {
                System.out.println("(no activity)");
                return;
            }
            System.out.println("-- " + top().getClass().getSimpleName() + " " + (top().getTitle() == null ? "" : top().getTitle()));
            print(top().getWindow().getDecorView());
            View window = window();
            if (window != top().getWindow().getDecorView()) {
                System.out.println("-- over it: " + (window.getClass().getSimpleName().startsWith("Popup") ? "popup" : "dialog"));
                print(window);
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.PermissionsRequest request = pendingPermissions();
            if (request != null) {
                System.out.println("? the app asks for " + String.join(", ", request.requestedPermissions) + ": allow | deny");
            }
            System.out.println("--");
        }

        private void print(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (text != null && text.length() > 0) {
                    System.out.println("[" + idName(v) + "] " + text.toString().replace('\n', ' '));
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    print(g.getChildAt(i));
                }
            }
        }

        private static String idName(View v) {
            try {
                return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return Integer.toHexString(v.getId());
            }
        }

        /** Draws the window on top (a dialog over the activity, or the activity itself), as the phone's screen does. */
        private Bitmap draw() {
            View decor = window();
            int width = Math.max(1, decor.getWidth());
            int height = Math.max(1, decor.getHeight());
            // One screen-sized picture, drawn over again at each step of the clock; a new one when the size changes.
            if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
                screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            screen.eraseColor(0);
            decor.draw(new Canvas(screen));
            return screen;
        }

        private void shot(String name) throws Exception {
            Bitmap bitmap = draw();
            File out = new File(name != null ? name : "target/screens/screen-" + (++shots) + ".png");
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("> saved " + out);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Binding a service starts the one the manifest declares, as the phone does.
        System.setProperty("robolectric.bindRealServices", "true");
        new File("target/tmp").mkdirs();
        System.setProperty("java.io.tmpdir", new File("target/tmp").getAbsolutePath());
        server = StandInServer.start();
        System.setProperty(SERVER_PROPERTY, server.getBaseUrl());
        System.out.println("server " + server.getBaseUrl());
        Result result = JUnitCore.runClasses(Boot.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILURE " + f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread: exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
