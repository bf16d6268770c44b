package com.ximalaya.xmlyeducation.pages.common.adapter;

import android.view.View;

/**
 * Click on a row of a BaseClickAdapter; position is the row's adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);

    /**
     * Does nothing, for callers that override only what they need.
     */
    class EmptyItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }
    }
}
