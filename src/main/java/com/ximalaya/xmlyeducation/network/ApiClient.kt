/*
 * Builds the app's single HTTP client and the Retrofit service used to call the education server.
 * A companion object keeps one instance, which init must set before getInstance is called. Every
 * request passes through network interceptors that add cookies and user-agent headers, and then
 * through a logging interceptor. Each read of serverApi builds a fresh Retrofit whose JSON
 * converter checks the response's ret field. On login-related error codes it logs the user out and
 * opens the login screen on the main thread.
 */
package com.ximalaya.xmlyeducation.network

import android.content.Intent
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.ximalaya.ting.android.data.http.impl.interceptors.SetCookieInterceptor
import com.ximalaya.xmlyeducation.app.MainApplication
import com.ximalaya.xmlyeducation.app.ServiceKeys
import com.ximalaya.xmlyeducation.network.error.ServerErrorCode
import com.ximalaya.xmlyeducation.network.calladapter.cache.CacheCallAdapter
import com.ximalaya.xmlyeducation.network.retrofit.converter.JsonConverterFactory
import com.ximalaya.xmlyeducation.network.retrofit.converter.PlainConverterFactory
import com.ximalaya.xmlyeducation.pages.login.LoginActivity
import com.ximalaya.xmlyeducation.service.account.AccountDelegate
import com.ximalaya.xmlyeducation.utils.XiMaCookieManager
import com.ximalaya.xmlyeducation.utils.json.JsonParsing
import com.ximalaya.xmlyeducation.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

class ApiClient private constructor(serverConfig: ServerConfig) :
        BaseApiClient(serverConfig) {

    /**
     * Pairs a timeout length with its unit so each can be passed to OkHttpClient.Builder as two
     * arguments.
     */
    class Timeout(val amount: Long, val unit: TimeUnit)

    companion object {
        /**
         * Reads and writes may each wait up to 3 seconds and connecting up to 5 seconds before
         * OkHttp fails the call.
         */
        private val readTimeout: Timeout = Timeout(3, TimeUnit.SECONDS)
        private val writeTimeout: Timeout = Timeout(3, TimeUnit.SECONDS)
        private val connectTimeout: Timeout = Timeout(5, TimeUnit.SECONDS)

        /**
         * Holds the client set by init; reading it before init throws
         * UninitializedPropertyAccessException, and calling init again replaces it.
         */
        private lateinit var instance: ApiClient

        @JvmStatic
        fun getInstance(): ApiClient {
            return instance
        }

        /**
         * 暴露的初始化方法。全局 初始化一次
         */
        fun init(manager: ServerConfig) {
            assign(ApiClient(manager))
        }

        private fun assign(apiClient: ApiClient) {
            instance = apiClient
        }
    }

    private val gson = GsonBuilder()
            .setLenient()
            .create()

    /**
     * Builds a new Retrofit and service proxy on every access, so callers that keep one proxy
     * avoid repeating that work; all of them share the same OkHttpClient.
     */
    val serverApi: EducationApi
        get() {
            val retrofit = createRetrofit()
            return retrofit.create(EducationApi::class.java)
        }

    /**
     * Although lazy, this is forced while ApiClient is constructed, because the client field below
     * reads it, so MainApplication.instance() must already be usable by then.
     */
    private val setCookieInterceptor: SetCookieInterceptor by lazy {
        SetCookieInterceptor(MainApplication.instance())
    }

    private val logIntercepter: LogInterceptor by lazy {
        LogInterceptor(MainApplication.instance())
    }

    /**
     * Adds x-user-agent and user-agent headers to every request sent through the client.
     */
    private object UserAgentInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originRequest = chain.request()
            val newRequest = originRequest
                    .newBuilder()
                    // 设置用户代理信息
                    .addHeader("x-user-agent", UserAgent.getUserAgent())
                    .addHeader("user-agent", UserAgent.appVersion)
                    .build()
            return chain.proceed(newRequest)
        }
    }

    private val xiMaCookieManager: XiMaCookieManager by lazy {
        XiMaCookieManager.instance
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(readTimeout.amount, readTimeout.unit)
            .writeTimeout(writeTimeout.amount, writeTimeout.unit)
            .connectTimeout(connectTimeout.amount, connectTimeout.unit)
            .addNetworkInterceptor(setCookieInterceptor)
            .addNetworkInterceptor(object: Interceptor {
                // Reads the current cookies on each request and sends them as one cookie header;
                // when the manager returns null, the header is still added but carries no cookies.
                override fun intercept(chain: Interceptor.Chain):  Response {
                    val builder = chain.request().newBuilder()
                    val cookieString = xiMaCookieManager.toCookieString(false, MainApplication.instance())
                    builder.addHeader("cookie", cookieString ?: "")
                    return chain.proceed(builder.build())
                }
            })
            .addNetworkInterceptor(UserAgentInterceptor)
            .addNetworkInterceptor(logIntercepter)
            .build()

    /**
     * Returns the one client built at construction, so every Retrofit from createRetrofit shares
     * its connection pool and interceptors.
     */
    override fun createHttpClient(): OkHttpClient {
        return client
    }
    override fun createRetrofit(): Retrofit {
        val gs = JsonParsing.getGsonInstance()
        val converter = JsonConverterFactory(gs)

        converter.apply {
            // Receives each response body as a string and returns early, with no side effect, when
            // ret is 0, when ret is absent, or when ServerErrorCode has no mapping for the code.
            responseHandler = l@ { str: String ->
                val root = JsonParsing.getJsonParser().parse(str).asJsonObject
                val ret = root.get("ret")?.asInt

                if (ret != null && ret == 0) {
                    return@l
                } else {
                    val errorType = ret?.let { ServerErrorCode.getErrorByCode(it) } ?: return@l

                    // Only these three errors force a logout; any other mapped code falls into the
                    // empty else branch.
                    when (errorType) {
                        is ServerErrorCode.LoginAtOtherDevice,
                        is ServerErrorCode.NotLogin,
                        is ServerErrorCode.DimissionedUserCanNotLoginAtThisEnterprise -> {
                            val application = MainApplication.instance()
                            val accountDelegate = application.getService(ServiceKeys.accountKey)
                                    as AccountDelegate?
                            accountDelegate?.logout()
                            // Posting here makes the toast and the activity start happen on the
                            // main thread, whatever thread ran the converter.
                            AndroidSchedulers.mainThread()
                                    .scheduleDirect {
                                        ToastUtils.showToast(application, errorType.description ?: "账户状态异常，请重新登陆", Toast.LENGTH_LONG)
                                        try {
                                            val intent = Intent(application,
                                                    LoginActivity::class.java)
                                            // NEW_TASK is needed to start an activity from the
                                            // application context, and CLEAR_TASK clears the
                                            // existing task so the login screen starts a fresh
                                            // one.
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            application.startActivity(intent)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // If the login screen cannot be started, the user only
                                            // gets a second toast.
                                            ToastUtils.showToast(application, errorType.description ?: "账户状态异常，请尝试重新登陆", Toast.LENGTH_LONG)
                                        }
                                    }
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        // Retrofit tries converters in order, so the JSON converter gets the first chance at each
        // type and PlainConverterFactory only sees what it declines.
        return (Retrofit.Builder())
                .client(createHttpClient())
                .baseUrl(domainManager.getBaseUrl())
                .addConverterFactory(converter)
                .addConverterFactory(PlainConverterFactory())
                .addCallAdapterFactory(CacheCallAdapter.CacheCallAdapterFactory())
                .build()
    }
}
