/*
 * Installs a component zip into a per-version folder under the manager's internal directory, then
 * reads config.json from the extracted files and records that folder as the component's dir.
 * install must succeed before complete is called, since complete deletes every other version
 * folder of the same id and keeps only the current one. Install errors propagate to the caller as
 * exceptions.
 */
package com.ximalaya.ting.android.hybridview.registry.loader;

import android.content.Context;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把组件 zip 包解压到 内部目录/comps/id/version，并读入包内的 config.json
 */
public class ComponentInstaller {
    private ComponentManager manager;

    public ComponentInstaller(Context context, ComponentManager manager) {
        this.manager = manager;
    }

    private File dirOf(Component component) {
        // For id "a" and version "2" this is internalDir/a/2.
        return new File(manager.getInternalDir(), component.getId() + File.separator + component.getVersion());
    }

    public boolean install(File pkgFile, Component component) throws Exception {
        File dir = dirOf(component);
        // Clearing first removes files left by an earlier partial install of the same version.
        deleteAll(dir);
        unzip(pkgFile, dir);
        // Throws if the package has no config.json at its root.
        InputStream in = new FileInputStream(new File(dir, "config.json"));
        try {
            JSONObject config = new JSONObject(IoUtils.readString(in));
            // setConfigJson also drops cached pages, so the check below parses this new config.
            component.setConfigJson(config.put("dir", dir.getAbsolutePath()).toString());
        } finally {
            IoUtils.closeQuietly(in);
        }
        // False when the recorded folder is not a directory after extraction.
        return component.isValid();
    }

    /**
     * 新版本已保存，删除此组件的其他版本
     */
    public void complete(Component component) {
        File dir = dirOf(component);
        // Lists the sibling version folders under the id folder; null means it cannot be listed,
        // so nothing is deleted.
        File[] versions = dir.getParentFile().listFiles();
        if (versions == null) {
            return;
        }
        for (File version : versions) {
            if (!version.equals(dir)) {
                deleteAll(version);
            }
        }
    }

    /**
     * Extracts entries in order, creating parent folders as needed; an error stops extraction and
     * leaves earlier files in place.
     */
    private static void unzip(File pkgFile, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(pkgFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                String root = dir.getCanonicalPath();
                String path = file.getCanonicalPath();
                // Each entry's canonical path must be the target folder or lie inside it, so an
                // entry like ../x.txt aborts the whole extraction; adding the separator keeps a
                // sibling such as dir2 from passing as a prefix of dir.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports end of data at the end of each entry, so the copy
                    // takes only this entry.
                    IoUtils.copy(zip, out);
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    /**
     * Deletes children before the folder itself because a directory must be empty to delete; for a
     * plain file listFiles is null and only the file is removed. Failures are ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
