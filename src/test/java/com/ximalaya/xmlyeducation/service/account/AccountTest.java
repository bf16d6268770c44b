package com.ximalaya.xmlyeducation.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** account-service: the logged-in user as stored and as handed to other processes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void storedAndParcelledAccountKeepsTheUser() {
        UserInfoBean bean = new UserInfoBean();
        bean.data = new UserInfo();
        bean.data.uid = 42;
        bean.data.enterpriseId = 7;
        Account account = new Account(bean);
        assertTrue(account.isLogin());

        Account stored = new Account(account.toString());
        assertEquals(account, stored);
        assertEquals(42, stored.getUserInfo().uid);

        Parcel parcel = Parcel.obtain();
        account.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Account passed = Account.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, passed.getUserInfo().enterpriseId);
    }

    @Test
    public void emptyStoredFormIsLoggedOut() {
        assertFalse(new Account("").isLogin());
    }
}
