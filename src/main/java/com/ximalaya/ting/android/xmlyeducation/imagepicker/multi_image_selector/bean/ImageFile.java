/*
 * Parcelable holder of two strings, the path to show and the path it came from, so a picture list
 * can travel in an Intent or Bundle.
 */
package com.ximalaya.ting.android.xmlyeducation.imagepicker.multi_image_selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture to show or pick: the path shown and the source it came from.
 */
public class ImageFile implements Parcelable {
    private String path;
    private String sourcePath;

    public ImageFile() {
    }

    /**
     * Reads in the order writeToParcel writes, path then sourcePath. Changing one order without
     * the other swaps the fields.
     */
    protected ImageFile(Parcel in) {
        path = in.readString();
        sourcePath = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(sourcePath);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are held.
        return 0;
    }

    /**
     * The Parcelable machinery looks up this public static field by name to rebuild instances.
     */
    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel in) {
            return new ImageFile(in);
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}
