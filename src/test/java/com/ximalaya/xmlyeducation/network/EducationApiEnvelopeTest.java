/*
 * Runs the app's EducationApi interface, built with the app's JSON converter and RxJava 2 adapter,
 * against a JDK HttpServer that answers the captcha path with whatever body the test has set.
 * setUp starts the server on a free local port and points the server system property at it. It
 * saves the earlier value so that tearDown can put it back, or clear it if there was none. api()
 * takes its base URL from NetworkManager after setUp has run, and the tests depend on that URL
 * following the property.
 */
package com.ximalaya.xmlyeducation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.xmlyeducation.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.xmlyeducation.config.EnvironmentConfig;
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode;
import com.ximalaya.xmlyeducation.network.retrofit.converter.JsonConverterFactory;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * EducationApi against a local server set through the server setting: the envelope's data is parsed
 * and its ret maps to the app's error codes.
 */
public class EducationApiEnvelopeTest {
    private HttpServer server;
    /**
     * Response body the handler sends. Each test sets it before calling the API, and the handler
     * reads it when the request arrives, so it must be non-null by then.
     */
    private String body;
    /** The stand-in server's address, set by job tests run earlier in this JVM; put back afterwards. */
    private String previousServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/passport/v1/getCaptcha", exchange -> {
            // The length passed to sendResponseHeaders is the UTF-8 byte count, not the character
            // count, so bodies holding Chinese text are sent whole.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        previousServer = System.getProperty(EnvironmentConfig.SERVER_PROPERTY);
        System.setProperty(EnvironmentConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for exchanges still open.
        server.stop(0);
        if (previousServer == null) {
            System.clearProperty(EnvironmentConfig.SERVER_PROPERTY);
        } else {
            System.setProperty(EnvironmentConfig.SERVER_PROPERTY, previousServer);
        }
    }

    private EducationApi api() {
        return new Retrofit.Builder()
                .baseUrl(NetworkManager.Companion.getInstance().getBaseUrl())
                .addConverterFactory(new JsonConverterFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(EducationApi.class);
    }

    @Test
    public void okEnvelopeParsesData() {
        body = "{\"ret\":0,\"msg\":\"\",\"data\":{\"captchaUrl\":\"/c.png\",\"codeId\":\"7\"}}";
        // blockingGet waits on this thread for the single response, so the asserts see the parsed
        // bean.
        GetCaptchaBean bean = api().getCaptcha().blockingGet();
        assertEquals(0, bean.ret);
        assertEquals("7", bean.data.codeId);
    }

    @Test
    public void reloginCodesMapToTheThreeLoginErrors() {
        // An envelope with no data field still parses into the bean; only its ret is used.
        body = "{\"ret\":-2015,\"msg\":\"已在其他设备登录\"}";
        GetCaptchaBean bean = api().getCaptcha().blockingGet();
        // Codes -2015, -2010 and -2323 each map to a singleton object, which is checked by
        // identity. -3001 maps to none of them, so getErrorByCode returns null.
        assertSame(ServerErrorCode.LoginAtOtherDevice.INSTANCE, ServerErrorCode.Companion.getErrorByCode(bean.ret));
        assertSame(ServerErrorCode.NotLogin.INSTANCE, ServerErrorCode.Companion.getErrorByCode(-2010));
        assertSame(ServerErrorCode.DimissionedUserCanNotLoginAtThisEnterprise.INSTANCE, ServerErrorCode.Companion.getErrorByCode(-2323));
        assertEquals(null, ServerErrorCode.Companion.getErrorByCode(-3001));
    }
}
