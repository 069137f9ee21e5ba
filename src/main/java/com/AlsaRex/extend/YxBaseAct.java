/*
 * Base activity that hosts the Unity player. onCreate sets up the screen, the storage path and the
 * helper objects, and the public methods let the game start photo capture and crop, copy text to
 * the clipboard, invite friends, open the market page or exit. A photo flow starts in YxPhoto,
 * which launches camera, gallery or crop activities under the request codes handled in
 * onActivityResult here. That method chains a capture or a gallery pick into a crop, then sends
 * the cropped file path to the Unity object Global. The shared photo state is YxPhoto's static
 * picFilePath, uri and cropSrcUri, which initPicParams rebuilds from shared preferences when
 * picFilePath is empty, as it is in a fresh process.
 */
package com.AlsaRex.extend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.AlsaRex.extend.camera.CropImageIntentBuilder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

/**
 * Unity 主 Activity 基类
 */
public abstract class YxBaseAct extends UnityPlayerActivity {
	/**
	 * Preference key under which YxPhoto saves the pending camera file path and from which
	 * initPicParams reads it back.
	 */
	public static final String PIC_PATH = "pic_path";
	/**
	 * Name of the private preferences file shared with YxPhoto for that path.
	 */
	public static final String PREFS_NAME = "com.youxin.picpath";
	private static final String TAG = "YxBaseAct";
	
	/**
	 * Stays null until onCreate runs, so inviteFrd must not be called before then.
	 */
	private EMailSMS emailSMS = null;
	/**
	 * 获取头像的一些服务类
	 */
	public YxPhoto mpt;
	/**
	 * 游戏用户的ID
	 */
	public String uId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		YxTool.log(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
		
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		//初始化拍摄设置
		mpt = new YxPhoto(this);
		//初始化全局用户并设置为空
		uId = "";
		//初始化邀请好友
		emailSMS = new EMailSMS(this);
		//无SDcard时使用内部存储路径
		if (!hasSDCard()) {
			// Without mounted external storage the game directory moves under internal storage,
			// for example <filesDir>/SunnyPuppies/, keeping the trailing slash.
			YxCons.STR_GAME_PATH = getWriteFileDir() + "/SunnyPuppies/";
		}
		
		// Created once and refilled by getMemInfo on every call, so getMemInfo depends on onCreate
		// having run.
		memInfo = new ActivityManager.MemoryInfo();
        YxTool.setDeftContext(this.getApplicationContext());
	}
	/* (non-Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String mk = getFlurryKey();
		if (mk != null && !"".equals(mk) ) {
		}
	}
	private ActivityManager.MemoryInfo memInfo;
	/**
	 * Joins available system memory in bytes, the low-memory flag and the runtime's current heap
	 * size with underscores, e.g. 1500000000_false_268435456.
	 */
	public String getMemInfo() {
		ActivityManager mm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mm.getMemoryInfo(memInfo);
		return memInfo.availMem+"_"+memInfo.lowMemory+"_"+Runtime.getRuntime().totalMemory();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * debug模式
	 */
	public void isDebug(boolean mDebug) {
		YxCons.isOnDebug = mDebug;
		YxTool.logLaunchApp();
	}
	/**
	 * 获取SDcard路径
	 */
	public String GetExternalStorageDirectory() {
		// The result always ends with a slash, so a file name can be appended directly.
		return android.os.Environment.getExternalStorageDirectory().toString() + "/";
	}

	/**
	 * 初始化服务端的基本信息
	 */
	public void baseUrl(String bu) {
		YxTool.log(TAG, "[baseUrl] " + bu);
		YxCons.baseUrl = bu ;
	}
	/**
	 * 初始化用户ID
	 */
	public void userInfo(String playerId, int adid, boolean logUp) {
		uId = playerId;
	}
	/**
	 * 获取图像信息
	 */
	public void GetPhotoImg(String path) {
		// Head-picture request with a fixed 400x400 size; the NGUI code makes YxPhoto show the
		// two-item dialog, which has no screenshot entry.
		mpt.GetPhoto(path, 400, 400, YxPhoto.PICK_FROM_CAMERA_NGUI);
	}
	
	/**
	 * 获取本地图像信息
	 */
	public void GetPhoto(String path, String width, String height) {
		// width and height must be decimal integers. Otherwise Integer.parseInt throws
		// NumberFormatException before any dialog is queued.
		mpt.GetPhoto(path, Integer.parseInt(width), Integer.parseInt(height), YxPhoto.PICK_FROM_CAMERA);
	}
	/**
	 * 截图
	 */
	public void CropScreenShot(String shotFileName) {
		mpt.CropScreenShot(shotFileName);
	}
	/**
	 * 检查业务
	 */
	public void chkBusi() {
		YxTool.log(TAG, "[chkBusi] ");
		YxTool.doChkBusi("1");
	}
	/**
	 * 复制文本到剪切板
	 */
	public void CopyTextToClipboard(final String text) {
		// The clipboard is written on the UI thread, whatever thread calls this method.
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				//将文本放入剪切板中
				ClipboardManager cbm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				cbm.setPrimaryClip(android.content.ClipData.newPlainText("playerId", text));
			}
		});
	}
	/**
	 * 邀请好友
	 */
	public void inviteFrd() {
		emailSMS.callUI();
	}
	/* 有无SD卡 */
	public static boolean hasSDCardStatic() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
	public boolean hasSDCard() { return hasSDCardStatic(); }
	/* 获取写入位置 */
	public String getWriteFileDir(){
		return getFilesDir().getPath();
	}
	/* 移动设备标识 */
	public String getMeid() {
		return YxTool.getMeid(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled or failed result, such as leaving the camera without a picture, ends the
		// flow with no callback to the game.
		if (resultCode != Activity.RESULT_OK){
			return;
		}

		CropImageIntentBuilder cropImageIntentBuilder;
		switch (requestCode) {
		// The camera has written to cropSrcUri, and the crop is fixed at 400x400 with output to
		// uri. initPicPathNew and initPicParams set both URIs to the same file, so the crop
		// overwrites the captured image.
		case YxPhoto.CHECK_ALERT:
			//拍照完成后裁剪
			initPicParams();
			cropImageIntentBuilder = new CropImageIntentBuilder(400, 400, YxPhoto.uri);
			cropImageIntentBuilder.setSourceImage(YxPhoto.cropSrcUri);
			startActivityForResult(cropImageIntentBuilder.getIntent(this), YxPhoto.CROP_FROM_CAMERA);
			break;
		// Every crop finishes here, whether it came from the camera, the gallery, CropScreenShot
		// or EditImg, and picFilePath is reported to Global.CallbackLocalImgPath.
		case YxPhoto.CROP_FROM_CAMERA:
			//裁剪完成，回调图片路径
			initPicParams();
			UnityPlayer.UnitySendMessage("Global", "CallbackLocalImgPath", YxPhoto.picFilePath);
			break;
		// A gallery pick is cropped to the size last set by GetPhoto or EditPic, with the aspect
		// ratio equal to that size. A result without data is dropped and sends no callback.
		case YxPhoto.PICK_FROM_FILE:
			//从相册选择后裁剪
			initPicParams();
			if (result != null) {
				if (result.getData() != null) {
					cropImageIntentBuilder = new CropImageIntentBuilder(YxPhoto.mWidth, YxPhoto.mHieght, YxPhoto.mWidth, YxPhoto.mHieght, YxPhoto.uri);
					cropImageIntentBuilder.setSourceImage(result.getData());
					startActivityForResult(cropImageIntentBuilder.getIntent(this), YxPhoto.CROP_FROM_CAMERA);
				}
			}
			break;
		}
	}
	/**
	 * 向unity层发送消息
	 */
	public void sendMsgToGame(String gameObject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
	/**
	 * 对于相片的初始化参数
	 */
	private void initPicParams() {

		// State is rebuilt only when picFilePath is empty; a non-empty path and its URIs are kept
		// as they are.
		if (TextUtils.isEmpty(YxPhoto.picFilePath)) {
			SharedPreferences sharedPreferences = getSharedPreferences(YxBaseAct.PREFS_NAME, Context.MODE_PRIVATE);
			String path = sharedPreferences.getString(YxBaseAct.PIC_PATH, "");
			// If nothing was saved either, uri and cropSrcUri keep whatever values they already
			// hold.
			if(TextUtils.isEmpty(path)){
				return;
			}
			YxPhoto.picFilePath = path;
			// The authority has the form <package>.fileprovider and must match the FileProvider
			// that YxPhoto uses for the same file.
			String authority = this.getApplication().getPackageName() + ".fileprovider";
			File outerImage = new File(path);
			YxPhoto.uri = FileProvider.getUriForFile(this, authority, outerImage);
			YxPhoto.cropSrcUri = YxPhoto.uri;
		}
	}
	/**
	 * finish时仅将任务移到后台
	 */
	@Override
	public void finish() {
		// Any finish call, including one from the framework, only sends the task to the background
		// and leaves the activity alive.
		moveTaskToBack(false);
	}
	/**
	 * 退出函数
	 */
	public void exit(){
		// Exit always runs on the UI thread, whatever thread calls exit.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}
	
	/**
	 * 退出
	 */
	public void onFinish() {
		// super.finish goes around the override above, which would only move the task back.
		// onDestroy is then called directly, and the process is killed.
		super.finish();
		onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 打开应用市场
	 */
	public void openMarket() {
		// Uses the market: scheme; if no installed app handles it, startActivity throws
		// ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}
	
	/**
	 * 编辑图片，裁剪结果回调路径
	 */
	public void EditImg(String sourcePath, String path, String widthstr, String heightstr){
		// Both size strings must parse as decimal ints. The crop returns as CROP_FROM_CAMERA, so
		// onActivityResult reports path to the game.
		mpt.EditPic(sourcePath, path, Integer.parseInt(widthstr), Integer.parseInt(heightstr), YxPhoto.CROP_FROM_CAMERA);
	}
	
	public void markEvt(String a) {
	}

	public void markErr(String district, String errorInfo, String dis) {
	}
	
	/**
	 * Supplied by each subclass and read in onStart.
	 */
	public abstract String getFlurryKey() ;

	public void markParam(String a) {
	}

	public void addMarkParam(String lvl, String lvc) {
	}
}
