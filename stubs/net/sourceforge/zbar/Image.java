// Replacement for the zbar barcode library's image (net.sourceforge.zbar.Image): width, height, format and pixel
// data. Formats whose first width*height bytes are the 8-bit grey plane ("Y800", "GREY", and the camera's
// "NV21", "NV12", "YV12", "I420") can be scanned.
package net.sourceforge.zbar;

public class Image {

	private final int width;
	private final int height;
	private final String format;
	private byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	boolean hasGreyPlane() {
		String f = format == null ? "" : format.toUpperCase();
		// zbar itself scans only Y800 and GREY images, giving -1 otherwise.
		return (f.equals("Y800") || f.equals("GREY") || f.equals("NV21") || f.equals("NV12") || f.equals("YV12")
				|| f.equals("I420")) && data != null && width > 0 && height > 0 && data.length >= width * height;
	}
}
