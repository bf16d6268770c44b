/*
 * Tests AccountHelper.canAccessCourse against a logged-in account made up in memory. setUp
 * installs proxy LoginController and AccountProvider objects in AccountManager, so the account
 * lookup returns the current field. login() replaces that field with an account of a given VIP
 * type and status, and course() builds a CourseBean from three flags.
 */
package com.ximalaya.xmlyeducation.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.ting.android.xmlyeducation.account.AccountProvider;
import com.ximalaya.ting.android.xmlyeducation.account.common.AccountOptions;
import com.ximalaya.ting.android.xmlyeducation.account.controller.LoginController;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.bean.user.UserInfoBean;
import com.ximalaya.xmlyeducation.service.account.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** The VIP check: a course free for VIPs against the logged-in user's VIP (trial VIP included). */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private Account current;

    @Before
    public void setUp() {
        // The proxy returns the current field for getAccount and null for every other method.
        // Because it reads the field on each call, later login() calls take effect without calling
        // init again.
        final LoginController controller = (LoginController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LoginController.class}, (p, m, a) -> m.getName().equals("getAccount") ? current : null);
        AccountProvider provider = (AccountProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AccountProvider.class}, (p, m, a) -> m.getName().equals("getController") ? controller : null);
        // AccountManager is initialised with the proxy provider, so AccountHelper's account lookup
        // goes through getController and then getAccount.
        AccountManager.init(new AccountOptions.Builder(RuntimeEnvironment.getApplication(), "key").withProvider(provider).build());
    }

    private void login(int vipType, int vipStatus) {
        UserInfoBean bean = new UserInfoBean();
        bean.data = new UserInfo();
        bean.data.vip = new UserInfo.Vip();
        bean.data.vip.type = vipType;
        bean.data.vip.status = vipStatus;
        current = new Account(bean);
    }

    /**
     * The arguments set isFree, hasBrought and isVip in that order. The tests set hasBrought to 0
     * in every case.
     */
    private CourseBean course(int isFree, int hasBrought, int isVip) {
        CourseBean course = new CourseBean();
        course.isFree = isFree;
        course.hasBrought = hasBrought;
        course.isVip = isVip;
        return course;
    }

    /** Paid courses, VIP ones too, are left to the purchase checks beside this one (trial lessons play). */
    @Test
    public void coursesOutsideTheVipGatePassToThePurchaseChecks() {
        login(0, 0);
        assertTrue(AccountHelper.canAccessCourse(null, course(1, 0, 0)));
        assertTrue(AccountHelper.canAccessCourse(null, course(0, 0, 0)));
        // isFree 0 with isVip 1 (a paid VIP course) still passes for a non-VIP user, so this check
        // blocks only courses marked both free and VIP.
        assertTrue(AccountHelper.canAccessCourse(null, course(0, 0, 1)));
    }

    @Test
    public void vipCourseOpensOnlyForActiveVip() {
        login(0, 0);
        // A free VIP course (isFree 1, isVip 1) is refused to an account with vip type 0 and
        // status 0.
        assertFalse(AccountHelper.canAccessCourse(null, course(1, 0, 1)));
        login(2, 6);
        // Type 2 with status 6 is refused, while type 2 with status 1 is let through below.
        assertFalse(AccountHelper.canAccessCourse(null, course(1, 0, 1)));
        login(2, 1);
        assertTrue(AccountHelper.canAccessCourse(null, course(1, 0, 1)));
    }
}
