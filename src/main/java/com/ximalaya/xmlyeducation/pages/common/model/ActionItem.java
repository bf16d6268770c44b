/*
 * Holds the display text for an action entry plus optional data: a nested Action pairs a title
 * with a click handler, while label and extras carry string data. Each constructor fills a
 * different subset of fields and leaves the rest null, and no constructor sets the public listener
 * field.
 */
package com.ximalaya.xmlyeducation.pages.common.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.Map;

public class ActionItem {

    @Nullable
    public String label;
    public View.OnClickListener listener;
    public Map<String, String> extras;

    public ActionItem(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String text;

    /**
     * Read-only after construction: title and handler are set only in the constructor and exposed
     * through getters.
     */
    public static final class Action {
        private String title;
        private View.OnClickListener clickListener;

        public Action(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }

    public ActionItem(@NonNull String text, @Nullable Action action) {
        this.text = text;
        this.action = action;
    }

    public ActionItem(@NonNull String text, String label, Map<String, String> extras) {
        this.text = text;
        this.label = label;
        this.extras = extras;
    }

    @Nullable
    private Action action;

    @Nullable
    public Action getAction() {
        return action;
    }
}
