/*
 * Keeps the view weakly and the model strongly; the constructor, given a non-null view, calls
 * view.attach(this) and calls model.onStart(this) only when a model is passed.
 */
package com.ximalaya.xmlyeducation;

import java.lang.ref.WeakReference;

/**
 * presenter基类
 *
 */

public abstract class BasePresenter<V extends StatusView, M extends ModelObserver> implements PresenterLifecycle {

    private WeakReference<V> viewRef;
    private M model;

    public BasePresenter(V view, M model) {
        viewRef = new WeakReference<V>(view);
        this.model = model;
        view.attach(this);
        if(model != null)
            model.onStart(this);
    }

    /**
     * Returns null once the view has been garbage collected, so callers must check.
     */
    public V getView(){
        return viewRef != null ? viewRef.get() : null;
    }

    public M getModel() {
        return model;
    }
}
