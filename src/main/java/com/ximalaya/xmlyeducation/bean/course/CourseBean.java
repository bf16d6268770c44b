/*
 * Holds one course as a detail record and as an item in course lists, and moves it in two ways:
 * between Android components through a Parcel, and out as JSON through the Gson instance held by
 * JsonParsing. The Parcel constructor and writeToParcel must walk the fields in the same order,
 * which differs from declaration order. CREATOR calls that constructor to rebuild an instance.
 * type() and json() fulfil the IContentBean contract, and type() tags every course with the fixed
 * string "course".
 */
package com.ximalaya.xmlyeducation.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

/**
 * 课程详情Bean(也是各种数据列表的条目Bean)
 */
public class CourseBean implements Parcelable, IContentBean {
    /**
     * Fields are public and assigned by name, so a JSON parser or the parcel code fills them
     * directly. Unset fields keep Java's zero, false or null.
     */
    public long courseId;
    public String courseCode;
    public String title;
    public String subTitle;
    public String cover;//封面url
    public String bigCover;//封面大
    public String smallCover;//封面小
    public String lecturer;
    public String lecturerAvatar;
    public String lecturerIntro;
    public String intro;
    public String simpleIntro;   //简介
    public int totalCount;//总课时
    public int updateCount;//已更新
    public long latestUpdateTime;
    public long createTime;
    public int playCount;
    public double progress;
    public int isNew;
    public String categoryName;
    public int categoryId;
    public int learntCount;
    public int doingStageCount;//1正在@1xx阶段 2正在@2xx阶段 3空闲
    public int enableChapter;   //1是有章节课程，0是无章节课程
    public long lecturerId;
    public int isVip;
    /**
     * This is the only boolean field; the parcel carries it as a single byte.
     */
    public boolean subRel;
    public int shelfStatus;//上下架状态  1:上架  0：下架 -1：待上架
    public int mediaType;// 1=音频 2=视频
    public int remindCount ; // 待上架时, 已有多少人预约提醒
    public int canPlayDrag;//是否支持拖动进度拖动  1--支持
    public int firstPlay;  //1代表是空闲播放 0代表非空闲播放

    public int isFree;//1免费 0收费
    public int hasBrought;//是否购买过该课程  1表示购买
    public double price;//价格
    public double primePrice;//原价
    public int personCount;//学习人数

    public String lessonDate;

    /**
     * Rebuilds a course from a parcel written by writeToParcel. Each read consumes the next value,
     * so the sequence must match the writes exactly, and a missed or reordered line shifts every
     * later field into the wrong slot. It is protected so CREATOR and subclasses can use it.
     */
    protected CourseBean(Parcel in) {
        courseId = in.readLong();
        courseCode = in.readString();
        title = in.readString();
        subTitle = in.readString();
        cover = in.readString();
        bigCover = in.readString();
        smallCover = in.readString();
        lecturer = in.readString();
        lecturerAvatar = in.readString();
        lecturerIntro = in.readString();
        intro = in.readString();
        simpleIntro = in.readString();
        totalCount = in.readInt();
        updateCount = in.readInt();
        latestUpdateTime = in.readLong();
        createTime = in.readLong();
        playCount = in.readInt();
        progress = in.readDouble();
        isNew = in.readInt();
        categoryName = in.readString();
        categoryId = in.readInt();
        learntCount = in.readInt();
        doingStageCount = in.readInt();
        enableChapter = in.readInt();
        lecturerId = in.readLong();
        isVip = in.readInt();
        // From here the parcel order departs from declaration order: isFree, mediaType and
        // shelfStatus follow isVip, and subRel and canPlayDrag come near the end.
        isFree = in.readInt();
        mediaType = in.readInt();
        shelfStatus = in.readInt();
        remindCount = in.readInt();
        firstPlay = in.readInt();
        hasBrought = in.readInt();
        price = in.readDouble();
        primePrice = in.readDouble();
        personCount = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written for subRel.
        subRel = in.readByte() != 0;
        canPlayDrag = in.readInt();
        lessonDate = in.readString();
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * restores it for code that builds an empty bean and fills the fields afterwards.
     */
    public CourseBean() {
    }

    /**
     * Android looks up this static CREATOR field to turn a parcel back into a CourseBean or to
     * size an array of them.
     */
    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel in) {
            return new CourseBean(in);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them, so a new field must
     * be added at the same position in both methods. For example, a course with isVip 1 and isFree
     * 0 writes 1 then 0 as consecutive ints. Reading them back in swapped order would mark it free
     * and non-VIP.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(courseId);
        dest.writeString(courseCode);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(cover);
        dest.writeString(bigCover);
        dest.writeString(smallCover);
        dest.writeString(lecturer);
        dest.writeString(lecturerAvatar);
        dest.writeString(lecturerIntro);
        dest.writeString(intro);
        dest.writeString(simpleIntro);
        dest.writeInt(totalCount);
        dest.writeInt(updateCount);
        dest.writeLong(latestUpdateTime);
        dest.writeLong(createTime);
        dest.writeInt(playCount);
        dest.writeDouble(progress);
        dest.writeInt(isNew);
        dest.writeString(categoryName);
        dest.writeInt(categoryId);
        dest.writeInt(learntCount);
        dest.writeInt(doingStageCount);
        dest.writeInt(enableChapter);
        dest.writeLong(lecturerId);
        dest.writeInt(isVip);
        dest.writeInt(isFree);
        dest.writeInt(mediaType);
        dest.writeInt(shelfStatus);
        dest.writeInt(remindCount);
        dest.writeInt(firstPlay);
        dest.writeInt(hasBrought);
        dest.writeDouble(price);
        dest.writeDouble(primePrice);
        dest.writeInt(personCount);
        // subRel is stored as byte 1 for true or 0 for false.
        dest.writeByte((byte) (subRel ? 1 : 0));
        dest.writeInt(canPlayDrag);
        dest.writeString(lessonDate);
    }

    /**
     * Serializes this bean with the Gson instance held by JsonParsing.
     */
    @Override
    public String json() {
        return JsonParsing.INSTANCE.getGsonInstance().toJson(this);
    }

    @Override
    public String toString() {
        return "CourseBean{" +
                "courseId=" + courseId +
                ", courseCode='" + courseCode + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", cover='" + cover + '\'' +
                ", bigCover='" + bigCover + '\'' +
                ", smallCover='" + smallCover + '\'' +
                ", lecturer='" + lecturer + '\'' +
                ", lecturerAvatar='" + lecturerAvatar + '\'' +
                ", lecturerIntro='" + lecturerIntro + '\'' +
                ", intro='" + intro + '\'' +
                ", simpleIntro='" + simpleIntro + '\'' +
                ", totalCount=" + totalCount +
                ", updateCount=" + updateCount +
                ", latestUpdateTime=" + latestUpdateTime +
                ", createTime=" + createTime +
                ", playCount=" + playCount +
                ", progress=" + progress +
                ", isNew=" + isNew +
                ", categoryName='" + categoryName + '\'' +
                ", categoryId=" + categoryId +
                ", learntCount=" + learntCount +
                ", doingStageCount=" + doingStageCount +
                ", enableChapter=" + enableChapter +
                ", lecturerId=" + lecturerId +
                ", isVip=" + isVip +
                ", subRel=" + subRel +
                ", shelfStatus=" + shelfStatus +
                ", remindCount=" + remindCount +
                ", mediaType=" + mediaType +
                ", canPlayDrag=" + canPlayDrag +
                ", firstPlay=" + firstPlay +
                ", isFree=" + isFree +
                ", hasBrought=" + hasBrought +
                ", price=" + price +
                ", primePrice=" + primePrice +
                ", personCount=" + personCount +
                '}';
    }

    /**
     * Fixed tag that identifies this content as a course; RecommendCourseBean inherits it as is.
     */
    @Override
    public String type() {
        return "course";
    }
}
