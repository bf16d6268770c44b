/*
 * Shows the signed-in user's phone number in masked form and starts the change-number flow. The
 * presenter is built when the view is inflated. Once the activity exists, the fragment calls the
 * presenter's destroy(), which reads the account and calls back showNumber. A button click asks
 * the presenter for the raw number and hands it to the injected NumberStepListener, so
 * setChangeNumberHandler has to be called before the button is used.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo.number.shownumber;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderFragment;
import com.ximalaya.xmlyeducation.pages.mine.RankContract;
import com.ximalaya.xmlyeducation.pages.mine.myinfo.number.NumberStepListener;
import com.ximalaya.xmlyeducation.utils.ToastUtils;

public class ShowTeleNumberFragment extends BaseLoaderFragment implements View.OnClickListener, ShowTeleNumberContract.ShowTeleNumberView {

    @Nullable
    protected Button changeButton;

    private NumberStepListener changeNumberHandler;

    private TextView numberText;


    private ShowTeleNumberPresenterImpl presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_tele_number, container, false);
        numberText = view.findViewById(R.id.tv_Tele_Number);
        changeButton = view.findViewById(R.id.btn_change_number);
        changeButton.setOnClickListener(this);
        // Created after the views are found, because the presenter calls back into showNumber,
        // which writes to numberText.
        presenter = new ShowTeleNumberPresenterImpl(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // destroy() here fetches the account and calls showNumber. It can run at this point
        // because numberText and presenter were both set in onCreateView.
        presenter.destroy();
    }

    @Override
    public void attach(RankContract.RankPresenterContract presenter) {

    }


    @Override
    public void showNumber(@NonNull String number) {
        numberText.setText(maskPhone(number));
    }


    /**
     * Keeps the first three and the last four digits, so 12345678901 becomes 123****8901. Any
     * length other than 11 returns a fixed error message instead of a number.
     */
    private String maskPhone(@NonNull String phone) {
        if (phone.length() != 11) {
            return "手机号格式错误";
        }

        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_number) {
            changeNumber();
        }
    }

    protected void changeNumber() {
        String number = presenter.getMobileNumber();

        // null means the account, its user info or its mobile field was missing.
        if (number == null) {
            ToastUtils.showToast(getContext(), "无法获取当前手机号", Toast.LENGTH_LONG);
            return;
        }

        // changeNumberHandler is dereferenced directly, so it must have been set through
        // setChangeNumberHandler before this click.
        changeNumberHandler.showOldNumberStep(number);
    }

    public void setChangeNumberHandler(@NonNull NumberStepListener handler) {
        this.changeNumberHandler = handler;
    }
}
