/*
 * Installs a toolbar as the activity's support action bar and fills it with a custom view. That
 * view is either inflated from a layout id or a default layout with a back button. All
 * constructors chain into the one that takes a view, which also extends the toolbar under the
 * status bar when dark status bars are supported. The setters find the back button and title
 * inside the custom view by id and do nothing when they are missing.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.utils.StatusBarUtils;

public class ToolbarHelper {

    private AppCompatActivity activity;
    protected View customView;
    private ActionBar sActionBar;


    public ToolbarHelper(Toolbar toolbar, AppCompatActivity activity, int id) {
        // Inflated with no parent, so the layout's own root params are dropped; the main
        // constructor supplies MATCH_PARENT params instead.
        this(toolbar, activity, LayoutInflater.from(activity).inflate(id, null));
    }

    public ToolbarHelper(Toolbar toolbar, final AppCompatActivity activity) {
        this(toolbar, activity, R.layout.toolbar_default_content);
        // The default layout must contain the back view. It calls onBackPressed until setListener
        // replaces the handler.
        customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    public ToolbarHelper(Toolbar toolbar, AppCompatActivity activity, View view) {
        // Empties the activity title, which the support action bar would otherwise display.
        activity.setTitle("");
        activity.setSupportActionBar(toolbar);
        // The toolbar's height and top padding both grow by the status bar height, so its content
        // sits below the status bar while its background reaches under it.
        if (StatusBarUtils.isDarkStatusBarSupported(activity.getWindow())){
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            Context context = activity.getApplicationContext();

            params.height += StatusBarUtils.getStatusBarHeight(context);

            toolbar.setLayoutParams(params);

            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + StatusBarUtils.getStatusBarHeight(context),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
        }

        sActionBar = activity.getSupportActionBar();
        this.activity = activity;
        // Without an action bar the view is not installed, but customView is still set so the
        // setters work on it.
        if (sActionBar != null) {
            sActionBar.setDisplayShowCustomEnabled(true);
            sActionBar.setCustomView(view, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
        }
        customView = view;
    }

    /**
     * Replaces the back button's click handler; with a null listener, clicks do nothing.
     */
    public void setListener(final ToolBarClickListener listener) {
        View view = customView.findViewById(R.id.back);

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToolBarViewClick(v);
                    }
                }
            });
        }
    }

    /**
     * This setter and the two below it need a TextView with the id title in the custom view;
     * without one they do nothing.
     */
    public void setTitleColor(int color) {
        TextView titleView = (TextView) customView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        TextView titleView = (TextView) customView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleRes(int titleRes) {
        TextView titleView = (TextView) customView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(titleRes);
        }
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void showActionBar() {
        if (sActionBar != null) {
            sActionBar.show();
        }
    }

    public View getCustomView() {
        return customView;
    }

    //ToolBar控件监听器
    public interface ToolBarClickListener {
        void onToolBarViewClick(View v);
    }
}
