// Part of the network-monitoring agent stand-in (com.networkbench.agent.impl.instrument): follows an HTTP/1.x byte
// stream message by message (head, then a body by Content-Length, chunks or up to the end) for the parsing streams.
package com.networkbench.agent.impl.instrument;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract class HttpMessageScanner {

	/** Body lengths onHead may answer besides a byte count. */
	static final long BODY_CHUNKED = -2;
	static final long BODY_TO_END = -1;
	static final long NOT_HTTP = -3;

	private static final int MAX_HEAD = 64 * 1024;

	private enum Mode { HEAD, LENGTH, TO_END, CHUNK_SIZE, CHUNK_DATA, CHUNK_CRLF, TRAILER, IGNORE }

	private Mode mode = Mode.HEAD;
	private final StringBuilder head = new StringBuilder();
	private final StringBuilder line = new StringBuilder();
	private long remaining;

	/** The message's first line and headers (names in lower case) are read; answer its body length. */
	protected abstract long onHead(String firstLine, Map<String, String> headers, int headLength);

	protected abstract void onBody(long n);

	protected abstract void onMessageEnd();

	boolean isReadingToEnd() {
		return mode == Mode.TO_END;
	}

	void feed(byte[] b, int off, int len) {
		try {
			scan(b, off, len);
		} catch (RuntimeException e) {
			// What can't be followed is left alone; the bytes themselves still pass.
			mode = Mode.IGNORE;
		}
	}

	private void scan(byte[] b, int off, int len) {
		int i = off;
		int end = off + len;
		while (i < end) {
			switch (mode) {
			case HEAD: {
				char c = (char) (b[i++] & 0xff);
				if (head.length() == 0 && (c == '\r' || c == '\n')) {
					break;
				}
				head.append(c);
				int n = head.length();
				if (n > MAX_HEAD) {
					mode = Mode.IGNORE;
				} else if (c == '\n' && (endsWith("\r\n\r\n") || endsWith("\n\n"))) {
					headDone();
				}
				break;
			}
			case LENGTH: {
				int take = (int) Math.min(remaining, end - i);
				i += take;
				remaining -= take;
				onBody(take);
				if (remaining == 0) {
					finish();
				}
				break;
			}
			case TO_END:
				onBody(end - i);
				i = end;
				break;
			case CHUNK_SIZE: {
				char c = (char) (b[i++] & 0xff);
				onBody(1);
				if (c == '\n') {
					String size = line.toString().trim();
					int ext = size.indexOf(';');
					if (ext >= 0) {
						size = size.substring(0, ext).trim();
					}
					line.setLength(0);
					remaining = Long.parseLong(size, 16);
					mode = remaining == 0 ? Mode.TRAILER : Mode.CHUNK_DATA;
				} else {
					line.append(c);
				}
				break;
			}
			case CHUNK_DATA: {
				int take = (int) Math.min(remaining, end - i);
				i += take;
				remaining -= take;
				onBody(take);
				if (remaining == 0) {
					mode = Mode.CHUNK_CRLF;
				}
				break;
			}
			case CHUNK_CRLF: {
				char c = (char) (b[i++] & 0xff);
				onBody(1);
				if (c == '\n') {
					mode = Mode.CHUNK_SIZE;
				}
				break;
			}
			case TRAILER: {
				char c = (char) (b[i++] & 0xff);
				onBody(1);
				if (c == '\n') {
					boolean empty = line.length() == 0;
					line.setLength(0);
					if (empty) {
						finish();
					}
				} else if (c != '\r') {
					line.append(c);
				}
				break;
			}
			default:
				i = end;
				break;
			}
		}
	}

	private boolean endsWith(String s) {
		int n = head.length();
		return n >= s.length() && head.substring(n - s.length()).equals(s);
	}

	private void headDone() {
		String[] lines = head.toString().split("\r?\n");
		int headLength = head.length();
		head.setLength(0);
		Map<String, String> headers = new HashMap<String, String>();
		for (int k = 1; k < lines.length; k++) {
			int colon = lines[k].indexOf(':');
			if (colon > 0) {
				headers.put(lines[k].substring(0, colon).trim().toLowerCase(Locale.US), lines[k].substring(colon + 1).trim());
			}
		}
		long body = onHead(lines[0], headers, headLength);
		if (body == NOT_HTTP) {
			mode = Mode.IGNORE;
		} else if (body == BODY_CHUNKED) {
			mode = Mode.CHUNK_SIZE;
		} else if (body == BODY_TO_END) {
			mode = Mode.TO_END;
		} else if (body > 0) {
			remaining = body;
			mode = Mode.LENGTH;
		} else {
			finish();
		}
	}

	private void finish() {
		mode = Mode.HEAD;
		onMessageEnd();
	}

	/** The length a message's headers give its body: chunked, a Content-Length, or none. */
	static long declaredBody(Map<String, String> headers, long otherwise) {
		String te = headers.get("transfer-encoding");
		if (te != null && te.toLowerCase(Locale.US).contains("chunked")) {
			return BODY_CHUNKED;
		}
		String cl = headers.get("content-length");
		if (cl != null) {
			try {
				return Math.max(0, Long.parseLong(cl.trim()));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
		return otherwise;
	}
}
