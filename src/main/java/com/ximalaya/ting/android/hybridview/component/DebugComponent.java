/*
 * Builds a component straight from an unpacked debug directory, either the given path or the
 * manager's debug directory plus the id, by reading its config.json and adding that directory as
 * dir so page files resolve inside it.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 调试组件：直接使用调试目录（默认 ComponentManager.getDebugDir()/id）里未打包的文件
 */
public class DebugComponent extends Component {

    public DebugComponent(String id, String dirPath) {
        super(id, readConfig(dirPath != null ? new File(dirPath) : new File(ComponentManager.getInstance().getDebugDir(), id)));
    }

    private static String readConfig(File dir) {
        File file = new File(dir, "config.json");
        // Without a config.json the config is null, so the component has no pages and is not
        // valid.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new JSONObject(IoUtils.readString(in)).put("dir", dir.getAbsolutePath()).toString();
        } catch (Exception e) {
            Log.w("comp", "bad debug component in " + dir, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public boolean isAvailable() {
        // Available only when a config was read and its directory still exists.
        return isValid();
    }
}
