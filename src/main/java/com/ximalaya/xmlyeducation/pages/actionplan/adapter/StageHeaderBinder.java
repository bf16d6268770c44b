/*
 * Binds a StageInfo into a practices header row. Its title, its description and text built from
 * its startTime go into three TextViews that the holder looks up once.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.pages.actionplan.stage.StageInfo;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class StageHeaderBinder extends ItemViewBinder {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createViewHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected StageHeaderViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        final View itemView = inflater.inflate(R.layout.header_practices, root, false);
        return new StageHeaderViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The cast assumes the adapter registered this binder for StageInfo; any other item type
        // throws.
        bindStageSummary((StageHeaderViewHolder) holder, (StageInfo) item);
    }

    protected void bindStageSummary(@NonNull StageHeaderViewHolder holder, @NonNull StageInfo item) {
        // For a null item nothing is written, so a recycled header keeps the text from its last
        // bind.
        if (item != null) {
            holder.stageNameView.setText(item.title);
            holder.optionNameView.setText(item.description);
            // String concatenation turns startTime into text before the fixed suffix is appended.
            holder.practiceCountView.setText(item.startTime + "条反馈");
        }
    }

    public static class StageHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView stageNameView;
        public TextView optionNameView;
        public TextView practiceCountView;

        public StageHeaderViewHolder(View itemView) {
            super(itemView);

            // tv_stage_name is also an id used by StageBinder's rows. Each holder searches only
            // its own inflated layout, so the shared id does not clash.
            stageNameView = (TextView) itemView.findViewById(R.id.tv_stage_name);
            optionNameView = (TextView)itemView.findViewById(R.id.tv_option_name);
            practiceCountView = (TextView)itemView.findViewById(R.id.tv_practice_count);
        }
    }
}
