package com.ximalaya.xmlyeducation.payment;

import java.util.Map;

/**
 * The result map of an Alipay payment (as PayUtils posts it); resultStatus "9000" is paid.
 */
public class TimeFormatter {
    private String resultStatus;

    public TimeFormatter(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
