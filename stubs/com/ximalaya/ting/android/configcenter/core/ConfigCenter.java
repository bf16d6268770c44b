// Stand-in for the maker's unserved config library class configcenter.core.ConfigCenter: fetches
// the configuration with the request the app builds and keeps the last body received.
package com.ximalaya.ting.android.configcenter.core;

import android.content.Context;

import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.http.HttpClient;
import com.ximalaya.ting.android.request.RequestListener;
import com.ximalaya.ting.android.request.http.HttpRequest;
import com.ximalaya.ting.android.request.http.HttpResponse;

public abstract class ConfigCenter implements ConfigService {
    protected final Context context;
    protected final HttpClient httpService;
    private volatile Object config;

    public ConfigCenter(Context context, HttpClient httpService) {
        this.context = context;
        this.httpService = httpService;
    }

    public abstract HttpRequest buildConfigRequest();

    /** The last configuration body received, null before the first refresh answered. */
    public Object getConfig() {
        return config;
    }

    @Override
    public void refresh() {
        httpService.load(buildConfigRequest(), new RequestListener<HttpRequest, HttpResponse>() {
            @Override
            public void onStart(HttpRequest key) {
            }

            @Override
            public void onProgress(HttpRequest key, long soFarBytes, long totalBytes) {
            }

            @Override
            public void onSuccess(HttpRequest key, HttpResponse result) {
                config = result.getBody();
            }

            @Override
            public void onFailure(HttpRequest key, HttpResponse error) {
            }
        });
    }
}
