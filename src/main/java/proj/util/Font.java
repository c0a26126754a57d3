/*
 * Font that carries only a size; getDefaultFont returns a new Font of size 20 on each call.
 */
package proj.util;

/**
 * 字体(只有字号)
 */
public class Font {

	private static final int DEFAULT_SIZE = 20;

	private int size;

	public Font(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public static Font getDefaultFont() {
		return new Font(DEFAULT_SIZE);
	}
}
