package apiserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers: every host that api.io.net.ZhiyueUrl names (the API, the shop API, the log
 * host, the image hosts, the SSL host, the score mall), plus WeChat's OAuth API, the Qiniu upload host and
 * AMap's place search that the stand-ins of those SDKs call. It listens on 127.0.0.1 at a free port and is
 * reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort, https through CONNECT with a certificate
 * made for this run), so requests come with absolute URIs and are routed on host and path. Answers come from
 * an in-memory store seeded from seed.json (see {@link Store}); images are small generated PNGs.
 */
public class ApiServer {

	/** A request as the routes see it: host alias, path, merged query/form/multipart fields, JSON body. */
	public static class Req {
		public String method, host, alias, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Every value of a field that comes more than once (id=1&id=2), in order. */
		public final Map<String, List<String>> multi = new HashMap<String, List<String>>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final List<String> seg = new ArrayList<String>();
		public JsonNode json;
		/** Headers the answer carries besides its type and length (Set-Cookie; Location makes it a redirect). */
		public final Map<String, String> answer = new LinkedHashMap<String, String>();

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(p(name, "" + def).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public List<String> all(String name) {
			return multi.getOrDefault(name, new ArrayList<String>());
		}

		public double d(String name, double def) {
			try {
				return Double.parseDouble(p(name, "" + def).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	/** Thrown by a route for a non-2xx answer. */
	public static class Status extends RuntimeException {
		final int code;

		public Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public interface Route {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, String> HOSTS = new HashMap<String, String>();
	static {
		String[][] h = { { "www.appsite.example", "www" }, { "internal.appsite.example", "www" },
				{ "log.appsite.example", "log" }, { "img.appsite.example", "img" }, { "img1.appsite.example", "img" },
				{ "mall.appsite.example", "mall" }, { "mall-score.appsite.example", "mall" },
				{ "shop.appsite.example", "shop" }, { "ssl.appsite.example", "ssl" }, { "upload.qiniu.com", "qiniu" },
				{ "api.weixin.qq.com", "wx" }, { "restapi.amap.com", "amap" } };
		for (String[] e : h)
			HOSTS.put(e[0], e[1]);
	}

	public final Store store;
	final Map<String, Route> routes = new HashMap<String, Route>();
	final List<String[]> patterns = new ArrayList<String[]>();
	final AtomicInteger busy = new AtomicInteger();
	volatile long lastRequest = System.currentTimeMillis();
	ServerSocket server;
	/** The HTTPS hosts' key and the trust store with it: made once per run (keytool takes seconds). */
	static SSLContext tls;
	static File trustStore;

	public ApiServer(Store store) {
		this.store = store;
		AppRoutes.register(this);
		ArticleRoutes.register(this);
		UserRoutes.register(this);
		ShopRoutes.register(this);
		ServiceRoutes.register(this);
	}

	/** Starts a server on the seed data (seed.json beside this class, or the file named by -Dapiserver.seed). */
	public static ApiServer start() throws IOException {
		ApiServer s = new ApiServer(Store.load());
		s.listen();
		return s;
	}

	/** Registers a route: "alias/path", where a segment "*" matches any one segment (kept in Req.seg). */
	public void on(String key, Route route) {
		routes.put(key, route);
		if (key.contains("*"))
			patterns.add(key.split("/"));
	}

	/**
	 * A WeChat account that WeChat's OAuth API knows, reached with this sign-in code (the code a test lets the
	 * WeChat stand-in answer with, WeChatApp.acceptSignIn).
	 */
	public void wechatAccount(String code, String openid, String nickname, String avatar) {
		synchronized (store) {
			store.obj("wxCodes").set(code, Store.o("openid", openid));
			store.list("wxUsers").add(Store.o("openid", openid, "nickname", nickname, "sex", 1, "headimgurl", avatar,
					"unionid", openid));
		}
	}

	/** The code in the last text message sent to this phone (the SMS gateway's outbox), or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			String code = null;
			for (com.fasterxml.jackson.databind.JsonNode m : store.list("sms"))
				if (phone.equals(Store.s(m, "phone")))
					code = Store.s(m, "code");
			return code;
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** True while a request is in work or one ended less than quietMillis ago. */
	public boolean active(long quietMillis) {
		return busy.get() > 0 || System.currentTimeMillis() - lastRequest < quietMillis;
	}

	public void listen() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						if (server.isClosed()) {
							// stopped while this accept was under way: a stopped server answers nothing
							s.close();
							continue;
						}
						Thread w = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "apiserver-conn");
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "apiserver");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Points this JVM's HTTP(S) traffic at the server: http.proxyHost/Port and https.proxyHost/Port, and a
	 * trust store holding the JDK's certificates and the one this server shows for the HTTPS hosts it serves.
	 */
	public void pointJvmAtIt() throws Exception {
		String port = "" + port();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		synchronized (ApiServer.class) {
			if (tls == null)
				makeCertificate();
		}
		System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// the default SSL context may be made already: trust the same store through it too
		KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
		InputStream in = new java.io.FileInputStream(trustStore);
		try {
			trusted.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory
				.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}

	public void stop() throws IOException {
		server.close();
	}

	/**
	 * A key pair for the HTTPS hosts (keytool), and a trust store: the JDK's certificates plus that one. Kept in
	 * target/apiserver-tls (-Dapiserver.tls=dir) for later runs while it is fresh.
	 */
	static void makeCertificate() throws Exception {
		File dir = new File(System.getProperty("apiserver.tls", "target/apiserver-tls"));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = File.createTempFile("apiserver", "");
			dir.delete();
			dir.mkdirs();
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		File keys = new File(dir, "server.p12");
		trustStore = new File(dir, "trust.p12");
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS.keySet())
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		if (!keys.isFile() || System.currentTimeMillis() - keys.lastModified() > 20L * 86400000) {
			keys.delete();
			run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "apiserver",
					"-dname", "CN=appsite.example", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore",
					keys.getPath(), "-storepass", "changeit", "-keypass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		InputStream in = new java.io.FileInputStream(keys);
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
		trusted.load(null, null);
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		if (cacerts.isFile()) {
			KeyStore jdk = KeyStore.getInstance(cacerts, "changeit".toCharArray());
			for (String alias : java.util.Collections.list(jdk.aliases()))
				if (jdk.isCertificateEntry(alias))
					trusted.setCertificateEntry(alias, jdk.getCertificate(alias));
		}
		trusted.setCertificateEntry("apiserver", ks.getCertificate("apiserver"));
		OutputStream out = new java.io.FileOutputStream(trustStore);
		try {
			trusted.store(out, "changeit".toCharArray());
		} finally {
			out.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
	}

	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().transferTo(OutputStream.nullOutputStream());
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			throw new IOException("failed: " + String.join(" ", cmd));
	}

	void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty())
				return;
			String[] rl = line.split(" ");
			Map<String, String> headers = readHeaders(in);
			if (rl[0].equals("CONNECT")) {
				tunnel(s, rl[1], in);
				return;
			}
			handle(rl[0], rl[1], headers, in, s.getOutputStream(), null);
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** CONNECT: TLS for the hosts served here, a plain relay for any other host. */
	void tunnel(Socket s, String target, InputStream in) throws Exception {
		String host = target.substring(0, target.lastIndexOf(':'));
		int port = Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
		OutputStream out = s.getOutputStream();
		if (!HOSTS.containsKey(host) || tls == null) {
			final Socket remote = new Socket();
			remote.connect(new InetSocketAddress(host, port), 15000);
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread up = new Thread(() -> {
				try {
					in.transferTo(remote.getOutputStream());
				} catch (IOException e) {
				}
			});
			up.setDaemon(true);
			up.start();
			try {
				remote.getInputStream().transferTo(out);
			} finally {
				remote.close();
			}
			return;
		}
		out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, port, true);
		ssl.setUseClientMode(false);
		InputStream sin = ssl.getInputStream();
		String line = readLine(sin);
		if (line == null || line.isEmpty())
			return;
		String[] rl = line.split(" ");
		Map<String, String> headers = readHeaders(sin);
		handle(rl[0], "https://" + host + rl[1], headers, sin, ssl.getOutputStream(), host);
		ssl.close();
	}

	void handle(String method, String target, Map<String, String> headers, InputStream in, OutputStream out,
			String tlsHost) throws IOException {
		busy.incrementAndGet();
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		Req r = new Req();
		try {
			r.method = method;
			r.headers.putAll(headers);
			URI uri = URI.create(target.replace(" ", "%20").replace("|", "%7C"));
			r.host = uri.getHost() != null ? uri.getHost() : hostOf(headers.get("host"));
			r.alias = HOSTS.get(r.host);
			r.path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceAll("^/+|/+$", "");
			parseQuery(uri.getRawQuery(), r);
			int len = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
			byte[] data = in.readNBytes(len);
			parseBody(headers.getOrDefault("content-type", ""), data, r);
			Object res = dispatch(r);
			if (res instanceof byte[]) {
				body = (byte[]) res;
				type = r.path.startsWith("download/") ? "application/vnd.android.package-archive" : "image/png";
			} else if (res == null) {
				body = new byte[0];
			} else {
				body = (res instanceof String ? (String) res : Store.JSON.writeValueAsString(res))
						.getBytes(StandardCharsets.UTF_8);
				if (res instanceof String && ((String) res).startsWith("<html"))
					type = "text/html; charset=UTF-8";
			}
			if (r.answer.containsKey("Location"))
				code = 302;
		} catch (Status st) {
			code = st.code;
			body = ("{\"result\":1,\"code\":1,\"message\":" + Store.JSON.writeValueAsString(st.getMessage()) + "}")
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		String head = "HTTP/1.1 " + code + (code < 300 ? " OK" : code < 400 ? " Found" : " Error") + "\r\nContent-Type: "
				+ type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n";
		for (Map.Entry<String, String> h : r.answer.entrySet())
			head += h.getKey() + ": " + h.getValue() + "\r\n";
		head += "\r\n";
		if (Boolean.getBoolean("apiserver.log"))
			System.err.println("apiserver: " + method + " " + target + " -> " + code + " " + body.length + "B");
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
		lastRequest = System.currentTimeMillis();
		busy.decrementAndGet();
	}

	Object dispatch(Req r) throws Exception {
		if (r.alias == null)
			throw new Status(404, "unknown host " + r.host);
		String key = r.alias + "/" + r.path;
		Route route = routes.get(key);
		if (route == null && "img".equals(r.alias)) {
			String id = r.path.replaceAll("^img/", "").replaceAll("/.*$", "");
			synchronized (store) {
				String up = Store.s(store.obj("files"), id);
				if (up != null)
					return java.util.Base64.getDecoder().decode(up);
			}
			return png(r.path, r.params);
		}
		if (route == null) {
			String[] parts = key.split("/");
			for (String[] pat : patterns) {
				if (pat.length != parts.length)
					continue;
				List<String> seg = new ArrayList<String>();
				boolean ok = true;
				for (int i = 0; i < pat.length && ok; i++) {
					if (pat[i].equals("*"))
						seg.add(URLDecoder.decode(parts[i], "UTF-8"));
					else
						ok = pat[i].equals(parts[i]);
				}
				if (ok) {
					route = routes.get(String.join("/", pat));
					r.seg.addAll(seg);
					break;
				}
			}
		}
		if (route == null)
			throw new Status(404, "no route " + key);
		synchronized (store) {
			store.current(r);
			return route.handle(r);
		}
	}

	static String hostOf(String hostHeader) {
		if (hostHeader == null)
			return null;
		int c = hostHeader.indexOf(':');
		return c < 0 ? hostHeader : hostHeader.substring(0, c);
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString("UTF-8");
	}

	static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<String, String>();
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int c = line.indexOf(':');
			if (c > 0)
				h.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
		}
		return h;
	}

	static void parseQuery(String q, Req r) throws IOException {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
			String v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8");
			r.params.put(k, v);
			r.multi.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
	}

	static void parseBody(String type, byte[] data, Req r) throws IOException {
		if (data.length == 0)
			return;
		String t = type.toLowerCase(Locale.ROOT);
		if (t.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(data, StandardCharsets.UTF_8), r);
		} else if (t.startsWith("application/json")) {
			r.json = Store.JSON.readTree(data);
			if (r.json.isObject())
				r.json.fields().forEachRemaining(e -> r.params.put(e.getKey(),
						e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
		} else if (t.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
			String all = new String(data, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0)
					continue;
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!m.find())
					continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					r.files.put(m.group(1), bytes);
					r.params.put(m.group(1), "");
				} else {
					r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else {
			r.files.put("body", data);
		}
	}

	/**
	 * A small PNG for an image URL: its size from "/WxH" or "w/.../h/..." in the URL (at most 480), its colours
	 * from the image id, so each image looks the same every time and differs from the others.
	 */
	static byte[] png(String path, Map<String, String> params) throws IOException {
		int w = 240, h = 180;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)$").matcher(path);
		String q = params.keySet().isEmpty() ? "" : params.keySet().iterator().next();
		java.util.regex.Matcher mq = java.util.regex.Pattern.compile("w/(\\d+)/h/(\\d+)").matcher(q);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		} else if (mq.find()) {
			w = Integer.parseInt(mq.group(1));
			h = Integer.parseInt(mq.group(2));
		}
		w = Math.max(8, Math.min(w == 0 ? 240 : w, 480));
		h = Math.max(8, Math.min(h == 0 ? 180 : h, 480));
		String id = path.replaceAll("^img/", "").replaceAll("/.*$", "");
		int hash = id.hashCode();
		int[] c1 = { 80 + (hash & 0x7f), 80 + ((hash >> 7) & 0x7f), 80 + ((hash >> 14) & 0x7f) };
		int[] c2 = { 255 - c1[0] / 2, 255 - c1[1] / 2, 255 - c1[2] / 2 };
		byte[] raw = new byte[h * (1 + w * 3)];
		int k = 0;
		for (int y = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				int[] c = ((x * 6 / w) + (y * 6 / h)) % 2 == 0 ? c1 : c2;
				raw[k++] = (byte) c[0];
				raw[k++] = (byte) c[1];
				raw[k++] = (byte) c[2];
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** Runs the server alone (for trying it with curl -x): java apiserver.ApiServer */
	public static void main(String[] args) throws Exception {
		ApiServer s = start();
		System.out.println("apiserver on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
