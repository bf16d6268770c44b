/*
 * Advert response; despite the name, its data holds a single AdvertiseBean, not a list.
 */
package com.ximalaya.xmlyeducation.bean.advertise;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class AdvertiseListBean extends BaseBean {
    public AdvertiseBean data;
}
