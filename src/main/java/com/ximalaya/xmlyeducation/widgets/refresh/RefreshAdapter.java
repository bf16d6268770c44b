/*
 * Multi-type list adapter that also controls the footer. It registers a binder for StateCode
 * items. showLoading, showError and showNoMore each rewrite the code of the last item, but only
 * when that item is a StateCode. Any other last item is left alone, and none of these methods
 * notifies the adapter.
 */
package com.ximalaya.xmlyeducation.widgets.refresh;

import java.util.List;

import com.ximalaya.xmlyeducation.pages.common.adapter.FooterBinder;
import com.ximalaya.xmlyeducation.pages.common.model.StateCode;

import me.drakeet.multitype.MultiTypeAdapter;

public class RefreshAdapter extends MultiTypeAdapter implements ListProvider, FooterStateListener {

    private static final String TAG = "RefreshAdapter";

    /**
     * Registering this binder lets a StateCode appended to the item list be bound as the footer
     * row.
     */
    public RefreshAdapter() {
        register(StateCode.class, new FooterBinder());
    }

    @Override
    public void showLoading() {
        int itemCount = getItemCount();
        // On an empty list this returns early, which avoids calling get(-1).
        if (itemCount == 0) {
            return;
        }
        List<?> items = getItems();
        // Assumes getItems() holds at least getItemCount() entries.
        Object lastItem = items.get(itemCount - 1);
        if (lastItem instanceof StateCode) {
            ((StateCode) lastItem).setCode(1010);
        }
    }

    @Override
    public void showError() {
        int itemCount = getItemCount();
        if (itemCount == 0) {
            return;
        }
        List<?> items = getItems();
        Object lastItem = items.get(itemCount - 1);
        if (lastItem instanceof StateCode) {
            ((StateCode) lastItem).setCode(1021);
        }
    }

    @Override
    public void showNoMore() {
        int itemCount = getItemCount();
        if (itemCount == 0) {
            return;
        }
        List<?> items = getItems();
        Object lastItem = items.get(itemCount - 1);
        if (lastItem instanceof StateCode) {
            ((StateCode) lastItem).setCode(1001);
        }
    }

    /**
     * Widens super.getItems() to the raw List type that ListProvider declares.
     */
    @Override
    public List getItems() {
        return super.getItems();
    }
}
