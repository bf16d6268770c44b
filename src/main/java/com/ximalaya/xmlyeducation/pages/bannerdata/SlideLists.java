/*
 * Holds a required list of string items, returned by getItems, plus a secondary list taken in the
 * constructor; both lists are kept by reference, not copied.
 */
package com.ximalaya.xmlyeducation.pages.bannerdata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class SlideLists {
    @NonNull
    public List<String> getItems() {
        return items;
    }

    @NonNull
    private final List<String> items;

    @Nullable
    private List<String> secondaryItems;


    public SlideLists(@NonNull List<String> items, @NonNull List<String> secondaryItems) {
        this.items = items;
        this.secondaryItems = secondaryItems;
    }

}
