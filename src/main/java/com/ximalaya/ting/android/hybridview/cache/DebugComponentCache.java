/*
 * A read-only store that builds a DebugComponent for the requested name and returns it only when
 * it reports itself available. It lists nothing, and its save and delete methods always return
 * false without changing anything.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.registry.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;

import java.util.List;

public class DebugComponentCache implements ComponentStore {

    public Component findDebugComponent(String fname) throws CacheException {
        // A new DebugComponent is built on every lookup, so nothing is kept between calls.
        DebugComponent component = new DebugComponent(fname, null);
        return component.isAvailable() ? component : null;
    }

    @Override
    public Component getComponent(String name) {
        Component ret = null;
        try {
            ret = findDebugComponent(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<Component> listComponents() {
        // Returns null rather than an empty list, so callers merging stores must check for null.
        return null;
    }

    @Override
    public boolean saveComponent(Component comp) throws ComponentSaveException {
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
