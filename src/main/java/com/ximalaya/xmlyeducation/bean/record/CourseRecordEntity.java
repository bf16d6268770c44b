/*
 * Play record for one course: descriptive fields, counts of total, learned and updated lessons,
 * progress, its per-lesson records, the last played lesson and the time it was recorded. Only a
 * subset of the fields travels through a Parcel. Instances sort newest first by recordTime, in the
 * same way as BookRecordEntity.
 */
package com.ximalaya.xmlyeducation.bean.record;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * <p>  课程播放记录实体类
 */
public class CourseRecordEntity implements Parcelable, Comparable<CourseRecordEntity> {

    public long courseId; // 课程id
    public String title; // 课程标题
    public String lecturerIntro;   // 主播个人简介
    public String simpleIntro;// 课程简介
    public String cover; // 课程封面
    public String bigCover; // 课程封面
    public String smallCover; // 课程封面
    public String lecturer; // 主播名
    public String lecturerAvatar; // 主播头像;
    public long latestUpdateTime; // 最新更新时间
    public double progress; // 课程进度
    public long recordTime; // 记录（最后播放）时间
    public int totalCount; //总共的课程个数
    public int learntCount;
    public int learnedCount; //已学的课程个数
    public int updateCount; //更新的课程个数
    /**
     * Travels through a Parcel as a typed list using LessonRecordEntity.CREATOR, so each lesson's
     * own field order applies inside.
     */
    public List<LessonRecordEntity> lessons; // 课时信息列表
    public LastPlayRecord lastPlay;
    public int isNew;
    public int categoryId;
    public String courseCode;
    public String categoryName;
    public int mediaType;
    public String subTitle;
    public long createTime;

    public CourseRecordEntity() {
    }

    /**
     * Leaves lessons and lastPlay null and takes recordTime from the caller rather than the clock.
     */
    public CourseRecordEntity(long courseId, String title, String cover, String lecturer, long latestUpdateTime, double progress, long recordTime,int totalCount,int learnedCount,int updateCount) {
        this.courseId = courseId;
        this.title = title;
        this.cover = cover;
        this.lecturer = lecturer;
        this.latestUpdateTime = latestUpdateTime;
        this.progress = progress;
        this.recordTime = recordTime;
        this.totalCount = totalCount;
        this.learnedCount = learnedCount;
        this.updateCount = updateCount;
    }

    /**
     * Mirrors writeToParcel field for field: courseId, title, cover, lecturer, latestUpdateTime,
     * progress, lessons, recordTime, learnedCount, totalCount, updateCount. Because learnedCount
     * and totalCount are both ints, swapping them on one side silently exchanges their values
     * instead of failing. Everything else, such as lastPlay, the intros and the category data,
     * comes back at defaults.
     */
    protected CourseRecordEntity(Parcel in) {
        courseId = in.readLong();
        title = in.readString();
        cover = in.readString();
        lecturer = in.readString();
        latestUpdateTime = in.readLong();
        progress = in.readDouble();
        lessons = in.createTypedArrayList(LessonRecordEntity.CREATOR);
        recordTime = in.readLong();
        learnedCount = in.readInt();
        totalCount = in.readInt();
        updateCount = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order identical to the Parcel constructor; the lesson list sits between progress
     * and recordTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(courseId);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(lecturer);
        dest.writeLong(latestUpdateTime);
        dest.writeDouble(progress);
        dest.writeTypedList(lessons);
        dest.writeLong(recordTime);
        dest.writeInt(learnedCount);
        dest.writeInt(totalCount);
        dest.writeInt(updateCount);
    }

    /**
     * Newest first: recordTime 100 against 300 gives a diff of -200, so this returns 1 and this
     * record sorts after the other.
     */
    @Override
    public int compareTo(@NonNull CourseRecordEntity o) {
        long diff = recordTime - o.recordTime;
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * The Parcelable factory; it delegates to the Parcel constructor.
     */
    public static final Creator<CourseRecordEntity> CREATOR = new Creator<CourseRecordEntity>() {
        @Override
        public CourseRecordEntity createFromParcel(Parcel in) {
            return new CourseRecordEntity(in);
        }

        @Override
        public CourseRecordEntity[] newArray(int size) {
            return new CourseRecordEntity[size];
        }
    };
}
