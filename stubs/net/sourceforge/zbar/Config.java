// Replacement for the zbar barcode library's settings (net.sourceforge.zbar.Config).
package net.sourceforge.zbar;

public class Config {

	/** Scan stride across the image, in pixels; 0 turns scanning across off. */
	public static final int X_DENSITY = 0x100;
	/** Scan stride down the image, in pixels; 0 turns scanning down off. */
	public static final int Y_DENSITY = 0x101;

	private Config() {
	}
}
