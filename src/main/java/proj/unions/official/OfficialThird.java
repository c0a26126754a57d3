/*
 * Channel handler that reacts only to MSG_CALL_LOGIN, by opening OfficialLoginActivity over the
 * current Activity; it ignores every other message.
 */
package proj.unions.official;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import proj.syjt.Constant;
import proj.syjt.MyHandler;
import proj.unions.AbsThird;
import proj.unions.cppmanager.CPPManager;

/**
 * 官方渠道(UNION_CLASS=proj.unions.official.OfficialThird): 游戏要求登录时打开官方登录界面
 */
public class OfficialThird extends AbsThird {

	@Override
	public void handleMessage(Message msg, MyHandler handler) {
		if (msg.what == Constant.MSG_CALL_LOGIN) {
			// CPPManager's current Activity must be set before a login message arrives.
			Activity activity = CPPManager.getInstance().getCurActivity();
			activity.startActivity(new Intent(activity, OfficialLoginActivity.class));
		}
	}
}
