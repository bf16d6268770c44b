/*
 * A second RxJava error Consumer that also just prints the stack trace.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import io.reactivex.functions.Consumer

private object ErrorConsumer2 : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
