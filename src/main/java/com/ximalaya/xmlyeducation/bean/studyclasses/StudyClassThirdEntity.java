/*
 * Second-level learning stage, the leaf of the stage tree, with selection and visibility flags, id
 * and name; parcelable so it can nest in its parent.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyClassThirdEntity implements Parcelable {

    public int    isSubSelected;
    public int    learningStagesId;
    public String learningStagesName;
    public int    isVisible;

    /**
     * Reads id, name and visibility in writeToParcel's order; isSubSelected is not in the parcel,
     * so a recreated copy holds 0.
     */
    protected StudyClassThirdEntity(Parcel in) {
        learningStagesId = in.readInt();
        learningStagesName = in.readString();
        isVisible = in.readInt();
    }

    public static final Creator<StudyClassThirdEntity> CREATOR
            = new Creator<StudyClassThirdEntity>() {
        @Override
        public StudyClassThirdEntity createFromParcel(Parcel in) {
            return new StudyClassThirdEntity(in);
        }

        @Override
        public StudyClassThirdEntity[] newArray(int size) {
            return new StudyClassThirdEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order of the constructor above.
        out.writeInt(learningStagesId);
        out.writeString(learningStagesName);
        out.writeInt(isVisible);
    }

}
