package com.ximalaya.xmlyeducation.bean.user;

import com.ximalaya.xmlyeducation.bean.BaseBean;

/**
 * Reply to a checked SMS code: the token the next step sends.
 */
public class SmsCodeBean extends BaseBean {
    public Data data;

    public static class Data {
        public String token;
    }
}
