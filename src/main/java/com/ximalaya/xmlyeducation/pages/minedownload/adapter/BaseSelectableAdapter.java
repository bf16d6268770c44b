/*
 * Generic RecyclerView adapter that renders a list of items and, while select mode is on, shows a
 * check icon on each row and lets a tap add or remove that row's item from a shared selection
 * list. Subclasses supply the layout id, the holder and the per-item binding. The base class
 * inflates each row, binds it, and lays the selection state on top. Every selection change goes
 * through notifySelectionChanged, which redraws all rows and hands the current selection list to
 * the listener. Each row's item is stored as its view tag so that the click handler can find it.
 */
package com.ximalaya.xmlyeducation.pages.minedownload.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.minedownload.DownloadDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSelectableAdapter<T, VH extends SelectableViewHolder> extends RecyclerView.Adapter {
    /**
     * Membership is tested with contains and remove, so it depends on the items' equals. The
     * listener receives this same list object.
     */
    protected List<T> selectedItems = new ArrayList<>();
    protected Activity activity;
    protected List<T> items;
    private boolean selectMode;
    private DownloadDataListener selectionListener;

    public BaseSelectableAdapter(Activity activity) {
        this.activity = activity;
        items = Collections.emptyList();
    }

    public BaseSelectableAdapter(Activity activity, @NonNull List items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * A null or empty argument keeps the current selection list. A non-empty one becomes the
     * selection list itself, so later toggles change the caller's list. The listener is notified
     * in both cases.
     */
    public void setSelectedItems(List<T> selected) {
        if (selected != null && selected.size() != 0) {
            this.selectedItems = selected;
        }
        notifySelectionChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemAt((VH) holder, position);
    }

    public VH inflateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(getLayoutId(), parent, false)
        );
    }

    /**
     * The tag is set on every bind so toggleSelection can recover the item. The click listener is
     * attached only while select mode is on.
     */
    public void bindItemAt(VH holder, int position) {
        T item = items.get(position);
        bindItem(holder, item);
        holder.selectView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(item);
        if (selectMode) {
            boolean contains = selectedItems.contains(item);
            holder.selectView.setImageResource(contains ? R.drawable.icon_round_check_fill : R.drawable.icon_round);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSelectableAdapter.this.toggleSelection(v);
                }
            });
        }
    }

    /**
     * Reads the item back from the row's tag, and a row with no tag is ignored. A selected item is
     * removed and an unselected one is added, so tapping item A twice leaves the selection as it
     * was.
     */
    protected void toggleSelection(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            if (selectedItems.contains(tag)) {
                selectedItems.remove(tag);
            } else {
                selectedItems.add((T) tag);
            }
            notifySelectionChanged();
        }
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    protected abstract void bindItem(VH holder, T item);

    protected abstract VH createViewHolder(View itemView);

    protected abstract int getLayoutId();

    /**
     * Turning the mode on or off always empties the selection first, so entering select mode
     * starts with nothing checked.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedItems.clear();
        // notifySelectionChanged also informs the selection listener
        notifySelectionChanged();
    }

    public void setSelectionListener(DownloadDataListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    protected void notifySelectionChanged() {
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onDataChanged(selectedItems);
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    /**
     * Clears before adding so each item appears once. Afterwards the selection holds every current
     * item in list order.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifySelectionChanged();
    }
}
