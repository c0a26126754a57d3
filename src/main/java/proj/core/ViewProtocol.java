/*
 * Scales a 1280x720 design to the screen with one uniform factor and centres it, storing the
 * factor and the viewport in static fields set by init.
 */
package proj.core;

import android.content.Context;
import android.util.DisplayMetrics;

import proj.util.Font;

/**
 * 设计尺寸(1280x720)到屏幕的换算, 保持比例, 居中留黑边
 */
public class ViewProtocol {

	public static final int DESIGN_WIDTH = 1280;
	public static final int DESIGN_HEIGHT = 720;
	public static final int DESIGN_FONT_SIZE = 28;

	public static float ScaleX = 1;
	public static float ScaleY = 1;

	/** x, y, w, h */
	public static float[] ViewPortRect = new float[] { 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT };

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taking the max and min treats the screen as landscape whatever its current orientation.
		int w = Math.max(dm.widthPixels, dm.heightPixels);
		int h = Math.min(dm.widthPixels, dm.heightPixels);
		float s = Math.min((float) w / DESIGN_WIDTH, (float) h / DESIGN_HEIGHT);
		ScaleX = s;
		ScaleY = s;
		// For 2340x1080, s = min(1.83, 1.5) = 1.5, so the viewport is 1920x1080 and starts 210
		// pixels from the left.
		ViewPortRect = new float[] { (w - DESIGN_WIDTH * s) / 2, (h - DESIGN_HEIGHT * s) / 2, DESIGN_WIDTH * s, DESIGN_HEIGHT * s };
	}

	public static float designX(int x) {
		return x * ScaleX;
	}

	public static int fontSize() {
		return Math.max(1, (int) (DESIGN_FONT_SIZE * ScaleY));
	}

	public static Font fontSizeForGraphics() {
		return new Font(fontSize());
	}
}
