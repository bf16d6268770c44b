/*
 * Static Android helpers for unit conversion, screen and status bar sizes, notifications, a
 * foreground check and removing a layout listener. Most methods return a fallback value for a null
 * context instead of throwing. The two notification helpers do not check for null. The status bar
 * height is looked up by reflection once and then cached in a public static field.
 */
package com.ximalaya.ting.android.xmlyeducation.basiccore.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import com.ximalaya.ting.android.xmlyeducation.basiccore.BaseApplication;

import java.lang.reflect.Field;
import java.util.List;

public class AndroidUtils {

	public static int statusBarHeight = 0;

	static final Object[] EMPTY_OBJECTS = new Object[0];
	static final Class<?>[] EMPTY_TYPES = new Class[0];

	/**
	 * Adds 0.5 before truncating, so positive results are rounded. At density 2.0, 10 dp gives
	 * 20.5, which becomes 20. A null context assumes density 1.5, so 10 dp gives 15.5, which
	 * becomes 15.
	 */
	public static int dp2px(Context context, float dp) {
		if (context == null) {
			return (int) (1.5 * (double) dp + 0.5);
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Uses scaledDensity, so the result follows the user's font size setting; a null context falls
	 * back to 1.5, as dp2px does.
	 */
	public static int sp2px(Context context, float sp) {
		if (context == null) {
			return (int) (1.5 * (double) sp + 0.5);
		}
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * A null context gives 1, not 0; this method and getScreenHeight share that fallback.
	 */
	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 1;
		}
		final Resources resources = context.getResources();
		final DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 1;
		}
		final Resources resources = context.getResources();
		final DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * A cached value of 0 means the height is not yet known. If the reflective lookup keeps
	 * failing, every call retries it and returns 0.
	 */
	public static int getStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		if (statusBarHeight != 0) {
			return statusBarHeight;
		}
		try {
			// the status bar height is only exposed through the internal dimen resources
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The static field holds the resource id, which is read through toString and then
			// resolved to pixels by the current context.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * The context must not be null; only a null NotificationManager is tolerated.
	 */
	public static void cancelNotification(Context context, int id) {
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (noti != null) {
			noti.cancel(id);
		}
	}
	/**
	 * Builds a high-priority, auto-cancelling notification with the default sound, and a big-text
	 * style that shows the full content. The result is null if build throws a
	 * NullPointerException.
	 */
	@Nullable
	public static Notification buildNotification(Context context, String title, String tickerText, String content,
												 int iconRes, PendingIntent pendingIntent) {
		Notification notification = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis())
				.setSmallIcon(iconRes)
				.setTicker(tickerText)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		// The priority is only set from Jelly Bean on; earlier builds keep the builder default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}
		try {
			notification = builder.build();
			// Replaces the time given to setWhen with the time after building.
			notification.when = System.currentTimeMillis();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return notification;
	}

	public static boolean isAppInForeground(Context context) {
		if (context == null) {
			return false;
		}
		// From Lollipop on, the method depends on BaseApplication's activity count; an application
		// object of any other class yields false. Earlier versions compare the top task's package
		// with this app's package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(context.getApplicationContext() instanceof BaseApplication) {
				return ((BaseApplication) context.getApplicationContext()).getActivityCount() > 0;
			}
			return false;
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am == null) return false;
			List<ActivityManager.RunningTaskInfo> tops;
			try {
				tops = am.getRunningTasks(1);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if ((tops != null) && (tops.size() != 0)) {
				return tops.get(0).topActivity.getPackageName().equals(context.getPackageName());
			} else {
				return false;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void removeGlobalLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
		int version = android.os.Build.VERSION.SDK_INT;
		if (obs != null) {
			// Both calls remove the listener; only the method name differs by API level, and a
			// null observer is ignored.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				obs.removeOnGlobalLayoutListener(listener);
			} else {
				obs.removeGlobalOnLayoutListener(listener);
			}
		}
	}
}
