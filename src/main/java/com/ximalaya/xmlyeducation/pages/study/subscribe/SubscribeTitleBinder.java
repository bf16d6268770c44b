/*
 * Binds the list's title row, showing the title text and the current sort label, and runs the
 * popup that switches the sort order. Binding stores the row and its switch view in fields.
 * Tapping the switch builds a PopupWindow anchored under that switch, with its height set to the
 * view's popup offset minus the row height. Picking an option calls setOrderByTime on the view,
 * closes the popup and saves the choice to the preferences the fragment reads when it creates its
 * view. One instance is the click listener for the switch, the popup background and both options.
 */
package com.ximalaya.xmlyeducation.pages.study.subscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.config.AppConfig;

import me.drakeet.multitype.ItemViewBinder;

public class SubscribeTitleBinder extends ItemViewBinder implements View.OnClickListener{

    @Nullable
    private Context context;
    /**
     * titleRoot and itemView hold the last-bound row and its switch view. They stay null until the
     * first bind, and showPopup returns early while itemView is null.
     */
    private View titleRoot;
    private View itemView;

    private SubscribeContract.SubscribeView view;
    /**
     * The popup currently or last shown; dismissPopup checks isShowing, so a popup that is already
     * closed is ignored.
     */
    private PopupWindow popupWindow;


    public SubscribeTitleBinder(@Nullable Context context, @NonNull SubscribeContract.SubscribeView view) {

        this.context = context;
        this.view = view;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {

        bindItem((SubscribeTitleHolder) holder, (SubscribeTitleItem) item);
    }

    protected void bindItem(@NonNull SubscribeTitleHolder holder, @NonNull SubscribeTitleItem item) {

        titleRoot = holder.itemView;
        itemView = holder.switchView;

        holder.titleView.setText(item.title);
        // checked true labels the row "最新订阅" and false labels it "最近更新"; the fragment passes its
        // orderByTime as this flag.
        String more = item.checked?"最新订阅":"最近更新";
        holder.moreView.setText(more);

        holder.switchView.setOnClickListener(this);
    }

    @NonNull
    protected SubscribeTitleHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent){
            View itemView = inflater.inflate(R.layout.layout_subscribe_course_title, parent, false);
            return new SubscribeTitleHolder(itemView);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the popup's background container closes it without changing the order.
            case R.id.container:
                dismissPopup();
                break;

            case R.id.llSwitch:
                showPopup();
                break;

            case R.id.tvOrderTime:
                // The order is applied to the view before the null-context check, so without a
                // context the choice takes effect but is not saved.
                view.setOrderByTime(true);
                dismissPopup();
                if (context == null) {
                    return;
                }
                SharedPreferences preferences = context.getSharedPreferences(
                        AppConfig.subscribeCourseKey, Context.MODE_PRIVATE);
                preferences.edit().putBoolean(AppConfig.subscribeSortTypeKey, true)
                        .apply();
                break;

            case R.id.tvUpdateTime:
                view.setOrderByTime(false);
                dismissPopup();
                if (context == null) {
                    return;
                }
                SharedPreferences pref = context.getSharedPreferences(AppConfig.subscribeCourseKey,
                        Context.MODE_PRIVATE);
                pref.edit().putBoolean(AppConfig.subscribeSortTypeKey, false).apply();
                break;

        }

    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {


        // Nothing opens without a context, before the first bind, or while the view reports more
        // pages to load.
        if (context == null || itemView == null || view.isHasMore()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }




        context.getResources();
        View popupView = inflater.inflate(R.layout.popuwindow_switch_subscribe_course, null);
        ConstraintLayout container = popupView.findViewById(R.id.container);
        TextView tvUpdateTime = popupView.findViewById(R.id.tvUpdateTime);
        TextView tvOrderTime = popupView.findViewById(R.id.tvOrderTime);

        final boolean orderByTime = view.isOrderByTime();

        // The option that matches the current order gets color_0084FF and the other gets
        // color_191F25, so the two colors swap when the order changes.
        tvUpdateTime.setTextColor(orderByTime?ContextCompat.getColor(context, R.color.color_191F25): ContextCompat.getColor(context,R.color.color_0084FF));
        tvOrderTime.setTextColor(orderByTime?ContextCompat.getColor(context, R.color.color_0084FF): ContextCompat.getColor(context,R.color.color_191F25));

        int width = ConstraintLayout.LayoutParams.MATCH_PARENT;

        container.setOnClickListener(this);
        tvUpdateTime.setOnClickListener(this);
        tvOrderTime.setOnClickListener(this);

        int popupOffset = view.getPopupOffset();
        int titleSwitchHeight = titleRoot.getHeight();

        // Example: a popup offset of 1620 and a title row 120 pixels high give a popup 1500 pixels
        // high.
        int height = popupOffset - titleSwitchHeight;

        popupWindow = new PopupWindow(popupView, width, height);
        // The popup is shown 14dp below the switch. Focus and outside touches are enabled
        // afterwards, and update() applies them to the popup already on screen.
        popupWindow.showAsDropDown(itemView, 0, AndroidUtils.dp2px(context, 14));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    protected static class SubscribeTitleHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView moreView;
        public LinearLayout switchView;

        SubscribeTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            moreView = itemView.findViewById(R.id.tv_more);
            switchView = itemView.findViewById(R.id.llSwitch);
        }
    }
}
