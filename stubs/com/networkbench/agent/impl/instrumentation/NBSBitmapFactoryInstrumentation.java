// Stand-in for the network-monitoring agent's BitmapFactory hook (com.networkbench.agent.impl.instrumentation.
// NBSBitmapFactoryInstrumentation): decodes with android.graphics.BitmapFactory and hands the duration to the agent.
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.networkbench.agent.impl.NBSAgent;

import java.io.InputStream;

public class NBSBitmapFactoryInstrumentation {

	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		long start = System.nanoTime();
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		timed("decodeFile", start);
		return bitmap;
	}

	public static Bitmap decodeStream(InputStream is) {
		long start = System.nanoTime();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		timed("decodeStream", start);
		return bitmap;
	}

	private static void timed(String operation, long startNanos) {
		NBSAgent.record("bitmap " + operation + " " + (System.nanoTime() - startNanos) / 1000 + "us");
	}
}
