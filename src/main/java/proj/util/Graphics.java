/*
 * Abstract J2ME-style drawing API over an Android Canvas: clip, colour, font, text and image
 * calls, with subclasses doing the drawing.
 */
package proj.util;

import android.graphics.Canvas;

/**
 * 二维绘图(J2ME 风格); anchor 1 为水平居中, transform 2 为左右镜像
 */
public abstract class Graphics {

	public static final int HCENTER = 1;
	public static final int TRANS_MIRROR = 2;

	public abstract void update(Canvas canvas);

	public abstract void setFont(Font font);

	public abstract void setClip(int x, int y, int w, int h);

	public abstract void clearScreen(int x, int y, int w, int h);

	public abstract void setColor(int rgb);

	public abstract void drawString(String text, int x, int y, int anchor);

	public abstract void drawImage(Image image, int x, int y);

	/**
	 * The parameters give a w by h source rectangle at (xSrc, ySrc), a transform such as
	 * TRANS_MIRROR, and a destination point with an anchor such as HCENTER.
	 */
	public abstract void drawRegion(Image image, int xSrc, int ySrc, int w, int h, int transform, int xDst, int yDst, int anchor);
}
