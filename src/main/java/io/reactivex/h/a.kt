@file:JvmName("a")

package io.reactivex.h

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import kotlin.Pair

/**
 * 将另外一个源的内容合并压缩到当前源内，返回[Pair]
 * @param other SingleSource<U> 另外一个源
 * @return Single<Pair<T, U>> 像 Zip 运算符一样操作这个源和另外一个已指定的源，再发射从 Zip 函数那里返回的结果
 */
fun <T, U> Single<T>.a(other: SingleSource<U>): Single<Pair<T, U>> {
    // Delegates to zipWith, packing each combined pair of items into a Pair with this
    // source's item first.
    return this.zipWith(other, BiFunction { t, u -> Pair(t, u) })
}
