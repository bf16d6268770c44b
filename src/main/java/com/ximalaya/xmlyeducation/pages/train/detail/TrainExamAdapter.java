/*
 * Binds one TrainExamBean to a row of a multitype list: exam name, a line with duration and total
 * score, and a status that decides where a tap leads. onCreateViewHolder inflates item_train_exam,
 * and the holder looks up its three text views once. onBindViewHolder then fills them and replaces
 * the row's click listener on each bind. Taps start ExamResultActivity with the user exam id or
 * ExamDetailActivity with the exam id, through the Activity given at construction.
 */
package com.ximalaya.xmlyeducation.pages.train.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.train.TrainExamBean;
import com.ximalaya.xmlyeducation.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.xmlyeducation.pages.exam.result.ExamResultActivity;

import me.drakeet.multitype.ItemViewBinder;

public class TrainExamAdapter extends ItemViewBinder<TrainExamBean, TrainExamAdapter.TrainExamViewHolder> {


    /**
     * Used both as the Intent context and to start the activity from row taps.
     */
    private Activity activity;

    public TrainExamAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected TrainExamViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup item) {
        View view = inflater.inflate(R.layout.item_train_exam, item, false);
        return new TrainExamViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TrainExamViewHolder holder, @NonNull final TrainExamBean exam) {
        holder.titleView.setText(exam.examName);
        // A limit of 0 shows the no-time-limit text followed by the total score.
        if(exam.examTimeLimit == 0){
            holder.subtitleView.setText(String.format("不限时  |  总分%d分", exam.examScore));
        } else {
            // The limit is divided by 60 and rounded up, so 90 gives ceil(1.5) = 2 minutes, 60
            // gives 1 and 30 also gives 1.
            holder.subtitleView.setText(
                    String.format("时长%d分钟  |  总分%d分", (int)Math.ceil(exam.examTimeLimit * 1.0 / 60), exam.examScore));
        }
        String statusText = "";
        // Only codes 1, 2 and 3 set status text and a click listener. Any other value leaves the
        // status text empty and the row without a listener.
        holder.itemView.setOnClickListener(null);
        switch (exam.userExamResult) {
            case 1:
                statusText = "已通过";
                // Cases 1 and 2 differ only in the status text; both open ExamResultActivity with
                // userExamId.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ExamResultActivity.class);
                        intent.putExtra("extra_long_user_exam_id", exam.userExamId);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 2:
                statusText = "未通过";
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ExamResultActivity.class);
                        intent.putExtra("extra_long_user_exam_id", exam.userExamId);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 3:
                statusText = "未考试";
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ExamDetailActivity.class);
                        // An untaken exam opens ExamDetailActivity keyed by examId, under a
                        // different extra name from the result page.
                        intent.putExtra("extra_long_exam_id", exam.examId);
                        activity.startActivity(intent);
                    }
                });
                break;
        }
        // Always assigned, so a recycled row never keeps an earlier row's status.
        holder.statusView.setText(statusText);
    }


    /**
     * Holds the three TextViews so binding does not repeat findViewById.
     */
    public static class TrainExamViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView statusView;
        public TextView subtitleView;

        public TrainExamViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            statusView = itemView.findViewById(R.id.tv_status);
            subtitleView = itemView.findViewById(R.id.tv_sub_title);
        }
    }

}
