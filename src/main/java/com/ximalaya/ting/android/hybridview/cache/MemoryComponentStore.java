/*
 * Looks components up by id with a linear scan of its list, and a null list makes every lookup and
 * listing return null. Saves and deletes always return false, so the store never changes its own
 * contents.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.registry.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

public class MemoryComponentStore implements ComponentStore {
    private List<Component> components;

    /**
     * A null or empty name returns null without scanning; otherwise the first component whose id
     * equals the name wins.
     */
    public Component findComponent(String fname) throws CacheException {
        if (TextUtils.isEmpty(fname))
            return null;
        List<Component> comps = getComponents();
        if (comps == null)
            return null;
        for (Component component : comps) {
            // equals is called on the non-empty name, so a component with a null id never matches
            // instead of throwing.
            if (fname.equals(component.getId())) {
                return component;
            }
        }
        return null;
    }

    @Override
    public Component getComponent(String name) {
        Component component = null;
        // Exceptions from findComponent are dropped and reported as null.
        try {
            component = findComponent(name);
        } catch (Exception e) {
        }
        return component;
    }

    public List<Component> getComponents() throws CacheException {
        // Returns the field itself rather than a copy, so callers see the store's live list.
        return components;
    }

    @Override
    public List<Component> listComponents() {
        List<Component> ret = null;
        try {
            ret = getComponents();
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public boolean saveComponent(Component component) {
        return false;
    }

    @Override
    public boolean deleteComponent(Component component) {
        return false;
    }

    @Override
    public boolean deleteComponentByName(String name) {
        return false;
    }
}
