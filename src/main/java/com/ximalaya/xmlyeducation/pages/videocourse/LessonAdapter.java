/*
 * Lists a course's lessons for VideoCourseActivity and tracks which one is selected. Rows show the
 * title, bold and in the main colour when selected. When CourseAlbumActivity.needBuy is set, they
 * also show a try badge or a lock icon. Each row stores its adapter position as its tag; the
 * shared onClick reads it back and, unless the lesson is locked behind purchase, moves the
 * selection. setSelectedPosition is the one path that redraws for a new selection, tells the
 * activity about a new lesson and notifies the payment registry's order listener.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.lessson.LessonBean;
import com.ximalaya.xmlyeducation.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.xmlyeducation.pages.coursealbum.PayCallbackRegistry;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private VideoCourseActivity activity;
    private ArrayList<LessonItem> items = new ArrayList<>();
    /**
     * -1 means nothing is selected; getSelectedItem then returns null.
     */
    private int selectedPosition = -1;

    public LessonAdapter(VideoCourseActivity activity) {
        this.activity = activity;
    }

    public LessonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.item_video_course, parent, false);
        // The adapter itself is the listener for every row; the tag set in bindItem tells the rows
        // apart.
        itemView.setOnClickListener(this);
        return new LessonViewHolder(itemView);
    }

    public void bindItem(LessonViewHolder holder, int position) {
        boolean isSelected = position == selectedPosition;
        final LessonBean lesson = items.get(position).lesson;
        // The Paint belongs to the TextView, so the bold flag is set in both branches or a
        // recycled row would keep the old value.
        Paint paint = holder.titleView.getPaint();
        if (isSelected) {
            paint.setFakeBoldText(true);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.main_c1));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_c1));
            paint.setFakeBoldText(false);
        }
        holder.titleView.setText(lesson.title);
        // Read back in onClick as an Integer; it is the position at bind time.
        holder.itemView.setTag(position);
        // needBuy is a static flag read at each bind; isTry == 1 shows the try badge, and any
        // other value shows the lock.
        if (CourseAlbumActivity.needBuy){
            if(lesson.isTry==1){
                holder.tryBadge.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.GONE);
            }else{
                holder.tryBadge.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        }else{
            holder.lockIcon.setVisibility(View.GONE);
            holder.tryBadge.setVisibility(View.GONE);
        }
    }

    public LessonItem getItem(int position) {
        // Returns null only for an empty list; a position out of range on a non-empty list still
        // throws from ArrayList.get.
        return items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        final View view = v;
        if(CourseAlbumActivity.needBuy){
            // Under needBuy, a lesson with isTry == 0 shows the purchase toast and the selection
            // stays as it was; other isTry values pass through.
            if (getItems().get((Integer) view.getTag()).lesson.isTry == 0) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.excute_buy, 2000);
                return;
            }
        }


        setSelectedPosition((Integer) view.getTag());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LessonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(List<LessonItem> items, int selectedId) {
        this.items.clear();
        if(items != null){
            this.items.addAll(items);
        }
        // The list is redrawn before the selection is applied, and setSelectedPosition redraws
        // again only if the position changes.
        notifyDataSetChanged();
        // The argument is applied as a position. If it equals the previous selection, the activity
        // is not told of a lesson change even though the list was replaced.
        setSelectedPosition(selectedId);
    }

    public List<LessonItem> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {

        int oldSelected = selectedPosition;
        selectedPosition = position;

        // Only a changed, non-negative position reaches the activity, and items.get throws if it
        // is past the end. For example, going from -1 to 2 redraws the list, then calls
        // selectLesson(2) and onLessonChanged with item 2.
        if(oldSelected != position && position >= 0){
            notifyDataSetChanged();
            LessonItem log = items.get(position);
            activity.selectLesson(position);
            //新曲目选中，主页面
            activity.onLessonChanged(log);
        }

        // Runs on every call, even when the position is unchanged or negative.
        if(PayCallbackRegistry.getInstance().orderListener!=null)
            PayCallbackRegistry.getInstance().orderListener.onPositionSelected(position);

    }

    public LessonItem getSelectedItem() {
        return selectedPosition >= 0 ? items.get(selectedPosition) : null;
    }



    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView tryBadge;
        public ImageView lockIcon;
        public LessonViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            tryBadge = itemView.findViewById(R.id.try_listener);
            lockIcon = itemView.findViewById(R.id.try_lock);
        }
    }
}
