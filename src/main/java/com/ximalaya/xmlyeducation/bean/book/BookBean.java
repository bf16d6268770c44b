/*
 * Book content bean that crosses Android components as a Parcelable and serializes itself to JSON.
 * Its identity rests on bookId alone: equals and hashCode ignore every other field, so two copies
 * with different progress or favorRel still match in sets and maps. getDownloadUrl chooses between
 * the two audio URLs, json writes the whole bean through the shared Gson instance, and type tags
 * it as a book for IContentBean users.
 */
package com.ximalaya.xmlyeducation.bean.book;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.xmlyeducation.bean.IContentBean;
import com.ximalaya.xmlyeducation.utils.json.JsonParsing;

public class BookBean implements Parcelable, IContentBean {
  public long bookId;
  public String bookCode;
  public String title;
  public String subTitle;
  public String cover;
  public String bigCover;
  public String midCover;
  public String smallCover;
  public String tinyGridCover;
  public String author;
  public String lecturer;
  public String intro;
  public int duration;
  public int prevue;
  public int isNew;
  public long playCount;
  public String content;
  public int downloadSize;
  public String playUrlAac64;
  public String playUrlAac24;
  public int shelfStatus;
  public int subStudylist;
  public boolean hasAudio;
  public boolean hasVideo;
  public boolean favorRel; //是否已被学员收藏
  public double progress;
  public int isFree;
  public int isVip;


  /**
   * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
   * same position in both methods, or every later read shifts.
   */
  protected BookBean(Parcel in) {
    bookId = in.readLong();
    bookCode = in.readString();
    title = in.readString();
    subTitle = in.readString();
    cover = in.readString();
    bigCover = in.readString();
    midCover = in.readString();
    smallCover = in.readString();
    tinyGridCover = in.readString();
    author = in.readString();
    lecturer = in.readString();
    intro = in.readString();
    duration = in.readInt();
    prevue = in.readInt();
    isNew = in.readInt();
    playCount = in.readLong();
    content = in.readString();
    downloadSize = in.readInt();
    playUrlAac64 = in.readString();
    playUrlAac24 = in.readString();
    shelfStatus = in.readInt();
    subStudylist = in.readInt();
    // Each flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
    // as true.
    hasAudio = in.readByte() != 0;
    hasVideo = in.readByte() != 0;
    favorRel = in.readByte() != 0;
    progress = in.readDouble();
    isFree = in.readInt();
    isVip = in.readInt();
  }

  public BookBean() {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(bookId);
    dest.writeString(bookCode);
    dest.writeString(title);
    dest.writeString(subTitle);
    dest.writeString(cover);
    dest.writeString(bigCover);
    dest.writeString(midCover);
    dest.writeString(smallCover);
    dest.writeString(tinyGridCover);
    dest.writeString(author);
    dest.writeString(lecturer);
    dest.writeString(intro);
    dest.writeInt(duration);
    dest.writeInt(prevue);
    dest.writeInt(isNew);
    dest.writeLong(playCount);
    dest.writeString(content);
    dest.writeInt(downloadSize);
    dest.writeString(playUrlAac64);
    dest.writeString(playUrlAac24);
    dest.writeInt(shelfStatus);
    dest.writeInt(subStudylist);
    dest.writeByte((byte) (hasAudio ? 1 : 0));
    dest.writeByte((byte) (hasVideo ? 1 : 0));
    dest.writeByte((byte) (favorRel ? 1 : 0));
    dest.writeDouble(progress);
    dest.writeInt(isFree);
    dest.writeInt(isVip);
  }


  /**
   * Prefers playUrlAac24, then playUrlAac64; if both are null or empty it returns an empty string,
   * never null. For example, an empty playUrlAac24 and a set playUrlAac64 give playUrlAac64.
   */
  public String getDownloadUrl() {
    String url = "";
    if (!TextUtils.isEmpty(playUrlAac24)) {
      url = playUrlAac24;
    } else if (!TextUtils.isEmpty(playUrlAac64)) {
      url = playUrlAac64;
    }
    return url;
  }

  @Override
  public String json() {
    // Serializes every field through the app-wide Gson from JsonParsing, so whatever settings that
    // instance holds apply here.
    return JsonParsing.INSTANCE.getGsonInstance().toJson(this);
  }

  @Override
  public boolean equals(Object o) {
    // Two books are equal when their bookId values match, whatever their other fields; a BookBean
    // never equals null or an object of another type.
    return o instanceof BookBean && ((BookBean) o).bookId == bookId;
  }

  @Override
  public int hashCode() {
    // Both branches give the same hash of bookId; Long.hashCode(long) exists only from API 24 (N),
    // so older devices box the value first. This agrees with equals, which also looks only at
    // bookId.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Long.hashCode(bookId) : Long.valueOf(bookId).hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android looks up this static CREATOR to rebuild BookBean instances and arrays from a parcel.
   */
  public static final Creator<BookBean> CREATOR = new Creator<BookBean>() {
    @Override
    public BookBean createFromParcel(Parcel in) {
      return new BookBean(in);
    }

    @Override
    public BookBean[] newArray(int size) {
      return new BookBean[size];
    }
  };

  @Override
  public String type() {
    // Fixed type tag, the same for every BookBean.
    return "book";
  }
}
