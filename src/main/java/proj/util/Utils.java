package proj.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放
 */
public class Utils {

	public static Bitmap resizeImage(Bitmap bitmap, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap resizeImage(Bitmap bitmap, float scale) {
		return resizeImage(bitmap, scale, scale);
	}
}
