/*
 * Keeps loaded components in a map keyed by id, and the hybrid views that use them as weak
 * references; both collections are created on first insert. Adding or removing a view prunes
 * cleared references along with that view. When no view remains, all components are cleared, so
 * registered components stay only while some tracked view does.
 */
package com.ximalaya.ting.android.hybridview.registry;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

class ComponentRegistry {

    private Map<String, Component> components;

    private HashSet<WeakReference<HybridView>> hybridViews;

    public boolean hasComponent(String compName) {
        return components == null ? false : components.containsKey(compName);
    }

    public void addComponent(Component component) {
        if(component == null || TextUtils.isEmpty(component.getId())) {
            return;
        }
        if(components == null) {
            components = new HashMap<String, Component>();
        }
        components.put(component.getId(), component);
    }

    public Component getComponent(String compName) {
        // An empty name and a map not yet created both give null.
        return TextUtils.isEmpty(compName) ? null : (components != null ? components.get(compName) : null);
    }

    public Component removeComponent(String compName) {
        return TextUtils.isEmpty(compName) ? null : (components != null ? components.remove(compName) : null);
    }

    public void clearComponents() {
        if(components != null) {
            components.clear();
        }
    }

    public void addView(HybridView hybridView) {
        if(hybridView == null) {
            return;
        }
        if(hybridViews == null) {
            hybridViews = new HashSet<WeakReference<HybridView>>();
        }
        // Pruning first drops any earlier reference to the same view, so it is held once. When no
        // other live view is tracked, this also clears components registered before this view
        // arrives.
        pruneViews(hybridView);
        hybridViews.add(new WeakReference<HybridView>(hybridView));
    }

    public void removeView(HybridView hybridView) {
        if(hybridView == null || hybridViews == null) {
            return;
        }
        pruneViews(hybridView);
    }

    // Drops cleared references and the given view; clears the components once no view is left.
    private void pruneViews(HybridView hybridView) {
        Iterator<WeakReference<HybridView>> iterator = hybridViews.iterator();
        while (iterator.hasNext()) {
            HybridView vr = iterator.next().get();
            // The comparison is by identity, so only this exact view instance is removed.
            if(vr == null || vr == hybridView) {
                iterator.remove();
            }
        }
        if(hybridViews.size() == 0) {
            clearComponents();
        }
    }

}
