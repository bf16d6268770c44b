package com.brilelia.ting.android.statisticsservice;

/**
 * 统计能力的基础类型
 */
public interface StatisticsBase {

}
