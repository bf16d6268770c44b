/*
 * Gzip-compresses outgoing OkHttp request bodies. The interceptor swaps a request's body for a
 * GzipRequestBody wrapper and adds a "Content-Encoding: gzip" header. The wrapper then streams the
 * original body through a gzip sink when OkHttp writes it.
 */
package com.ximalaya.xmlyeducation.network.Interceptors

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import java.io.IOException

//对请求体进行 gzip 压缩
class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response {
        return chain?.let{
            val request = it.request()
            // Requests with no body, or that already carry a Content-Encoding header, pass through
            // unchanged, so a body is never compressed twice.
            it.proceed( if (request.body() == null || request.header("Content-Encoding") != null) {
                request
            } else {
                val originalBody = request.body()
                request.newBuilder()
                    .addHeader("Content-Encoding", "gzip")
                    .method(request.method(), originalBody?.let { body -> GzipRequestBody(body) })
                    .build()
            })
        }?:run {
            Response.Builder().build()
        }
    }

    class GzipRequestBody(
        private  val delegate:RequestBody
    ): RequestBody() {
        override fun contentType(): MediaType? {
            return delegate.contentType()
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink?)  {
            sink?.let {
                val gzipSink = Okio.buffer(GzipSink(sink))
                delegate.writeTo(gzipSink)
                // Closing the gzip sink writes the gzip trailer and also closes the sink that was
                // passed in.
                gzipSink.close()
            }

        }

    }
}
