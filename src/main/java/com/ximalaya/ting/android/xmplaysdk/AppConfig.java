/*
 * Holds one global, writable debug switch that Logger checks before printing.
 */
package com.ximalaya.ting.android.xmplaysdk;

public class AppConfig {
    public static boolean DEBUG = false;
}
