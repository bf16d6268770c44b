/*
 * Outcome of a failed login: a code, a message, and a uiError flag that only the three-argument
 * constructor sets; otherwise it stays false.
 */
package com.ximalaya.ting.android.xmlyeducation.account.login.actions;

public class LoginResult {

    private int code;
    private String message;
    private boolean uiError;

    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public LoginResult(int code, String message, boolean uiError) {
        this.code = code;
        this.message = message;
        this.uiError = uiError;
    }

    public int getCode(){
        return code;
    }

    public String getMessage(){
        return message;
    }
}
