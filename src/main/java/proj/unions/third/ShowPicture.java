/*
 * Splash Activity that shows login/bg.png in a GameView, then after two seconds opens
 * VerifyActivity and finishes itself.
 */
package proj.unions.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import proj.syjt.VerifyActivity;
import proj.unions.general.GameView;

/**
 * 启动画面: 显示图片, 然后进入启动检查
 */
public class ShowPicture extends Activity {

	private static final long SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GameView(this, null, new String[] { "login/bg.png" }));
		// The Handler binds to the looper of the thread running onCreate, the UI thread, so run()
		// executes there; finish() keeps the splash out of the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(ShowPicture.this, VerifyActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
