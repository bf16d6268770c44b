package com.ximalaya.xmlyeducation.utils;

import android.app.Activity;
import android.widget.Toast;

import com.ximalaya.ting.android.xmlyeducation.account.AccountManager;
import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.bean.book.BookBean;
import com.ximalaya.xmlyeducation.bean.course.CourseBean;
import com.ximalaya.xmlyeducation.bean.user.UserInfo;
import com.ximalaya.xmlyeducation.service.account.Account;

/**
 * The purchase check in front of lessons, books, downloads and the player. A free item opens for
 * everyone, a bought course for its buyer, a VIP item for a user whose VIP (trial VIP too) is
 * active. With an activity given, a refusal also tells the user why.
 */
public class AccountHelper {

    public static boolean canAccessCourse(Activity activity, CourseBean course) {
        if (course == null) {
            return false;
        }
        boolean allowed;
        if (course.isVip == 1) {
            allowed = course.hasBrought == 1 || isVip();
        } else {
            allowed = course.isFree == 1 || course.hasBrought == 1;
        }
        if (!allowed) {
            refuse(activity, course.isVip == 1);
        }
        return allowed;
    }

    public static boolean canAccessBook(Activity activity, BookBean book) {
        if (book == null) {
            return false;
        }
        boolean allowed = book.isVip == 1 ? isVip() : book.isFree == 1;
        if (!allowed) {
            refuse(activity, book.isVip == 1);
        }
        return allowed;
    }

    static boolean isVip() {
        Account account = (Account) AccountManager.getController().getAccount();
        UserInfo user = account != null ? account.getUserInfo() : null;
        return user != null && user.vip != null && user.vip.type != 0 && user.vip.status == 1;
    }

    private static void refuse(Activity activity, boolean vipItem) {
        if (activity != null) {
            ToastUtils.showToast(activity, vipItem ? R.string.text_vip_to_learn : R.string.text_buy_to_learn, Toast.LENGTH_SHORT);
        }
    }
}
