package com.ximalaya.xmlyeducation;

/**
 * 数据model层接口
 * <T> 指代presenter
 *
 */

public interface ModelObserver<T> {

    /**
     * BasePresenter's constructor calls this with itself when a model is given.
     */
    default void onStart(T presenter) { setPresenter(presenter); }

    /**
     * The same step under the name most models implement; a model implements one of the two.
     */
    default void setPresenter(T presenter) { onStart(presenter); }


}
