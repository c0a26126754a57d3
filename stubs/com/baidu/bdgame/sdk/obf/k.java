/*
 * Stand-in for the Baidu account SDK's account manager (obfuscated name kept; a sign-in service,
 * not rebuilt). The current user is none until a test's own call sets one; upgrading a guest
 * answers the code a test set (0 by default) and records the call.
 */
package com.baidu.bdgame.sdk.obf;

import android.content.Context;

import com.baidu.platformsdk.BDPlatformUser;

public class k {

	private static final k INSTANCE = new k();

	public BDPlatformUser user = null;

	public int guestUpgradeResult = 0;

	public int guestUpgrades = 0;

	public static k a() {
		return INSTANCE;
	}

	/** the current user, or null */
	public BDPlatformUser g(Context context) {
		return user;
	}

	/** whether someone is logged in */
	public boolean b(Context context) {
		return user != null;
	}

	/** turn the guest into an account */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void c(Context context, n callback) {
		guestUpgrades++;
		callback.a(guestUpgradeResult, "", null);
	}
}
