/*
 * Holds one image at three sizes; getSmallerUrl returns grid, else mid, else origin, skipping null
 * or empty values.
 */
package com.ximalaya.xmlyeducation.bean;

import android.text.TextUtils;

public class FeedImgWrapper {
  public String origin; // 原图
  public String mid; // 中图
  public String grid; // 缩略图

  public String getSmallerUrl() {
    if (!TextUtils.isEmpty(grid)) return grid;
    if (!TextUtils.isEmpty(mid)) return mid;
    return origin;
  }
}
