/*
 * Listener told of account changes, receiving the previous and the new account.
 */
package com.ximalaya.ting.android.xmlyeducation.account;

public interface AccountListener <T extends LoginAccount> {
    void onAccountChanged(T old, T newActount);
}
