/*
 * A click adapter base for search lists that keeps the current keyword, so subclasses can
 * highlight matches when they bind rows.
 */
package com.ximalaya.xmlyeducation.pages.search.adapter;

import android.support.v7.widget.RecyclerView;

import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public abstract class BaseSearchAdapter<T, VH extends RecyclerView.ViewHolder>
        extends BaseClickAdapter<T, VH> {

    protected String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
