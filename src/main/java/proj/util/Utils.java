/*
 * Bitmap scaling helpers, plus a helper that puts a centred white caption on a TextView.
 */
package proj.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 图片缩放
 */
public class Utils {

	public static Bitmap resizeImage(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// Builds a new bitmap from the whole source through the matrix; for example, 100x50 at
		// scale 0.5 gives 50x25, and true turns on filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap resizeImage(Bitmap bitmap, float scale) {
		return resizeImage(bitmap, scale, scale);
	}

	/** 只有图片的按钮: 图上写一个居中的白字 */
	public static void label(TextView button, String word) {
		button.setText(word);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
	}
}
