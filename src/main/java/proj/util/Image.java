/*
 * Wraps a Bitmap; createImage decodes an image from the assets held by Resources and strips one
 * leading slash, so J2ME-style absolute paths map to asset paths.
 */
package proj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 图片; createImage("/a/b.png") 读 assets 中的 a/b.png
 */
public class Image {

	private Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(String path) {
		try {
			// Resources.setAssetManager must have run first; otherwise the null manager throws,
			// and the catch below turns that into a RuntimeException.
			InputStream is = Resources.getAssetManager().open(path.startsWith("/") ? path.substring(1) : path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return new Image(bitmap);
		} catch (Exception e) {
			throw new RuntimeException("can not load image " + path, e);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
