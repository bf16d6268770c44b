/*
 * Common response fields that the response beans here extend: message, return code, timestamp and
 * trace id.
 */
package com.ximalaya.xmlyeducation.bean;

public class BaseBean {
    public String msg;
    public int ret;
    public long timestamp;
    public String traceId;
}
