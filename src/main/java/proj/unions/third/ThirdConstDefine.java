/*
 * Builds the login server's HTTP base URL from the stored login IP and HTTP port keys.
 */
package proj.unions.third;

import proj.core.GameApplication;
import proj.entry.Constant;

/**
 * 渠道的常量
 */
public class ThirdConstDefine implements Constant {

	/** 登录服务器, 以 "/" 结尾 */
	public static String getLoginUrl() {
		return "http://" + GameApplication.getKey(KEY_LOGIN_IP) + ":" + GameApplication.getKey(KEY_LOGIN_PORT_HTTP) + "/";
	}
}
