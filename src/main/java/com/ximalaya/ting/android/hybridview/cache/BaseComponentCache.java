/*
 * Keeps an in-memory map from component id to component, which subclasses use as a first-level
 * cache in front of their own storage. The map is created on the first put, so every reader treats
 * a null map as empty. Entries are keyed by getId, and removeComponent expects that same id.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.registry.ComponentStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseComponentCache implements ComponentStore {
    private Map<String, Component> components;

    protected Component getCachedComponent(String name) {
        return components == null ? null : components.get(name);
    }

    /**
     * Returns a new list holding the cached values, or null rather than an empty list when nothing
     * is cached, so callers must check for null.
     */
    protected List<Component> getAllComponents() {
        if (components == null || components.isEmpty()) {
            return null;
        }
        List<Component> temp = new ArrayList<Component>(components.size());
        for (Component component : components.values()) {
            temp.add(component);
        }
        return temp;
    }

    protected void putComponent(Component component) {
        if (component == null) {
            return;
        }
        if (components == null) {
            components = new HashMap<String, Component>();
        }
        // A later component with the same id replaces the earlier one.
        components.put(component.getId(), component);

    }

    protected void putAll(List<Component> comps) {
        if (comps == null || comps.isEmpty()) {
            return;
        }
        for (Component component : comps) {
            putComponent(component);
        }
    }

    protected void removeComponent(String fname) {
        if (components == null) {
            return;
        }
        components.remove(fname);
    }
}
