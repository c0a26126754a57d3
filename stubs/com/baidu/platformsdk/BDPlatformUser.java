/*
 * Stand-in for the Baidu account SDK's user (the SDK cannot be had): its kind and credentials.
 */
package com.baidu.platformsdk;

public class BDPlatformUser {

	public enum UserType {
		Baidu, _91, Bridetra
	}

	private final String uid;
	private final UserType userType;
	private final boolean guest;
	private final String bduss;
	private final String accountName;

	public BDPlatformUser(String uid, UserType userType, boolean guest, String bduss, String accountName) {
		this.uid = uid;
		this.userType = userType;
		this.guest = guest;
		this.bduss = bduss;
		this.accountName = accountName;
	}

	public String getUid() {
		return uid;
	}

	public UserType getUserType() {
		return userType;
	}

	public boolean isGuest() {
		return guest;
	}

	public String getBaiduBDUSS() {
		return bduss;
	}

	public String getBaiduOAuthUid() {
		return uid;
	}

	public String getBaiduAccountName() {
		return accountName;
	}

	public String getDisplayName() {
		return accountName;
	}
}
