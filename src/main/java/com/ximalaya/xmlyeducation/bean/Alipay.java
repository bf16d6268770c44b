/*
 * Payment response holding the pay info string and the unified and merchant order numbers.
 */
package com.ximalaya.xmlyeducation.bean;

public class Alipay extends BaseBean {
    public String payInfo;
    public String unifiedOrderNo;
    public String merchantOrderNo;
}
