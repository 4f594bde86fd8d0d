// Stand-in for the fraudmetrix risk-control SDK (cn.fraudmetrix.android.FMAgent): init() keeps the app's context,
// onEvent() makes a fresh device token ("black box") that the app sends with sensitive requests. The real SDK
// encrypts a device fingerprint for its server; this one Base64-encodes the device facts, a time and a nonce.
package cn.fraudmetrix.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Base64;

public final class FMAgent {

	private static final SecureRandom random = new SecureRandom();
	private static Context context;
	private static boolean production;

	private FMAgent() {
	}

	public static synchronized void init(Context ctx, boolean isProduction) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		production = isProduction;
	}

	public static synchronized String onEvent() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"os\":\"android\",\"sdk\":").append(Build.VERSION.SDK_INT)
				.append(",\"model\":\"").append(clean(Build.MODEL)).append('"')
				.append(",\"env\":\"").append(production ? "product" : "sandbox").append('"');
		if (context != null) {
			sb.append(",\"pkg\":\"").append(clean(context.getPackageName())).append('"');
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			sb.append(",\"aid\":\"").append(clean(androidId)).append('"');
		}
		sb.append(",\"ts\":").append(System.currentTimeMillis())
				.append(",\"nonce\":").append(random.nextLong()).append('}');
		return Base64.getEncoder().encodeToString(sb.toString().getBytes(Charset.forName("UTF-8")));
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace("\\", "").replace("\"", "");
	}
}
