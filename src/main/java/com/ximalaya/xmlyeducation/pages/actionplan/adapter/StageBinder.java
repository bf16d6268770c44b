/*
 * Shows a user's stages as rows with the stage name, course name and start time. A tap on a row
 * becomes a view intent for an in-app URI, chosen by the stage's userStatus and carrying the stage
 * id. The Activity given to the constructor is the one that starts these intents.
 */
package com.ximalaya.xmlyeducation.pages.actionplan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.TimeFormatUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.actionplan.stage.StageBean;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("WeakerAccess")
public class StageBinder extends ItemViewBinder {
    /**
     * Used only to start activities from row clicks. It is never null-checked, so the constructor
     * argument must not be null.
     */
    private Activity activity;

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createViewHolder(layoutInflater, viewGroup);
    }

    public StageBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected StageViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        final View itemView = inflater.inflate(R.layout.item_user_stage, root, false);
        return new StageViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindStage((StageViewHolder) holder, (StageBean) item);
    }

    protected void bindStage(@NonNull StageViewHolder holder, @NonNull final StageBean stage) {
        holder.nameView.setText(stage.name);
        holder.courseView.setText(stage.courseName);
        // userStartTime is formatted with two spaces between the date and the time, the same
        // pattern the practice feed uses.
        holder.startTimeView.setText(TimeFormatUtils.format(stage.userStartTime, "yy-MM-dd  HH:mm"));

        // The handler captures this bind's stage. Because it is replaced on each bind, a recycled
        // row always opens the stage it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 0 opens one URI, and statuses 1 and 2 both open a second, shared URI. Any
                // other value matches no case, so the tap does nothing. Each intent carries
                // stage.stageId under the key "stageId".
                switch (stage.userStatus) {
                    case 0:
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_select_options"));
                        intent1.putExtra("stageId", stage.stageId);
                        activity.startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                        intent2.putExtra("stageId", stage.stageId);
                        activity.startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                        intent3.putExtra("stageId", stage.stageId);
                        activity.startActivity(intent3);
                        break;
                }
            }
        });
    }

    public static class StageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView courseView;
        public TextView startTimeView;

        public StageViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_stage_name);
            courseView = (TextView) itemView.findViewById(R.id.tv_course_name);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
        }
    }
}
