/*
 * Each public method returns a cold Observable whose callable does blocking OkHttp work only when
 * subscribed, so the caller picks the thread. The two API calls build a URL on the shared base URL
 * with the token. data() then runs the request, checks the HTTP status and the body's code, and
 * hands back the data object, which Gson maps to the bean. The signal download instead streams the
 * body straight into a file. Failures surface as IOExceptions and so as Observable errors.
 */
package com.ixtavan.player.playback.dataloader;

import com.ixtavan.player.playback.bean.ExpressionBean;
import com.ixtavan.player.playback.bean.PBRoomData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * Loads what a recorded class needs from the playback server: the room info, the expression
 * list, and the signal file. The server answers {code, msg, data}; code 0 is OK.
 */
public class PBDataLoader {
    /**
     * Static, so one setting serves every loader; until it is set, each API call fails with an
     * IOException.
     */
    private static String baseUrl;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /** The playback token of the room. */
    private String box;
    private int encryptType;
    private String uaString = "";

    public PBDataLoader(String box, int encryptType) {
        this.box = box;
        this.encryptType = encryptType;
    }

    /** Where the playback server is; the app sets it from its server setting. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setUaString(String uaString) {
        this.uaString = uaString;
    }

    public Observable<PBRoomData> getLoadRoomInfoObservable(final String roomId, final long sessionId, final String box, final int deployType) {
        return Observable.fromCallable(new Callable<PBRoomData>() {
            @Override
            public PBRoomData call() throws Exception {
                // Ends up as base plus path with token, room_id, session_id, deploy_type and
                // encrypt_type query parameters; the encrypt type comes from the constructor.
                HttpUrl url = api("web/playback/getPlayInfo").addQueryParameter("room_id", roomId)
                        .addQueryParameter("session_id", String.valueOf(sessionId))
                        .addQueryParameter("deploy_type", String.valueOf(deployType))
                        .addQueryParameter("encrypt_type", String.valueOf(encryptType)).build();
                return gson.fromJson(data(url), PBRoomData.class);
            }
        });
    }

    public Observable<ExpressionBean> getEmojiInfoObservable(final int deployType, final String roomId) {
        return Observable.fromCallable(new Callable<ExpressionBean>() {
            @Override
            public ExpressionBean call() throws Exception {
                HttpUrl url = api("web/playback/getExpressions").addQueryParameter("room_id", roomId)
                        .addQueryParameter("deploy_type", String.valueOf(deployType)).build();
                ExpressionBean bean = new ExpressionBean();
                // The server's data object holds the Data fields, so it is parsed as Data and
                // wrapped here.
                bean.data = gson.fromJson(data(url), ExpressionBean.Data.class);
                return bean;
            }
        });
    }

    public Observable<File> getDownloadSignalFileObservable(final String url, final File dir) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                HttpUrl httpUrl = HttpUrl.get(url);
                dir.mkdirs();
                // Named after the last URL path segment, e.g. .../signal/all.zip becomes
                // dir/all.zip, overwriting any earlier file of that name.
                File file = new File(dir, httpUrl.pathSegments().get(httpUrl.pathSize() - 1));
                try (Response response = client.newCall(request(httpUrl)).execute()) {
                    // Non-2xx status codes stop here, before the target file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("signal download failed: HTTP " + response.code());
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read gives -1 at the end of the stream, which ends the copy.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                return file;
            }
        });
    }

    private HttpUrl.Builder api(String path) throws IOException {
        if (baseUrl == null) {
            throw new IOException("no playback server set");
        }
        // Every API call carries the playback token as the token query parameter.
        return HttpUrl.get(baseUrl).newBuilder().addPathSegments(path).addQueryParameter("token", box);
    }

    private Request request(HttpUrl url) {
        return new Request.Builder().url(url).header("User-Agent", uaString).build();
    }

    private JsonObject data(HttpUrl url) throws IOException {
        try (Response response = client.newCall(request(url)).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A body such as {"code": 3, "msg": "expired"} becomes an IOException with the message
            // "expired"; without msg, a generic text is used.
            JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
            if (body.get("code").getAsInt() != 0) {
                throw new IOException(body.has("msg") ? body.get("msg").getAsString() : "playback server error");
            }
            // Returns only the data object; code and msg are dropped once checked.
            return body.getAsJsonObject("data");
        }
    }
}
