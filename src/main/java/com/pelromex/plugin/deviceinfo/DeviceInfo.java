/*
 * Reports screen and view sizes in pixels for the activity that UnityPlayer.currentActivity holds,
 * looking it up again on every call. Display size picks getWidth/getHeight or getSize by SDK
 * level. Hardware size uses getRealSize on API 17 and up, a reflective raw-size call on 13 to 16,
 * and 0 below 13. View sizes come from the focused view, and the status bar figures are the
 * display size minus the view size.
 */
package com.pelromex.plugin.deviceinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

/**
 * The annotation only quiets lint about getRealSize; the runtime SDK checks in each method are
 * what keep older devices from calling it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DeviceInfo {
	
	// ディスプレイの幅を取得
	@SuppressWarnings("deprecation")
	public int GetDisplayWidth() {
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Componentを取得
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Sdk Versionで出し分け
		int width;
		// Display.getSize first exists at API 13 (HONEYCOMB_MR2), so older levels use the
		// deprecated getWidth, which is why the deprecation warning is suppressed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Sdk Ver 12以下の場合
			width = display.getWidth();
		} else {
			// Sdk Ver 13以上の場合
			Point p = new Point();
			display.getSize(p);
			width = p.x;
		}
		return width;
	}

	// ディスプレイの高さを取得
	@SuppressWarnings("deprecation")
	public int GetDisplayHeight() {
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Componentを取得
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Sdk Versionで出し分け
		int height;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Sdk Ver 12以下の場合
			height = display.getHeight();
		} else {
			// Sdk Ver 13以上の場合
			Point p = new Point();
			display.getSize(p);
			height = p.y;
		}
		return height;
	}

	// ハードウェアの幅を取得
	public int GetHardwareWidth() {
		// Stays 0 below API 13, and also when the reflective call fails, since the catch only
		// prints the stack trace.
		int width = 0;
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Componentを取得
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Sdk Versionで出し分け
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 4.2以上 (フル画面サイズ)
			Point p = new Point(0, 0);
			display.getRealSize(p);
			width = p.x;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// 3.2以上 Rawサイズ(ナビゲーションバー込みのフルサイズ)
			try {
				// Looked up by name at runtime, so a missing method or a failed invoke lands in
				// the catch instead of breaking the build or the call.
				Method method = Display.class.getMethod("getRawWidth");
				width = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return width;
	}

	// ハードウェアの高さを取得
	public int GetHardwareHeight() {
		int height = 0;
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Componentを取得
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Sdk Versionで出し分け
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 4.2以上 (フル画面サイズ)
			Point p = new Point(0, 0);
			display.getRealSize(p);
			height = p.y;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// 3.2以上 Rawサイズ(ナビゲーションバー込みのフルサイズ)
			try {
				Method method = Display.class.getMethod("getRawHeight");
				height = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return height;
	}

	// ビューのサイズを取得
	public int GetViewWidth() {
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Viewを取得
		View currentView = activity.getCurrentFocus();

		// With no focused view, for example before any view takes focus, 0 is returned.
		int ret = 0;
		if(currentView != null)
			ret = currentView.getWidth();
		return ret;
	}

	// ビューのサイズを取得
	public int GetViewHeight() {
		// Activityを取得
		Activity activity = UnityPlayer.currentActivity;
		// Viewを取得
		View currentView = activity.getCurrentFocus();

		int ret = 0;
		if(currentView != null)
			ret = currentView.getHeight();
		return ret;
	}
	
	// ステータスバーの幅を取得
	public int GetStatusBarWidth() {
		int width = GetDisplayWidth();
		int viewWidth = GetViewWidth();
		int result = width - viewWidth;
		// With display 1080 and a full-width view 1080, the difference is 0 and 1080 is returned;
		// with no focused view, 1080 - 0 also gives 1080.
		if (result == 0) {
			result = width;
		}
		return result;
	}

	// ステータスバーの高さを取得
	public int GetStatusBarHeight() {
		int displayHeight = GetDisplayHeight();
		int viewHeight = GetViewHeight();
		// With no focused view the whole display height is returned; a view that fills the display
		// gives 0.
		return displayHeight - viewHeight;
	}

}
