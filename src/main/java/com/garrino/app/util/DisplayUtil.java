/*
 * Converts dp to pixels and reads screen metrics and dimension resources, through the given
 * context or the APP singleton.
 */
package com.garrino.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garrino.app.application.APP;

public class DisplayUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dpToPx(float dp, Context context) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		// densityDpi over the 160 dpi baseline: on a 480 dpi screen 10 dp becomes 30 px, with no
		// rounding.
		return dp * (scale / 160);
	}

	/**
	 * 获取手机分辨率
	 * 
	 * */
	
	public static DisplayMetrics getDisplayMetrics2() {
		WindowManager wm = (WindowManager) APP.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics(); // 屏幕解析度
		display.getMetrics(dm);
		return dm;

	}

	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth() {
		return getDisplayMetrics2().widthPixels;
	}

	
	/**
	 * 获取尺寸资源的值
	 */
	public static float getDimension2(int id) {
		Resources resources = APP.getInstance().getResources();
		// getDimension returns the resource already converted to pixels for the current density.
		return resources.getDimension(id);
	}
}
