/*
 * Lazily creates and caches one instance each of an HTTP client, a statistics recorder and a
 * config service, handed out by name through getService. The constructor configures the static
 * CacheManager, so that setup happens before any service exists. The statistic and config services
 * first force the HTTP client into existence, because the statistics uploader posts through the
 * shared httpService field. The protected create and get methods return null or fixed defaults
 * here and are the hooks a subclass overrides. The nested uploader gzips each recorded payload,
 * posts it through that client and reports the outcome to its callback as (200, 0) or (-1, -1).
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ximalaya.ting.android.clean.listener.CleanListener;
import com.ximalaya.ting.android.clean.manager.CacheManager;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.request.KeyProvider;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.Result;
import com.ximalaya.ting.android.request.http.CacheParams;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;
import com.ximalaya.ting.android.request.http.client.ErrorHandler;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.request.http.client.UploadRequest;
import com.ximalaya.ting.android.request.http.client.interceptor.SetCookieInterceptor;
import com.brilelia.ting.android.statisticsservice.StatisticsBase;
import com.brilelia.ting.android.statisticsservice.recorder.StatRecorder;
import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProblemAdapter {
	
	protected final BaseApplication application;
	private ConfigService configService;
	protected HttpClient httpService;
	private StatisticsBase statisticService;

	/**
	 * getChannel and createErrorHandler are called from the constructor, so a subclass override
	 * runs before that subclass's own fields are initialised.
	 */
	public ProblemAdapter(BaseApplication app) {
		application = app;
		CacheManager.setAppContext(application);
		CacheManager.setListener(new CleanListener() {
		});
		CacheManager.setCacheName(getChannel());
		CacheManager.setClient(createErrorHandler());
	}

	/**
	 * Does nothing until getService("http") has created the client; the argument is passed through
	 * unchanged.
	 */
	public synchronized void trimCache() {
		if (httpService != null) {
			httpService.trimCache(160);
		}
	}

	/**
	 * Synchronized, so concurrent callers get the same lazily built instance. The cast to E is
	 * unchecked: asking for the wrong type fails with ClassCastException at the caller's
	 * assignment. Names are matched case-insensitively, and any name other than http, statistic or
	 * config is logged and yields null.
	 */
	public synchronized <E> E getService(String serviceName) {
		if ( "http".equalsIgnoreCase(serviceName)) {
			if (httpService == null) {
				httpService = new HttpClient(application, getChannel(),
						createHttpConfig(), createErrorHandler(),
						createHttpHook());
			}

			return (E) httpService;
		}
		if ( "statistic".equalsIgnoreCase(serviceName)) {
			if (statisticService == null) {
				// The uploader dereferences ProblemAdapter.this.httpService on every upload, so
				// the client must exist before the recorder can send.
				getService("http");
				// There is no account branch, so this call only logs an unknown service and
				// returns null.
				getService("account");
 				statisticService = createStatisticService();
			}

			return (E) statisticService;
		}
		// no account service is provided here; it ends up logged as unknown
		"account".equalsIgnoreCase(serviceName);
		if ( "config".equalsIgnoreCase(serviceName)) {
			if (configService == null) {
				getService("http");
				// Built after the HTTP client, so a subclass's createConfigService can rely on
				// httpService being set.
				configService = createConfigService();
			}
			return (E) configService;
		}

		Log.e("BaseApplication", "unknow service" + "\"" + serviceName + "\"");

		return null;
	}

	/**
	 * The default recorder is the inner uploader, keyed with getAppKey(), which is empty unless
	 * overridden.
	 */
	protected StatisticsBase createStatisticService() {
		return new StatisticUploader(application, getAppKey());
	}

	protected ConfigService createConfigService() {
		return null;
	}

	protected String getAppKey() {
		return "";
	}

	protected String getChannel() {
		// The same value names the CacheManager cache and is passed to the HttpClient.
		return "bily";
	}

	protected String getVersion() {
		return "";
	}

	/**
	 * The null defaults from this and the next two hooks go straight into the HttpClient
	 * constructor unless a subclass overrides them.
	 */
	protected CacheParams createHttpConfig() {
		return null;
	}

	protected ErrorHandler createErrorHandler() {
		return null;
	}

	protected SetCookieInterceptor createHttpHook() {
		return null;
	}


	
	/**
	 * StatRecorder subclass that sends each batch through the outer adapter's HTTP client. As an
	 * inner class, it cannot exist without that adapter.
	 */
	private final class StatisticUploader
	extends StatRecorder
	{

	public StatisticUploader( Context context, String appKey ) {
	super( context, appKey );
	}

	@Override
	protected void httpUpload(String content, final StatRecorder.UploadCallback callback) {

	// With no upload URL, the failure is reported at once and no request is built.
	if (TextUtils.isEmpty(getUrl())) {
	if (callback != null) {
	callback.onUploadResult(-1, -1);
	}

	return;
	}

	byte[] data = null;
	try {
	// If encoding fails, data stays null and is handled just below as a failed upload.
	data = content.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e1) {
	e1.printStackTrace();
	}
	if (data == null) {
	if (callback != null) {
	callback.onUploadResult(-1, -1);
	}

	return;
	}

	java.io.ByteArrayOutputStream bos = null;
	java.io.InputStream isContent = null;
	try {
	// the payload is posted gzip-compressed
	bos = new java.io.ByteArrayOutputStream();
	java.util.zip.GZIPOutputStream gos = new java.util.zip.GZIPOutputStream(bos);
	gos.write(data);
	// Closing the gzip stream writes its trailer; reading bos before this would give an incomplete
	// archive.
	gos.close();

	isContent = new ByteArrayInputStream(bos.toByteArray());

	List<Pair<String, String>> header = new ArrayList<Pair<String, String>>();
	// Tells the server the body is compressed, matching the gzip step above.
	header.add(new Pair<String, String>("Content-Encoding", "gzip"));
	header.add(new Pair<String, String>("Transfer-Encoding", "chunked"));

	final UploadRequest uploadRequest = new UploadRequest(getUrl(), "POST", "application/json",
	isContent, null, header);


	// If the HTTP client was never created, this throws. The catch below swallows that exception,
	// so the callback is not called for that upload.
	ProblemAdapter.this.httpService.execute(uploadRequest, new RequestListener(){
	@Override
	public void onStart(KeyProvider request) {
	// The generic listener methods cast their arguments and forward to the typed overloads
	// declared below.
	onStart((HttpRequest) request);

	}

	@Override
	public void onProgress(KeyProvider request, long current,
	long total) {
	onProgress((HttpRequest) request, current, total);

	}

	@Override
	public void onFailure(KeyProvider request, Result result) {
	reportFailure((HttpRequest)request, (HttpResponse)result);
	}

	@Override
	public void onSuccess(KeyProvider request, Result result) {
	reportSuccess((HttpRequest)request, (HttpResponse)result);
	}

	public void onStart(HttpRequest request) {

	}

	public void onProgress(HttpRequest request, long current, long total) {

	}

	// Any success from the client is reported as (200, 0); the response body is not inspected.
	public void reportSuccess(HttpRequest request, HttpResponse response) {
	if (callback != null) {
	callback.onUploadResult(200, 0);
	}

	}

	public void reportFailure(HttpRequest request, HttpResponse response) {
	if (callback != null) {
	callback.onUploadResult(-1, -1);
	}

	}
	});
	} catch (Exception e) {
			} finally {
	// Only the compression buffer is closed here.
	if (bos != null) {
	try {
	bos.close();

	}catch (Exception e) {

	}
	}
	}


	}

	}
}
