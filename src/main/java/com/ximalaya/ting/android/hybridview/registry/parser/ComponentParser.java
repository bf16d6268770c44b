/*
 * Turns component description JSON into Component objects, either one object with an optional
 * config or an array of descriptions not yet installed.
 */
package com.ximalaya.ting.android.hybridview.registry.parser;

import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ComponentParser {

    public static Component parseComponent(JSONObject obj, String configJson) {
        return new Component(obj, configJson);
    }

    /**
     * 组件描述的 JSON 数组，尚未安装，没有 config
     */
    public static List<Component> parseComponents(String desc) throws JSONException {
        // Malformed JSON or a non-object element throws JSONException, and no partial list is
        // returned.
        JSONArray array = new JSONArray(desc);
        List<Component> comps = new ArrayList<Component>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // A null config means these components have no pages and are not valid until
            // installed.
            comps.add(parseComponent(array.getJSONObject(i), null));
        }
        return comps;
    }
}
