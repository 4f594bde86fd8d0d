package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Raises the curtain over the scan screen once the camera is on: the body fades in over the
 * picture.
 */
public class CameraCurtain {
	private static final long DURATION = 600;

	public CameraCurtain(View body) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DURATION);
		// The body is made visible before the animation starts, then fades from 0 to 1 over 600
		// ms.
		body.setVisibility(View.VISIBLE);
		body.startAnimation(animation);
	}
}
