/*
 * Binds first-level stages to StudyClassActivity's left list, drawing the row with isSelected == 1
 * large, bold and highlighted and every other row small and plain. Next to the normal rebind it
 * keeps viewsByEntity, so a tap can restyle rows directly. The tapped view is highlighted, every
 * other mapped view is reset, and the activity's selectLeft then loads that stage's second level.
 * Taps do not touch isSelected, so a rebind styles rows only from the flags set by
 * showStudyClasses.
 */
package com.ximalaya.xmlyeducation.pages.studyclass.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.studyclasses.StudyClassSubEntity;
import com.ximalaya.xmlyeducation.pages.studyclass.activity.StudyClassActivity;

import java.util.HashMap;
import java.util.Iterator;

import me.drakeet.multitype.ItemViewBinder;

public class StudyClassLeftBinder extends ItemViewBinder<StudyClassSubEntity,StudyClassLeftBinder.LeftViewHolder> {

    private Context context;
    /**
     * Maps each entity to the latest TextView it was bound to, so a click can restyle the other
     * rows without a rebind. A view stays mapped to one entity only.
     */
    private  HashMap<StudyClassSubEntity,View> viewsByEntity = new HashMap<>();

    public StudyClassLeftBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected LeftViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View root = inflater.inflate(R.layout.item_study_class_left, viewGroup, false);
        return new LeftViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull LeftViewHolder leftViewHolder, @NonNull StudyClassSubEntity subEntity) {
        // Captured for the click listener and passed on as the index into the first-level list.
        int position = leftViewHolder.getLayoutPosition();
        setItemClickListener(leftViewHolder.textView,subEntity,position);
        leftViewHolder.textView.setText(subEntity.learningStagesName);
        // The selected look is 22sp bold and the plain look 17sp normal; the click handler repeats
        // these styles, so both places must change together.
        if (subEntity.isSelected == 1){
            leftViewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.color_bakccolor));
            leftViewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_textcolor));
            leftViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            leftViewHolder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            leftViewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F3F5));
            leftViewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
            leftViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            leftViewHolder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // A recycled view drops its previous entity, and the latest view bound for an entity
        // replaces the earlier one.
        viewsByEntity.values().remove(leftViewHolder.textView);
        viewsByEntity.put(subEntity,leftViewHolder.textView);
    }

    /**
     * Styles the tapped view in place before telling the activity, so the change shows without
     * waiting for a rebind.
     */
    public void setItemClickListener(View view, StudyClassSubEntity rightEntity, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundColor(context.getResources().getColor(R.color.color_bakccolor));
                TextView textView = (TextView) view;
                textView.setTextColor(context.getResources().getColor(R.color.color_textcolor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Which view is skipped is decided by equals on the entity; every view mapped to
                // any other entity is reset to the plain 17sp style.
                Iterator<StudyClassSubEntity> iterator = viewsByEntity.keySet().iterator();
                while (iterator.hasNext()) {
                    StudyClassSubEntity entity = iterator.next();
                    if (!entity.equals(rightEntity)) {
                        viewsByEntity.get(entity).setBackgroundColor(context.getResources().getColor(R.color.color_F2F3F5));
                        ((TextView) viewsByEntity.get(entity)).setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
                        ((TextView) viewsByEntity.get(entity)).setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                        ((TextView) viewsByEntity.get(entity)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // Only a StudyClassActivity host hears of the choice; position is the layout
                // position from the latest bind of this view.
                if (context instanceof StudyClassActivity){
                    ((StudyClassActivity)context).selectLeft(rightEntity.learningStagesId,position);
                }
            }
        });
    }


     public static  class LeftViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public LeftViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
        }
    }
}
