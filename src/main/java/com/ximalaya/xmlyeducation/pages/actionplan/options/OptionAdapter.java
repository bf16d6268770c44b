/*
 * Shows action-plan options as a selectable list in which each row displays only the option's
 * content text. The constructor installs a selection listener that trims the selection back to one
 * entry, so the list behaves as a single choice. bindItem and createViewHolder only forward to
 * bindOption and newViewHolder, which subclasses can override to change row binding or holder
 * type.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.options;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.actionplan.option.OptionBean;
import com.ximalaya.xmlyeducation.pages.minedownload.DownloadDataListener;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.SelectableViewHolder;

import java.util.List;

public class OptionAdapter extends BaseSelectableAdapter<OptionBean, OptionAdapter.OptionViewHolder> {

    @Override
    protected void bindItem(OptionViewHolder holder, OptionBean item) {
        bindOption(holder, item);
    }

    @Override
    protected OptionViewHolder createViewHolder(View contentView) {
        return newViewHolder(contentView);
    }

    public OptionAdapter(Activity activity, @NonNull List<OptionBean> data) {
        super(activity, data);
        // The listener receives the selection list whenever it changes, and the adapter relies on
        // it to enforce the one-pick rule.
        setSelectionListener(new DownloadDataListener() {

            @Override
            public void onDataChanged(List downloadables) {
                // Single choice: drop the earlier pick once a second one is added
                if (downloadables != null) {
                    // Picking A and then B gives [A, B]; removing index 0 leaves [B], and the full
                    // refresh redraws every row against the shortened list.
                    if (downloadables.size() > 1) {
                        downloadables.remove(0);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    protected void bindOption(OptionViewHolder holder, OptionBean item) {
        holder.optionNameView.setText(item.content);
    }

    protected OptionViewHolder newViewHolder(View view) {
        return new OptionViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_select_option;
    }

    public static class OptionViewHolder extends SelectableViewHolder {

        public TextView optionNameView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            // The row layout returned by getLayoutId must contain a view with this id, or
            // optionNameView stays null and bindOption fails.
            optionNameView = itemView.findViewById(R.id.tv_option_name);
        }
    }
}
