/*
 * Mutable box in which the presenter caches the current Account; the account is null until loaded.
 */
package com.ximalaya.xmlyeducation.pages.mine.myinfo;

import com.ximalaya.xmlyeducation.service.account.Account;

class AccountHolder {
    public Account account;
}
