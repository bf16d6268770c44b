/*
 * Binds the stages list held by PlanDoingActivity into rows showing the stage name and start time,
 * each with a tap target that opens the user's own plan screen for that stage. setStages stores
 * the list by reference, and the caller must call notifyDataSetChanged itself.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.plan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;

import java.util.List;

public class StageListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setStages; getItemCount returns 0 while it is null.
     */
    private List<StageBean> stages;
    /**
     * Used to start the plan screen; the click handler checks it for null first.
     */
    private Activity activity;

    public StageListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders come from, and it always
        // makes a StageViewHolder.
        bindHolder((StageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return stages == null ? 0 : stages.size();
    }

    public void setStages(List<StageBean> stages) {
        this.stages = stages;
    }

    public StageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_doing, parent, false);
        return new StageViewHolder(v);
    }

    public void bindHolder(StageViewHolder holder, int position) {
        final StageBean stage = stages.get(position);
        holder.createTimeText.setText(TimeFormatUtils.format(stage.userStartTime, "yy-MM-dd  HH:mm"));
        holder.stageNameText.setText(stage.name);
        // A new listener is set on every bind, so a recycled row opens the stage it now shows.
        holder.completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                    // The id goes under the stageId key that MinePracticeActivity reads.
                    intent.putExtra("stageId", stage.stageId);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the three text views once, when the row is inflated from item_plan_doing, so each
     * bind can reuse them.
     */
    public static class StageViewHolder extends RecyclerView.ViewHolder {
        public TextView stageNameText;
        public TextView createTimeText;
        public TextView completeText;

        public StageViewHolder(View itemView) {
            super(itemView);
            stageNameText = itemView.findViewById(R.id.tv_stage_name);
            createTimeText = itemView.findViewById(R.id.tv_create_time);
            completeText = itemView.findViewById(R.id.tv_complete);
        }
    }
}
