/*
 * Response wrapper whose data holds the training's TrainDetailDataBean header.
 */
package com.ximalaya.xmlyeducation.bean.train;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class TrainDetailBean extends BaseBean {
    public TrainDetailDataBean data;
}
