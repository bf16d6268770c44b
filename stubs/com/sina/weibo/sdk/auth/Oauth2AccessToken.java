// Stand-in for the old Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken: a Weibo access
// token, valid while it has a token that has not expired.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && expiresTime > System.currentTimeMillis();
    }
}
