/*
 * Login screen that registers itself with CPPManager, forces landscape, keeps the soft keyboard
 * hidden and builds its UI through OfficialLoginUI; back presses are first offered to ThirdMrg's
 * exit handling.
 */
package proj.unions.official;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import proj.unions.ThirdMrg;
import proj.unions.cppmanager.CPPManager;

public class OfficialLoginActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CPPManager.getInstance().setCurActivity(this);
		CPPManager.getInstance().setScreenOrientationLandscape(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		OfficialLoginUI.loginMainUi(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the initial press counts, not auto-repeats; when onExit returns true, the method
		// returns false without calling super.onKeyDown, so the default back handling is not run
		// from here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (ThirdMrg.getInstance().onExit(this)){
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
