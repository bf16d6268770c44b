/*
 * Category entry that Android can pass in a Parcel, writing its id then its name and reading them
 * back in that order.
 */
package com.ximalaya.xmlyeducation.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程分类条目  内容bean(新)
 */
public class BookCategory extends BaseCategory implements Parcelable {
    public BookCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * Reads the id and then the name, the order writeToParcel writes them; swapping them would
     * misread the stream.
     */
    public BookCategory(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    /**
     * CREATOR is the static field Android uses to rebuild instances from a parcel.
     */
    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel in) {
            return new BookCategory(in);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
    }
}
