/*
 * Hosts a WebView under an optional header bar and loads either plain http(s) pages or pages from
 * packaged components into it, injecting a JS bridge and answering bridge calls that pages send as
 * JS prompts. loadUrlWithComp sorts each address: http(s) goes through loadPlainUrl,
 * component-host links go through ComponentOpener and loadPage, and anything else is handed to
 * openPage as an ACTION_VIEW intent; the in-view paths end in loadInWebView. The inner
 * HybridWebViewClient and HybridChromeClient share the outer fields (url, comp, compPage, pageUrl
 * and the injection flags) and keep them matched to what the WebView is actually showing,
 * forwarding events to optional third-party clients. release() blanks and destroys the WebView and
 * unregisters the view from ComponentManager, which init() registered it with.
 */
package com.ximalaya.ting.android.hybridview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentOpener;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;
import com.ximalaya.ting.android.hybridview.monitor.PageSpeedMonitor;
import com.ximalaya.ting.android.hybridview.cache2.CallbackDispatcher;
import com.ximalaya.ting.android.hybridview.intercept.WebResourceResolver;
import com.ximalaya.ting.android.hybridview.handler.BaseHandler;
import com.ximalaya.ting.android.hybridview.util.ScreenUtil;
import com.ximalaya.ting.android.hybridview.view.HeaderBar;
import com.ximalaya.ting.android.hybridview.view.TitleBar;
import com.ximalaya.ting.android.hybridview.exception.ActionException;
import com.ximalaya.ting.android.hybridview.exception.MethodException;
import com.ximalaya.ting.android.hybridview.exception.ServiceException;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 内嵌webview的容器view
 **/
public class HybridView extends HybridContainerView {
    public static final String TAG = "HybridView";
    private WebView webView;//webview
    
    /**
     * Checked by onPageFinished and onProgressChanged before they inject the bridge.
     */
    private boolean injectEnabled = true;
    /**
     * True once the bridge is in the current page; loadInWebView resets it before every load so
     * each new page is injected again.
     */
    protected boolean jsInjected = false;
    /**
     * sendBridgeStatus returns early unless this is true or the call is forced; loadInWebView and
     * onPageStarted clear it.
     */
    private boolean bridgeStatusPending = false;
    /**
     * One-shot request to inject the bridge again at the next page finish, read and replaced in
     * one step through swapInjectFlag; loadJavascript sets it, and so does a progress drop on the
     * same URL in onProgressChanged.
     */
    private boolean injectFlag = false;
    /**
     * Set when progress passed the injection point before the view was attached; attach() then
     * does the injection and clears it.
     */
    protected boolean pendingInject = false;
    private boolean canGoBack = false;
    private boolean canGoForward = false;
    /**
     * Set when a component open reports an error, so reload() repeats the full loadUrlWithComp
     * with the stored url and compId instead of WebView.reload, since the WebView never got the
     * page; onPageStarted clears it.
     */
    boolean loadFailed = false;
    /**
     * Times each load; started in loadInWebView, reset before reloads and redirects, and marked
     * loaded in enableImages.
     */
    public PageSpeedMonitor pageSpeedMonitor = new PageSpeedMonitor();
    /**
     * The WebView's default agent, kept once so later agents are built from it rather than from an
     * already extended string.
     */
    private String userAgent;
    private HeaderBar headerView;    // 头部View
    
    /**
     * Optional outside clients; HybridChromeClient and HybridWebViewClient forward selected
     * callbacks to them before or after their own handling.
     */
    private ForwardingChromeClient thirdChromeClient = null;
    private WebViewClient thirdViewClient = null;
    /**
     * When true, the tip view shows a loading state at the start of plain and component loads.
     */
    private boolean showTip = true;
    
    /**
     * Last address requested; reload, failure tracking and the query of a component page are all
     * built from it.
     */
    private String url;
    private String compId;
    private Component comp;
    /**
     * Exactly one of compPage and pageUrl is set once a page is identified; the monitor, tracking
     * and getCompPage use whichever is present.
     */
    private String compPage;// 组件页面的pageid
    private String pageUrl;// 普通网页的url
    
    
    public HybridView(@NonNull Context context) {
        super(context);
        init();
    }
    
    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                      @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    /**
     * createLayout must run first because it creates the WebView that setupWebSettings configures;
     * release() undoes the ComponentManager registration.
     */
    private void init() {
        createLayout();
        setupWebSettings(webView);
        ComponentManager.getInstance().addView(this);
    }
    
    // 第三方chromeClient
    public void setThirdWebChromeClient(ForwardingChromeClient client) {
        this.thirdChromeClient = client;
    }
    
    // 第三方viewclient
    public void setThirdWebViewClient(android.webkit.WebViewClient client) {
        this.thirdViewClient = client;
    }
    
    
    /** 初始化布局和其中的view **/
    protected void createLayout() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        
        // The header is added only when HeaderBar produced a view, at a fixed 35dp height;
        // component pages hide it and it is shown again when an http page finishes.
        headerView = new HeaderBar(getContext());
        
        // 初始化headerview并显示
        if (null != headerView.getView()) {
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dp2px(getContext(), 35));
            container.addView(headerView.getView(), lllp);
        }
        
        // 初始化webview，并显示
        WebView webView = new ScrollWebView(getContext());
        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, frameLP);
        
        addView(container, layoutParam);
        this.webView = webView;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(19)
    protected void setupWebSettings(final WebView webView) {
        // createLayout may be overridden, so a missing WebView just skips all setup.
        if (webView == null) {
            return;
        }
        
        WebSettings settings = webView.getSettings();
        
        // Read only once, so calling this again does not append the app name twice.
        if (userAgent == null) {
            userAgent = settings.getUserAgentString();
        }
        
        //disable zoom buttons
        settings.setBuiltInZoomControls(false);
        //disable save form data
        settings.setSaveFormData(false);
        //Disable save password
        settings.setSavePassword(false);
        //Enable JavaScript
        settings.setJavaScriptEnabled(true);
        //Enable pinch zoom
        settings.setSupportZoom(true);
        //Enable "fit to screen"
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //Enable database storage API
        settings.setDatabaseEnabled(true);
        //Enable geolocation
        settings.setGeolocationEnabled(true);
        
        settings.setAllowFileAccess(true);
        //Enable DOM storage API
        settings.setDomStorageEnabled(true);
        
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are set per WebView and only from Lollipop on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        String appName = HybridEnv.getAppName();
        // The agent becomes the default string, a space and the app name; loadPage rebuilds it for
        // components.
        settings.setUserAgentString(userAgent + " " + appName);
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        // Removes JavaScript interfaces that some platform versions register on every WebView, so
        // pages cannot call them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        
        if (HybridEnv.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        
        // Both clients are installed here; release() later swaps them for inert ones.
        WebChromeClient webChromeClient = createChromeClient();
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        
        WebViewClient webViewClient = createViewClient();
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
    }
    
    // 新建chromeclient
    private WebChromeClient createChromeClient() {
        return new HybridChromeClient();
    }
    
    // 新建viewclient
    private WebViewClient createViewClient() {
        return new HybridWebViewClient();
    }
    
    // 由attach回调该方法，进行内部webview的attach
    @Override
    public void attach(Fragment fragment, FragmentUtil.ContainerEventHandler eventHandler) {
        // Finishes an injection that onProgressChanged deferred because the view was not yet
        // attached, before super.attach runs.
        if (pendingInject) {
            JsBridge.getInstance().injectJs(this);
            Log.i(TAG, "timeline inject js interface completely on attach");
            jsInjected = true;
            pendingInject = false;
        }
        
        super.attach(fragment, eventHandler);
        // Page lifecycle callbacks; release() removes this listener.
        addLifeCycleListener(lifeCycleListener);
    }
    
    private LifeCycleListener lifeCycleListener = new LifeCycleListener.LifeCycleAdapter() {
        @Override
        public void onPause() {
            try {
                if (webView != null) {
                    Activity activity = getAttachActivity();
                    // The WebView is paused unless it is an upgraded WebView whose attached
                    // activity is finishing; with no attached activity it is always paused.
                    if (!WebViewChecker.isWebViewUpgraded(webView.getContext()) || activity == null || !activity.isFinishing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            webView.onPause();
                        } else {
                            // Before Honeycomb onPause is not public, so it is called by
                            // reflection; any failure is logged and swallowed.
                            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                        }
                    }
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "暂停webView失败");
                e.printStackTrace();
            }
            
            onPaused();
        }
        
        @Override
        public void onResume() {
            try {
                if (webView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.onResume();
                    } else {
                        webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                    }
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "恢复webView失败");
            }
            
            onResumed();
        }
        
        private long timestamp = -1;
        
        @Override
        public void onDestroy() {
            timestamp = SystemClock.elapsedRealtime();
        }
        
        @Override
        public void onStop() {
            try {
                // Release the file component while inactive
                if (comp != null) {
                    // The file component is released from ComponentManager on stop;
                    // shouldInterceptRequest still resolves against the comp field.
                    ComponentManager.getInstance().evictFileComponent(comp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * 页面开始加载时调用，重置标题
         */
        @Override
        public void onAttach(final HybridContainer container) {
            super.onAttach(container);
            if (container != null) {
                TitleBar titleView = container.getTitleView();
                if (titleView != null) {
                    titleView.setTitle("");
                    titleView.getTitleTextView().setTag(null);
                }
            }
        }
    };
    
    @Override
    public WebView getWebView() {
        return webView;
    }
    
    public interface LoadCallback {
        void onLoad(String url);
    }
    
    @Override
    protected void reload() {
        // A failed component open never reached the WebView, so the stored url and compId are
        // loaded again; otherwise the WebView reloads what it shows.
        getPageSpeedMonitor().reset();
        if (loadFailed) {
            loadUrlWithComp(url, compId);
        } else {
            webView.reload();
        }
    }
    
    /**
     * 加载新的url，并标记需要重新注入JS
     */
    @Override
    public void loadJavascript(String js) {
        // Despite its name it loads a URL: the inject flag forces a fresh bridge injection at the
        // next finish, and the compId is dropped.
        getPageSpeedMonitor().reset();
        swapInjectFlag(true);
        loadUrlWithComp(js, null);
    }
    
    @Override
    public String getWebViewLoadedUrl() {
        return getWebView().getUrl();
    }
    
    // 加载url，支持组件链接
    @TargetApi(11)
    public void loadUrlWithComp(String url, String compIdTemp) {
        // A dead page ignores the call; an empty url throws instead of loading.
        if (!isPageAlive()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        
        if (HybridEnv.isDebug()) {
            Log.d(TAG, "load url:" + url + ", compId:" + compIdTemp);
        }
        // Stored before dispatch so reload, showError tracking and loadPage can rebuild from them.
        this.url = url;
        this.compId = compIdTemp;
        
        Uri u = Uri.parse(url);
        // Opaque addresses such as tel:123 skip this block and go straight to openPage.
        if (!u.isOpaque()) {
            String scheme = u.getScheme();
            // Passes for http or https, or for the component host under any scheme; the prefix
            // test below then splits plain pages from component links.
            if ("http".equals(scheme) | "https".equals(scheme) | "component.xm".equals(u.getHost())) {
                if (url.toLowerCase().startsWith("http")) {
                    loadPlainUrl(compIdTemp, url);
                } else {
                    String compIdTp = u.getQueryParameter("compId");
                    String compPageTp = u.getQueryParameter("compPage");
                    String degradeUrlTp = u.getQueryParameter("degradeUrl");
                    String paramUrl = u.getQueryParameter("url");
                    
                    // 组件页面隐藏header
                    if (headerView != null) {
                        headerView.hide();
                    }
                    
                    // Without both compId and compPage, a url parameter is loaded recursively with
                    // whatever compId was given; with no url either, error 413 is shown, which
                    // redirects to degradeUrl when one was supplied.
                    if (TextUtils.isEmpty(compIdTp) || TextUtils.isEmpty(compPageTp)) {
                        if (!TextUtils.isEmpty(paramUrl)) {
                            loadUrlWithComp(paramUrl, compIdTp);
                            return;
                        } else {
                            showError(413, "compId or compPage is null", 0, degradeUrlTp);
                            return;
                        }
                    }
                    
                    // An explicit degradeUrl wins; otherwise ComponentManager's path for the
                    // component is passed as the fallback target.
                    loadComponentPage(compIdTp, compPageTp, TextUtils.isEmpty(degradeUrlTp) ? ComponentManager.getInstance().getComponentPath(compIdTp) : degradeUrlTp);
                } // end else, if url not startwith http
                return;
            } // end if, get scheme and starthost
        } // end if uri is opaque
        openPage(new Intent(Intent.ACTION_VIEW, u));
        
        // If the WebView has nothing to show after handing the address off, the page is marked
        // inactive.
        String loadedUrl = getWebViewLoadedUrl();
        // 当前没有加载任何页面时，将页面置为非活动
        if (TextUtils.isEmpty(loadedUrl) || "about:blank".equals(loadedUrl)) {
            setPageActive(false);
        }
    }
    
    private void loadPlainUrl(String compIdTp, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        
        if (showTip) {
            getTipView().showLoading();
        }
        
        TextUtils.isEmpty(compIdTp);
        
        // Identifies the page by its URL; clearing compPage keeps the monitor and tracking from
        // using a previous component page.
        pageUrl = url;
        compPage = null;
        
        loadInWebView(url);
    }
    
    // 打包加载compid zip包的逻辑
    private void loadComponentPage(String compIdTemp, String compPageTemp, final String degradeUrl) {
        if (TextUtils.isEmpty(compIdTemp) || TextUtils.isEmpty(compPageTemp)) {
            throw new IllegalArgumentException("compId or compPage is null");
        }
        
        if (showTip) {
            getTipView().showLoading();
        }
        
        // 载入component
        final ComponentOpener opener = new ComponentOpener();
        loadComponent(opener, compIdTemp, compPageTemp, degradeUrl);
    }
    
    // 打开组件，完成后加载页面
    private void loadComponent(final ComponentOpener opener, String compId, final String compPage,
                               final String degradeUrl) {
        // The callback can fire many times with progress; opened makes it act at most once after
        // the page is handed to loadPage, and a dead page ignores all of them.
        opener.open(compId, compPage, new ComponentOpener.OpenCallback() {
            boolean opened = false;
            
            @Override
            public void onOpened(final Component component, final CompPage page, int status,
                                 int progress, long current, long total) {
                if (!isPageAlive() || opened) {
                    return;
                }
                
                int errorCode = 0;
                boolean showBottomTips = true;
                
                // Any callback with a status other than 1 marks the load as not from local files,
                // so a download followed by an open is reported as remote.
                if (status != 1) {
                    getPageSpeedMonitor().setLoadedFromLocal(false);
                }
                
                // Status 1 loads the page; 2, 4 and 512 show progress; 32768 shows a toast and
                // loads the page it has; every other value maps to an error code. Example: status
                // 8 gives error 404 with bottom tips hidden, status 64 gives 409, an unlisted 16
                // gives 412.
                switch (status) {
                    case 1:
                        getTipView().hideProgress();
                        getTipView().showLoading();
                        loadPage(component, page, degradeUrl);
                        opened = true;
                        break;
                    case 2:
                        getTipView().showProgress(progress, total);
                        break;
                    case 4:
                        getTipView().showProgress(progress, total);
                        break;
                    case 8:
                        showBottomTips = false;
                        errorCode = 404;
                        break;
                    case 32:
                        errorCode = 410;
                        break;
                    case 64:
                        errorCode = 409;
                        break;
                    case 128:
                        errorCode = 405;
                        break;
                    case 256:
                        errorCode = 411;
                        break;
                    case 512:
                        // Besides showing progress, status 512 arms a retry action that loads the
                        // page and sets opened so later callbacks are ignored.
                        getTipView().setRetryListener(component, page, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTipView().hideProgress();
                                getTipView().showLoading();
                                loadPage(component, page, degradeUrl);
                                opened = true;
                            }
                        });
                        getTipView().showProgress(progress, total);
                        break;
                    case 1024:
                        errorCode = 408;
                        break;
                    case 2048:
                        errorCode = 413;
                        break;
                    case 4096:
                        errorCode = 406;
                        break;
                    case 8192:
                        errorCode = 407;
                        break;
                    case 32768:
                        Toast.makeText(getContext(), "更新失败，进入旧版页面...", Toast.LENGTH_SHORT).show();
                        loadPage(component, page, degradeUrl);
                        break;
                    default:
                        errorCode = 412;
                        break;
                }
                
                // Any error marks the load failed so reload() retries the whole component open;
                // showError may redirect to degradeUrl instead of showing the message.
                if (errorCode > 0) {
                    loadFailed = true;
                    showError(errorCode, "页面有些问题，请稍后再试", showBottomTips ? 1 : 0, degradeUrl);
                }
            }
        });
    }
    
    private void loadPage(Component comp, CompPage page, String degradeUrl) {
        if (!isPageAlive()) {
            return;
        }
        
        // A missing component or page shows error 413, which redirects when degradeUrl is set.
        if (comp == null || page == null) {
            showError(413, "页面有些问题，请稍后再试", 1, degradeUrl);
            return;
        }
        
        // Records the component identity and clears pageUrl so the monitor and tracking use
        // compPage.
        this.comp = comp;
        compPage = page.getId();
        pageUrl = null;
        
        // Appends the original request's query to the page path. Example: a request whose query is
        // compId=a&compPage=b and a path /data/a/b.html give /data/a/b.html?compId=a&compPage=b.
        String pageUrl = page.getPath() + "?" + Uri.parse(url).getEncodedQuery();
        
        // 有comp在load，设置UserAgent
        if (this.comp != null) {
            Log.i("domain", "Stoken set cookie when comp is load");
            
            final WebView webview = getWebView();
            if (null != webview) {
                WebSettings settings = webview.getSettings();
                String userAgentOrg;
                // A component that asks for a custom agent gets only a space and the app name,
                // with no default agent; others get the default agent, a space and the app name.
                if (!this.comp.isCustomUserAgent()) {
                    userAgentOrg = userAgent + " ";
                } else {
                    userAgentOrg = " ";
                }
                String appName = HybridEnv.getAppName();
                settings.setUserAgentString(userAgentOrg + appName);
            }
        }
        
        // Pages that need a login, when HybridInitializer is not enabled, first ask the account
        // service; the page loads only if the reply has code 0 and data whose isLogin is true, and
        // every other outcome, including a parse or lookup error, goes to loadFallback.
        if (page.needLogin() && !HybridInitializer.isEnabled()) {
            try {
                JsBridge.getInstance().invokeServiceAsync(this, "account", "login", null, this.comp, page.getId(), new BaseHandler.ResultCallback() {
                    @Override
                    public void onResult(NativeResponse response) {
                        if (response.getCode() == 0L) {
                            try {
                                Object result = response.getData();
                                if (result != null) {
                                    // Data may come as a JSONObject or as its text; getBoolean
                                    // throws when isLogin is missing, which the catch turns into a
                                    // fallback.
                                    JSONObject jsonObj = result instanceof JSONObject ? (JSONObject) result : new JSONObject(result.toString().trim());
                                    boolean loadNormal = jsonObj.getBoolean("isLogin");
                                    
                                    if (loadNormal) {
                                        // The end-to-end timer starts when login is confirmed, not
                                        // when the open began.
                                        setE2EStartTime(System.currentTimeMillis());
                                        loadInWebView(pageUrl);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        
                        loadFallback();
                    }
                });
            } catch (Exception e) {
                // A failure to even start the login call also falls back.
                e.printStackTrace();
                loadFallback();
            }
        } else {
            loadInWebView(pageUrl);
        }
    }
    
    // 该页载入失败，回退之前的页面
    private void loadFallback() {
        if (!isPageAlive()) {
            return;
        }
        
        // If the WebView shows nothing, the page is marked inactive; otherwise the tip view is
        // dismissed so the earlier page stays in view.
        String url = getWebViewLoadedUrl();
        if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
            setPageActive(false);
        } else {
            getTipView().dismiss(HttpURLConnection.HTTP_OK);
        }
    }
    
    private LoadCallback loadCallback;
    
    public void setLoadCallback(LoadCallback lc) {
        loadCallback = lc;
    }
    
    /**
     * 最终加载webview，加载正式url.
     */
    private void loadInWebView(String url) {
        if (!isPageAlive()) {
            return;
        }
        // The callback sees the final address before monitoring starts and before the WebView
        // loads it.
        if (loadCallback != null) {
            loadCallback.onLoad(url);
        }
        
        // Monitoring is keyed by component and page id for components, or by URL for plain pages.
        if (!TextUtils.isEmpty(compPage)) {
            getPageSpeedMonitor().start(getComp(), compPage);
        } else if (!TextUtils.isEmpty(pageUrl)) {
            getPageSpeedMonitor().start(null, pageUrl);
        }
        
        if (getTitleView() != null && getTitleView().getProgressBar() != null) {
            getTitleView().getProgressBar().setVisibility(View.VISIBLE);
        }
        
        // Stops the old load and clears the injection state so the new page is injected again and
        // its bridge status starts unsent.
        webView.stopLoading();
        
        bridgeStatusPending = false;
        jsInjected = false;
        
        // http链接使用当前页面作为Referer
        if (url.toLowerCase().startsWith("http")) {
            comp = null;
            String preUrl = "";
            WebBackForwardList list = webView.copyBackForwardList();
            if (null != list) {
                WebHistoryItem historyItem = list.getCurrentItem();
                if (null != historyItem) {
                    preUrl = historyItem.getUrl();
                }
            }
            // 存在refer就加入refer
            if (!TextUtils.isEmpty(preUrl) && preUrl.startsWith("http")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", preUrl);
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl(url);
            }
        } else {
            // Non-http loads, such as component file paths, always send the fixed Referer below.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            String refererUrl = "http://m.app.example";
            extraHeaders.put("Referer", refererUrl);
            webView.loadUrl(url, extraHeaders);
        }
    }
    
    // 错误显示，写统计，如有跳转url进行跳转
    private void showError(int type, String text, int showBottomTips, String degradeUrl) {
        if (!isPageAlive()) {
            return;
        }
        // 记录页面加载失败
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scheme", url);
        params.put("type", type);
        params.put("note", text);
        if (!TextUtils.isEmpty(degradeUrl)) {
            params.put("redirect", 1);
        }
        trackEvent("hybridpagefail", params);
        
        if (!TextUtils.isEmpty(degradeUrl)) {
            getPageSpeedMonitor().reset();
            loadUrlWithComp(degradeUrl, null);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(text);
            sb.append(" (");
            sb.append(type);
            sb.append(")");
            text = sb.toString();
            getTipView().showError(text, showBottomTips, type);
            sb.delete(0, text.length());
        }
    }
    
    public void setJSBridgeStatus(boolean status) {
        // Not forced, so it only reaches the page while bridgeStatusPending is true.
        sendBridgeStatus(status, false);
    }
    
    /**
     * Sends window.YA._setStatus(true) or (false) through JsBridge when a status is pending or the
     * call is forced.
     */
    private void sendBridgeStatus(boolean loading, boolean force) {
        if (!bridgeStatusPending && !force) {
            return;
        }
        
        if (loading) {
            JsBridge.getInstance().loadJavascript(this, "javascript:window.YA._setStatus(true)");
        } else {
            JsBridge.getInstance().loadJavascript(this, "javascript:window.YA._setStatus(false)");
        }
    }
    
    /**
     * Undoes the image block that onPageStarted sets on API 19 and later, and marks the page as
     * loaded for the monitor.
     */
    public void enableImages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWebView().getSettings().setBlockNetworkImage(false);
        }
        
        getPageSpeedMonitor().markLoaded();
    }
    
    public Component getComp() {
        return comp;
    }
    
    /**
     * Returns the old value while storing the new one, so callers can test and clear the flag, or
     * test and restore it, in one call.
     */
    private boolean swapInjectFlag(boolean flag) {
        boolean ori = injectFlag;
        injectFlag = flag;
        return ori;
    }
    
    /**
     * The component page id wins over the plain URL; this is the page identity passed to bridge
     * calls.
     */
    public String getCompPage() {
        if (!TextUtils.isEmpty(compPage)) {
            return compPage;
        }
        return pageUrl;
    }
    
    /**
     * Each callback forwards to the third-party client when one is set, mostly before its own
     * handling, and keeps the outer page state in step with the WebView.
     */
    private class HybridWebViewClient extends WebViewClient {
        /**
         * startTime times a load for the log; endTime is the time of the last error, used to skip
         * finish callbacks that come right after it.
         */
        private long startTime = 0;
        private long endTime = 0;
        /**
         * Set on an error so the next finish leaves the title alone once; lastUrl remembers the
         * address of the last history update.
         */
        private boolean errorFlag = false;
        private String lastUrl = "";
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (thirdViewClient != null) {
                thirdViewClient.onPageStarted(view, url, favicon);
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Network images stay blocked until enableImages runs on finish for http pages.
                view.getSettings().setBlockNetworkImage(true);
            }
            
            errorFlag = false;
            loadFailed = false;
            startTime = SystemClock.uptimeMillis();
            
            Log.i(TAG, "WEB: " + url);
            
            Uri u = Uri.parse(url);
            
            // 处理加载file文件夹内容的情况
            if (!u.isOpaque() && "file".equals(u.getScheme())) {
                if (comp == null) {
                    String compIdTel = u.getQueryParameter("compId");
                    String compPageTel = u.getQueryParameter("compPage");
                    if (!TextUtils.isEmpty(compIdTel)) {
                        comp = ComponentManager.getInstance().getFileComponent(compIdTel);
                    }
                    compPage = comp == null ? null : compPageTel;
                    HybridView.this.url = comp == null ? url : "iting://component.xm?" + u.getEncodedQuery();
                    pageUrl = null;
                }
            } else {
                // Any other scheme is treated as a plain page and drops the component identity.
                pageUrl = url;
                comp = null;
                compPage = null;
                HybridView.this.url = url;
            }
            
            // Listeners get onAttach only for file, component, about:blank and http pages that are
            // not .apk files. Example: a link ending in /app.apk skips the title reset.
            if (url.startsWith("file://") || url.contains("//component.xm") || (url.startsWith("http") && !url.endsWith(".apk")) || url.startsWith("about:blank")) {
                // 通知lifecycle的监听者
                Set<LifeCycleListener> set = getLifeCycleListeners();
                if (set != null) {
                    for (LifeCycleListener listener : set) {
                        listener.onAttach(HybridView.this);
                    }
                }
                
                bridgeStatusPending = false;
            }
            
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // 清空进度记录
            progressRecord = null;
            
            if (thirdViewClient != null) {
                thirdViewClient.onPageFinished(view, url);
            }
            
            if (!isPageAlive()) {
                return;
            }
            
            if (getTitleView() != null && getTitleView().getProgressBar() != null) {
                getTitleView().getProgressBar().setVisibility(View.GONE);
            }
            
            long nowTime = SystemClock.uptimeMillis();
            // Finish callbacks within 200ms of an error are ignored so the error tip stays.
            // Example: error at 1000ms and finish at 1150ms gives 150 and returns; with no error
            // yet, endTime is 0 and the difference is far larger.
            long timeDiff = nowTime - endTime;
            // 出错后200ms内的完成回调忽略
            if (timeDiff > 0 && timeDiff < 200) {
                return;
            }
            
            boolean injected = false;
            
            // update title
            TitleBar titleView = getTitleView();
            if (titleView != null && view != null) {
                View tagView = titleView.getTitleTextView();
                // The title comes from the page only when no one tagged the title view; after an
                // error the title is left unchanged once and the flag is cleared.
                if (tagView != null && tagView.getTag() == null) {
                    if (!errorFlag) {
                        titleView.setTitle(view.getTitle());
                    } else {
                        errorFlag = false;
                    }
                }
            }
            
            if (injectEnabled) {
                // Injects when forced by the flag, or when not yet injected and not waiting for
                // attach, where attach() does it instead.
                boolean pendingFlag = swapInjectFlag(false);
                if (pendingFlag || !jsInjected) {
                    if (pendingFlag || !pendingInject) {
                        JsBridge.getInstance().injectJs(HybridView.this);
                        jsInjected = true;
                        injected = true;
                        Log.i(TAG, "timeline inject js interface completely on pagefinish");
                    }
                }
            }
            // The flag is then left equal to whether an injection happened here, so the next
            // page's onProgressChanged sees it set and skips, and its own finish injects again.
            swapInjectFlag(injected);
            // Only http pages clear the tip view and show the header here; the header stays hidden
            // on component pages.
            if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http"))) {
                enableImages();
                getTipView().dismiss(HttpURLConnection.HTTP_OK);
                if (null != headerView) {
                    headerView.show();
                }
            }
            
            long elapse = SystemClock.uptimeMillis() - startTime;
            Log.i(TAG, "WEB ELAPSE: " + elapse + "ms");
            super.onPageFinished(view, url);
        }
        
        // 更新可历史浏览，根据canGoBack设置titlebar上按钮
        // is called when something changes with the browsing history.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            
            if (thirdViewClient != null) {
                thirdViewClient.doUpdateVisitedHistory(view, url, isReload);
            }
            
            // Refreshed on every history change, before the early return below.
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();
            
            if (!TextUtils.isEmpty(lastUrl)) {
                WebBackForwardList list = view.copyBackForwardList();
                // url未变化且历史记录只有两项时不更新按钮
                if (lastUrl.equals(url) && view.canGoBack() && list != null && list.getSize() == 2) {
                    return;
                }
            }
            lastUrl = url;
            
            TitleBar titleView = getTitleView();
            
            // UI around Back/Forward react to changes
            if (canGoBack) {
                if (titleView != null) {
                    titleView.showBack();
                }
            } else {
                if (titleView != null) {
                    titleView.hideBack();
                }
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (thirdViewClient != null) {
                thirdViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            if (!isPageAlive()) {
                return;
            }
            
            // Handle the error
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // Remembered so onPageFinished can skip the finish that follows within 200ms. Example:
            // code -2 with description x shows the text ending in (-2:x).
            endTime = SystemClock.uptimeMillis();
            errorFlag = true;
            String text = "加载失败(" + errorCode + ":" + description + ")";
            getTipView().showError(text, 1, -1);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlS) {
            if (thirdViewClient != null) {
                if (thirdViewClient.shouldOverrideUrlLoading(view, urlS)) {
                    return true;
                }
            }
            
            // Handle url here，这里忽略webviewtag加载的
            if (isWebviewTagUrl(urlS)) {
                return false;
            }
            
            if (!isPageAlive()) {
                return true;
            }
            
	        /*
             * Handle these kind of scheme:
	         * 1."about:blank"
	         * 2."file://"
	         * 3."http://"
	         * 4. other scheme
	         */
            
            if (urlS.startsWith("about:blank")) {
                return true;
            }
            
            // File URLs go through loadInWebView so the monitor, Referer and injection reset
            // apply.
            if (urlS.startsWith("file://")) {
                loadInWebView(urlS);
                return true;
            }
            
            if (urlS.startsWith("http://") || urlS.startsWith("https://")) {
                // Open Google Maps and Google Play in external browser
                if (urlS.startsWith("http://maps.google.com/") ||
                        urlS.startsWith("http://www.youtube.com/") ||
                        urlS.toLowerCase().startsWith("http://market.android.com/") ||
                        urlS.endsWith(".apk")) {
                    openExternal(urlS);
                    return true;
                }
                // Open external url
                else if (urlS.contains("&tag=external") || urlS.contains("?tag=external")) {
                    openExternal(urlS);
                    return true;
                }
                // Start with http
                else if (urlS.startsWith("http://") || urlS.startsWith("https://")) {
                    // Other http(s) links reload through loadJavascript, which forces a fresh
                    // bridge injection for the new page.
                    loadJavascript(urlS);
                    return true;
                }
                
                // let WebView handle it
                return super.shouldOverrideUrlLoading(view, urlS);
            }
            
            // Any other scheme is handed to openExternal.
            openExternal(urlS);
            return true;
        }
        
        // 是不是webviewtag里面要加载链接，如果是则不作处理，否则作为链接被拦截
        private boolean isWebviewTagUrl(String url) {
            try {
                // Only applies on API 19 exactly, to http links that match a fixed host prefix or
                // carry loadtag=webview; these are left for the WebView to load.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && url.startsWith("http")) {
                    if (url.startsWith("http://wx.tenpay.com") || url.startsWith("https://wx.tenpay.com")) {
                        return true;
                    }
                    
                    if (url.contains("&loadtag=webview") || url.contains("?loadtag=webview")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return false;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; no dialog is shown.
            handler.cancel();
        }
        
        private void openExternal(String urlS) {
            try {
                Uri u = Uri.parse(urlS);
                // component.xm 链接在当前页面加载
                if ("component.xm".equals(u.getHost())) {
                    loadJavascript(urlS);
                    return;
                }
                
                Intent intent = new Intent(Intent.ACTION_VIEW, u);
                openPage(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), "无法打开链接\n" + urlS, Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The current component's resources are resolved first; the third-party client is
            // asked only when that returns null.
            WebResourceResponse response = WebResourceResolver.resolveUrl(comp, url);
            if (response == null) {
                if (thirdViewClient != null) {
                    response = thirdViewClient.shouldInterceptRequest(view, url);
                }
            }
            return response;
        }
        
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = WebResourceResolver.resolveRequest(comp, request);
            if (response == null) {
                if (thirdViewClient != null) {
                    response = thirdViewClient.shouldInterceptRequest(view, request);
                }
            }
            return response;
        }
    }
    
    /**
     * Base type for the third-party chrome client; HybridChromeClient forwards title, progress and
     * file chooser events to it.
     */
    public static class ForwardingChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
        
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
    
    private class HybridChromeClient extends WebChromeClient {
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (thirdChromeClient != null) {
                // Forwarded after the default handling; the title bar itself is set in
                // onPageFinished.
                thirdChromeClient.onReceivedTitle(view, title);
            }
        }
        
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            if (thirdChromeClient != null) {
                // A third-party client takes over file choosing entirely.
                return thirdChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        
        // 处理console消息，统计错误，调试输出
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message() + ",source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
            
            // Error-level messages are always tracked; any level is logged only in debug builds.
            // Returning true marks the message as handled.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("note", msg);
                trackEvent("h5consoleinfo", data);
            }
            
            if (HybridEnv.isDebug()) {
                msg = "[console]" + msg;
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        Log.e(TAG, msg);
                        break;
                    case WARNING:
                        Log.w(TAG, msg);
                        break;
                    case DEBUG:
                    case LOG:
                    case TIP:
                        Log.d(TAG, msg);
                        break;
                    default:
                        Log.d(TAG, msg);
                        break;
                }
            }
            return true;
        }
        
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // The older callback tracks every message regardless of level.
            String msg = message + ",source:" + sourceID + "(" + lineNumber + ")";
            
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("note", msg);
            trackEvent("h5consoleinfo", data);
            
            msg = "[console]" + msg;
            if (HybridEnv.isDebug()) {
                Log.d(TAG, msg);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // While the attached fragment is not active the alert is cancelled and reported as
            // handled, so no dialog is shown.
            if (!FragmentUtil.isFragmentActive(getAttachFragment())) {
                // 不让 message 方法执行，防止弹出的 Alert 框因为 attach 的 activity 被销毁而报错
                result.cancel();
                return true;
            }
            
            return super.onJsAlert(view, url, message, result);
        }
        
        /**
         * Bridge calls arrive as prompts: message names the native call and defaultValue carries
         * its JSON arguments.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (url != null && !url.equals(view.getUrl())) {
                Log.e(TAG, "当前链接和打开链接不相同!");
            }
            
            if (url != null && url.startsWith("file")) {
                String url1 = view.getUrl();
                if (url1.startsWith("file")) {
                    if (!url.equals(url1)) {
                        if (url.length() > 8 && url1.length() > 8) {
                            result.confirm(NativeResponse.failure().toString());
                            return true;
                        }
                    }
                }
            }
            
            boolean handleResult;
            if (!FragmentUtil.isFragmentActive(getAttachFragment())) {
                result.confirm(NativeResponse.failure().toString());
                return true;
            }
            
            // Enable Javascript API
            result.confirm(NativeResponse.success().toString());
            NativeResponse response = null;
            try {
                JSONObject jsonObj = null;
                // Empty, "{}" and "undefined" arguments are passed as null, and unparsable ones
                // are logged and also passed as null.
                if (defaultValue != null && !defaultValue.equals("") && !defaultValue.equals("{}") && !defaultValue.equals("undefined")) {
                    try {
                        jsonObj = new JSONObject(defaultValue);
                    } catch (Exception ex) {
                        Log.w(TAG, "read args fail, defaultValue: " + defaultValue, ex);
                    }
                }
                
                Component bypass = null;
                // 只有 file:// 页面的调用才携带当前组件
                Component overrideComp = getComp();
                if (overrideComp == null || url == null || url.startsWith("file://")) {
                    bypass = overrideComp;
                }
                response = JsBridge.getInstance().callNative(HybridView.this, message, jsonObj, bypass, getCompPage());
            } catch (MethodException e2) {
                response = NativeResponse.create(1L, "");
                e2.printStackTrace();
            } catch (ServiceException e2) {
                // service not found or disable, return silently
                response = NativeResponse.create(1L, "");
            } catch (ActionException actionException) {
                response = NativeResponse.create(2L, "");
                
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("note", actionException.getMessage());
                data.put("function", actionException.getFunction());
                
                trackEvent("hybridactionfail", data);
            } catch (Exception e) {
                e.printStackTrace();
                response = NativeResponse.failure();
            }
            
            // Falls back to the default prompt handling only when no response was built.
            handleResult = response != null;
            if (!handleResult) {
                handleResult = super.onJsPrompt(view, url, message, defaultValue, result);
            }
            
            return handleResult;
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 询问用户后才授予定位权限
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The answer is passed on without being retained, so the origin is asked again
                    // next time.
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(getContext())
                    .setMessage(origin + " 请求获取你的位置")
                    .setPositiveButton("允许", answer)
                    .setNegativeButton("拒绝", answer)
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        
        /**
         * While a custom view is shown the title bar is hidden; onHideCustomView makes it visible
         * again.
         */
        private void addLifeCycleListener() {
            HybridView.this.addLifeCycleListener(chromeLifeCycleListener);
            getTitleView().setVisible(false);
        }
        
        
        private LifeCycleListener chromeLifeCycleListener = new LifeCycleListener.LifeCycleAdapter() {
            
        };
        
        @Override
        public void onProgressChanged(WebView wv, int newProgress) {
            Log.i(TAG, "onProgressChanged 加载进度条：" + newProgress + "," + wv.getUrl());
            
            if (injectEnabled && !jsInjected) {
                // The bridge is injected once progress passes 10 and no forced injection is
                // pending; before attach it is deferred to attach(). Example: progress 15 while
                // unattached sets pendingInject, and the flag is then restored as it was.
                if (newProgress > 10) {
                    boolean pending = swapInjectFlag(false);
                    if (!pending) {
                        if (!isAttached()) {
                            pendingInject = true;
                            Log.i(TAG, "timeline inject js interface wait for attach" + newProgress);
                        } else {
                            JsBridge.getInstance().injectJs(HybridView.this);
                            jsInjected = true;
                            Log.i(TAG, "timeline inject js interface completely on progress " + newProgress);
                        }
                    }
                    swapInjectFlag(pending);
                }
            }
            
            if (getTitleView() != null && getTitleView().getProgressBar() != null) {
                getTitleView().getProgressBar().setProgress(newProgress);
            }
            
            if (thirdChromeClient != null) {
                thirdChromeClient.onProgressChanged(wv, newProgress);
            }
            
            // 同一url进度回退时，标记需要重新注入
            if (!TextUtils.isEmpty(wv.getUrl())) {
                if (progressRecord != null && progressRecord.url.equals(wv.getUrl())) {
                    if (progressRecord.progress > newProgress) {
                        swapInjectFlag(true);
                    } else {
                        progressRecord.progress = newProgress;
                    }
                } else {
                    progressRecord = new ProgressRecord();
                    progressRecord.url = wv.getUrl();
                    progressRecord.progress = newProgress;
                }
            }
            
            super.onProgressChanged(wv, newProgress);
        }
        
        private Drawable savedBackground;
        private View customView;
        private CustomViewCallback customViewCallback;
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is ended at once through its own
            // callback.
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }
            
            if (!FragmentUtil.isFragmentActive(getAttachFragment())) {
                return;
            }
            
            Activity activity = getActivityContext();
            
            // The custom view takes the WebView's place and layout in the same parent; the parent
            // background is saved and set to black, and the activity goes landscape and
            // fullscreen.
            ViewGroup vg = (ViewGroup) webView.getParent();
            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            webView.setVisibility(View.GONE);
            vg.addView(view, lp);
            
            savedBackground = vg.getBackground();
            vg.setBackgroundColor(0xff000000);
            
            customView = view;
            
            customViewCallback = callback;
            Window win = activity.getWindow();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams lp1 = win.getAttributes();
            lp1.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(lp1);
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            
            addLifeCycleListener();
        }
        
        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView: sets portrait, puts back the saved background, shows the
            // WebView and clears the fullscreen flags before telling the page the view is gone.
            if (customView != null) {
                if (!isPageAlive()) {
                    return;
                }
                Activity activity = getActivityContext();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
                ViewGroup viewGroup = (ViewGroup) customView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(customView);
                    if (savedBackground != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewGroup.setBackground(savedBackground);
                        } else {
                            viewGroup.setBackgroundDrawable(savedBackground);
                        }
                        savedBackground = null;
                    }
                }
                webView.setVisibility(View.VISIBLE);
                customView = null;
                
                Window win = activity.getWindow();
                WindowManager.LayoutParams lp1 = win.getAttributes();
                lp1.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                win.setAttributes(lp1);
                win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                
                // Hide the custom view.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
            }
            // Cleared and the title bar shown even when no custom view was up.
            customViewCallback = null;
            
            getTitleView().setVisible(true);
        }
    }
    
    /**
     * Last URL and highest progress seen for it, used to spot a progress drop.
     */
    class ProgressRecord {
        String url;
        int progress;
    }
    
    private ProgressRecord progressRecord = null;
    
    /**
     * 页面销毁时
     */
    public void release() {
        // Not forced, so the page hears a false status only if one was pending.
        setJSBridgeStatus(false);
        
        if (webView != null) {
            final WebView oldWebView = webView;
            
            webView.stopLoading();
            // From here on the WebView only waits for about:blank; on an upgraded WebView it is
            // destroyed when that blank page finishes, otherwise it is destroyed at once below.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (WebViewChecker.isWebViewUpgraded(oldWebView.getContext())) {
                        if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                            try {
                                oldWebView.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            
            // Any bridge call still arriving fails instead of reaching native code.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    result.confirm(NativeResponse.failure().toString());
                    return true;
                }
            });
            webView.removeAllViews();
            
            try {
                webView.loadUrl("about:blank");
                
                if (!WebViewChecker.isWebViewUpgraded(webView.getContext())) {
                    webView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Dropping the field makes the null checks elsewhere skip the WebView.
            webView = null;
        }
        
        removeAllViews();
        
        if (lifeCycleListener != null) {
            removeLifeCycleListener(lifeCycleListener);
        }
        
        // Ends the registration made in init().
        ComponentManager.getInstance().removeView(this);
    }
    
    // 设置滚动监听器
    public void setOnScrollListener(ScrollWebView.ScrollListener l) {
        // Only a ScrollWebView supports the listener; after release() the call does nothing.
        if (null != webView && webView instanceof ScrollWebView) {
            ((ScrollWebView) webView).setOnScrollListener(l);
        }
    }
    
    public void setE2EStartTime(long startTime) {
        getPageSpeedMonitor().setE2EStartTime(startTime);
    }
    
    public PageSpeedMonitor getPageSpeedMonitor() {
        return pageSpeedMonitor;
    }
    
    /**
     * 统计事件
     */
    private void trackEvent(String name, HashMap<String, Object> data) {
        // A null map is replaced so the page identity can always be added.
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        
        // Component pages report the component id, page id and component version; plain pages
        // report their URL as the page id; the bridge script version is always added.
        if (getComp() != null && !TextUtils.isEmpty(compPage)) {
            data.put("compid", getComp().getId());
            data.put("pageid", compPage);
            data.put("compv", getComp().getVersion());
        } else if (!TextUtils.isEmpty(pageUrl)) {
            data.put("pageid", pageUrl);
        }
        data.put("jsv", HybridInitializer.getVersion());
        
        CallbackDispatcher.getInstance().dispatch(name, data);
    }
    
    private void onResumed() {
    }
    
    private void onPaused() {
    }
}
