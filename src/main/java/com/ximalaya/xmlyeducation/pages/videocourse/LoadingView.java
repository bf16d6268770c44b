/*
 * Builds, in code, a centred vertical column: an indeterminate spinner 32 dp square, with a white
 * 12 sp speed label under it. setNetSpeed rewrites the label. setVisibility passes each change on
 * to the registered listeners after the view itself has updated. VideoControllerDecor uses these
 * listeners to start and stop its periodic speed refresh.
 */
package com.ximalaya.xmlyeducation.pages.videocourse;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class LoadingView extends LinearLayout {
    private TextView speedText;
    /**
     * One decimal place with at least one digit before the point, so zero shows as 0.0.
     */
    private static final DecimalFormat speedFormat = new DecimalFormat("#0.0");

    /**
     * A set, so adding the same listener twice registers it once; call order is not defined.
     */
    private Set<VisibilityListener> visibilityListeners = new HashSet<>();

    public LoadingView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // 加载圈
        ProgressBar progressBar = new ProgressBar(context);

        progressBar.setIndeterminate(true);
        progressBar
                .setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.video_progressbar_loading));

        int size = AndroidUtils.dp2px(context, 32);
        addView(progressBar, new LayoutParams(size, size));

        // 网速的文字
        speedText = new TextView(context);
        speedText.setText("0.0KB/s");
        speedText.setTextSize(12);
        speedText.setTextColor(Color.WHITE);
        addView(speedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    public void setNetSpeed(double speedKb) {

        // Values under 1000 stay in KB. From 1000 up they are divided by 1024, so 1500 becomes
        // 1.46 and shows as 1.5MB/s, while 1000 shows as 1.0MB/s.
        if (speedKb < 1000) {
            speedText.setText(speedFormat.format(speedKb) + "KB/s");
        } else {
            speedText.setText(speedFormat.format(speedKb / 1024) + "MB/s");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Listeners run even when the visibility value did not change.
        for (VisibilityListener visibilityListener : visibilityListeners) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public void addVisibilityListener(VisibilityListener listener){
        visibilityListeners.add(listener);
    }


    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
