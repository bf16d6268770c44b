/*
 * Contract for beans that serialize themselves to JSON and name their type, plus type codes built
 * as (group << 3) | n.
 */
package com.ximalaya.xmlyeducation.bean;

public interface IContentBean {


    String json();

    /**
     * The content codes work out to 13, 12 and 10 (group 1), and the media codes below to 22, 24
     * and 23 (group 2).
     */
    int CONTENT_TYPE_COURSE = 1 << 3 | 5;

    int CONTENT_TYPE_BOOK = (1 << 3) | 4;

    int CONTENT_TYPE_LESSON = (1 << 3) | 2;

    int MEDIA_AUDIO = (2 << 3) | 6; //声音bean
    int MEDIA_HIGH_VIDEO = (2 << 3) | 8; //高清视频
    int MEDIA_NOMAL_VIDEO = (2 << 3) | 7; //标清视频

    String type();
}
