/*
 * Builds the JSON request bodies the platform sends and returns each one as a string. Most
 * builders start from buildCommonParams, which gathers device, network, app and stored-preference
 * values into a new object, then add a numeric tag written as a string plus their own fields. The
 * account builders start from buildAccountParams instead, and the state builders start from an
 * empty object. Both helpers keep the object they build in an instance field and return that same
 * object for the caller to fill in. Every public builder returns null when a JSON error is caught,
 * so callers must check the result.
 */
package com.bridetra.platform.request;

import com.baidu.mtjstatsdk.StatSDKService;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.Platform;
import com.bridetra.platform.network.NetworkInfo2;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.DeviceUtil;
import com.bridetra.platform.util.PreferenceUtil;
import com.bridetra.platform.util.UserDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {
	private DkLogger logger = DkLogger.getLogger(RequestBuilder.class.getName());

	/**
	 * Last object built by buildCommonParams; replaced on every call and handed to the calling
	 * builder, which adds to it.
	 */
	private JSONObject commonParams;
	/**
	 * Last object built by buildAccountParams, replaced on every call in the same way as
	 * commonParams.
	 */
	private JSONObject userParams;

	/**
	 * Shared builder created lazily by getInstance; the public constructor still allows separate
	 * instances.
	 */
	private static RequestBuilder instance = null;

	public RequestBuilder() {
		super();
		commonParams = null;
		userParams = null;
	}

	/**
	 * Synchronized so that two threads making the first call at the same time create only one
	 * shared instance.
	 */
	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	/**
	 * 这个方法用来构建公共的业务参数
	 */
	private JSONObject buildCommonParams() throws JSONException {
		NetworkInfo2 nwInfo = new NetworkInfo2();
		// A new object on each call keeps the previous request's tag and extra keys out of this
		// one, since builders add their fields directly to the returned object.
		commonParams = new JSONObject();

		final String connecttype = nwInfo.getConnectType();
		final String appid = Platform.getInstance().getAppId();
		final String appkey = Platform.getInstance().getAppKey();
		final String imei = DeviceUtil.getImei();

		// Fixed version string sent with every request that uses the common parameters.
		String version = "3.5.2";
		commonParams.put("version", version);
		commonParams.put("ua", android.os.Build.MODEL);
		commonParams.put("os", "android" + android.os.Build.VERSION.RELEASE);
		commonParams.put("gameversion", UserDialogUtil.getGameVersion());
		commonParams.put("channel", UserDialogUtil.getChannel());
		commonParams.put("connecttype", connecttype);
		commonParams.put("imei", imei);
		commonParams.put("appid", appid);
		commonParams.put("appkey", appkey);
		// With org.json, putting a null value removes the key, so app_secret never appears in the
		// output; any other value here that comes back null is likewise left out rather than sent
		// as JSON null.
		commonParams.put("app_secret", null);
		// Session id read from stored preferences; buildStatisticsRequest and buildPushRequest may
		// overwrite it with the user's uid.
		commonParams.put("sessionid", PreferenceUtil
				.getInstance(Platform.getInstance().getContext()).getString("91sessionId"));
		//聚合sdk用户信息上报参数
		commonParams.put("udid", DeviceUtil.getUdid());
		commonParams.put("androidid", DeviceUtil.getAndroidId());
		commonParams.put("ipaddress", UserDialogUtil.getIpAddress());
		// CUID from the statistics SDK for the platform context.
		commonParams.put("bdcuid", StatSDKService.getCuid(Platform.getInstance().getContext()));
		commonParams.put("push_channelid", PreferenceUtil
				.getInstance(Platform.getInstance().getContext()).getString("push_channelid"));
		commonParams.put("push_userid", PreferenceUtil
				.getInstance(Platform.getInstance().getContext()).getString("push_userid"));
		return commonParams;
	}

	public String buildTag60Request() {

		String rt = null;
		try {
			// Tag 60 sends only the common parameters; ResponseParser turns the reply into a
			// CustomerInfo.
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(60));
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}

		return rt;
	}

	public String buildFeedbackRequest(String type, String question,
			String phone, String logintype) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 61 adds the four feedback fields exactly as given, and any null argument is left
			// out of the JSON.
			params.put("tag", String.valueOf(61));
			params.put("type", type);
			params.put("question", question);
			params.put("phone", phone);
			params.put("logintype", logintype);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	// 构造访问91流量统计服务器才业务参数
	public String buildStatisticsRequest(String type) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// With no context, or no BDPlatformUser from k.a().g, no tag and no account fields are
			// added, so the body holds only the common parameters.
			if (null != Platform.getInstance().getContext()) {
				BDPlatformUser user = com.baidu.bdgame.sdk.obf.k
						.a().g(Platform.getInstance().getContext());

				if (null != user) {
					String account = user.getUid();
					
					params.put("tag", String.valueOf(104));
					// Replaces the session id from preferences with the uid. When the uid is null,
					// sessionid is removed entirely while userid is sent as an empty string.
					params.put("sessionid", account);
					params.put("statisticsid", type);
					params.put("userid", null != account ? account : "");
					params.put("product_key", "opengame");
				}
			}
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}
	/**
	 * 构造访问tongji后台的push接口
	 */
	public String buildPushRequest(String type, String push_title, String push_content) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// With a context present, the body always carries tag 104 and the push fields; only
			// the user branch adds uid-based sessionid and userid.
			if (null != Platform.getInstance().getContext()) {
				BDPlatformUser user = com.baidu.bdgame.sdk.obf.k
						.a().g(Platform.getInstance().getContext());

				if (null != user) {
					String account = user.getUid();
					
					params.put("tag", String.valueOf(104));
					params.put("sessionid", account);
					params.put("statisticsid", type);
					params.put("userid", null != account ? account : "");
					params.put("product_key", "opengame");
					params.put("push_title", push_title);
					params.put("push_content", push_content);
				}else{
					// No user: the session id from preferences stays and no userid key is sent.
					params.put("tag", String.valueOf(104));
					params.put("statisticsid", type);
					params.put("product_key", "opengame");
					params.put("push_title", push_title);
					params.put("push_content", push_content);
				}
			}
			// With a null context, nothing past the common parameters is added, not even the tag.
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildLoginRequest(int logintype, String session, String token) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(103));
			// logintype is sent as its decimal string, for example 2 becomes "2".
			params.put("logintype", String.valueOf(logintype));
			params.put("baidu91token", session);
			params.put("baidu91sessionid", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildStateRequest(int stateCode, String userid,
			String username, String sessionid) {

		String rt = null;
		try {
			// State bodies skip the common parameters and carry no tag; stateCode goes in as a
			// JSON number, not a string.
			JSONObject params = new JSONObject();
			params.put("state_code", stateCode);
			params.put("user_id", userid);
			params.put("user_name", username);
			params.put("user_sessionid", sessionid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}

	public String buildStateCodeRequest(int stateCode) {

		String rt = null;
		try {
			JSONObject params = new JSONObject();
			// The body holds a single key, for example {"state_code":1} for a code of 1.
			params.put("state_code", stateCode);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}

	public String buildInitStateRequest(int statusCode) {
		String rt = null;
		try {
			JSONObject params = new JSONObject();
			// The status code goes in as a JSON number under init_state, for example
			// {"init_state":0}.
			params.put("init_state", statusCode);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}

	public String buildBindRequest(String bduserid, String dkuserid) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 16; ResponseParser parses the reply into a GiftsData.
			params.put("tag", String.valueOf(16));
			params.put("bduserid", bduserid);
			params.put("dkuserid", dkuserid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildPageRequest(String pageid) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 76; ResponseParser parses the reply into an ActivityListResult.
			params.put("tag", String.valueOf(76));
			params.put("pageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildMessageRequest(String pageid, String dkuserid) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// The pageid argument is sent under the messageid key. ResponseParser has no case for
			// tag 15, so parse returns null for this reply.
			params.put("tag", String.valueOf(15));
			params.put("dkuserid", dkuserid);
			params.put("messageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildMessageCountRequest(String token, String count,
			String bduserid, String dkuserid) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 12: token is sent under pageid and count under msgcount, and the reply becomes a
			// MessageListResult.
			params.put("tag", String.valueOf(12));
			params.put("bduserid", bduserid);
			params.put("dkuserid", dkuserid);
			params.put("pageid", token);
			params.put("msgcount", count);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildPageTokenRequest(String pageid, String token) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tags 65, 66, 71, 72 and 73 send the same two keys, pageid and baidu91token, and
			// differ only in the tag value.
			params.put("tag", String.valueOf(65));
			params.put("pageid", pageid);
			params.put("baidu91token", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildPageRemoveRequest(String pageid, String token) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(66));
			params.put("baidu91token", token);
			params.put("pageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildTag110Request() {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 110 sends only the common parameters.
			params.put("tag", String.valueOf(110));
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildTokenRequest(String token) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 67 adds just the token.
			params.put("tag", String.valueOf(67));
			params.put("baidu91token", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildPageOpenRequest(String pageid, String token) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(71));
			params.put("baidu91token", token);
			params.put("pageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildPageCloseRequest(String pageid, String token) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(72));
			params.put("baidu91token", token);
			params.put("pageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildPageSwitchRequest(String pageid, String token) {

		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(73));
			params.put("baidu91token", token);
			params.put("pageid", pageid);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildSessionRequest(String token) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tags 69 and 74 both carry only the token, and ResponseParser handles both replies
			// with parseSession.
			params.put("tag", String.valueOf(69));
			params.put("baidu91token", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildLogoutRequest(String token) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(74));
			params.put("baidu91token", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildWelfareRequest(String messageid, String dkuserid,
			int status, String gamename) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(58));
			params.put("messageid", messageid);
			params.put("dkuserid", dkuserid);
			// status goes in as a JSON number under type, and gamename under welfareinfo.
			params.put("type", status);
			params.put("welfareinfo", gamename);
			rt = params.toString();
		} catch (Exception e) {

			// This catch takes any Exception, so a runtime failure while gathering the common
			// parameters also ends in a null result instead of propagating.
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildTag43Request() {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tags 43 and 44 send only the common parameters.
			params.put("tag", String.valueOf(43));
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildTag44Request() {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			params.put("tag", String.valueOf(44));
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	// -------------------------------------------------------------------
	// 以下构造账号等信息的参数
	// -------------------------------------------------------------------
	/**
	 * 这个方法用来构建当前登录账号的相关信息
	 */
	private JSONObject buildAccountParams() throws JSONException {
		// A new object on each call keeps one request's fields out of the next, because the
		// account builders add directly to it.
		userParams = new JSONObject();

		BDPlatformUser loginedAccount = com.baidu.bdgame.sdk.obf.k
				.a().g(Platform.getInstance().getContext());
		// With no user the caller still gets an empty object, so builders such as
		// buildOrderRequest then send only their own fields.
		if (null == loginedAccount) {
			return userParams;
		}
		// sessionid here is the BDUSS value, not the session id from preferences that
		// buildCommonParams sends; duokuid comes from the stored dkuserid preference.
		userParams.put("sessionid", loginedAccount.getBaiduBDUSS());

		userParams.put("duokuid",
				PreferenceUtil.getInstance(Platform.getInstance().getContext())
						.getString("dkuserid"));
		userParams.put("uid", loginedAccount.getBaiduOAuthUid());
		userParams.put("uname", loginedAccount.getBaiduAccountName());
		userParams.put("displayname", loginedAccount.getDisplayName());
		return userParams;
	}

	/**
	 * 构建提交订单的json
	 */
	public String buildOrderRequest(int from, String id, String card_id,
			String name, int price) {

		String rt = null;
		try {
			// Account-based bodies carry no tag and no device parameters; from and price go in as
			// JSON numbers.
			JSONObject params = this.buildAccountParams();
			params.put("quarry", from);
			params.put("lottaryid", id);
			params.put("cardid", card_id);
			params.put("title", name);
			params.put("cost", price);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildActivityRequest(String id) {
		String rt = null;
		try {
			JSONObject params = this.buildAccountParams();
			params.put("gameActivityId", id);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	/**
	 * 让助手打开活动的登录地址(助手的动作 8)
	 */
	public String buildActivityRequest(String requestUrl, String userId, String token) {
		String rt = null;
		try {
			// Same account base, plus the URL, user id and token passed by the caller.
			JSONObject params = this.buildAccountParams();
			params.put("requesturl", requestUrl);
			params.put("userid", userId);
			params.put("accesstoken", token);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	public String buildGiftbagRequest(String id) {
		String rt = null;
		try {
			JSONObject params = this.buildAccountParams();
			params.put("giftbagId", id);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildGameInfoRequest(String gameid, String gamename,
			String pkgname) {
		String rt = null;
		try {
			// The three game fields are added as given on top of the account base, and null
			// arguments are left out.
			JSONObject params = this.buildAccountParams();
			params.put("gameid", gameid);
			params.put("gamename", gamename);
			params.put("packagename", pkgname);
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	/**
	 * 构建提交获取当前账号的参数
	 */
	public String buildAccountRequest() {
		String rt = null;
		try {
			// The body is the account object alone, or {} when there is no user.
			JSONObject params = this.buildAccountParams();
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;
	}

	/**
	 * 实名认证接口
	 */
	public String buildIdentifyRequest(String indentifyName, String indentifyId) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 47; identifytype is always the number 1. On failure only the logger records the
			// error before null is returned.
			params.put("tag", String.valueOf(47));
			params.put("identifyname", indentifyName);
			params.put("identifynumber", indentifyId);
			params.put("identifytype", 1);
			rt = params.toString();
		} catch (JSONException e) {
			logger.e(e.toString());
		}
		return rt;

	}

	/**
	 * 构建获取token的请求参数
	 */
	public String buildLoginTokenRequest(String userId, String strSession,
			String strToken, int screen_orient) {
		String rt = null;
		try {
			JSONObject params = this.buildCommonParams();
			// Tag 600; strSession is sent under logintype, and screen_orient is sent as its
			// decimal string.
			params.put("tag", String.valueOf(600));

			params.put("userid", userId);
			params.put("logintype", strSession);
			params.put("accesstoken", strToken);
			params.put("screen_orient", String.valueOf(screen_orient));
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}

	public String buildUserInfoRequest() {
		String rt = null;
		try {
			// No tag is added here. dkuserid comes from preferences, and username is added only
			// when both a context and a user are present.
			JSONObject params = this.buildCommonParams();
			params.put("dkuserid",
					PreferenceUtil.getInstance(Platform.getInstance().getContext())
							.getString("dkuserid"));

			if (null != Platform.getInstance().getContext()) {
				BDPlatformUser user = com.baidu.bdgame.sdk.obf.k
						.a().g(Platform.getInstance().getContext());

				if (null != user) {
					params.put("username", user.getDisplayName());
				}
			}
			rt = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.e(e.toString());
		}
		return rt;

	}
}
