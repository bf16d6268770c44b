/*
 * A contact page with phone, email and back rows, all routed to one onClick that switches on the
 * clicked view's id. Phone opens the dialer with a number filled in, email opens a chooser of apps
 * that handle mailto links, and back finishes the activity.
 */
package com.ximalaya.xmlyeducation.pages.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;

public class HybridActivity2 extends AppCompatActivity implements View.OnClickListener {
    @Nullable
    private RelativeLayout telLayout;

    @Nullable
    private RelativeLayout emailLayout;

    @Nullable
    private TextView backView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hybird2);
        telLayout = (RelativeLayout) findViewById(R.id.tel_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        backView = (TextView) findViewById(R.id.go_back);

        // The layout must contain all three views, because they are used without a null check.
        telLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tel_layout:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
                startActivity(intent);
                break;
            case R.id.email_layout:
                Uri uri = Uri.parse("mailto:support@mail.example");
                String[] email = {"user@mail.example"};
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(emailIntent, "请选择邮件类应用"));
                break;
            case R.id.go_back:
                finish();
                break;
        }
    }
}
