/*
 * Streams the ProblemAdapter file into the request sink in reads of up to 500,000 bytes, reporting
 * percent progress before each read. Callbacks run in this order: onStart, then the progress
 * calls, then either onError and return on an exception, or a final progress call followed by
 * onFinish.
 */
package com.ximalaya.xmlyeducation.network.upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Okio

class ProgressRequestBody(private val wrapper: ProblemAdapter): RequestBody() {

    /**
     * 上传版块的大小
     */
    private val chunkSize = 500_000L

    override fun contentType(): MediaType? {
        return MediaType.parse("multipart/form-data")
    }

    override fun writeTo(sink: BufferedSink?) {
        val file = wrapper.file

        wrapper.onStart?.invoke(file)
        if (sink != null) {
            val fileLength = file.length()
            var uploaded = 0L
            val buffer = Buffer()
            var read: Long

            try {
                Okio.source(file).use { source ->
                    while (true) {
                        // The multiply comes before the integer divide so the percent does not
                        // truncate to 0; 1,000,000 of 1,200,000 bytes gives 83. An empty file
                        // reports 0.
                        wrapper.onProgress?.invoke(file, if (fileLength > 0) (uploaded * 100 / fileLength).toInt() else 0)

                        read = source.read(buffer, chunkSize)
                        // -1 marks the end of the file and is no uploaded byte
                        if (read != -1L) uploaded += read

                        // writeAll drains the buffer on each pass, so it holds at most one chunk;
                        // after end of file it writes nothing.
                        sink.writeAll(buffer)

                        if (read == -1L) break
                    }
                }
            } catch (ex: Exception) {
                // A read or write failure returns here, so neither the final progress call nor
                // onFinish runs.
                wrapper.onError?.invoke(wrapper.file, ex)
                return
            }

            // An empty file reports 100 here; any other file reports uploaded*100/fileLength.
            wrapper.onProgress?.invoke(file, if (fileLength > 0) (uploaded * 100 / fileLength).toInt() else 100)

        } else {
            // A null sink reports an error but still reaches onFinish.
            wrapper.onError?.invoke(file, NullPointerException("BufferedSink is null"))
        }

        wrapper.onFinish?.invoke(file)
    }
}
