/*
 * First-level learning stage with a selection flag, id, name and second-level stages, carried as a
 * Parcelable nested inside the root stage entity.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StudyClassSubEntity implements Parcelable {

    public int    isSelected;
    public int    learningStagesId;
    public String learningStagesName;

    /**
     * Starts empty so the constructor's list reads have a target to fill.
     */
    public ArrayList<StudyClassThirdEntity> secLearningStages = new ArrayList<>();

    /**
     * Field order must match writeToParcel: selected flag, id, name, then the child list twice,
     * first in generic form, then typed through the child CREATOR.
     */
    protected StudyClassSubEntity(Parcel in) {
        isSelected = in.readInt();
        learningStagesId = in.readInt();
        learningStagesName = in.readString();
        in.readList(secLearningStages, StudyClassThirdEntity.class.getClassLoader());
        in.readTypedList(secLearningStages, StudyClassThirdEntity.CREATOR);
    }

    public static final Creator<StudyClassSubEntity> CREATOR
            = new Creator<StudyClassSubEntity>() {
        @Override
        public StudyClassSubEntity createFromParcel(Parcel in) {
            return new StudyClassSubEntity(in);
        }

        @Override
        public StudyClassSubEntity[] newArray(int size) {
            return new StudyClassSubEntity[size];
        }
    };

    /**
     * Zero: the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isSelected);
        out.writeInt(learningStagesId);
        out.writeString(learningStagesName);
        out.writeList(secLearningStages);
        out.writeTypedList(secLearningStages);
    }

}
