/*
 * Shows a menu dialog with no title bar, listing strings through an inner adapter. Row clicks go
 * to an AdapterView.OnItemClickListener. Each bound row is handed to a MenuItemCallback so the
 * caller can adjust its views. The views are created in onCreate, which runs on the first show.
 * For that reason the title must be set before showing, and show attaches the click listener only
 * after super.show().
 */
package com.ximalaya.xmlyeducation.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.xmlyeducation.basiccore.utils.AndroidUtils;
import com.ximalaya.xmlyeducation.R;

import java.util.List;

public class MenuDialog extends Dialog {

    private Activity activity;
    private List<String> items;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Default heading; it is applied in onCreate, so setTitle must be called before the first
     * show.
     */
    private String title = "请选择需要的操作";
    private int flags = 0;
    private boolean wide = false;
    /**
     * -1 matches no position, so the icon stays hidden on every row.
     */
    private int selectedIndex = -1;
    private MenuAdapter adapter;

    public MenuDialog(Activity activity, List<String> items, boolean wide, AdapterView.OnItemClickListener listener, MenuItemCallback c) {
        super(activity, R.style.menuDialog);
        this.activity = activity;
        this.items = items;
        this.itemClickListener = listener;
        this.callback = c;
    }

    public MenuDialog(Activity activity, List<String> items) {
        this(activity, items, false, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_menu_dialog);
        // When set, the content layout is fixed at 350 dp wide, converted to pixels for the device
        // density.
        if (wide) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.context_ll);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = AndroidUtils.dp2px(getContext(), 350);
            layout.setLayoutParams(params);
        }
        listView = (ListView) findViewById(R.id.listview);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(title);
        // The anonymous adapter forwards every bound row to callback; with a null callback rows
        // keep the default text and icon binding.
        adapter = new MenuAdapter() {

            @Override
            public void bindItem(String item, ViewHolder holder) {
                if (callback != null) {
                    callback.onItemSelected(item, holder);
                }
            }

        };
        listView.setAdapter(adapter);
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than replacing it;
     * calls with a String only store the value for onCreate.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // listView is created in onCreate, which super.show() triggers on first show, so it can
        // only be assigned after that call.
        listView.setOnItemClickListener(itemClickListener);
    }

    public class ViewHolder {
        public ImageView newFeatureIcon;
        public TextView titleView;
    }

    abstract class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so the id passed to item click listeners does not tell rows
            // apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused by the ListView; a new view gets a holder stored in its tag, and a
            // recycled view reads that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_menu_dialog, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.group_item);
                holder.newFeatureIcon = (ImageView) convertView.findViewById(R.id.new_feature);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items.get(position));
            // The icon shows only on the row at selectedIndex; every other row hides it
            // explicitly, since a recycled row may still have it visible.
            if (position == selectedIndex) {
                holder.newFeatureIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newFeatureIcon.setVisibility(View.GONE);
            }
            // Runs after the default binding, so the callback can override the text or icon set
            // above.
            bindItem(items.get(position), holder);
            return convertView;
        }

        public abstract void bindItem(String item, ViewHolder holder);

    }

    MenuItemCallback callback;

    public interface MenuItemCallback {
        public void onItemSelected(String name, ViewHolder holder);
    }
}
