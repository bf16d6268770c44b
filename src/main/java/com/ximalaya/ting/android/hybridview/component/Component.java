/*
 * Holds one offline component built from its JSON description plus, once installed, a config JSON
 * naming the extraction directory and its pages. The config is parsed lazily on the first isValid
 * or getPage call and cached in dir and pages until setConfigJson replaces it. The busy flag is
 * shared with the downloader so only one sync runs per instance. Two components are equal when
 * both id and version match, which lets callers tell whether a stored copy is already at a given
 * version.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线组件：一个 zip 包解压后的网页。objectJson 是组件描述（id、name、version、包地址 url、
 * 网页地址 basePath ...），configJson 是安装时读到的包内 config.json，加上解压目录 dir，
 * 其中 pages 列出页面 {id, name, path, login}。
 */
public class Component {
    private String id;
    private String name;
    private String version;
    private String url;
    private String basePath;
    private boolean customUserAgent;
    private int downloadState;
    private int cardFlag;
    private String objectJson;
    private String configJson;
    /**
     * Volatile so a flag set on a download thread is seen by readers on other threads; the
     * downloader does its check-and-set under a lock on this object.
     */
    private volatile boolean busy;

    /**
     * Lazy cache of the parsed config; pages is null until parseConfig runs, and dir stays null
     * when the config is empty or has no readable dir.
     */
    private File dir;
    private Map<String, CompPage> pages;

    public Component(JSONObject obj, String configJson) {
        id = obj.optString("id");
        name = obj.optString("name", id);
        version = obj.optString("version");
        url = obj.optString("url");
        // Null, not an empty string, when absent, so a missing fallback address can be tested for.
        basePath = obj.optString("basePath", null);
        customUserAgent = obj.optBoolean("customUserAgent");
        downloadState = obj.optInt("down");
        cardFlag = obj.optInt("isCard");
        objectJson = obj.toString();
        this.configJson = configJson;
    }

    /**
     * Used by subclasses that have only an id and a config; version, url and the other description
     * fields keep their defaults.
     */
    protected Component(String id, String configJson) {
        this.id = id;
        this.name = id;
        this.configJson = configJson;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 组件的网页地址，组件打不开时降级加载
     */
    public String getRealBasePath() {
        return basePath;
    }

    public boolean isCustomUserAgent() {
        return customUserAgent;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getCardFlag() {
        return cardFlag;
    }

    public String getObjectJson() {
        return objectJson;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
        // Clearing both caches makes the next isValid or getPage parse the new config instead of
        // returning pages of the previous install.
        dir = null;
        pages = null;
    }

    /**
     * 正在同步（下载安装）中
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * 已安装且解压目录还在
     */
    public boolean isValid() {
        // Parses first because dir is only set by parsing.
        parseConfig();
        return dir != null && dir.isDirectory();
    }

    public CompPage getPage(String pageId) {
        parseConfig();
        // parseConfig always leaves pages non-null, so this never fails on an unparsed component;
        // an unknown id returns null.
        return pages.get(pageId);
    }

    /**
     * Runs at most once per config: pages is assigned before parsing, so an empty or malformed
     * config leaves an empty or partial map and is not retried. For example, dir /x with pages
     * [{id:"home", path:"index.html"}] yields page "home" backed by /x/index.html, named "home",
     * not requiring login.
     */
    private void parseConfig() {
        if (pages != null) {
            return;
        }
        pages = new HashMap<String, CompPage>();
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(configJson);
            dir = new File(config.getString("dir"));
            JSONArray list = config.getJSONArray("pages");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                String pageId = p.getString("id");
                pages.put(pageId, new CompPage(pageId, p.optString("name", pageId),
                        new File(dir, p.getString("path")), p.optBoolean("login")));
            }
        } catch (JSONException e) {
            // A parse error is only logged; pages added before the bad entry stay available.
            Log.w("comp", "bad config of component " + id, e);
        }
    }

    /**
     * 同一 id 的同一版本
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Component)) {
            return false;
        }
        Component other = (Component) o;
        return TextUtils.equals(id, other.id) && TextUtils.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        // Matches equals: id "a" with version "1" hashes as the string "a@1".
        return (id + "@" + version).hashCode();
    }
}
