/*
 * Holds the file to upload and the optional start, progress, error and finish callbacks that
 * ProgressRequestBody invokes.
 */
package com.ximalaya.xmlyeducation.network.upload

import java.io.File
import java.lang.reflect.Type

class ProblemAdapter: Type {

    var onStart: (((File) -> Unit))? = null

    var onError: (((File, Exception) -> Unit))? = null

    var onProgress: (((File, Int) -> Unit))? = null

    var onFinish: (((File) -> Unit))? = null

    /**
     * Must be assigned before writeTo runs, because writeTo reads it first.
     */
    lateinit var file: File

}
