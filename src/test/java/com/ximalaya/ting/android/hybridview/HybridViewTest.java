/*
 * Exercises a HybridView attached to a fragment under Robolectric: loading a plain URL, loading an
 * installed component page, answering the geolocation prompt, and JsBridge calls into native
 * services. setUp initializes the hybrid library and builds an activity with a fragment. It then
 * attaches the view through a container handler that only keeps life-cycle listeners. Each test
 * drives the view's WebView through its Robolectric shadow and reads back the last URL it loaded.
 * Native calls answer the page by loading a javascript: URL, so the same last-URL check also sees
 * bridge responses.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;
import com.ximalaya.ting.android.hybridview.registry.parser.ComponentParser;
import com.ximalaya.ting.android.hybridview.view.DefaultPageTipView;
import com.ximalaya.ting.android.hybridview.view.TitleView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** hybrid-view and js-bridge: a HybridView attached to a fragment, as HybridViewFragment binds it. */
@RunWith(RobolectricTestRunner.class)
public class HybridViewTest {
    private HybridView hybridView;

    @Before
    public void setUp() {
        // The library is initialized with the test application before any HybridView is built; the
        // second argument is passed as null.
        HybridInitializer.init(RuntimeEnvironment.getApplication(), null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow adds the fragment synchronously, so it is already attached to the activity
        // when attach() receives it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "web").commitNow();
        hybridView = new HybridView(activity);
        // One set backs add, remove and get, so a listener the view registers is returned by
        // getLifeCycleListeners.
        final Set<LifeCycleListener> listeners = new HashSet<>();
        // Every other container request is answered with null, false or nothing, so page opening,
        // titles and messages have no effect in these tests.
        hybridView.attach(fragment, new FragmentUtil.ContainerEventHandler() {
            public void addLifeCycleListener(LifeCycleListener l) { listeners.add(l); }
            public NativeResponse openPage(Intent intent) { return null; }
            public void openPageForResult(Intent intent, HybridContainer.PageResultCallback callback) { }
            public void postMessage(String msg) { }
            public void removeLifeCycleListener(LifeCycleListener l) { listeners.remove(l); }
            public TitleView getTitleView() { return null; }
            public View getContentView() { return null; }
            public boolean setPageActive(boolean active) { return false; }
            public Set<LifeCycleListener> getLifeCycleListeners() { return listeners; }
            public void setJsReady(boolean ready) { }
        });
    }

    /**
     * Both page loads and javascript: callbacks from the bridge end up here.
     */
    private String lastUrl() {
        return shadowOf(hybridView.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void loadsUrlAndHidesTipWhenPageFinished() {
        hybridView.loadUrlWithComp("http://localhost/agreement", null);
        assertEquals("http://localhost/agreement", lastUrl());
        // Child index 1 is expected to be the page tip view, visible while the page loads.
        View tip = hybridView.getChildAt(1);
        assertTrue(tip instanceof DefaultPageTipView);
        assertEquals(View.VISIBLE, tip.getVisibility());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The finish event is delivered by calling the WebViewClient by hand, because the shadow
        // WebView does not load pages itself.
        shadowOf(hybridView.getWebView()).getWebViewClient().onPageFinished(hybridView.getWebView(), "http://localhost/agreement");
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void aPagesLocationRequestWaitsForTheUserToAllowIt() {
        // A one-element array lets the lambda record the answer; null means the callback has not
        // been called yet.
        final Boolean[] allowed = {null};
        shadowOf(hybridView.getWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost",
                (origin, allow, retain) -> allowed[0] = allow);
        // Still null here: the answer waits for the user to press a dialog button.
        assertNull(allowed[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void opensInstalledComponentPage() throws Exception {
        // Builds a component package in the cache directory: config.json lists page home at
        // html/index.html, and that page is included.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "demo.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("config.json"));
        out.write("{\"pages\":[{\"id\":\"home\",\"path\":\"html/index.html\"}]}".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("html/index.html"));
        out.write("<html>demo</html>".getBytes("UTF-8"));
        out.close();
        // The component has id demo, version 2.0.0 and no config JSON of its own; the install is
        // expected to succeed.
        Component comp = ComponentParser.parseComponent(new JSONObject("{\"id\":\"demo\",\"version\":\"2.0.0\"}"), null);
        assertTrue(ComponentManager.getInstance().installComponent(zip, comp));

        hybridView.loadUrlWithComp("iting://component.xm?compId=demo&compPage=home", null);

        // The page is loaded as a file URL under the manager's internal directory, laid out as
        // id/version/page path, with the route's query kept on the end.
        assertTrue(lastUrl().startsWith("file://" + ComponentManager.getInstance().getInternalDir()));
        assertTrue(lastUrl().endsWith("/demo/2.0.0/html/index.html?compId=demo&compPage=home"));
        assertEquals("home", hybridView.getCompPage());
    }

    @Test
    public void componentWithNoLocalOrOnlineVersionFailsToLoad() {
        // No component called nosuch is installed, so the load has nothing local to open.
        hybridView.loadUrlWithComp("iting://component.xm?compId=nosuch&compPage=home", null);
        // Queued main-looper work runs before loadFailed is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hybridView.loadFailed);
    }

    /**
     * Builds {"cmd":{"service":..,"action":..},"key":..,"args":..} by string joining. args is
     * inserted as raw text, so it must already be JSON, e.g.
     * call("localStorage","get","k2","{\"key\":\"color\"}").
     */
    private JSONObject call(String service, String action, String key, String args) throws Exception {
        return new JSONObject("{\"cmd\":{\"service\":\"" + service + "\",\"action\":\"" + action + "\"},\"key\":\"" + key + "\",\"args\":" + args + "}");
    }

    @Test
    public void callNativeReachesHandlerAndCallsBackIntoPage() throws Exception {
        JsBridge bridge = JsBridge.getInstance();
        // A set followed by a get: each answer comes back through YA.callH5 under the caller's
        // key, with ret 0 and msg success. The get returns the value blue stored by the set as its
        // data.
        bridge.callNative(hybridView, "callNative", call("localStorage", "set", "k1", "{\"key\":\"color\",\"value\":\"blue\"}"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:YA.callH5(\"k1\", {\"ret\":0,\"msg\":\"success\",\"data\":\"\"})", lastUrl());

        bridge.callNative(hybridView, "callNative", call("localStorage", "get", "k2", "{\"key\":\"color\"}"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:YA.callH5(\"k2\", {\"ret\":0,\"msg\":\"success\",\"data\":\"blue\"})", lastUrl());
    }

    @Test
    public void handBuiltResponseJsonKeepsQuotesAndBraceTextInTheMessage() throws Exception {
        // The error JSON must still parse, and the message must come back unchanged, whether it
        // holds quotes or starts with a brace.
        assertEquals("say \"hi\"", new JSONObject(new NativeResponse(-1, "say \"hi\"").buildErrorJson()).getString("msg"));
        assertEquals("{not json", new JSONObject(new NativeResponse(-1, "{not json").buildErrorJson()).getString("msg"));
    }

    @Test(expected = ServiceNotFoundException.class)
    public void unknownServiceIsRejected() throws Exception {
        // A service name with no handler makes callNative throw ServiceNotFoundException.
        JsBridge.getInstance().callNative(hybridView, "callNative", call("nosuch", "run", "k", "{}"), null, null);
    }
}
