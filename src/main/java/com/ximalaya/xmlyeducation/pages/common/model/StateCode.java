/*
 * Wraps a mutable integer status code; the only constructor overwrites the 1010 initializer.
 */
package com.ximalaya.xmlyeducation.pages.common.model;

public class StateCode {
    public int code = 1010;

    public StateCode(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
