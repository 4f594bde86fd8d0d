package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The one way every provider reads its content: from the local store, from the server, or one
 * after the other, as the ExcuteType says. Subclasses tell how to fetch, parse, store and read one
 * kind of content. Server content is stored only after it parsed, so a broken reply never replaces
 * a good local copy.
 */
public abstract class ContentProviderTemplateMethod<T> {

	static final String TAG = "ContentProvider";

	/**
	 * LOCAL reads only the store. LOCAL_FIRST reads the store and asks the server only when
	 * nothing is stored. REMOTE asks the server and stores the reply. REMOTE_FIRST does the same
	 * but falls back to the store when the server cannot be reached. REMOTE_ONLY asks the server
	 * and stores nothing.
	 */
	public enum ExcuteType {
		LOCAL, LOCAL_FIRST, REMOTE, REMOTE_FIRST, REMOTE_ONLY
	}

	/**
	 * Filled by execute: which type was asked, where the content came from, and how long the
	 * server took. Screens pass it to their load statistics.
	 */
	public static class ExcuteTrace {
		ExcuteType excuteType;
		String fileType;
		boolean fromLocal;
		boolean fromRemote;
		boolean remoteFailed;
		long remoteMillis;

		public ExcuteType getExcuteType() {
			return excuteType;
		}

		public String getFileType() {
			return fileType;
		}

		public boolean isFromLocal() {
			return fromLocal;
		}

		public boolean isFromRemote() {
			return fromRemote;
		}

		public boolean isRemoteFailed() {
			return remoteFailed;
		}

		public long getRemoteMillis() {
			return remoteMillis;
		}

		@Override
		public String toString() {
			return "type=" + excuteType + ", file=" + fileType + ", local=" + fromLocal
					+ ", remote=" + fromRemote + ", remoteFailed=" + remoteFailed
					+ ", remoteMillis=" + remoteMillis;
		}
	}

	final SystemManagers systemManagers;

	public ContentProviderTemplateMethod(SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
	}

	protected abstract String getContentFromInternet() throws HttpException;

	protected abstract T parseContent(String content) throws DataParserException;

	protected abstract void storeContent(String content) throws IOException;

	protected abstract String readContentFromStore() throws IOException;

	protected abstract String getFileType();

	public T execute(ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return execute(type, null);
	}

	public T execute(ExcuteType type, ExcuteTrace trace) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// Callers may pass null. The store is then preferred over the server.
		if (type == null) {
			type = ExcuteType.LOCAL_FIRST;
		}
		if (trace != null) {
			trace.excuteType = type;
			// Set before any fetch, so the trace shows type and label even when execute throws.
			trace.fileType = getFileType();
		}
		T result;
		switch (type) {
		case LOCAL:
			return fromLocal(trace);
		case LOCAL_FIRST:
			result = fromLocal(trace);
			if (result != null) {
				return result;
			}
			return fromRemote(true, trace);
		case REMOTE_FIRST:
			try {
				return fromRemote(true, trace);
			} catch (NetworkUnusableException e) {
				// Only network and HTTP failures fall back to the store. A DataParserException
				// from a bad reply is thrown without trying the store.
				result = fromLocal(trace);
				if (result != null) {
					return result;
				}
				// With nothing usable stored, the original failure is rethrown.
				throw e;
			} catch (HttpException e) {
				result = fromLocal(trace);
				if (result != null) {
					return result;
				}
				throw e;
			}
		case REMOTE_ONLY:
			// false: the reply is parsed and returned but never written.
			return fromRemote(false, trace);
		case REMOTE:
		default:
			return fromRemote(true, trace);
		}
	}

	/**
	 * Returns null when nothing is stored or the stored copy no longer parses.
	 */
	private T fromLocal(ExcuteTrace trace) throws IOException {
		String content = readContentFromStore();
		// Null means nothing stored. An unparsable copy also yields null, so LOCAL_FIRST then goes
		// to the server.
		if (content == null) {
			return null;
		}
		try {
			T result = parseContent(content);
			// A copy that parses to null leaves fromLocal false.
			if (result != null && trace != null) {
				trace.fromLocal = true;
			}
			return result;
		} catch (DataParserException e) {
			Log.d(TAG, "stored " + getFileType() + " unreadable");
			return null;
		}
	}

	private T fromRemote(boolean store, ExcuteTrace trace) throws NetworkUnusableException,
			HttpException, DataParserException {
		// A null systemManagers skips this check and tries the request anyway.
		if (systemManagers != null && !systemManagers.netWorkable()) {
			if (trace != null) {
				trace.remoteFailed = true;
			}
			throw new NetworkUnusableException();
		}
		long begin = System.currentTimeMillis();
		String content;
		try {
			content = getContentFromInternet();
		} catch (HttpException e) {
			if (trace != null) {
				trace.remoteFailed = true;
				// remoteMillis is recorded for failed requests too.
				trace.remoteMillis = System.currentTimeMillis() - begin;
			}
			throw e;
		}
		if (trace != null) {
			trace.remoteMillis = System.currentTimeMillis() - begin;
		}
		// A null reply returns null without setting fromRemote or touching the store. Under
		// REMOTE_FIRST this does not fall back to the store.
		if (content == null) {
			return null;
		}
		// Parsing comes before storing, so a reply that fails to parse throws here and the old
		// copy stays.
		T result = parseContent(content);
		if (trace != null) {
			trace.fromRemote = true;
		}
		// A null parse result is not stored. A store failure is only logged, and the parsed result
		// is still returned.
		if (store && result != null) {
			try {
				storeContent(content);
			} catch (IOException e) {
				Log.d(TAG, "store " + getFileType() + " failed: " + e.getMessage());
			}
		}
		return result;
	}
}
