/*
 * Response wrapper whose data field is the UserInfo record.
 */
package com.ximalaya.xmlyeducation.bean.user;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class UserInfoBean extends BaseBean {
    public UserInfo data;
}
