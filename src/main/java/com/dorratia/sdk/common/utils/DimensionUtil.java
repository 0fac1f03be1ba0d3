/*
 * Converts between dp and pixels using the display density and reports screen size, either as a
 * diagonal in inches from pixel counts and dpi or as a tablet check from the configured
 * screen-size class. Every value is read from the given context's resources or its default
 * display.
 */
package com.dorratia.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

//dpi转换处理
public class DimensionUtil {

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // =====================  尺寸 单位换算  =======================
    /**
     * -- DIP --> PX
     */
    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * -- PX - DIP
     */
    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 100 px at density 1.5 is 66.67, plus 0.5 gives
        // 67.17, cast to 67.
        return (int) (pxValue / scale + 0.5f);
    }

    // ================ 屏幕尺寸 ===============================
    /**
     * Return screen's details
     *
     * @param context {@link Context}
     * @return string details
     */
    public static String getScreenDetails(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dpi give inches per side, squared here and joined by Pythagoras; 1080
        // px at 480 xdpi is 2.25 in and 1920 px at 480 ydpi is 4.0 in, giving a diagonal of
        // sqrt(5.06 + 16) ≈ 4.59 in. The 0.01 added to each pixel count shifts the result only
        // slightly.
        double x = Math.pow((dm.widthPixels + 0.01) / dm.xdpi, 2);
        double y = Math.pow((dm.heightPixels + 0.01) / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return "screen size:" + screenInches + " inches" + "\n"
                + " widthPixels:" + dm.widthPixels + " xdpi:" + dm.xdpi + "\n"
                + " heightPixels:" + dm.heightPixels + " ydpi:" + dm.ydpi
                + "\n" + " density=" + dm.density + "\n" + " x(inches)=" + x
                + " y(inches)=" + y;

    }

    /**
     * Works out the same diagonal as getScreenDetails but without the 0.01 offset, and logs it at
     * error level before comparing.
     */
    private static boolean isTabletByScreenInches(Context context ) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        Log.e("screen size:", "screen size:" + screenInches + " inches");
        // Screens of 7 inches or more count as tablets
        return screenInches >= 7.0;
    }

    /**
     * Check if the device is a tablet
     *
     * @param context {@link Context}
     * @return boolean
     */
    public static boolean isTabletByScreenLayout(Context context) {
        // Masks the size class out of screenLayout; the size constants grow with screen size, so
        // both LARGE and XLARGE pass.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
