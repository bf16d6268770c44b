/*
 * Supplies a placeholder row for train items that have no dedicated binder. onCreateViewHolder
 * hands off to createViewHolder, which inflates the unsupported-item layout into a holder that
 * keeps no child views, so binding and clicks are left to BaseClickAdapter.
 */
package com.ximalaya.xmlyeducation.pages.train;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.common.adapter.BaseClickAdapter;

public class UnsupportedTrainAdapter extends BaseClickAdapter {
  @NonNull
  @Override
  protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return createViewHolder(inflater, parent);
  }

  @NonNull
  protected UnsupportedViewHolder createViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_train_unsupport, null);
    return new UnsupportedViewHolder(view);
  }

  /**
   * Holds only the root view; no child views are looked up.
   */
  static class UnsupportedViewHolder extends RecyclerView.ViewHolder {
    public UnsupportedViewHolder(View itemView) {
      super(itemView);
    }
  }
}
