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
 * The VIP check in front of lessons, books, downloads and the player. A course that is free for
 * VIPs opens for a user whose VIP (trial VIP too) is active, or for its buyer; any other course
 * passes on to the purchase checks its callers keep beside this one (the album's needBuy and
 * trial lessons, the player's authorized track and sample). A VIP book opens for an active VIP,
 * any other book when it is free. With an activity given, a refusal also tells the user why.
 */
public class AccountHelper {

    public static boolean canAccessCourse(Activity activity, CourseBean course) {
        if (course == null) {
            return false;
        }
        boolean allowed = course.isVip != 1 || course.isFree != 1 || course.hasBrought == 1 || isVip();
        if (!allowed) {
            refuse(activity, true);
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
