/*
 * Reads the component list bundled in the app's assets at comps/presetconfig and parses it with
 * ComponentParser on every lookup or listing, with no caching. Listings put the component with id
 * "index" first, followed by the others in file order. Save and delete always return false.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.registry.ComponentStore;
import com.ximalaya.ting.android.hybridview.registry.parser.ComponentParser;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PresetComponentStore implements ComponentStore {
    private String presetConfigPath = "comps/presetconfig";
    private Context context;
    private static String logTag = "comp_preset_repo";

    public PresetComponentStore(Context context) {
        this.context = context;
    }

    /**
     * Scans a freshly loaded list each time. Returns null for an empty name, an unreadable config
     * or no match.
     */
    public Component findComponent(String fname) {
        if (TextUtils.isEmpty(fname))
            return null;
        List<Component> comps = loadPresetComponents();
        if (comps == null)
            return null;
        for (Component comp : comps) {
            if (comp.getId().equals(fname)) {
                return comp;
            }
        }
        return null;
    }

    @Override
    public Component getComponent(String name) {
        return findComponent(name);
    }

    /**
     * A failure before the result list is created is logged and yields null, while a parse that
     * yields null or nothing yields an empty list.
     */
    public List<Component> loadPresetComponents() {
        List<Component> componentList = null;
        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(presetConfigPath);
            String presetDesc = IoUtils.readString(is);
            List<Component> localComponents = ComponentParser.parseComponents(presetDesc);
            componentList = new ArrayList<Component>();
            int total = localComponents != null ? localComponents.size() : 0;

            if (total >= 1) {
                Component firstEntrance = null;
                //先找出整个配置中用作首页的组件
                for (int i = 0; i < total; i++) {
                    // Only the first "index" entry is moved to the front; for example, ids [a,
                    // index, b] become [index, a, b].
                    if ("index".equals(localComponents.get(i).getId())) {
                        firstEntrance = localComponents.get(i);
                        break;
                    }
                }
                if (firstEntrance != null) {
                    componentList.add(firstEntrance);
                }
            }

            for (int i = 0; i < total; i++) {
                // Every "index" entry is skipped in this pass, so if the config repeats that id,
                // only the first copy appears in the result.
                if (!"index".equals(localComponents.get(i).getId())) {
                    componentList.add(localComponents.get(i));
                }
            }

        } catch (Exception e) {
            Log.w(logTag, "preset config query failed!", e);
        } finally {
            // The stream is closed on both the success and failure paths.
            IoUtils.closeQuietly(is);
        }
        return componentList;
    }

    @Override
    public List<Component> listComponents() {
        return loadPresetComponents();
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
