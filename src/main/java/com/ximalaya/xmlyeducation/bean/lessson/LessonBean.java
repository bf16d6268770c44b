/*
 * Describes one lesson with its course link, covers, playback URLs and exercise state. It travels
 * between Android components as a Parcelable and into JSON through the shared Gson instance. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, and only
 * that subset crosses a Parcel. Two beans count as equal when their lessonId matches.
 * getDownloadUrl and getSmallCover each return the first non-empty of several URL fields.
 */
package com.ximalaya.xmlyeducation.bean.lessson;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

import java.util.List;

public class LessonBean implements Parcelable, IContentBean {
	public long lessonId;
	public String lessonCode;
	public long courseId;
	public String courseCode;

	public String title;
	public String subTitle;
	public String intro;
	public String cover;
	public String bigCover;
	public String midCover;
	public String smallCover;
	public String bigGridCover;
	public String smallGridCover;
	public String tinyGridCover;
	public int prevue;//是否能预览课程
	public long playCount;//播放次数
	public double progress;

	public double progress1;


	public String content;//内容详情
	public int isNew;//是否新课
	public int duration;//时长
	public boolean hasAudio;
	public boolean hasVideo;
	public int downloadSize;
	public String playUrlAac64;
	public String playUrlAac24; // 下载地址
	/**
	 * These -1 values stay when nothing sets them, so -1 reads as no linked exercise, no result or
	 * no user attempt.
	 */
	public long examId = -1;//习题ID
	public int examResult = -1;//试题结果
	public long userExamId = -1;//用户习题ID
	public int isTry;

	public int audioId;
	public int articleId;
	public boolean favorRel;
	public int order = -1;
	public int ppposition;//瀑布流位置
	/**
	 * Reached only through the getter and setter below; it is not written to a Parcel, so it comes
	 * back null after one.
	 */
	@Nullable
	private List<Definition> definitions;//课件清晰度选择

	public static class Definition{

		/**
		 * 清晰度名称
		 */
		private String name;
		/**
		 * 清晰度代码
		 */
		private String code;
		/**
		 * 课件大小
		 */
		private long size;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}
	}

	@Nullable
	public List<Definition> getDefinitions() {
		return definitions;
	}

	/**
	 * 设置课件清晰度选择
	 */
	public void setDefinitions(@Nullable List<Definition> definitions) {
		this.definitions = definitions;
	}

	public LessonBean() {
	}

	/**
	 * Must mirror writeToParcel field for field; inserting a field in one method only shifts every
	 * later value. Fields not read here, such as progress1, audioId, favorRel, order and
	 * definitions, keep their initial values, so order comes back as -1.
	 */
	protected LessonBean(Parcel in) {
		lessonId = in.readLong();
		lessonCode = in.readString();
		courseId = in.readLong();
		courseCode = in.readString();
		title = in.readString();
		subTitle = in.readString();
		intro = in.readString();
		cover = in.readString();
		bigCover = in.readString();
		midCover = in.readString();
		smallCover = in.readString();
		bigGridCover = in.readString();
		smallGridCover = in.readString();
		tinyGridCover = in.readString();
		prevue = in.readInt();
		playCount = in.readLong();
		progress = in.readDouble();
		content = in.readString();
		isNew = in.readInt();
		duration = in.readInt();
		// Booleans travel as one byte each; any nonzero byte reads as true.
		hasAudio = in.readByte() != 0;
		hasVideo = in.readByte() != 0;
		downloadSize = in.readInt();
		playUrlAac64 = in.readString();
		playUrlAac24 = in.readString();
		examId = in.readLong();
		examResult = in.readInt();
		userExamId = in.readLong();
		isTry = in.readInt();
	}

	/**
	 * Equality uses lessonId alone, so two beans with id 5 but different titles are equal and
	 * collapse to one entry in a set.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof LessonBean && ((LessonBean) obj).lessonId == lessonId;
	}

	@Override
	public int hashCode() {
		// Long.hashCode needs API 24; the older path gives the same number, so the hash is the
		// same on every version and agrees with equals.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Long.hashCode(lessonId);
		} else {
			return Long.valueOf(lessonId).hashCode();
		}
	}

	public static final Creator<LessonBean> CREATOR = new Creator<LessonBean>() {
		@Override
		public LessonBean createFromParcel(Parcel in) {
			return new LessonBean(in);
		}

		@Override
		public LessonBean[] newArray(int size) {
			return new LessonBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lessonId);
		dest.writeString(lessonCode);
		dest.writeLong(courseId);
		dest.writeString(courseCode);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(intro);
		dest.writeString(cover);
		dest.writeString(bigCover);
		dest.writeString(midCover);
		dest.writeString(smallCover);
		dest.writeString(bigGridCover);
		dest.writeString(smallGridCover);
		dest.writeString(tinyGridCover);
		dest.writeInt(prevue);
		dest.writeLong(playCount);
		dest.writeDouble(progress);
		dest.writeString(content);
		dest.writeInt(isNew);
		dest.writeInt(duration);
		dest.writeByte((byte) (hasAudio ? 1 : 0));
		dest.writeByte((byte) (hasVideo ? 1 : 0));
		dest.writeInt(downloadSize);
		dest.writeString(playUrlAac64);
		dest.writeString(playUrlAac24);
		dest.writeLong(examId);
		dest.writeInt(examResult);
		dest.writeLong(userExamId);
		dest.writeInt(isTry);
	}

	/**
	 * Prefers the 24 URL, then the 64 one, and never returns null: with playUrlAac24 empty and
	 * playUrlAac64 "u" the result is "u"; with both empty it is "".
	 */
	public String getDownloadUrl() {
		if (!TextUtils.isEmpty(playUrlAac24)) {
			return playUrlAac24;
		}
		if (!TextUtils.isEmpty(playUrlAac64)) {
			return playUrlAac64;
		}
		return "";
	}

	/**
	 * Falls back from smallGridCover to smallCover to cover; unlike getDownloadUrl, the last step
	 * may return null or an empty string.
	 */
	public String getSmallCover() {
		if (!TextUtils.isEmpty(smallGridCover))return smallGridCover;
		if (!TextUtils.isEmpty(smallCover))return smallCover;
		return cover;
	}

	@Override
	public String json() {
		// Serializes the bean's fields, including definitions and the others that the Parcel path
		// skips.
		return JsonParsing.INSTANCE.getGsonInstance().toJson(this);
	}

	@Override
	public String type() {
		return "lesson";
	}
}
