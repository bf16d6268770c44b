package com.ximalaya.ting.android.clean;

/**
 * 数据获取 ·基本接口
 * 
 */
public abstract class DataRepository<Q, P> {
}
