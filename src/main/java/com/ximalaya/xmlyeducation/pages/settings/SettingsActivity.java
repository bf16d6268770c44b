package com.ximalaya.xmlyeducation.pages.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.widgets.CustomDialog;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

public class SettingsActivity extends BaseLoaderActivity implements View.OnClickListener, SettingsContract.SettingsView, ToolbarHelper.ToolBarClickListener {

    private View flowLayout;
    private View cacheLayout;
    private View versionLayout;
    private View aboutLayout;
    private TextView versionText;
    private ImageView flowSwitch;
    private TextView cacheSizeText;
    private View logoutView;
    /**
     * Red dot on the version row, shown only after a check reports an update.
     */
    private View newVersionDot;

    private SettingsContract.SettingsPresenter presenter;
    private View enterpriseLayout;
    private View accountLayout;
    private TextView enterpriseText;
    /**
     * Built on first showLoading and set back to null by clearStatus, so each load gets a new
     * dialog.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ToolbarHelper toolbarHelper = getTitleBar();
        toolbarHelper.showActionBar();
        toolbarHelper.setListener(this);
        toolbarHelper.setTitleRes(R.string.text_my_setting);

        flowLayout = findViewById(R.id.layout_flow);
        cacheLayout = findViewById(R.id.layout_cache);
        versionLayout = findViewById(R.id.layout_version);
        aboutLayout = findViewById(R.id.layout_about);
        logoutView = findViewById(R.id.logout);
        enterpriseLayout = findViewById(R.id.layout_enterprise);
        accountLayout = findViewById(R.id.layout_account);

        flowSwitch = (ImageView) findViewById(R.id.flow_enabled);
        cacheSizeText = (TextView) findViewById(R.id.cache);
        newVersionDot = findViewById(R.id.new_version);
        versionText = (TextView) findViewById(R.id.version);
        enterpriseText = (TextView)findViewById(R.id.enterprise);

        flowLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        enterpriseLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        // Comes last because filling the screen through setPresenter needs every view above to be
        // bound. The instance is not kept here; the presenter field is set only through
        // setPresenter.
        new SettingsPresenterImpl(this, new SettingsModelImpl(this));
    }

    @Override
    public void onToolBarViewClick(View v) {
        finish();
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenter presenter) {
        this.presenter = presenter;
        // Fills the screen from the model as soon as a presenter is attached.
        this.presenter.destroy();
    }

    @Override
    public void setFlowEnabled(boolean enabled) {
        flowSwitch.setImageResource(enabled ? R.drawable.icon_turn_on : R.drawable.icon_turn_off);
        // The tag holds the current state that onClick reads back to toggle it.
        flowSwitch.setTag(enabled);
    }

    @Override
    public void showCacheSize(String size) {
        cacheSizeText.setText(size);
    }

    @Override
    public void showVersion(String version) {
        versionText.setText(version);
    }

    @Override
    public void showToast(@StringRes int textId) {
        ToastUtils.showToast(this, textId, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a square spinner a tenth of the screen width, e.g. 108px on a 1080px screen; it cannot
     * be dismissed by back or outside taps, so only clearStatus closes it.
     */
    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog_loading);
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            int screenWidth = AndroidUtils.getScreenWidth(this);
            int dialogWidth = screenWidth / 10;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, dialogWidth);
            loadingDialog.setContentView(progressBar, params);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.show();
    }

    @Override
    public void clearStatus() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showNewVersion(boolean newVersion) {
        newVersionDot.setVisibility(newVersion ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_flow) {
            // Unboxing needs the tag set by setFlowEnabled first; a null tag throws
            // NullPointerException.
            boolean enabled = (boolean) flowSwitch.getTag();
            presenter.onFlowToggle(!enabled);
            flowSwitch.setTag(!enabled);
            flowSwitch.setImageResource(!enabled ? R.drawable.icon_turn_on : R.drawable.icon_turn_off);
        } else if (id == R.id.layout_cache) {
            presenter.onCacheClick();
        } else if (id == R.id.layout_version) {
            presenter.onVersionClick();
        } else if (id == R.id.layout_about) {
            presenter.onAboutClick(this);
        } else if (id == R.id.logout) {
            // Logout needs confirmation; only the positive button reaches the presenter, which
            // logs out and opens the login page.
            new CustomDialog.DialogBuilder(this)
                    .setTitleRes(R.string.text_logout)
                    .setMessageRes(R.string.text_dialog_logout_message)
                    .setPositiveButton(R.string.text_btn_confirm_logout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.onLoginClick(SettingsActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.text_cancel, null)
                    .show();
        } else if (id == R.id.layout_enterprise) {
            // Opened through an implicit intent, so some activity must handle this URI or
            // startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://changeEnterprise"));
            startActivity(intent);
        } else if (id == R.id.layout_account) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://account"));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (presenter != null) {
            // Removes the account listener the presenter registered in its constructor.
            presenter.detach();
        }

        super.onDestroy();
    }

    @Override
    public void showEnterprise(final String enterprise) {
        // Posted to the UI thread so account-change callbacks can call this from any thread; on
        // the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enterpriseText.setText(enterprise);
            }
        });
    }
}
