/*
 * Response to a captcha request; data carries the captcha URL and its codeId.
 */
package com.ximalaya.xmlyeducation.bean.user.captcha;

import com.ximalaya.xmlyeducation.bean.BaseBean;

public class GetCaptchaBean extends BaseBean {
    public Data data;

    public static class Data {
        public String captchaUrl;
        public String codeId;
    }
}
