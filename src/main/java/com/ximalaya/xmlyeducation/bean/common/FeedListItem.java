/*
 * Feed entry pairing an int type with an untyped item that may be null, so readers cast item
 * themselves.
 */
package com.ximalaya.xmlyeducation.bean.common;

import android.support.annotation.Nullable;

/**
 * 班级圈feed流  条目
 */
public class FeedListItem {
    public int type;
    @Nullable
    public Object item;
}
