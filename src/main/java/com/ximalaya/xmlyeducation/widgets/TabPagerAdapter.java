/*
 * Fragment pager adapter built from a list of tab descriptions, each with a fragment class, a
 * title and optional arguments. Fragments are created on demand by reflection, and a soft
 * reference to each new one is kept on its tab. Callers can then look up the live fragment by
 * position or by class. The lookup gives null before the fragment was created or after it has been
 * collected.
 */
package com.ximalaya.xmlyeducation.widgets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabInfo> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        // Keeps the caller's list itself, not a copy, so later changes to that list change the
        // adapter's contents.
        this.tabs = tabs;
    }

    /**
     * Each call builds a new instance through the public no-argument constructor and overwrites
     * the tab's cached reference. If the class is null or instantiation fails, an empty Fragment
     * is returned and the cache is left as it was.
     */
    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = tabs.get(position);
        if (tabInfo.fragmentClass != null) {
            try {
                Fragment fragment = tabInfo.fragmentClass.newInstance();
                if (tabInfo.arguments != null) {
                    fragment.setArguments(tabInfo.arguments);
                }
                tabInfo.cachedFragment = new SoftReference<>(fragment);
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabInfo tabInfo = tabs.get(position);
        if (tabInfo.title != null)
            return tabInfo.title;
        return "";
    }


    @Nullable
    public Fragment getFragmentAt(int position) {

        // Positions at or past the end give null instead of throwing.
        TabInfo tabInfo = tabs.size() > position ? tabs.get(position) : null;
        if (tabInfo != null && tabInfo.cachedFragment != null) {
            return tabInfo.cachedFragment.get();
        }
        return null;
    }

    /**
     * 跟classList获取同一FragmentClass
     */
    public Fragment getFragmentByClass(Class<? extends Fragment> fragmentClass) {
        if (!tabs.isEmpty()) {
            // Classes are matched by name. The first matching tab that has a cache entry is
            // returned, even if that entry has already been cleared, so the result can be null
            // without later tabs being checked.
            for (TabInfo tab : tabs) {
                // 取相同Class实例
                if (tab.fragmentClass != null && tab.fragmentClass.getName().equals(fragmentClass.getName()) && tab.cachedFragment != null) {
                    return tab.cachedFragment.get();
                }
            }
        }
        return null;
    }


    @Override
    public void finishUpdate(ViewGroup container) {
        // Exceptions from finishing the pending fragment transaction are printed, not rethrown.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class TabInfo {

        public Class<? extends Fragment> fragmentClass;
        public String title;
        public Bundle arguments;
        /**
         * Set only by getItem; null until the tab's fragment has been created.
         */
        public SoftReference<Fragment> cachedFragment;

        public TabInfo(Class<? extends Fragment> fragmentClass, String title) {
            this.fragmentClass = fragmentClass;
            this.title = title;
        }

        public TabInfo(Class<? extends Fragment> fragmentClass, String title, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.title = title;
            this.arguments = arguments;
        }
    }

}
