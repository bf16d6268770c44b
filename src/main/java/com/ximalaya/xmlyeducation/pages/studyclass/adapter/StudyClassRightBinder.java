/*
 * Binds second-level stages into StudyClassActivity's grid with three looks: entries with
 * isVisible == 0 greyed out, the entry with isSubSelected == 1 highlighted, and the rest plain.
 * viewsByEntity records the first view bound for each entity and is public so the activity can
 * clear it before refreshing the grid. A tap on a visible entry highlights it, resets every other
 * mapped view and reports the choice through selectRight. A tap on an entry with isVisible == 0
 * only shows a toast.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassThirdEntity;
import com.ximalaya.xmlyeducation.pages.studyclass.activity.StudyClassActivity;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;

import me.drakeet.multitype.ItemViewBinder;

public class StudyClassRightBinder extends ItemViewBinder<StudyClassThirdEntity,StudyClassRightBinder.RightViewHolder> {

    private Context context;
    /**
     * Unlike the left binder, an entity keeps the first view it was bound to and a recycled view
     * is not unmapped, so one view can sit under several entities until StudyClassActivity clears
     * the map in showSubClass.
     */
    public  HashMap<StudyClassThirdEntity,View> viewsByEntity = new HashMap<>();

    public StudyClassRightBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected RightViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View root = inflater.inflate(R.layout.item_study_class_right, viewGroup, false);
        return new RightViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull RightViewHolder rightViewHolder, @NonNull StudyClassThirdEntity rightItem) {
        int position = rightViewHolder.getLayoutPosition();
        setItemClickListener(rightViewHolder.textView,rightItem,position);
        rightViewHolder.textView.setText(rightItem.learningStagesName);
        // isVisible == 0 takes priority, so such an entry is drawn greyed even when isSubSelected
        // is 1.
        if (rightItem.isVisible == 0){
            rightViewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape3));
            rightViewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
        }else {
            if (rightItem.isSubSelected == 1){
                rightViewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape2));
                rightViewHolder.textView.setTextColor(context.getResources().getColor(R.color.main_button_bg_default));
            }else {
                rightViewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape));
                rightViewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
            }

        }
        // Only the first binding of an entity is stored; later binds of the same entity to another
        // view leave the map unchanged.
        if (!viewsByEntity.containsKey(rightItem)) {
            viewsByEntity.put(rightItem,rightViewHolder.textView);
        }
    }

    public void setItemClickListener(View view, StudyClassThirdEntity rightEntity, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An entry with isVisible == 0 shows a short toast and changes neither the styles
                // nor the activity's selection.
                if (rightEntity.isVisible == 0) {
                    ToastUtils.showToast(context, "即将上线", 1500);
                }else {

                    view.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape2));
                    TextView textView = (TextView) view;
                    textView.setTextColor(context.getResources().getColor(R.color.main_button_bg_default));
                    // Each mapped entity other than the tapped one is reset to the plain
                    // background and grey text.
                    Iterator<StudyClassThirdEntity> iterator = viewsByEntity.keySet().iterator();
                    while (iterator.hasNext()) {
                        StudyClassThirdEntity entity = iterator.next();
                        if (!entity.equals(rightEntity)) {
                            viewsByEntity.get(entity).setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape));
                            ((TextView) viewsByEntity.get(entity)).setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
                        }
                    }
                    // selectRight stores the id and name and then calls the presenter's
                    // deleteStudyClass with that id.
                    if (context instanceof StudyClassActivity) {
                        ((StudyClassActivity) context).selectRight(rightEntity.learningStagesId, rightEntity.learningStagesName);
                    }
                }

            }
        });
    }


     public static  class RightViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RightViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
        }
    }
}
