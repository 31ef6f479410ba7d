/*
 * Requests and checks an activity's screen orientation. On Honeycomb and later it swaps landscape,
 * portrait and -1 for their sensor-driven versions, so the device can still turn between the two
 * sides of the chosen orientation. Other values pass through unchanged through the map's default.
 */
package cn.sylevan.video.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.SparseIntArray;

/**
 * 屏幕方向切换类
 *
 */
@SuppressLint("InlinedApi")
public class OrientationUtil {

    private static int sdkVersion = Build.VERSION.SDK_INT;
    private static SparseIntArray orientationMap = null;

    // 将普通方向映射为跟随传感器的方向
    static {
        orientationMap = new SparseIntArray();

        orientationMap.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        orientationMap.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        orientationMap.put(-1, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * 判断当前activity是否为某个方向切换
     *
     * @param orientation 0横屏，1竖屏，-1恢复旋转
     * @return 当前的orientation和目标的orietnation一致，返回true，否则返回false
     */
    public static boolean isOrientation(Activity activity, int orientation) {
        final int orientationNow = activity.getRequestedOrientation();

        boolean result = orientationNow == orientation;

        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // Example: on Honeycomb or later, isOrientation(a, 0) compares against
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE, matching what setOrientation(a, 0) requests. On
            // earlier versions the plain value is compared.
            result = orientationNow == orientationMap.get(orientation, orientation);
        }

        return result;
    }

    /**
     * 切换方向
     *
     * @param orientation 0为横屏,1为竖屏，其它定义参见 {@link ActivityInfo}
     */
    public static void setOrientation(Activity activity, int orientation) {
        // Before Honeycomb the value is passed unchanged, so -1 requests an unspecified
        // orientation.
        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            activity.setRequestedOrientation(orientation);
        } else {
            activity.setRequestedOrientation(orientationMap.get(orientation, orientation));
        }
    }
}
