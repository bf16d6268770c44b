/*
 * Play record for one lesson within a course: ids, title, cover, duration in milliseconds, last
 * position, update time, progress, study time and the time it was recorded. Constructors differ in
 * whether recordTime comes from the clock or the caller, and in whether studyTime is set. Every
 * declared field goes through the Parcel, and CourseRecordEntity nests lists of these inside its
 * own Parcel data.
 */
package com.ximalaya.xmlyeducation.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>  课时实体类
 */
public class LessonRecordEntity implements Parcelable {

    public long lessonId;     // 课时id
    public long courseId;     // 课程id
    public String title;    // 课时标题
    public String cover;    // 课时封面
    public int duration;     // 课时时长, 单位毫秒
    public long updateTime;   // 课时更新时间
    public int lastLoc;      // 课时播放记录
    public double progress;   // 课时进度
    public long recordTime;  // 记录（最后播放）时间

    public int studyTime; // 课时累计学习时间

    /**
     * No constructor takes it; it is filled only by direct assignment or by the Parcel
     * constructor.
     */
    public int enterpriseId;


    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    public LessonRecordEntity() {
    }

    /**
     * Stamps recordTime with the current clock time; studyTime stays 0.
     */
    public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.updateTime = updateTime;
        this.lastLoc = lastLoc;
        this.progress = progress;
        this.recordTime = System.currentTimeMillis();
    }

    /**
     * Same as the eight-argument form but also sets studyTime; recordTime is still the clock time
     * at construction.
     */
    public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress,int studyTime) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.updateTime = updateTime;
        this.lastLoc = lastLoc;
        this.progress = progress;
        this.studyTime = studyTime;
        this.recordTime = System.currentTimeMillis();
    }

    /**
     * Takes recordTime from the caller instead of the clock, so the record keeps whatever time is
     * passed; studyTime stays 0.
     */
    public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress, long recordTime) {
        this.lessonId = lessonId;
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.updateTime = updateTime;
        this.lastLoc = lastLoc;
        this.progress = progress;
        this.recordTime = recordTime;
    }

    /**
     * Reads in the same order writeToParcel writes: lessonId, courseId, title, cover, duration,
     * updateTime, lastLoc, progress, recordTime, studyTime, enterpriseId. This object may sit
     * inside a CourseRecordEntity's Parcel, so a mismatch here also shifts the outer record's
     * later fields.
     */
    protected LessonRecordEntity(Parcel in) {
        lessonId = in.readLong();
        courseId = in.readLong();
        title = in.readString();
        cover = in.readString();
        duration = in.readInt();
        updateTime = in.readLong();
        lastLoc = in.readInt();
        progress = in.readDouble();
        recordTime = in.readLong();
        studyTime = in.readInt();
        enterpriseId = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change here must be matched in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lessonId);
        dest.writeLong(courseId);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeInt(duration);
        dest.writeLong(updateTime);
        dest.writeInt(lastLoc);
        dest.writeDouble(progress);
        dest.writeLong(recordTime);
        dest.writeInt(studyTime);
        dest.writeInt(enterpriseId);
    }

    public static final Creator<LessonRecordEntity> CREATOR = new Creator<LessonRecordEntity>() {
        @Override
        public LessonRecordEntity createFromParcel(Parcel in) {
            return new LessonRecordEntity(in);
        }

        @Override
        public LessonRecordEntity[] newArray(int size) {
            return new LessonRecordEntity[size];
        }
    };

    /**
     * Debug text listing every field; it prints enterpriseId before studyTime, unlike the Parcel
     * order.
     */
    @Override
    public String toString() {
        return "LessonRecordEntity{" +
                "lessonId=" + lessonId +
                ", courseId=" + courseId +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", duration=" + duration +
                ", updateTime=" + updateTime +
                ", lastLoc=" + lastLoc +
                ", progress=" + progress +
                ", recordTime=" + recordTime +
                ", enterpriseId=" + enterpriseId +
                ", studyTime=" + studyTime +
                '}';
    }
}
