/*
 * A YxBaseAct that returns null from getFlurryKey.
 */
package com.AlsaRex.extend;

/**
 * 游戏启动 Activity
 */
public class YxMainAct extends YxBaseAct {
	@Override
	public String getFlurryKey() {
		return null;
	}
}
