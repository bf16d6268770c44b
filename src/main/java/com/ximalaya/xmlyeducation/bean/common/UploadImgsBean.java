/*
 * Carries the list of FeedImgWrapper returned for uploaded images as data.
 */
package com.ximalaya.xmlyeducation.bean.common;

import com.ximalaya.xmlyeducation.bean.BaseBean;
import com.ximalaya.xmlyeducation.bean.FeedImgWrapper;

import java.util.List;

/**
 * 上传图片Bean
 */
public class UploadImgsBean extends BaseBean {
    public List<FeedImgWrapper> data;
}
