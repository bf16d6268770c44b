/*
 * Root of a learning-stage tree: a default stage id plus first-level stages, each holding nested
 * second-level stages. It moves between components as a Parcelable. It also turns itself into JSON
 * through the shared Gson instance, tagging its content type as studyclasses.
 */
package com.ximalaya.xmlyeducation.bean.studyclasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.util.ArrayList;

public class StudyClassEntity implements Parcelable, IContentBean {

    public String                                   defaultLearningStagesId;
    public ArrayList<StudyClassSubEntity> firstLearningStages = new ArrayList<>();

    /**
     * Reads in exactly the order writeToParcel writes: the stage list in generic form, then in
     * typed form, then the default id; both sides must change together or every later read goes
     * out of step.
     */
    protected StudyClassEntity(Parcel in) {
        in.readList(firstLearningStages,StudyClassSubEntity.class.getClassLoader());
        in.readTypedList(firstLearningStages, StudyClassSubEntity.CREATOR);
        defaultLearningStagesId = in.readString();
        ClassLoader classLoader        = this.getClass().getClassLoader();
        ClassLoader classLoader1       = Thread.currentThread()
                                               .getContextClassLoader();
        ClassLoader classLoader2       = StudyClassSubEntity.class.getClassLoader();
    }

    public static final Creator<StudyClassEntity> CREATOR = new Creator<StudyClassEntity>() {
        @Override
        public StudyClassEntity createFromParcel(Parcel in) {
            return new StudyClassEntity(in);
        }

        @Override
        public StudyClassEntity[] newArray(int size) {
            return new StudyClassEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeList(firstLearningStages);
        out.writeTypedList(firstLearningStages);
        out.writeString(defaultLearningStagesId);
    }

    @Override
    public String json() {
        return JsonParsing.INSTANCE.getGsonInstance().toJson(this);
    }

    @Override
    public String type() {
        return "studyclasses";
    }
}
