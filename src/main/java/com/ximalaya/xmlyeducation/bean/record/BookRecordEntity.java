/*
 * Play record for one audiobook: identity, cover variants, author and narrator, duration and last
 * position in milliseconds, progress, study time and the time it was recorded. Constructors stamp
 * recordTime with the clock unless a time is passed in. Instances can be written to and rebuilt
 * from an Android Parcel and sort newest first by recordTime. getSmallCover picks the smallest
 * non-empty cover.
 */
package com.ximalaya.xmlyeducation.bean.record;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * <p> 听书播放记录实体类
 */
public class BookRecordEntity implements Parcelable, Comparable<BookRecordEntity> {



    public int isNew = 0;
    public long bookId; // 听书id
    public String bookCode;
    public String title; // 听书标题
    public String  cover; // 听书封面
    public String bigCover; // 听书封面
    public String midCover; // 听书封面
    public String smallCover; // 听书封面
    public String author; // 作者
    public String lecturer; // 主播
    public int duration; // 总时长，单位毫秒
    public int lastPlayLoc; //最后播放位置，单位毫秒
    public double progress; //听书课程进度
    /**
     * Set by the constructors either from System.currentTimeMillis or from the caller; compareTo
     * orders records by it.
     */
    public long recordTime; //最后一次播放的记录时间,
    public String playUrlAac64;//64Kbps
    public String playUrlAac24;//24Kbps
    public String intro;
    public long lastShelfTime;
    public int maxPlayLoc;


    public int studyTime; // 累计学习时间
    public String subTitle; // 副标题

    public int enterpriseId;
    public int prevue;


    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    public BookRecordEntity() {
    }

    /**
     * Fills every cover variant and both stream URLs; studyTime stays 0 and recordTime is the
     * moment of construction.
     */
    public BookRecordEntity(long bookId, String title, String  cover, String bigCover, String midCover, String smallCover,String author, String lecturer, int duration, int lastPlayLoc, double progress, String playUrlAac64,String playUrlAac24) {
        this.bookId = bookId;
        this.title = title;
        this.cover = cover;
        this.bigCover = bigCover;
        this.midCover = midCover;
        this.smallCover = smallCover;
        this.author = author;
        this.lecturer = lecturer;
        this.duration = duration;
        this.lastPlayLoc = lastPlayLoc;
        this.progress = progress;
        this.recordTime = System.currentTimeMillis();
        this.playUrlAac64 = playUrlAac64;
        this.playUrlAac24 = playUrlAac24;
    }

    //带累计听课时间，记录时间取当前时间
    public BookRecordEntity(long bookId, String title, String  cover, String author, String lecturer, int duration, int lastPlayLoc, double progress, int studyTime) {
        // Delegates to the ten-argument constructor with the current clock time as recordTime.
        this(bookId,title,cover,author,lecturer,duration,lastPlayLoc, progress, studyTime,System.currentTimeMillis());
    }

    /**
     * Takes the record time from the caller instead of the clock; the cover variants and stream
     * URLs stay null, so getSmallCover falls back to cover.
     */
    public BookRecordEntity(long bookId, String title, String  cover, String author, String lecturer, int duration, int lastPlayLoc, double progress, int studyTime, long currentTimeMillis) {
        this.bookId = bookId;
        this.title = title;
        this.cover = cover;
        this.author = author;
        this.lecturer = lecturer;
        this.duration = duration;
        this.lastPlayLoc = lastPlayLoc;
        this.progress = progress;
        this.recordTime = currentTimeMillis;
        this.progress = progress;
        this.studyTime = studyTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes: bookId, title, subTitle, cover, author,
     * lecturer, duration, lastPlayLoc, progress, recordTime, studyTime, enterpriseId. Changing one
     * side alone misaligns every later read. Fields outside that sequence, such as the cover
     * variants and URLs, come back null, and isNew comes back 0.
     */
    protected BookRecordEntity(Parcel in) {
        bookId = in.readLong();
        title = in.readString();
        subTitle = in.readString();
        cover = in.readString();
        author = in.readString();
        lecturer = in.readString();
        duration = in.readInt();
        lastPlayLoc = in.readInt();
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
     * Must stay in step with the Parcel constructor's read order; any added field needs the same
     * position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(cover);
        dest.writeString(author);
        dest.writeString(lecturer);
        dest.writeInt(duration);
        dest.writeInt(lastPlayLoc);
        dest.writeDouble(progress);
        dest.writeLong(recordTime);
        dest.writeInt(studyTime);
        dest.writeInt(enterpriseId);
    }

    /**
     * Orders newer records first. With recordTime 200 against 100, diff is 100, so this returns -1
     * and this record sorts ahead. Equal times give 0.
     */
    @Override
    public int compareTo(@NonNull BookRecordEntity o) {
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
     * The factory Parcelable needs to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Creator<BookRecordEntity> CREATOR = new Creator<BookRecordEntity>() {
        @Override
        public BookRecordEntity createFromParcel(Parcel in) {
            return new BookRecordEntity(in);
        }

        @Override
        public BookRecordEntity[] newArray(int size) {
            return new BookRecordEntity[size];
        }
    };

    /**
     * Falls back from smallCover to midCover, then bigCover, then cover, skipping null or
     * zero-length strings via TextUtils.isEmpty. With smallCover empty and midCover set, midCover
     * is returned. If all three variants are empty, cover is returned, even when it is null too.
     */
    public String getSmallCover() {
        if (!TextUtils.isEmpty(smallCover)) {
            return smallCover;
        } else if (!TextUtils.isEmpty(midCover)) {
            return midCover;
        } else if (!TextUtils.isEmpty(bigCover)) {
            return bigCover;
        } else {
            return cover;
        }
    }
}
