// Stand-in for the network-monitoring agent's request reader (com.networkbench.agent.impl.instrument.
// HttpRequestParsingOutputStream): passes every byte to the socket's stream and, for each HTTP request written,
// makes a transaction (method, host, path, bytes sent) and queues it on the socket for the response side.
package com.networkbench.agent.impl.instrument;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.socket.TransactionStateProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class HttpRequestParsingOutputStream extends OutputStream {

	private final TransactionStateProvider provider;
	private final OutputStream out;
	private NBSTransactionState current;

	private final HttpMessageScanner scanner = new HttpMessageScanner() {
		@Override
		protected long onHead(String firstLine, Map<String, String> headers, int headLength) {
			String[] parts = firstLine.split(" ");
			if (parts.length < 3 || !parts[2].startsWith("HTTP/")) {
				return NOT_HTTP;
			}
			NBSTransactionState state;
			try {
				state = provider.createTransactionState();
			} catch (RuntimeException e) {
				// no address yet: this socket can't name the transaction
				return NOT_HTTP;
			}
			state.setHttpMethod(parts[0]);
			state.setPath(parts[1]);
			state.setHost(headers.get("host"));
			state.addBytesSent(headLength);
			current = state;
			provider.enqueueTransactionState(state);
			return declaredBody(headers, 0);
		}

		@Override
		protected void onBody(long n) {
			if (current != null) {
				current.addBytesSent(n);
			}
		}

		@Override
		protected void onMessageEnd() {
			current = null;
		}
	};

	public HttpRequestParsingOutputStream(TransactionStateProvider provider, OutputStream out) {
		this.provider = provider;
		this.out = out;
	}

	public boolean wraps(OutputStream stream) {
		return out == stream;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		scanner.feed(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		scanner.feed(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
