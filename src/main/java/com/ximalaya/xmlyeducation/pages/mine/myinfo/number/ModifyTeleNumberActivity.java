/*
 * Runs the phone-number change as a series of fragments swapped into R.id.main_content, starting
 * with ShowTeleNumberFragment. Each step fragment is created once as a field and given this
 * activity as its NumberStepListener. When a step is done it calls one of the show*Step methods,
 * which pack the values collected so far (old number, old code, token, new number) into a Bundle.
 * That method then replaces the current fragment and adds a back-stack entry, so Back returns to
 * the previous step. The success step swaps the close button for a finish button, and finish logs
 * the account out and restarts at the login screen in a fresh task.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseFragmentStatusLoaderActivity;
import com.ximalaya.xmlyeducation.app.MainApplication;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewnumber.InputNewTeleNumberFragment;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputnewverifycode.InputNewVerifyCodeFragment;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldnumber.InputOldTeleNumberFragment;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.inputoldverifycode.InputOldVerifyCodeFragment;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.modofysuccess.ModifySuccessFragment;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.shownumber.ShowTeleNumberFragment;
import com.ximalaya.xmlyeducation.service.account.AccountDelegate;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

/**
 * Implements NumberStepListener so every step fragment reports back here rather than to another
 * fragment.
 */
public class ModifyTeleNumberActivity extends BaseFragmentStatusLoaderActivity implements
        NumberStepListener,View.OnClickListener{
    private TextView finishView;
    private ImageView closeView;

    /**
     * Step fragments are created once with the activity and reused each time a step is shown;
     * their arguments are replaced before each transaction.
     */
    private ShowTeleNumberFragment showNumberFragment = new ShowTeleNumberFragment();
    private InputNewTeleNumberFragment newNumberFragment = new InputNewTeleNumberFragment();
    private InputOldTeleNumberFragment oldNumberFragment = new InputOldTeleNumberFragment();
    private InputOldVerifyCodeFragment oldVerifyFragment = new InputOldVerifyCodeFragment();
    private InputNewVerifyCodeFragment newVerifyFragment = new InputNewVerifyCodeFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_tele_number);
        // The listener setters have different names per fragment, but each receives this activity;
        // a step can only advance once its listener is set.
        showNumberFragment.setChangeNumberHandler(this);
        oldNumberFragment.setListener(this);
        newNumberFragment.setListener(this);
        oldVerifyFragment.setNumberModifier(this);
        newVerifyFragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first screen is added without a back-stack entry, so popping past it is not possible
        // and Back from it leaves the activity.
        fragmentTransaction.add(R.id.main_content, showNumberFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected ToolbarHelper getTitleBar() {
        if (titleBar == null){
            // Built once and cached. finishView and closeView are kept as fields because
            // showSuccessStep toggles their visibility.
            titleBar = new ToolbarHelper((Toolbar) findViewById(R.id.blue_toolbar),this,R.layout.layout_modify_number_toolbar);

            finishView = titleBar.getCustomView().findViewById(R.id.tv_finish);
            closeView = titleBar.getCustomView().findViewById(R.id.iv_close);
            finishView.setOnClickListener(this);
            closeView.setOnClickListener(this);
            View closeView = titleBar.getCustomView().findViewById(R.id.iv_close);
            closeView.setOnClickListener(this);

            TextView titleView = titleBar.getCustomView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            titleView.setText("修改手机号");
        }
        return titleBar;
    }

    @Override
    public void showNewNumberStep(@NonNull String token,@NonNull String oldCode,@NonNull String oldNumber) {
        // These keys match what InputNewTeleNumberFragment reads in onCreateView:
        // "new_old_tele_number", "KEY_OLD_CODE" and "token".
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        bundle.putString("KEY_OLD_CODE", oldCode);
        bundle.putString("token", token);
        newNumberFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_content, newNumberFragment);
        // Each step is pushed onto the back stack, so Back undoes one step at a time.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showSmsVerifyStep(@NonNull String token,@NonNull String oldNumber,@NonNull String newNumber,@NonNull String oldCode) {
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        // Adds the new number to the values carried so far, plus the "smscode" flag that is also
        // set for the old-number verify step.
        bundle.putString("new_new_tele_number", newNumber);
        bundle.putString("KEY_OLD_CODE", oldCode);
        bundle.putString("token", token);
        bundle.putBoolean("smscode", true);
        newVerifyFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_content, newVerifyFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showOldVerifyStep(@NonNull String oldNumber) {
        Bundle bundle = new Bundle();
        // Only the old number is passed at this stage; the token and old code reach later steps as
        // parameters of showNewNumberStep.
        bundle.putString("new_old_tele_number", oldNumber);
        bundle.putBoolean("smscode", true);
        oldVerifyFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_content, oldVerifyFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showOldNumberStep(@NonNull String oldNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("new_old_tele_number", oldNumber);
        oldNumberFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_content, oldNumberFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showSuccessStep() {
        // After success the close button is hidden, so the toolbar's only exit is finish, which
        // logs out.
        finishView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // A new ModifySuccessFragment is made each time and is given no arguments.
        fragmentTransaction.replace(R.id.main_content, new ModifySuccessFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Close delegates to the inherited onBackPressed rather than finish, so it gets the
            // same handling as the Back key.
            super.onBackPressed();
        } else if (id == R.id.tv_finish) {
            AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
            accountDelegate.logout();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            finish();
        }
    }
}
