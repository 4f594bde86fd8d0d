// Stand-in for the network-monitoring agent's response reader (com.networkbench.agent.impl.instrument.
// HttpResponseParsingInputStream): passes every byte from the socket's stream and, for each HTTP response read,
// takes the queued transaction of its request, notes status and bytes received, and ends it when the body is done.
package com.networkbench.agent.impl.instrument;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.socket.TransactionStateProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpResponseParsingInputStream extends InputStream {

	private final TransactionStateProvider provider;
	private final InputStream in;
	private NBSTransactionState current;

	private final HttpMessageScanner scanner = new HttpMessageScanner() {
		@Override
		protected long onHead(String firstLine, Map<String, String> headers, int headLength) {
			String[] parts = firstLine.split(" ");
			if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
				return NOT_HTTP;
			}
			int status = Integer.parseInt(parts[1].trim());
			if (status >= 100 && status < 200) {
				// an interim answer; the real one follows
				return 0;
			}
			NBSTransactionState state = provider.pollTransactionState();
			if (state == null) {
				try {
					state = provider.createTransactionState();
				} catch (RuntimeException e) {
					return NOT_HTTP;
				}
			}
			state.setStatusCode(status);
			state.addBytesReceived(headLength);
			current = state;
			if (status == 204 || status == 304 || "HEAD".equals(state.getHttpMethod())) {
				return 0;
			}
			return declaredBody(headers, BODY_TO_END);
		}

		@Override
		protected void onBody(long n) {
			if (current != null) {
				current.addBytesReceived(n);
			}
		}

		@Override
		protected void onMessageEnd() {
			if (current != null) {
				current.end();
				current = null;
			}
		}
	};

	public HttpResponseParsingInputStream(TransactionStateProvider provider, InputStream in) {
		this.provider = provider;
		this.in = in;
	}

	public boolean wraps(InputStream stream) {
		return in == stream;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			endOfStream();
		} else {
			scanner.feed(new byte[] { (byte) b }, 0, 1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n < 0) {
			endOfStream();
		} else {
			scanner.feed(b, off, n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// read what is skipped, so the parser sees it
		byte[] buf = new byte[(int) Math.min(Math.max(n, 0), 8192)];
		long skipped = 0;
		while (skipped < n) {
			int r = read(buf, 0, (int) Math.min(buf.length, n - skipped));
			if (r < 0) {
				break;
			}
			skipped += r;
		}
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		endOfStream();
		in.close();
	}

	private void endOfStream() {
		// a body that runs to the end of the connection ends here
		if (current != null && scanner.isReadingToEnd()) {
			current.end();
			current = null;
		}
	}
}
