/*
 * Shows the signed-in user's masked phone number and the enterprises linked to the account, and
 * lets the user switch to another one. onCreate builds the list with a footer warning, then
 * creates the presenter with a model. The presenter arrives through setPresenter, whose destroy
 * call makes the presenter read the current account and pass it back to showAccount. A tap on an
 * unselected row goes to presenter.switchEnterprise, which then drives showLoading, showError,
 * showAccount and openHome. The header is created on the first showAccount call and reused after
 * that.
 */
package com.ximalaya.xmlyeducation.pages.enterprise;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.app.BaseLoaderActivity;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.xmlyeducation.service.account.Account;
import com.ximalaya.xmlyeducation.utils.ToastUtils;
import com.ximalaya.xmlyeducation.widgets.ToolbarHelper;

import java.util.ArrayList;

public class ChangeEnterpriseActivity extends BaseLoaderActivity implements EnterpriseContract.EnterpriseView, ToolbarHelper.ToolBarClickListener {

    /**
     * Set only in setPresenter; the item click listener relies on it being set before any row can
     * be tapped.
     */
    private EnterpriseContract.EnterprisePresenter presenter;

    /**
     * Header row holding the masked phone number, created lazily in showAccount so it is added to
     * the list only once.
     */
    private TextView headerView;
    private ListView listView;
    /**
     * Created in setupList before the presenter exists, because showAccount calls adapter.setItems
     * on it.
     */
    private EnterpriseAdapter adapter;
    /**
     * Non-null only while a loading dialog has been built and not yet dismissed;
     * showLoading(false) drops it, so the next load builds a fresh one.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_enterprise);

        ToolbarHelper titleBar = getTitleBar();
        titleBar.showActionBar();
        titleBar.setListener(this);
        titleBar.setTitleRes(R.string.text_change_enterprise);

        listView = (ListView) findViewById(R.id.enterprise_list);
        // setupList runs before the presenter is created, so the adapter is non-null by the time
        // showAccount fills it.
        setupList();

        // The new presenter is not stored here; the presenter field is assigned only when
        // setPresenter is called with it.
        new EnterprisePresenterImpl(this, new EnterpriseModelImpl());
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void setPresenter(EnterpriseContract.EnterprisePresenter presenter) {
        this.presenter = presenter;
        // On this presenter, destroy reads the current account from the model and passes it to
        // showAccount, so the header and list are filled as soon as the presenter is attached.
        presenter.destroy();
    }

    @Override
    public void showAccount(Account account) {

        // This guard keeps a later showAccount call, such as the one after a successful switch,
        // from adding a second header.
        if (headerView == null) {
            headerView = new TextView(this);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            headerView.setTextColor(getResources().getColor(R.color.color_333333));

            // Padding is 15dp on both sides, 20dp on top and 10dp at the bottom, converted to
            // pixels for the screen density.
            int padding = AndroidUtils.dp2px(this, 15f);
            int top = AndroidUtils.dp2px(this, 20f);
            int bottom = AndroidUtils.dp2px(this, 10f);
            headerView.setPadding(padding, top, padding, bottom);

            listView.addHeaderView(headerView);
        }

        // A null account leaves the header text empty and the list unchanged.
        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            String mobile = userInfo.mobile;
            try {
                // Keeps the first three characters and everything from index 7 on, hiding the four
                // in between, so "12345678901" shows as "123****8901". A number shorter than seven
                // characters, or a null one, throws inside the try, and the header keeps its
                // previous text.
                headerView.setText(String.format(getString(R.string.text_format_current_user), mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<EnterpriseItem> items = new ArrayList<>();

            // With no enterprises the adapter still receives an empty list, so any old rows are
            // cleared.
            if (userInfo.enterpriseList != null && userInfo.enterpriseList.size() > 0) {
                for (UserInfo.Enterprise enterprise : userInfo.enterpriseList) {
                    // A row is marked selected when its id equals the account's current
                    // enterpriseId.
                    boolean selected = enterprise.enterpriseId == userInfo.enterpriseId;
                    items.add(new EnterpriseItem(enterprise, selected));
                }
            }

            adapter.setItems(items);
        }
    }

    @Override
    public void showLoading(boolean show) {

        if (show) {

            // The dialog is built once per loading cycle and reused if showLoading(true) comes
            // again before it is hidden.
            if (progressDialog == null) {
                progressDialog = new Dialog(this, R.style.dialog_loading);
                ProgressBar contentView = new ProgressBar(this);
                contentView.setBackgroundColor(Color.TRANSPARENT);

                int screenWidth = AndroidUtils.getScreenWidth(this);

                // The spinner is a square one tenth of the screen width, for example 108 x 108 px
                // on a 1080 px wide screen.
                int dialogWidth = screenWidth / 10;

                LayoutParams layoutParams = new LayoutParams(dialogWidth, dialogWidth);

                progressDialog.setContentView(contentView, layoutParams);
                // Neither back nor an outside tap closes it, so only showLoading(false) removes
                // it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.show();

        } else {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

    }

    @Override
    public void showError(int code, String msg) {
        // code and msg are ignored; every error shows the same network error toast.
        ToastUtils.showToast(this, R.string.text_error_network, Toast.LENGTH_SHORT);
    }

    @Override
    public void openHome() {
        SimpleTrackHelper.Companion.getInstance().launchRecord();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
    }

    private void setupList() {
        adapter = new EnterpriseAdapter(this);
        listView.setAdapter(adapter);

        // The footer with the switch warning is added once here rather than in showAccount,
        // because its text does not depend on the account.
        TextView footerView = new TextView(this);
        footerView.setBackgroundColor(Color.TRANSPARENT);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        footerView.setTextColor(getResources().getColor(R.color.color_666666));
        footerView.setText(R.string.text_warning_change_enterprise);
        int padding = AndroidUtils.dp2px(this, 15f);
        int top = AndroidUtils.dp2px(this, 20f);
        footerView.setPadding(padding, top, padding, top);

        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ignore clicks on the header and footer views
                if (position - listView.getHeaderViewsCount() >= 0
                        && parent.getCount() - listView.getFooterViewsCount() > position) {
                    // ListView positions count the header and footer. With one header, three
                    // enterprises and one footer, parent.getCount() is 5, only positions 1 to 3
                    // pass the check, and they map to adapter entries 0 to 2.
                    EnterpriseItem item = adapter.getEntry(position - listView.getHeaderViewsCount());
                    // Tapping the current enterprise does nothing; only other rows send a switch
                    // request.
                    if (!item.selected) {
                        presenter.switchEnterprise(item.enterprise);
                    }
                }
            }
        });
    }

    /**
     * Adapter over the enterprise rows only; ListView handles the header and footer, so position 0
     * here is the first enterprise.
     */
    private static class EnterpriseAdapter extends BaseAdapter {

        private Context context;

        /**
         * Replaced as a whole by setItems, never edited in place.
         */
        private ArrayList<EnterpriseItem> items;

        public EnterpriseAdapter(Context context) {
            this.context = context;

            this.items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        /**
         * Typed accessor used by the click listener and getView; a position outside the list
         * throws IndexOutOfBoundsException.
         */
        public EnterpriseItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnterpriseViewHolder holder = null;
            // Each row is inflated once and its three text views are cached in a holder on the
            // view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_enterprise, parent, false);
                holder = new EnterpriseViewHolder();

                holder.simpleNameView = (TextView) convertView.findViewById(R.id.simple_name);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.selectedView = (TextView) convertView.findViewById(R.id.selected);

                convertView.setTag(holder);
            } else {
                holder = (EnterpriseViewHolder) convertView.getTag();
            }

            EnterpriseItem item = getEntry(position);

            holder.simpleNameView.setText(item.enterprise.simpleName);
            holder.nameView.setText(item.enterprise.name);
            // Every bound row sets this text, so a recycled view does not keep the check mark from
            // its earlier position.
            holder.selectedView.setText(item.selected ? R.string.icon_check : R.string.text_empty);

            return convertView;
        }

        public void setItems(ArrayList<EnterpriseItem> items) {
            // The given list becomes the adapter's own without a copy; notifyDataSetChanged makes
            // the ListView rebind the visible rows.
            this.items = items;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the views looked up once for each inflated row.
     */
    private static class EnterpriseViewHolder {
        public TextView simpleNameView;
        public TextView nameView;
        public TextView selectedView;
    }

    /**
     * Pairs an enterprise with whether it is the account's current one; the flag is fixed when
     * showAccount builds the list.
     */
    private static class EnterpriseItem {
        public UserInfo.Enterprise enterprise;
        public boolean selected;

        public EnterpriseItem(UserInfo.Enterprise enterprise, boolean selected) {
            this.enterprise = enterprise;
            this.selected = selected;
        }
    }

}
