/*
 * An RxJava Consumer that receives a Boolean result and ignores it.
 */
package com.ximalaya.xmlyeducation.pages.usercomment

import io.reactivex.functions.Consumer

private object BooleanResultConsumer : Consumer<Boolean> {
    override fun accept(success: Boolean) {

    }
}
