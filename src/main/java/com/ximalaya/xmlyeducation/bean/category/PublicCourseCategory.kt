/*
 * Holds one public course category, a tag id and a name, and implements Parcelable so it can
 * travel in intents and bundles.
 */
package com.ximalaya.xmlyeducation.bean.category

import android.os.Parcel
import android.os.Parcelable

class PublicCourseCategory(
    var tagId: Int?,
    var name: String?
) : Parcelable {
    /**
     * The field order must match writeToParcel, so a null tag id that was written as -1 is read
     * back as -1.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()
    )

    // A missing tag id is written as -1
    override fun writeToParcel(dest: Parcel?, flags: Int): Unit = with(dest) {
        this?.writeInt(tagId ?: -1)
        this?.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField makes CREATOR a static field, where the Parcelable framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PublicCourseCategory> = object : Parcelable.Creator<PublicCourseCategory> {
            override fun createFromParcel(source: Parcel): PublicCourseCategory = PublicCourseCategory(source)
            override fun newArray(size: Int): Array<PublicCourseCategory?> = arrayOfNulls(size)
        }
    }
}
