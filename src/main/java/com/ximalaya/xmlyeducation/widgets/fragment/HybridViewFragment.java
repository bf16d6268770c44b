package com.ximalaya.xmlyeducation.widgets.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.hybridview.FragmentUtil;
import com.ximalaya.ting.android.hybridview.HybridContainer;
import com.ximalaya.ting.android.hybridview.HybridInitializer;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.LifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.view.TitleView;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.app.ServiceKeys;
import com.ximalaya.xmlyeducation.pages.NetWorkErrorFragment;
import com.ximalaya.xmlyeducation.pages.common.HybridActivity;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.utils.FileChooserHelper;
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshListener;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class HybridViewFragment extends BaseLoaderFragment implements SwipeRefreshListener {
    /**
     * Assigned in onCreateView; onRefresh and goBackInWebView dereference it and its WebView
     * without a null check, so they must only run after the view exists.
     */
    HybridView hybridView = null;
    /**
     * Pending end-to-end start time: a positive value is handed to the HybridView once in
     * onCreateView and then reset to -1 so it is not applied again when the view is recreated.
     */
    private long e2eStartTime = -1;
    /**
     * Set true by bindHybridView and back to false at the start of onDestroy.
     */
    private boolean bound = false;
    /**
     * When true, onStart forces the host activity into landscape and onDestroy puts it back to
     * portrait.
     */
    protected boolean landscape = false;
    /**
     * Notified on every lifecycle callback; onDestroy sets it to null, which is why each loop
     * checks for null first.
     */
    private Set<LifeCycleListener> lifecycleListeners = new HashSet<>();
    /**
     * The chooser is started through this helper, and onActivityResult hands every result back to
     * the same instance.
     */
    private FileChooserHelper fileChooserHelper = new FileChooserHelper(this);

    /**
     * Pull-to-refresh container whose refresh gesture starts disabled in onCreateView.
     */
    private SwipeToLoadLayout swipeLayout;


    /**
     * Created on the first call to getErrorFragment and then reused, so the same instance is both
     * placed in and removed from status_container.
     */
    @Nullable
    private NetWorkErrorFragment errorFragment;

    /**
     * The retry action removes the error fragment and then reloads the WebView; if the HybridView
     * or its WebView is missing, retry does nothing and the error page stays.
     * commitAllowingStateLoss lets the removal go through even after instance state has been
     * saved.
     */
    @NonNull
    public NetWorkErrorFragment getErrorFragment() {
        if (errorFragment == null) {
            errorFragment = new NetWorkErrorFragment();
            errorFragment.setListener(new NetWorkErrorFragment.ErrorActionListener() {
                @Override
                public void onErrorAction(@NotNull NetWorkErrorFragment fragment) {
                    if(hybridView!=null){
                        WebView __webView = hybridView.getWebView();
                        if(__webView==null){
                            return ;
                        }else{
                            getChildFragmentManager().beginTransaction().remove(errorFragment).commitAllowingStateLoss();
                            __webView.reload();
                        }
                    }
                }
            });
        }
        return errorFragment;
    }

    /**
     * The hybrid library is initialised with the application here, before onCreateView builds the
     * HybridView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HybridInitializer.init(MainApplication.getInstance(), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.activity_hybrid, null, false);
        hybridView = (HybridView) view.findViewById(R.id.hybrid_view);
        // Returning true tells the WebView the chooser request is taken over; the picked files
        // come back through onActivityResult, which forwards them to fileChooserHelper.
        hybridView.setThirdWebChromeClient(new HybridView.ForwardingChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                fileChooserHelper.showChooser(webView, filePathCallback, fileChooserParams);
                return true;
            }
        });
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setRefreshEnabled(false);
        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check; the
        // setting applies to every WebView in the process.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(false);
        }
        if (e2eStartTime > 0) {
            hybridView.setE2EStartTime(e2eStartTime);
            e2eStartTime = -1;
        }
        hybridView.setThirdWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // An HTTP error on the main frame puts the error fragment into
                // status_container, replacing whatever was there.
                super.onReceivedHttpError(view, request, errorResponse);
                // Errors on sub-resources such as images or scripts are ignored; only a failing
                // main document shows the error page.
                if (!request.isForMainFrame()) {
                    return;
                }
                NetWorkErrorFragment __NetWorkErrorFragment = getErrorFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.status_container, __NetWorkErrorFragment).commitAllowingStateLoss();
            }

            // Only tel: and mailto: links leave the WebView: the URL is parsed into an Intent and
            // started through a chooser. It returns false, so loading goes on normally, when the
            // URL is null, has another scheme, no activity is attached, parsing fails or starting
            // throws.
            private boolean handleExternalScheme(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }

                    Intent exitingIntent = Intent.createChooser(intent, null);
                    try {
                        activity.startActivity(exitingIntent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // External schemes are checked first, so tel: and mailto: links never reach the
                // xmcampus check.
                if (handleExternalScheme(view, url)) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                boolean isHandled = uri.getScheme().equalsIgnoreCase("xmcampus")
                        && uri.getAuthority().equalsIgnoreCase("main");
                if (!isHandled) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                int type;
                try {
                    // A missing or non-numeric msgType makes parseInt throw, so type becomes -1
                    // and the default branch lets the WebView handle the URL.
                    type = Integer.parseInt(uri.getQueryParameter("msgType"));
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    type = -1;
                }
                switch (type) {
                    case 2: {
                        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService(ServiceKeys.accountKey);
                        // 执行注销操作
                        if (accountDelegate != null) {
                            accountDelegate.logout();
                        }
                        // Returning true consumes this URL after the
                        // logout.
                        return true;
                    }
                    // The URL is consumed even when no activity is attached and nothing is
                    // finished.
                    case 3:
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        return true;
                    default:
                        return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(view!=null){
                    Activity activity = getActivity();
                    if (activity!=null && activity instanceof HybridActivity) {
                        HybridActivity hybridActivity = (HybridActivity) activity;
                        hybridActivity.setTitleText(view.getTitle());
                    }
                }
            }
        });
        hybridView.setLoadCallback(new HybridView.LoadCallback() {
            @Override
            public void onLoad(String url) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
            }
        });
        bindHybridView(this, hybridView, new FragmentUtil.ContainerEventHandler() {
            @Override
            public View getContentView() {
                return getView();
            }

            @Override
            public NativeResponse openPage(Intent intent) {
                return null;
            }

            @Override
            public Set<LifeCycleListener> getLifeCycleListeners() {
                return null;
            }

            @Override
            public void openPageForResult(Intent intent, HybridContainer.PageResultCallback callback) {

            }

            @Override
            public void addLifeCycleListener(LifeCycleListener listener) {

            }

            @Override
            public void postMessage(String message) {

            }

            @Override
            public void setJsReady(boolean ready) {

            }

            @Override
            public TitleView getTitleView() {
                return null;
            }

            @Override
            public void removeLifeCycleListener(LifeCycleListener listener) {

            }

            @Override
            public boolean setPageActive(boolean active) {
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments nothing is loaded and the WebView stays empty.
        if (getArguments() != null) {
            String __url = getArguments().getString("url");
            //---这里对参数进行校验
            if(TextUtils.isEmpty(__url)){
                // An absent or empty url falls back to about:blank, so loadUrlWithComp always gets
                // a loadable address.
                __url = "about:blank";
            }
            hybridView.loadUrlWithComp(__url, null);
        }
    }

    /**
     * Attaches hybridView with this fragment as its host and the given event handler, then marks
     * the fragment as bound.
     */
    public void bindHybridView(Fragment fragment, HybridView hybridView,
                               final FragmentUtil.ContainerEventHandler eventHandler) {
        hybridView.attach(this, eventHandler);
        bound = true;
    }



    @Override
    public void onPause() {
        // Listeners are paused before the fragment's own onPause, and in onStart and onResume they
        // are notified after super.
        if (lifecycleListeners != null) {
            for (LifeCycleListener listener : lifecycleListeners)
                listener.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (lifecycleListeners != null) {
            for (LifeCycleListener listener : lifecycleListeners)
                listener.onStart();
        }

        // Requested on every start, so a landscape page gets its orientation back after returning
        // to the foreground.
        if (getActivity() != null && landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Cookies are rewritten on every start, so the values from buildParams are refreshed
        // whenever the fragment becomes visible again.
        initEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListeners != null) {
            for (LifeCycleListener listener : lifecycleListeners)
                listener.onResume();
        }
    }

    @Override
    public void onStop() {
        if (lifecycleListeners != null) {
            for (LifeCycleListener listener : lifecycleListeners)
                listener.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The order matters: listeners get onDetach while hybridView still exists, then the view
        // is released, then the set is nulled so any later callback skips notification.
        bound = false;
        if(lifecycleListeners!=null){
            for (LifeCycleListener listener : lifecycleListeners){
                listener.onDetach(hybridView);
            }
        }
        if (hybridView != null)
            hybridView.release();
        lifecycleListeners = null;

        if (getActivity() != null && landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file chooser helper sees the result first, then each listener, then the superclass.
        fileChooserHelper.handleActivityResult(requestCode, resultCode, data);

        if (lifecycleListeners != null) {
            for (LifeCycleListener listener : lifecycleListeners)
                listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 将 cookie 参数写入每个域名
    protected final void initEmptyView(){
        // The CookieSyncManager instance is created before CookieManager is used, which older
        // platform versions need.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeExpiredCookie();
        cookieManager.setAcceptCookie(true);
        if(getContext()!=null){
            Map<String, Object> __params = XiMaCookieManager.Companion.getInstance().buildParams(getContext());
            Set<String> domains = XiMaCookieManager.Companion.getDomains();
            // Every key/value pair from buildParams is written as a separate cookie to every
            // domain; for example 2 domains and 3 params give 6 setCookie calls. If getContext()
            // is null, no cookies are written.
            for(String domain:domains){
                for(String key:__params.keySet()){
                    cookieManager.setCookie(domain, key + "=" + __params.get(key));
                }
            }
        }

    }

    /**
     * Reloads the current page and clears the refreshing indicator at once, without waiting for
     * the load to finish.
     */
    @Override
    public void onRefresh() {
        hybridView.getWebView().reload();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Returns true when the WebView used up one step of history, and false when there is none so
     * the caller can handle back itself.
     */
    public boolean goBackInWebView() {
        if (hybridView.getWebView().canGoBack()){
            hybridView.getWebView().goBack();
            return true;
        }else{
            return false;
        }
    }
}
