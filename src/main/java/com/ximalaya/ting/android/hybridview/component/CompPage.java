/*
 * Describes one page of an installed component: an id, a display name, the file holding it, and
 * whether it requires login.
 */
package com.ximalaya.ting.android.hybridview.component;

import java.io.File;

/**
 * 组件里的一个页面，对应解压目录中的一个文件
 */
public class CompPage {
    private String id;
    private String name;
    private File file;
    private boolean login;

    public CompPage(String id, String name, File file, boolean login) {
        this.id = id;
        this.name = name;
        this.file = file;
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return "file://" + file.getAbsolutePath();
    }

    public boolean isAvailable() {
        // True only while the path is an existing regular file, so a deleted or never-extracted
        // page reports unavailable.
        return file.isFile();
    }

    public boolean needLogin() {
        return login;
    }
}
