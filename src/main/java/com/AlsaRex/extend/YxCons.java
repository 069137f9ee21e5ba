package com.AlsaRex.extend;

import android.os.Environment;

/**
 * 全局常量与设置
 */
public class YxCons {
	/**
	 * 游戏文件路径，无SD卡时在onCreate中替换为内部存储路径
	 */
	public static String STR_GAME_PATH = Environment.getExternalStorageDirectory() + "/SunnyPuppies/";
	/**
	 * 是否输出调试日志
	 */
	public static boolean isOnDebug = false;
	/**
	 * 服务端地址
	 */
	public static String baseUrl;
}
