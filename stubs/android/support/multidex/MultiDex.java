// Stand-in for android.support.multidex.MultiDex (the multidex support library). On Android it adds the APK's
// secondary dex files to the class loader; on the JVM every class is already on the one class path.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
		// nothing to install: there are no secondary dex files on the JVM
	}
}
