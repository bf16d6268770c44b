/*
 * Writes a nullable Boolean to a Parcel as one byte (1, 0, or -1 for null) and reads it back.
 */
package com.ximalaya.xmlyeducation.utils

import android.os.Parcel

inline fun Parcel.writeNullableBoolean(value: Boolean?) {
    writeByte(when (value) {
        true -> 1
        false -> 0
        null -> -1
    })
}

inline fun Parcel.readNullableBoolean(): Boolean? {
    // Any byte other than -1 or 0 reads as true.
    return when (readByte()) {
        (-1).toByte() -> null
        (0).toByte() -> false
        else -> true
    }
}
