/*
 * Reply to a profile upload whose data carries the avatar string.
 */
package com.ximalaya.xmlyeducation.bean.uploaduser;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class UploadUserProfileBean extends BaseBean {
    public Data data;

    public static class Data {
        public String avatar;
    }
}
