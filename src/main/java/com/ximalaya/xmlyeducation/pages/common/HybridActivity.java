/*
 * Hosts a web-view fragment for the URL given in the intent's "url" extra under a title bar. The
 * back button and the system back key both step back in the web view's history before they close
 * the page, while the close button finishes at once. Other code can change the bar's title through
 * setTitleText.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.fragment.HybridViewFragment;

/**
 * 带有webview的页面
 */

public class HybridActivity extends AppCompatActivity {

    /**
     * Null when the intent has no "url" extra; it is handed to the fragment as is.
     */
    private String url;
    /**
     * Kept so onBackPressed can ask the fragment to go back in its web history.
     */
    private HybridViewFragment hybridFragment;
    @Nullable
    private ImageView backButton;
    @Nullable
    private TextView closeButton;
    @Nullable
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }

        setContentView(R.layout.activity_new_hybird);
        // All three bar views are optional, and listeners are attached only to those that are
        // found.
        backButton = (ImageView) findViewById(R.id.appCompatImageViewBack);
        closeButton = (TextView) findViewById(R.id.textViewClose);
        titleView = (TextView) findViewById(R.id.textViewTitle);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed so web history is used first.
                    onBackPressed();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the page without going through web history.
                    finish();
                }
            });
        }

        Fragment fragment = createHybridFragment();
        // replace puts the web fragment in frameLayoutContent, swapping out whatever fragment that
        // container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContent, fragment).commit();

    }

    /**
     * Passes url to the fragment under the "url" argument key and keeps the instance in
     * hybridFragment.
     */
    private Fragment createHybridFragment() {
        hybridFragment = new HybridViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        hybridFragment.setArguments(args);
        return hybridFragment;
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when goBackInWebView returns false. This needs hybridFragment, which is
        // created in onCreate.
        if (!hybridFragment.goBackInWebView()) {
            super.onBackPressed();
        }

    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setTitleText(@Nullable String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
