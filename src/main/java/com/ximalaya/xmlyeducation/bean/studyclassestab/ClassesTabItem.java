/*
 * Category tab that survives being passed between screens by writing its two fields into a Parcel
 * and reading them back through CREATOR.
 */
package com.ximalaya.xmlyeducation.bean.studyclassestab;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course category shown as a tab of the chosen learning stage; handed to other screens in intents.
 */
public class ClassesTabItem implements Parcelable {
    public int categoryId;
    public String categoryName;

    public ClassesTabItem() {
    }

    /**
     * Reads in the same order writeToParcel writes, int then string; swapping either side would
     * misread the fields.
     */
    protected ClassesTabItem(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
    }

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild items and arrays from a
     * parcel.
     */
    public static final Creator<ClassesTabItem> CREATOR = new Creator<ClassesTabItem>() {
        @Override
        public ClassesTabItem createFromParcel(Parcel in) {
            return new ClassesTabItem(in);
        }

        @Override
        public ClassesTabItem[] newArray(int size) {
            return new ClassesTabItem[size];
        }
    };
}
