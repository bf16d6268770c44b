/*
 * Shows a course's introduction as HTML in a WebView inside a scroll view, taking the course from
 * the host when it implements CourseProvider. Loading needs both the web view and a course, so
 * loadIntro retries once per second through a main-thread Handler until both exist. Image taps in
 * the page open a native preview through ImagePreviewBridge, whose script is injected after each
 * page finishes, and links are sent out of the WebView as view intents. onDestroyView cancels
 * pending retries and tears the WebView down; on devices WebViewChecker flags, destroy waits until
 * about:blank has loaded.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.xmlyeducation.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.config.AppConfig;
import com.ximalaya.xmlyeducation.utils.ImagePickerController;
import com.ximalaya.xmlyeducation.utils.ImagePreviewBridge;
import com.ximalaya.xmlyeducation.utils.WebViewChecker;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class CourseIntroFragment extends BaseTabFragment implements View.OnClickListener {


    private CourseProvider host;
    private View toTopView;
    private NestedScrollView scrollView;
    private WebView webView;

    /**
     * Main-looper handler whose only message, MSG_LOAD, runs loadIntro again.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD) {
                loadIntro();
            }
        }
    };
    private static final int MSG_LOAD = 1001;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CourseProvider) {
            host = (CourseProvider) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_intro, container, false);
        scrollView = root.findViewById(R.id.sl_container);
        toTopView = root.findViewById(R.id.to_top);
        toTopView.setOnClickListener(this);
        // 课程介绍 webview
        webView = root.findViewById(R.id.wv_content);
        // JavaScript is needed for the injected image-click script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        ImagePreviewBridge bridge = new ImagePreviewBridge(webView);
        bridge.setOnImageClick(new Function2<Integer, String[], Unit>() {
            public Unit invoke(Integer index, String[] images) {
                Context context = getContext();
                // Without a context the tap is dropped; otherwise the tapped index and all the
                // page's image URLs go to the previewer.
                if (context != null) {
                    ImagePickerController.previewImage(context, Arrays.asList(images), index);
                }
                return null;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, so each newly loaded document gets the click
                // hooks.
                bridge.injectScript();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes to the system as a view intent, and returning true keeps
                // the WebView on the intro; if no app handles the URL, the exception is only
                // logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        loadIntro();

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The to-top button appears once the view is scrolled at least thumbnailSize
                // pixels down, and hides again above that.
                if (scrollY >= AppConfig.thumbnailSize) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.INVISIBLE);
                }
            }
        });

        return root;
    }

    public void loadIntro() {
        // Clearing first keeps at most one retry queued, even when loadIntro is called repeatedly.
        // Example: if the course is still null at 0 ms, the next tries run at 1000 ms, 2000 ms and
        // so on until it arrives.
        handler.removeMessages(MSG_LOAD);
        if (webView != null && host != null && host.getCourse() != null) {
            // The base URL is null; TimeFormatUtils.toHtml turns the course's intro field into the
            // markup that is loaded.
            webView.loadDataWithBaseURL(null, TimeFormatUtils.toHtml(host.getCourse().intro),
                    "text/html", "UTF-8", null);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_LOAD;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels retries first, so no load targets a web view that is being torn down.
        handler.removeMessages(MSG_LOAD);
        if (webView != null) {
            webView.stopLoading();
            final WebView current = webView;
            // Swaps in a client that destroys the view, on flagged devices only, once about:blank
            // finishes loading.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (WebViewChecker.needsWebViewPatch(current.getContext()) && !TextUtils.isEmpty(url) && url.contains("about:blank")) {
                        try {
                            current.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            webView.removeAllViews();
            try {
                webView.loadUrl("about:blank");
                // Flagged devices wait for that page callback to destroy the view; all others
                // destroy it here at once.
                if (WebViewChecker.needsWebViewPatch(webView.getContext())) {

                } else {
                    webView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With the field null, any later loadIntro call takes the retry path instead of
            // touching the released view.
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.to_top) {
            // The synthetic ACTION_DOWN stops a fling in progress before the jump; otherwise the
            // fling could keep scrolling after scrollTo.
            scrollView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            scrollView.scrollTo(0, 0);
        }
    }
}
