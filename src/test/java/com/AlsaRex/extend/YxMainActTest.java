/*
 * Calls each bridge method of YxMainAct as the game does and checks what can be seen from outside:
 * activities started for a result, dialogs, toasts, the clipboard, and messages to the game read
 * back from the log tag "Unity". The activity posts dialogs and starts to the main looper, so the
 * looper is idled before these are read. Results go back through callOnActivityResult with the
 * request code the activity chose.
 */
package com.AlsaRex.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Each job of the game's bridge, called on YxMainAct as the game calls it, on the phone YxHost sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class YxMainActTest {
	/**
	 * Expected content uris are this prefix followed by the file's absolute path, the form
	 * FileProvider.getUriForFile builds here.
	 */
	private static final String PROVIDER = "content://com.AlsaRex.extend.fileprovider";
	private YxMainAct act;
	/**
	 * A file in a subfolder of the app's files dir, used as the photo target.
	 */
	private String path;

	@Before
	public void setUp() throws Exception {
		// Process-wide state outlives one test in Robolectric's sandbox.
		YxPhoto.picFilePath = "";
		YxPhoto.uri = YxPhoto.cropSrcUri = null;
		YxCons.isOnDebug = false;
		// phone() mounts the SD card, so tests that need it removed change the state afterwards.
		act = YxHost.phone();
		path = act.getFilesDir() + "/g/a.jpg";
	}

	/**
	 * Returns null when nothing was started for a result.
	 */
	private IntentForResult started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(act).getNextStartedActivityForResult();
	}

	private void ok(IntentForResult request, Intent data) {
		shadowOf(act).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
	}

	private void click(int item) {
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the most recent dialog, so the dialog under test must be the last one shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * The messages come in log order, each as "object.method message".
	 */
	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		ShadowLog.getLogsForTag("Unity").forEach(l -> messages.add(l.msg));
		return messages;
	}

	/** Crops src into output, and the crop's result sends the path to the game. */
	private void assertCropsTo(IntentForResult crop, Uri src, int w, int h, Uri output, String path) {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(src, crop.intent.getData());
		assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(w, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(h, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(w, crop.intent.getIntExtra("outputX", 0));
		assertEquals(h, crop.intent.getIntExtra("outputY", 0));
		ok(crop, null);
		assertEquals(List.of("Global.CallbackLocalImgPath " + path), unity());
	}

	@Test
	public void startKeepsScreenOnInLandscapeAndFinishOnlyMovesBack() {
		// Storage is removed before setup so onCreate picks the internal path checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		act = Robolectric.setupActivity(YxMainAct.class);
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		assertEquals(act.getFilesDir() + "/SunnyPuppies/", YxCons.STR_GAME_PATH);
		act.finish();
		// finish must leave the activity running, so isFinishing stays false.
		assertFalse(act.isFinishing());
	}

	@Test
	public void headPhotoGoesThroughCameraAndSquareCrop() {
		act.GetPhotoImg(path);
		shadowOf(Looper.getMainLooper()).idle();
		// The head-photo dialog has two items, and item 0 is the camera.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
		click(0);
		IntentForResult camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Uri.parse(PROVIDER + path), out);
		// The path is kept in shared preferences so it outlives the process; the restore test
		// relies on this.
		assertEquals(path, act.getSharedPreferences(YxBaseAct.PREFS_NAME, Context.MODE_PRIVATE).getString(YxBaseAct.PIC_PATH, ""));
		ok(camera, null);
		// A 400x400 square crop that reads and writes the same uri.
		assertCropsTo(started(), out, 400, 400, out, path);
	}

	@Test
	public void cameraWithoutSdCardOnlyToasts() {
		// Storage is removed after setup, so the check happens at the moment of the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		act.GetPhotoImg(path);
		click(0);
		assertNull(started());
		assertEquals(act.getString(YxTool.getResId(act, "NoSDCard", "string")), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPickIsCroppedToTheAskedSize() {
		act.GetPhoto("a.jpg", "200", "300");
		shadowOf(Looper.getMainLooper()).idle();
		// "a.jpg" has no folder, so GetPhoto stops before any dialog.
		assertNull("a path with no folder shows no dialog", ShadowAlertDialog.getLatestAlertDialog());

		act.GetPhoto(path, "200", "300");
		shadowOf(Looper.getMainLooper()).idle();
		// Three items here: 0 camera, 1 gallery, 2 screenshot.
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
		click(1);
		IntentForResult pick = started();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked uri comes back as result data, and the crop reads it, then writes 200x300
		// into path's content uri.
		ok(pick, new Intent(null, picked));
		assertCropsTo(started(), picked, 200, 300, Uri.parse(PROVIDER + path), path);
	}

	@Test
	public void screenshotMenuAndScreenshotCrop() {
		act.GetPhoto(path, "200", "300");
		click(2);
		// The screenshot item starts nothing; it only tells the game which path to fill.
		assertEquals(List.of("Global.CallbackClickScreenShotMenu " + path), unity());
		// Clears the log so assertCropsTo sees only the crop's message.
		ShadowLog.reset();
		File shot = new File(act.getFilesDir(), "shot.png");
		act.CropScreenShot(shot.getPath());
		assertCropsTo(started(), Uri.parse(PROVIDER + shot), 200, 300, Uri.parse(PROVIDER + path), path);
	}

	@Test
	public void editImgCropsSourceIntoPath() {
		File src = new File(act.getFilesDir(), "src.jpg");
		File out = new File(act.getFilesDir(), "out.jpg");
		// The sizes arrive as strings and must reach the crop as the ints 120 and 80.
		act.EditImg(src.getPath(), out.getPath(), "120", "80");
		assertCropsTo(started(), Uri.parse(PROVIDER + src), 120, 80, Uri.parse(PROVIDER + out), out.getPath());
	}

	@Test
	public void restoredStateReportsSavedPathAndCancelSendsNothing() {
		act.GetPhotoImg(path);
		click(0);
		IntentForResult camera = started();
		// The process dies while the camera is open.
		YxPhoto.picFilePath = "";
		YxPhoto.uri = YxPhoto.cropSrcUri = null;
		ok(camera, null);
		IntentForResult crop = started();
		shadowOf(act).callOnActivityResult(crop.requestCode, Activity.RESULT_CANCELED, null);
		// A cancelled crop sends nothing to the game.
		assertEquals(List.of(), unity());
		Uri out = Uri.parse(PROVIDER + path);
		// Accepting the same crop afterwards still reports the path, which is rebuilt from
		// preferences.
		assertCropsTo(crop, out, 400, 400, out, path);
	}

	@Test
	public void decodeBitmapReadsTheOutputThroughTheProvider() throws Exception {
		act.GetPhotoImg(path);
		shadowOf(Looper.getMainLooper()).idle();
		// Before the file exists the decode gives null.
		assertNull("nothing written yet", act.mpt.decodeBitmap());
		try (OutputStream out = new FileOutputStream(path)) {
			// A 3x2 PNG written straight to path; a width of 3 shows the decode reads that file.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(3, act.mpt.decodeBitmap().getWidth());
	}

	@Test
	public void inviteFriendsByMailOrSmsWithPlayerId() {
		act.userInfo("p42", 0, false);
		act.inviteFrd();
		// checkActivities(true) from phone() makes the start fail with no mail app installed, so
		// the NoApp toast shows.
		click(0);
		assertEquals(act.getString(YxTool.getResId(act, "NoApp", "string")), ShadowToast.getTextOfLatestToast());

		// Without the check, intents are recorded without being resolved to an app.
		shadowOf(act.getApplication()).checkActivities(false);
		act.inviteFrd();
		click(0);
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("p42"));
		act.inviteFrd();
		click(1);
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("p42"));
	}

	@Test
	public void chkBusiHandsTheServersAnswerToTheGame() throws Exception {
		// Port 0 lets the system pick a free port. The handler echoes the query, so the answer
		// shows which busi was sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/chkBusi", exchange -> {
			byte[] body = ("open " + exchange.getRequestURI().getQuery()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		act.baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		act.chkBusi();
		// The request runs on its own thread, so this polls for up to 400 × 50 ms = 20 s.
		for (int i = 0; i < 400 && unity().isEmpty(); i++) {
			Thread.sleep(50);
		}
		server.stop(0);
		assertEquals(List.of("Global.CallbackChkBusi open busi=1"), unity());

		// With no server, the failure is logged and nothing reaches the game.
		YxCons.isOnDebug = true;
		// The server is stopped, so this connection fails.
		act.chkBusi();
		for (int i = 0; i < 400 && ShadowLog.getLogsForTag("YxTool").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(ShadowLog.getLogsForTag("YxTool").get(0).msg.startsWith("[doChkBusi]"));
		// Still only the first answer; the failed call sent nothing.
		assertEquals(1, unity().size());
	}

	@Test
	public void debugLogsTheLaunchLineAndIsSilentOtherwise() {
		act.isDebug(false);
		assertTrue(ShadowLog.getLogsForTag("YxTool").isEmpty());
		// The launch line appears only if logging is on before it is written.
		act.isDebug(true);
		assertEquals("[launchApp] com.AlsaRex.extend 1.0", ShadowLog.getLogsForTag("YxTool").get(0).msg);
	}

	@Test
	public void copyTextToClipboard() {
		act.CopyTextToClipboard("p42");
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("p42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void memInfoIsAvailLowTotal() {
		// The format is avail_low_total, for example "512_false_2048".
		assertTrue(act.getMemInfo(), act.getMemInfo().matches("\\d+_(true|false)_\\d+"));
	}

	@Test
	public void meidIsThePhonesDeviceId() {
		assertEquals("867530012345678", act.getMeid());
	}

	@Test
	public void openMarketShowsThisAppsPage() {
		shadowOf(act.getApplication()).checkActivities(false);
		act.openMarket();
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market page is chosen by this app's package name.
		assertEquals("market://details?id=com.AlsaRex.extend", market.getDataString());
	}
}
