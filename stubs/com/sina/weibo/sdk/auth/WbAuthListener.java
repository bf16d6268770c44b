// Stand-in for the old Weibo SDK interface com.sina.weibo.sdk.auth.WbAuthListener: the result of a
// Weibo sign-in.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
