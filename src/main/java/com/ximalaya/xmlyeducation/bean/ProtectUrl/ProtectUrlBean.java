/*
 * Response bean on top of BaseBean, with an album id, sample and full durations and lengths, a
 * user id, domain, file id, title and other playback fields as sent.
 */
package com.ximalaya.xmlyeducation.bean.ProtectUrl;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class ProtectUrlBean extends BaseBean {

    public long albumId;

    public long sampleDuration;
    public long sampleLength;
    public long uid;
    public String buyKey;
    public long seed;
    public String domain;
    public long duration;

    public String apiVersion;
    public long totalLength;
    public String title;
    public String ep;
    public String fileId;

}
