/*
 * Base for selectable download lists with an edit mode and a delete bar. Subclasses supply the
 * adapter, the empty-view refresh and the selected-count text. The fragment registers itself as
 * the adapter's listener, so each onDataChanged call recomputes whether everything is selected and
 * refreshes the select-all icon and the count. The select toggle calls the adapter's selectAll or
 * clearSelection, and confirming the delete dialog calls initEmptyView.
 */
package com.ximalaya.xmlyeducation.pages.minedownload;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseTabFragment;
import com.ximalaya.xmlyeducation.pages.minedownload.adapter.BaseSelectableAdapter;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;

import java.util.List;

public abstract class MineDownloadragment<T> extends BaseTabFragment implements View.OnClickListener, DownloadDataListener {
    protected TextView countText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageView selectAllIcon;
    private TextView selectDataText;
    private TextView selectText;

    private LinearLayout deleteLayout;
    private Button submitButton;
    /**
     * True only while the reported list is non-empty and as long as the adapter's item count. It
     * is reset whenever edit mode is switched.
     */
    private boolean allSelected;
    private boolean editMode;
    private List<T> dataList;
    protected BaseSelectableAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_download, container, false);
        countText = view.findViewById(R.id.tv_count);
        recyclerView = view.findViewById(R.id.list);
        selectAllIcon = view.findViewById(R.id.tv_select_all);
        selectDataText = view.findViewById(R.id.tv_select_data);
        selectText = view.findViewById(R.id.tv_select_text);

        deleteLayout = view.findViewById(R.id.layout_delete);
        submitButton = view.findViewById(R.id.btn_submit);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The delete bar stays hidden until setEditMode(true).
        deleteLayout.setVisibility(View.GONE);

        selectText.setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Needs recyclerView assigned above. Because createAdapter runs here, subclasses must be
        // able to build their adapter during onCreateView.
        setupAdapter();
        return view;
    }

    private void setupAdapter() {
        adapter = createAdapter();
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // No break, so the text and the icon share the toggle below.
            case R.id.tv_select_text:

            case R.id.tv_select_all:
                // Flips the flag, then selects or clears everything in the adapter to match.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAll();
                } else {
                    deselectAll();
                }
                break;
            case R.id.btn_submit:
                // 删除
                new CustomDialog.DialogBuilder(getContext()).setTitleRes(R.string.text_sure_to_delete_selected).setPositiveButton(R.string.text_delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Confirming only refreshes the list through the subclass's initEmptyView.
                        initEmptyView();
                    }
                }).setNegativeButton(R.string.text_cancel, null).show();
                break;

            default:
                break;
        }
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        allSelected = false;
        // Entering or leaving edit mode also clears the all-selected flag and shows or hides the
        // delete bar.
        deleteLayout.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        createAdapter().setSelectMode(editMode);

    }

    public void refreshSelectState() {
        if (allSelected) {
            selectAllIcon.setImageResource(R.drawable.icon_round_check_fill);
        } else {
            selectAllIcon.setImageResource(R.drawable.icon_round);
        }
        // Passes the list stored by onDataChanged, which is still null if nothing has been
        // reported yet.
        updateSelectCount(selectDataText, dataList);
    }

    public void selectAll() {
        adapter.selectAll();
    }

    public void deselectAll() {
        adapter.clearSelection();
    }

    @Override
    public void onDataChanged(List dataList) {
        this.dataList = dataList;
        // For example, 3 items reported against an adapter count of 3 gives true, while 2 of 3, an
        // empty list or null gives false.
        if (this.dataList == null || this.dataList.size() == 0 || adapter.getItemCount() == 0 || this.dataList.size() != adapter.getItemCount()) {
            allSelected = false;
        } else {
            allSelected = true;
        }
        // dataList is assigned above first, because refreshSelectState hands it on to
        // updateSelectCount.
        refreshSelectState();
    }

    public abstract BaseSelectableAdapter createAdapter();

    /**
     * Receives the last list from onDataChanged, which can be null before the first report.
     */
    public abstract void updateSelectCount(TextView textView, List<T> dataList);

    public abstract void initEmptyView();

}
