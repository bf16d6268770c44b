/*
 * Turns AppBarLayout vertical offsets into three states for subclasses. An offset of 0 is
 * EXPANDED, an absolute offset at or beyond the total scroll range is COLLAPSED, and anything
 * between is IDLE. The last state is kept in a field so that changes can be detected across
 * callbacks.
 */
package com.ximalaya.xmlyeducation.pages.coursealbum;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so the first offset of 0 is reported as a change to EXPANDED.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Each offset change first reports the stored previous state, so subclasses get a call on
        // every scroll step; a real change then adds a second call with the new state.
        onStateChanged(appBarLayout, i, state);
        if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, i, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, i, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, i, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int i, State state);
}
