/*
 * Course category with a course count, passed between Android components as a Parcel in the order
 * id, name, count.
 */
package com.ximalaya.xmlyeducation.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程分类条目  内容 Bean
 */
public class CourseCategory extends BaseCategory implements Parcelable {
    /**
     * This id and the name constant below go together for the entry that stands for no single
     * category.
     */
    public static final int DEFAULT_CATEGOORY_ID_NONE = -1;
    public static final String DEFAULT_CATEGORY_NAME_NONE = "全部课程";

    public int courseCount;

    public CourseCategory() {

    }

    public CourseCategory(int categoryId, String categoryName, int courseCount) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.courseCount = courseCount;
    }

    /**
     * Reads an int, a string and an int in the same order writeToParcel writes them; for id 5 and
     * count 12 the stream holds 5, the name, then 12.
     */
    public CourseCategory(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        courseCount = in.readInt();
    }

    public static final Creator<CourseCategory> CREATOR = new Creator<CourseCategory>() {
        @Override
        public CourseCategory createFromParcel(Parcel in) {
            return new CourseCategory(in);
        }

        @Override
        public CourseCategory[] newArray(int size) {
            return new CourseCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor, so a new field goes at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(courseCount);
    }
}
