/*
 * Binds each ClassesTabItem to a text cell in MoreClassActivity's grid. The cell at the activity's
 * tab index gets the selected background and colour, and every other cell gets the plain look.
 * Tapping a cell sends its layout position back through returnCategoryResult. The context must be
 * a MoreClassActivity, since the bind step casts it without checking.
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
import com.ximalaya.xmlyeducation.bean.studyclassestab.ClassesTabItem;
import com.ximalaya.xmlyeducation.pages.studyclass.activity.MoreClassActivity;

import me.drakeet.multitype.ItemViewBinder;

public class ClassesTabBinder extends ItemViewBinder<ClassesTabItem, ClassesTabBinder.ClassesTabViewHolder> {

    private Context context;

    public ClassesTabBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected ClassesTabViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View root = inflater.inflate(R.layout.item_study_class_right, viewGroup, false);
        return new ClassesTabViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ClassesTabViewHolder rightViewHolder, @NonNull ClassesTabItem rightItem) {
        // The layout position at bind time decides both the highlight and the value a tap reports;
        // with tab index 1, the second cell is highlighted.
        int position = rightViewHolder.getLayoutPosition();
        if (position == ((MoreClassActivity)context).getTabIndex()){
            rightViewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape2));
            rightViewHolder.textView.setTextColor(context.getResources().getColor(R.color.main_button_bg_default));
        }else {
            rightViewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_angle_shape));
            rightViewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_A3A4A6));
        }
        // A new listener replaces the old one on every bind, so a recycled view reports the
        // position of its current row.
        setItemClickListener(rightViewHolder.textView,rightItem.categoryName,position);
        rightViewHolder.textView.setText(rightItem.categoryName);
    }

    /**
     * The listener closes over position, which is the only value returned to the activity.
     */
    public void setItemClickListener(View view,final String name,final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any host other than MoreClassActivity gets no callback.
                if (context instanceof MoreClassActivity){
                    ((MoreClassActivity)context).returnCategoryResult(position);
                }
            }
        });
    }


     public static  class ClassesTabViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ClassesTabViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
        }
    }
}
