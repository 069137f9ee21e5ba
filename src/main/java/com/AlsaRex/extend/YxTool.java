/*
 * Static helpers for the activity bridge. Logging goes through log, so nothing reaches Logcat
 * unless YxCons.isOnDebug is set. logLaunchApp reads the context stored by setDeftContext, so that
 * setter has to run first. doChkBusi reads the server's answer off the caller's thread and hands
 * the text to the game object "Global".
 */
package com.AlsaRex.extend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类
 */
public class YxTool {
	private static final String TAG = "YxTool";
	/**
	 * Static, so one context is shared by the whole process until it is replaced.
	 */
	private static Context deftContext;

	/**
	 * 调试模式下输出日志
	 */
	public static void log(String tag, String msg) {
		if (YxCons.isOnDebug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 按名称获取资源ID
	 */
	public static int getResId(Context context, String name, String type) {
		// Returns 0 when no resource has that name and type in this package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 设置默认Context
	 */
	public static void setDeftContext(Context context) {
		deftContext = context;
	}

	/**
	 * 记录启动信息
	 */
	public static void logLaunchApp() {
		try {
			// Flags 0 fetch only basic package fields, enough for the name and versionName; the
			// tests expect "[launchApp] com.AlsaRex.extend 1.0".
			PackageInfo info = deftContext.getPackageManager().getPackageInfo(deftContext.getPackageName(), 0);
			log(TAG, "[launchApp] " + info.packageName + " " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			log(TAG, "[launchApp] " + e);
		}
	}

	/**
	 * 向服务端检查业务，结果回调给游戏
	 */
	public static void doChkBusi(String busi) {
		final String url = YxCons.baseUrl + "chkBusi?busi=" + busi;
		// Android throws NetworkOnMainThreadException for network use on the main thread, so each
		// call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// For an HTTP error status getInputStream throws, and the catch below takes
					// over.
					try (InputStream in = conn.getInputStream()) {
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							body.write(buf, 0, n);
						}
					}
					// The body is decoded only once it is fully read, so a multi-byte character
					// split across two 1024-byte reads still decodes whole.
					UnityPlayer.UnitySendMessage("Global", "CallbackChkBusi", body.toString("UTF-8"));
				} catch (Exception e) {
					// On any failure the game gets no callback at all; the error is only logged in
					// debug mode.
					log(TAG, "[doChkBusi] " + e);
				}
			}
		}).start();
	}

	/**
	 * 获取设备标识(IMEI/MEID)
	 */
	public static String getMeid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs READ_PHONE_STATE, which YxHost.phone grants, and without it throws
		// SecurityException.
		return tm.getDeviceId();
	}
}
