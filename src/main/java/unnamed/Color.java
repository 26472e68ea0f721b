/*
 * Wraps an RGB colour packed as 0xRRGGBB, with constants for common colours.
 */
package unnamed;

public class Color {

	private int rgb = 0x00000000;

	public static final Color BLACK = new Color(0x00, 0x00, 0x00);
	public static final Color WHITE = new Color(0xff, 0xff, 0xff);
	public static final Color GRAY = new Color(0x80, 0x80, 0x80);
	public static final Color ORANGE = new Color(0xff, 0xc8, 0x00);
	public static final Color RED = new Color(0xff, 0x00, 0x00);
	public static final Color BLUE = new Color(0x00, 0x00, 0xff);
	public static final Color GREEN = new Color(0x00, 0xff, 0x00);
	public static final Color YELLOW = new Color(0xff, 0xff, 0x00);
	public static final Color DARK_RED = new Color(0xcc, 0x00, 0x00);
	public static final Color SHADOW = new Color(0x00, 0x00, 0x00);
	
	public Color(int r, int g, int b) {
		// Packs the three channels; for example ORANGE (0xff, 0xc8, 0x00) gives 0xffc800. A
		// component outside 0..255 carries into the neighbouring channel.
		this.rgb = r * 0x010000 + g * 0x000100 + b;
	}

	public int getRgb() {
		return rgb;
	}
}
