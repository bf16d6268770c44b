/*
 * Parcelable holder of hot search words, written and read as one string list.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotWord implements Parcelable {
    public ArrayList<String> hotWords = new ArrayList<>();

    public static final Creator<HotWord> CREATOR = new Creator<HotWord>() {
        @Override
        public HotWord createFromParcel(Parcel in) {
            return new HotWord(in);
        }

        @Override
        public HotWord[] newArray(int size) {
            return new HotWord[size];
        }
    };

    /**
     * The only constructor reads from a Parcel; a list written as null comes back null, replacing
     * the empty default.
     */
    protected HotWord(Parcel in) {
        hotWords = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(hotWords);
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


}
