/*
 * Shows the contact page: it sets the layout and title, hides the build-config label, writes a
 * fixed version label and records a page visit with the argument "my". Tapping the phone row opens
 * the dialer with a preset number. Tapping the email row opens a chooser of apps that handle a
 * mailto address. Both actions hand off to other apps, and nothing comes back to this screen.
 */
package com.ximalaya.xmlyeducation.pages.mine.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;

/**
 * 联系我们
 */
public class ContactActivity extends BaseFragmentStatusLoaderActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getTitleBar().setTitleRes(R.string.text_contact_us);
        findViewById(R.id.ll_service_number).setOnClickListener(this);
        findViewById(R.id.ll_service_email).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvBuildConfig)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.textViewVersion)).setText("v2.0.1");

        SimpleTrackHelper.Companion.getInstance().recordStartContactUsPage("my");
    }

    @Override
    public void onClick(View v) {
        // Only the two row ids registered in onCreate reach here; any other id falls through and
        // does nothing.
        switch (v.getId()){
            case R.id.ll_service_number:
                dialPhone();
                break;
            case R.id.ll_service_email:
                sendEmail();
                break;
        }
    }

    private void sendEmail() {
        Uri uri = Uri.parse("mailto:support@company.example"); // 收件人地址
        Intent email = new Intent(Intent.ACTION_SENDTO, uri);
        // Wrapping the intent in a chooser lets the user pick a mail app each time instead of a
        // remembered default.
        Intent chooser = Intent.createChooser(email,"请选择");
        startActivity(chooser);
    }

    private void dialPhone() {

        // ACTION_DIAL only fills in the number, so the user still confirms the call in the dialer.
        Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:01234567890"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


}
