/*
 * Draws through one Canvas and one Paint: the constructor aims the canvas at a back-buffer bitmap,
 * and update swaps in another Canvas. The Paint keeps colour, text size and alignment between
 * calls, so each draw uses whatever the setters left.
 */
package proj.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 在 android Canvas 上的 Graphics; 先画到后台图, update 时换到屏幕的 Canvas
 */
public class GraphicsAndroid2D extends Graphics {

	private Canvas canvas;
	private Paint paint = new Paint();
	private int clipSave = 0;

	public GraphicsAndroid2D(Bitmap backBuffer) {
		canvas = new Canvas(backBuffer);
		paint.setAntiAlias(true);
	}

	@Override
	public void update(Canvas c) {
		canvas = c;
		clipSave = 0;
	}

	@Override
	public void setFont(Font font) {
		paint.setTextSize(font.getSize());
	}

	@Override
	public void setClip(int x, int y, int w, int h) {
		// Restoring first drops the previous clip, so clips replace each other rather than
		// intersect.
		if (clipSave > 0) {
			canvas.restoreToCount(clipSave);
		}
		clipSave = canvas.save();
		canvas.clipRect(new Rect(x, y, x + w, y + h));
	}

	@Override
	public void clearScreen(int x, int y, int w, int h) {
		int color = paint.getColor();
		paint.setColor(Color.BLACK);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setColor(color);
	}

	@Override
	public void setColor(int rgb) {
		// Forces full alpha: 0x336699 becomes 0xFF336699.
		paint.setColor(0xFF000000 | rgb);
	}

	@Override
	public void drawString(String text, int x, int y, int anchor) {
		paint.setTextAlign(anchor == HCENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
		canvas.drawText(text, x, y, paint);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		canvas.drawBitmap(image.getBitmap(), x, y, paint);
	}

	@Override
	public void drawRegion(Image image, int xSrc, int ySrc, int w, int h, int transform, int xDst, int yDst, int anchor) {
		Matrix m = new Matrix();
		if (transform == TRANS_MIRROR) {
			m.setScale(-1, 1);
			// The -1 scale maps x into -w..0, and the shift by w brings it back to 0..w.
			m.postTranslate(w, 0);
		}
		Bitmap region = Bitmap.createBitmap(image.getBitmap(), xSrc, ySrc, w, h, m, false);
		// HCENTER centres the region on xDst: a region with w 40 at xDst 100 starts at 80.
		canvas.drawBitmap(region, anchor == HCENTER ? xDst - w / 2 : xDst, yDst, paint);
	}
}
