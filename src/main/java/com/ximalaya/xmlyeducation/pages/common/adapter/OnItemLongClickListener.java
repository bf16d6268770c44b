package com.ximalaya.xmlyeducation.pages.common.adapter;

import android.view.View;

/**
 * Long press on a row of a BaseClickAdapter; returns whether the press was handled.
 */
public interface OnItemLongClickListener {

    boolean onItemLongClick(View view, int position);
}
