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
    void onStart(T presenter);


}
