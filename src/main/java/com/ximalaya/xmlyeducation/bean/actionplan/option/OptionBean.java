/*
 * A stage option with its id, text and practice count. It is Parcelable so it can travel in
 * Android parcels, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ximalaya.xmlyeducation.bean.actionplan.option;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionBean implements Parcelable {

    public long optionId; // 选项 id
    public String content; // 选项内容
    public long practiceCount; // 实践数量

    /**
     * Reads a long, a string and a long in the order writeToParcel wrote them; reordering either
     * side would misread every field after the change.
     */
    protected OptionBean(Parcel in) {
        optionId = in.readLong();
        content = in.readString();
        practiceCount = in.readLong();
    }

    public OptionBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(optionId);
        dest.writeString(content);
        dest.writeLong(practiceCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild OptionBean instances and arrays from a
     * parcel.
     */
    public static final Creator<OptionBean> CREATOR = new Creator<OptionBean>() {
        @Override
        public OptionBean createFromParcel(Parcel in) {
            return new OptionBean(in);
        }

        @Override
        public OptionBean[] newArray(int size) {
            return new OptionBean[size];
        }
    };
}
