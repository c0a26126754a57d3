/*
 * Stand-in for the Cocos2d-x engine's activity (the engine cannot be had here): no native code,
 * no GL view. onCreate makes the engine's FrameLayout, calls the uiInit hook and shows it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Cocos2d-x, this loads no native library and adds no GL view.
		mFrameLayout = new FrameLayout(this);
		uiInit(mFrameLayout);
		setContentView(mFrameLayout);
	}

	protected void uiInit(FrameLayout frameLayout) {
	}
}
