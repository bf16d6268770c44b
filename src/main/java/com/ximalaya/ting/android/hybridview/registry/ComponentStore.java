/*
 * Interface for keeping components by name: lookup, listing, saving that may throw
 * ComponentStoreException, and deletion by component or by name.
 */
package com.ximalaya.ting.android.hybridview.registry;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.registry.cache.ComponentStoreException;

import java.util.List;

public interface ComponentStore {

    Component getComponent(String compName);

    List<Component> listComponents();

    boolean saveComponent(Component comp) throws ComponentStoreException;

    boolean deleteComponent(Component comp);

    boolean deleteComponentByName(String compName);

}
