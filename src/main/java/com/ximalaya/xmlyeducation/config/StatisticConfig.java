/*
 * Holds the statistic log path as a mutable static string.
 */
package com.ximalaya.xmlyeducation.config;

public class StatisticConfig {

    public static String statisticLogPath = "/statistic/log";
}
