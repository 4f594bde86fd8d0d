/*
 * Decodes a GIF held fully in memory into full-canvas ARGB bitmaps and their delays. isGif buffers
 * the stream and checks the signature. read reuses that buffer, or buffers the stream itself,
 * clears the frame lists and runs decode. decode walks the blocks and records graphic-control
 * values for the next image, and readImage LZW-decodes each image and composites it onto one
 * shared canvas. A RuntimeException from running off the data becomes STATUS_FORMAT_ERROR. destroy
 * recycles the bitmaps and drops the buffer.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF (GIF87a / GIF89a) into full frames with their delays. isGif reads the
 * whole stream, and read then decodes what it kept.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Size of the LZW dictionary: GIF codes are at most 12 bits, which gives 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	/**
	 * The whole file, kept between isGif and read; pos is the read cursor into it.
	 */
	private byte[] data;
	private int pos;

	private int width;
	private int height;
	private int[] globalColorTable;
	private int backgroundIndex;

	// graphic control of the next image
	private int disposal;
	private boolean transparency;
	private int transIndex;
	/**
	 * In milliseconds: the block stores hundredths of a second, so a stored 5 becomes 50.
	 */
	private int delay;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	/**
	 * Reads the stream to its end and tells whether it holds a GIF.
	 */
	public boolean isGif(InputStream is) {
		try {
			data = readAll(is);
		} catch (IOException e) {
			data = null;
			return false;
		}
		// Only the first three bytes are checked here; decode also needs 13 bytes for the header
		// and screen descriptor.
		return data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes the GIF kept by isGif, or else the stream.
	 */
	public int read(InputStream is) {
		// A buffer left by isGif or an earlier read is decoded again, and the stream is then
		// ignored.
		if (data == null) {
			if (is == null) {
				return STATUS_OPEN_ERROR;
			}
			try {
				data = readAll(is);
			} catch (IOException e) {
				return STATUS_OPEN_ERROR;
			}
		}
		// Frames from an earlier read are replaced, not appended to.
		frames.clear();
		delays.clear();
		pos = 0;
		try {
			return decode();
		} catch (RuntimeException e) {
			return STATUS_FORMAT_ERROR;
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/**
	 * Delay after frame n in milliseconds.
	 */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : 0;
	}

	public void destroy() {
		for (Bitmap frame : frames) {
			if (frame != null && !frame.isRecycled()) {
				frame.recycle();
			}
		}
		frames.clear();
		delays.clear();
		data = null;
	}

	private int readByte() {
		if (pos >= data.length) {
			throw new IllegalStateException("unexpected end of GIF");
		}
		// Masked to 0..255 because Java bytes are signed.
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		// Little-endian: bytes 0x40 0x01 give 0x140 = 320.
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/**
	 * Reads data sub-blocks up to the terminator.
	 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// A zero-size sub-block ends the sequence.
		while ((size = readByte()) > 0) {
			if (pos + size > data.length) {
				throw new IllegalStateException("truncated GIF block");
			}
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private int decode() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return STATUS_FORMAT_ERROR;
		}
		// Skips the six-byte signature and version.
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		backgroundIndex = readByte();
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table holds 2^(n+1) entries: low bits 7 give 2 << 7 = 256.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			return STATUS_FORMAT_ERROR;
		}
		// One canvas is shared by all frames, so each image composites over the one before it.
		int[] canvas = new int[width * height];
		boolean done = false;
		while (!done && pos < data.length) {
			int code = readByte();
			switch (code) {
			case 0x2C:
				readImage(canvas);
				break;
			case 0x21:
				int label = readByte();
				// 0xF9 is the graphic control extension; any other extension is skipped through
				// its sub-blocks.
				if (label == 0xF9) {
					readByte(); // block size
					int gcPacked = readByte();
					// Bits 2–4 of the packed byte, so 0x08 gives disposal 2.
					disposal = (gcPacked & 0x1c) >> 2;
					transparency = (gcPacked & 1) != 0;
					delay = readShort() * 10;
					transIndex = readByte();
					readByte(); // terminator
				} else {
					readBlocks();
				}
				break;
			case 0x3B:
				done = true;
				break;
			case 0x00:
				break;
			default:
				// An unknown byte stops decoding; if frames were already read, the result still
				// counts as success.
				return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
			}
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	private void readImage(int[] canvas) {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		// A local table overrides the global one for this image only.
		int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
		if (colorTable == null) {
			throw new IllegalStateException("no color table");
		}
		int minCodeSize = readByte();
		byte[] lzw = readBlocks();
		byte[] pixels = decodeLzw(lzw, minCodeSize, iw * ih);

		// Disposal 3 needs the canvas as it was before this image, so it is copied before drawing.
		int[] previous = disposal == 3 ? canvas.clone() : null;
		for (int row = 0; row < ih; row++) {
			// In an interlaced image the rows arrive in pass order and are mapped back to their
			// real lines.
			int line = interlace ? interlacedRow(row, ih) : row;
			int y = iy + line;
			// Any part of the image outside the logical screen is clipped.
			if (y >= height) {
				continue;
			}
			for (int col = 0; col < iw; col++) {
				int x = ix + col;
				if (x >= width) {
					break;
				}
				int index = pixels[row * iw + col] & 0xff;
				// Transparent pixels leave the earlier frame showing.
				if (transparency && index == transIndex) {
					continue;
				}
				if (index < colorTable.length) {
					canvas[y * width + x] = colorTable[index];
				}
			}
		}
		// Each frame is a full-size snapshot of the canvas after this image is drawn.
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// A delay of zero, or none at all, becomes 100 ms.
		delays.add(delay > 0 ? delay : 100);

		if (disposal == 2) {
			// restore the frame's area to the background (transparent)
			for (int row = iy; row < Math.min(height, iy + ih); row++) {
				for (int col = ix; col < Math.min(width, ix + iw); col++) {
					canvas[row * width + col] = 0;
				}
			}
		} else if (disposal == 3 && previous != null) {
			System.arraycopy(previous, 0, canvas, 0, canvas.length);
		}
		// Graphic-control values apply only to the single image after them.
		disposal = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * The image row stored as the n-th row of an interlaced image.
	 */
	private static int interlacedRow(int n, int h) {
		int pass1 = (h + 7) / 8;
		if (n < pass1)
			return n * 8;
		n -= pass1;
		int pass2 = (h + 3) / 8;
		if (n < pass2)
			return n * 8 + 4;
		n -= pass2;
		int pass3 = (h + 1) / 4;
		if (n < pass3)
			return n * 4 + 2;
		n -= pass3;
		return n * 2 + 1;
	}

	private static byte[] decodeLzw(byte[] in, int minCodeSize, int pixelCount) {
		byte[] out = new byte[pixelCount];
		// clear and end are the two codes after the literal colours. For minCodeSize 2 they are 4
		// and 5, and new entries start at 6 with 3-bit codes.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int oldCode = -1;
		int first = 0;
		int top = 0;
		int bits = 0;
		int datum = 0;
		int inPos = 0;
		int outPos = 0;
		// out always has pixelCount bytes; if the data runs out early, the rest stays 0.
		while (outPos < pixelCount) {
			// The stack holds one decoded string in reverse, and a new code is read only once the
			// stack is empty.
			if (top == 0) {
				if (bits < codeSize) {
					if (inPos >= in.length) {
						break;
					}
					// Bits are packed least significant first, so each new byte goes above the
					// bits still held.
					datum |= (in[inPos++] & 0xff) << bits;
					bits += 8;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// The end code, or a code not yet defined, stops decoding.
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a literal and adds no entry.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code being defined right now: its string is the previous string plus that
				// string's first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Follows prefix links back to a literal, pushing suffixes so the string pops out
				// in order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// Once the table is full, codes still decode but no entries are added until a
				// clear.
				if (available >= MAX_STACK_SIZE) {
					stack[top++] = (byte) first;
					oldCode = inCode;
					continue;
				}
				stack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The code size grows when the next free code no longer fits: with 3-bit codes,
				// reaching 8 makes codes 4 bits wide with mask 15.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			// Pops one pixel per pass of the loop.
			top--;
			out[outPos++] = stack[top];
		}
		return out;
	}
}
