package com.ximalaya.xmlyeducation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.stand.server.StandInServer;
import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.config.EnvironmentConfig;
import com.ximalaya.xmlyeducation.pages.common.ResultCallback;
import com.ximalaya.xmlyeducation.pages.login.LoginModelImpl;
import com.ximalaya.xmlyeducation.service.account.Account;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job tests' side of the world: the stand-in server the app is pointed at (call server() in a
 * {@code @BeforeClass}, before the app starts), a user logging in through the app's own login model,
 * and waiting while the app's background requests come back.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty(EnvironmentConfig.SERVER_PROPERTY, server.getBaseUrl());
        }
        return server;
    }

    /** The SMS code the server last sent to the phone. */
    public static String smsCode(String phone) throws Exception {
        try (InputStream in = new URL(server().getBaseUrl() + "/__test/sms?phone=" + phone).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        }
    }

    /** Asks for a code and logs in with it, as the log-in pages do. */
    public static Account logIn(String phone) throws Exception {
        LoginModelImpl model = new LoginModelImpl();
        final boolean[] sent = {false};
        model.sendSmsCode(null, phone, 6, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                sent[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                fail("sms: " + code + " " + message);
            }
        });
        until(() -> sent[0]);
        final Account[] account = {null};
        model.loginWithCode(phone, smsCode(phone), new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                account[0] = result;
            }

            @Override
            public void onError(int code, String message) {
                fail("login: " + code + " " + message);
            }
        });
        until(() -> account[0] != null);
        return account[0];
    }

    /** Waits for the next activity the app starts; an implicit intent is resolved by the manifest's filters, as on a phone. */
    public static Intent nextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = {null};
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (next[0].getComponent() == null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(next[0], 0);
            if (target == null) throw new AssertionError("unresolved " + next[0]);
            next[0].setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        return next[0];
    }

    /**
     * Waits until a visible text view under root reads text (or, when not whole, holds it) and returns
     * it; on timeout the failure lists the texts shown.
     */
    public static TextView shows(View root, String text, boolean whole) throws Exception {
        final TextView[] found = {null};
        try {
            until(() -> {
                for (TextView view : texts(root, new ArrayList<>())) {
                    String shown = view.getText().toString();
                    if (whole ? shown.equals(text) : shown.contains(text)) {
                        found[0] = view;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            List<String> shown = new ArrayList<>();
            for (TextView view : texts(root, new ArrayList<>())) shown.add(view.getText().toString());
            throw new AssertionError(text + " not among " + shown);
        }
        return found[0];
    }

    public static TextView shows(View root, String text) throws Exception {
        return shows(root, text, true);
    }

    /** Taps what handles clicks for the text shown under root, as a finger on it would. */
    public static void tap(View root, String text, boolean whole) throws Exception {
        View view = shows(root, text, whole);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        until(() -> true);
    }

    public static void tap(View root, String text) throws Exception {
        tap(root, text, true);
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Lets the requests a test's screens still have in flight come back while the test's user and
     * screens are there, so their answers don't land in the next test.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, giving background threads time, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** As until, with the main looper's clock moving on by step each round, for timers, animations and playback. */
    public static void until(Duration step, Callable<Boolean> condition) throws Exception {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.call();
        });
    }
}
