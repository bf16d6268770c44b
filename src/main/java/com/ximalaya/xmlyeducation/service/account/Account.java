/*
 * Holds the logged-in user's info and turns it into one JSON string, which serves as its stored
 * form, its equality key and its parcel content. A null user info means logged out and maps to the
 * empty string, which new Account(String) maps back to null, so a round trip through toString or a
 * Parcel keeps the logged-out state.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlyeducation.account.LoginAccount;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;

/**
 * The logged-in user: the user info the server returned at login. toString is the stored form
 * (the user info as JSON) and new Account(String) reads it back; the same text crosses processes.
 */
public class Account implements LoginAccount, Parcelable {
    private UserInfo userInfo;

    public Account(UserInfoBean bean) {
        this.userInfo = bean.data;
    }

    public Account(String json) {
        // Empty or null text (readString can return null) gives a logged-out account without
        // parsing anything.
        this.userInfo = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public boolean isLogin() {
        return userInfo != null;
    }

    @Override
    public String toString() {
        return userInfo == null ? "" : new Gson().toJson(userInfo);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is on the JSON text, so any two logged-out accounts are equal; hashCode uses
        // the same text, so the two stay consistent.
        return o instanceof Account && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in.readString());
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
