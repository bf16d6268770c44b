/*
 * Holds the document text in one string field.
 */
package com.ximalaya.xmlyeducation.bean.common;

/**
 * 服务协议Bean
 */
public class DocDataBean {
    public String article;
}
