@file:JvmName("a")

package io.reactivex.h

import io.reactivex.aa
import io.reactivex.functions.BiFunction
import io.reactivex.w
import kotlin.Pair

/**
 * 将另外一个源的内容合并压缩到当前源内，返回[Pair]
 * @param other aa<U> 另外一个源
 * @return w<Pair<T, U>> 像 Zip 运算符一样操作这个源和另外一个已指定的源，再发射从 Zip 函数那里返回的结果
 */
fun <T, U> w<T>.a(other: aa<U>): w<Pair<T, U>> {
    // Delegates to the two-argument a, packing each combined pair of items into a Pair with this
    // source's item first.
    return this.a(other, BiFunction { t, u -> Pair(t, u) })
}
