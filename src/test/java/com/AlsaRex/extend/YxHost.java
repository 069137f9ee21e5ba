package com.AlsaRex.extend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * The start: plays Unity's part. It launches YxMainAct under Robolectric as a phone with an SD card,
 * a device id, a camera, a gallery and a cropper, then reads the game's calls from standard input,
 * one a line:
 * "Name arg…" calls the activity's public method of that name, the words converted to its parameter
 * types as Unity's AndroidJavaObject.Call does; "click N" taps item N of the dialog on screen;
 * "ok [uri]" and "cancel" end the activity started last with RESULT_OK (and that data) or
 * RESULT_CANCELED. After each line it prints every intent started, toast, and message to the game
 * (the log's "I/Unity" lines). "exit" ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class YxHost {
	/**
	 * 模拟手机：SD卡、设备ID、相机、相册、裁剪，然后启动游戏。像目标SDK 24以上的手机一样，file:// Uri不能交给别的应用
	 */
	public static YxMainAct phone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530012345678");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		install(pm, "camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
		install(pm, "gallery", IntentFilter.create(Intent.ACTION_PICK, "image/*"));
		install(pm, "cropper", IntentFilter.create("com.android.camera.action.CROP", "image/*"));
		StrictMode.enableDeathOnFileUriExposure();
		shadowOf(app).checkActivities(true);
		return Robolectric.setupActivity(YxMainAct.class);
	}

	private static void install(ShadowPackageManager pm, String name, IntentFilter filter) throws Exception {
		ComponentName app = new ComponentName("com.phone." + name, "com.phone." + name + ".Main");
		pm.addActivityIfNotPresent(app);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void run() throws Exception {
		YxMainAct act = phone();
		ShadowLog.stream = System.out;
		ShadowActivity shadow = shadowOf(act);
		ShadowActivity.IntentForResult last = null;
		int toasts = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("click")) {
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(w[1]));
				} else if (w[0].equals("ok") || w[0].equals("cancel")) {
					Intent data = w.length > 1 ? new Intent(null, Uri.parse(w[1])) : null;
					shadow.callOnActivityResult(last.requestCode, w[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
				} else if (!w[0].isEmpty()) {
					System.out.println("=> " + call(act, w));
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i; (i = shadow.getNextStartedActivity()) != null;) {
				Bundle extras = i.getExtras();
				System.out.println("intent " + i.getAction() + " " + i.getData());
				for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
					System.out.println("  " + key + "=" + extras.get(key));
				}
			}
			for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null;) {
				last = r;
			}
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/**
	 * 按名称调用 Activity 的公有方法，参数按其类型转换
	 */
	private static Object call(Activity act, String[] w) throws Exception {
		for (Method m : act.getClass().getMethods()) {
			if (m.getName().equals(w[0]) && m.getParameterCount() == w.length - 1) {
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < args.length; i++) {
					String a = w[i + 1];
					args[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == boolean.class ? Boolean.valueOf(a)
							: types[i] == long.class ? Long.valueOf(a) : types[i] == float.class ? Float.valueOf(a) : a;
				}
				return m.invoke(act, args);
			}
		}
		throw new NoSuchMethodException(w[0] + " with " + (w.length - 1) + " arguments");
	}
}
