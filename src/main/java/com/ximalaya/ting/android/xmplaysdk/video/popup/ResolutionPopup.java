/*
 * A full-screen popup that lists resolution names and highlights the one at selectedIndex. Tapping
 * an item stores its position and dismisses the popup; tapping the outside view dismisses it
 * without changing the selection. No one is notified of the choice, so it is read back through
 * getSelectedIndex.
 */
package com.ximalaya.ting.android.xmplaysdk.video.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.R;

import java.util.List;

/**
 * 视频画质选择弹框
 */
public class ResolutionPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context context;
    private List<String> resolutions;
    private int selectedIndex;

    public ResolutionPopup(@NonNull Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;

        View view = LayoutInflater.from(context).inflate(R.layout.video_choose_resolution_dialog, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        listView = view.findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        // The adapter field is declared lower down, but instance initializers run before the
        // constructor body, so it is already set here.
        listView.setAdapter(adapter);

        view.findViewById(R.id.v_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Keeps the caller's list reference and redraws the rows at once.
     */
    public ResolutionPopup setResolutions(List<String> resolutions) {
        this.resolutions = resolutions;
        adapter.notifyDataSetChanged();
        return this;
    }

    private ListView listView;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list shows an empty list.
            return resolutions == null ? 0 : resolutions.size();
        }

        @Override
        public Object getItem(int position) {
            return resolutions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_choose_resolution_dialog_item, null);
            }

            TextView tvResolution = convertView.findViewById(R.id.tv_resolution);
            tvResolution.setText(resolutions.get(position));

            // Both branches set the background and text colour, so a recycled row never keeps the
            // highlight of an earlier row.
            if (position == selectedIndex) {
                tvResolution.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.bg_resolution_item));
                tvResolution.setTextColor(Color.parseColor("#38ADFF"));
            } else {
                tvResolution.setBackground(null);
                tvResolution.setTextColor(Color.parseColor("#ffffff"));
            }

            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position becomes the selection before the popup closes.
        selectedIndex = position;
        dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The index is not checked against the list, so a value out of range simply highlights no row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }
}
