/*
 * Keeps an application Context and the NotificationManager looked up from it at construction, and
 * answers whether the app may post notifications. On API 24 and later the manager is asked
 * directly; on older versions AppOpsManager is queried through reflection for the notification op.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the app's {@link NotificationManager}.
 */
public final class NotificationHelper {

  public final Context context;
  public final NotificationManager notificationManager;

  public static final Object checkLock = new Object();
  public static Set pendingChannels = new HashSet();

  public NotificationHelper(Context context) {
    this.context = context;
    notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** Creates an instance. */
  public static NotificationHelper create(Context context) {
    return new NotificationHelper(context);
  }

  public static final Object channelLock = new Object();

  /**
   * Returns whether notifications are enabled for this app. Below API 24 the
   * result is read from AppOpsManager through reflection; if that fails, true is returned.
   */
  public boolean areNotificationsEnabled() {
    if (VERSION.SDK_INT >= VERSION_CODES.N) {
      return notificationManager.areNotificationsEnabled();
    }

    AppOpsManager appOps =
        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    ApplicationInfo appInfo = context.getApplicationInfo();
    String pkg = context.getApplicationContext().getPackageName();
    int uid = appInfo.uid;
    try {
      Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
      Method checkOpNoThrowMethod =
          appOpsClass.getMethod(
              "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
      Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
      // OP_POST_NOTIFICATION is a static field, so the argument to Field.get is ignored and the
      // result is the op's int code.
      int value = Integer.class.cast(opPostNotificationValue.get(Integer.class));
      // The op is checked for this app's uid and package name; any mode other than MODE_ALLOWED
      // gives false.
      return Integer.class.cast(checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
    } catch (ClassNotFoundException
        | NoSuchMethodException
        | NoSuchFieldException
        | InvocationTargetException
        | IllegalAccessException
        | RuntimeException e) {
      // RuntimeException is caught as well, so an unexpected failure such as a ClassCastException
      // from the casts also ends here.
      return true;
    }
  }

}
