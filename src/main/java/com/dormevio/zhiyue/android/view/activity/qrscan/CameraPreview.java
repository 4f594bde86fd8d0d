/*
 * A SurfaceView that shows the camera picture and passes preview frames to the given callback. The
 * caller owns the camera. On every surface change this view restarts the preview with a fixed
 * rotation, the frame callback and one autofocus request. When the surface goes away nothing is
 * released here.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

/**
 * Shows the camera's picture and feeds its frames to the scanner; focus is asked for again and
 * again while previewing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	private final Camera camera;
	private final Camera.PreviewCallback previewCallback;
	private final Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A failure is only logged, and surfaceChanged sets the display again anyway.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null)
			return;
		// 预览尺寸或方向变化时重新开始预览
		try {
			// Errors from stopping are ignored, so a preview that was never running does not block
			// the restart.
			camera.stopPreview();
		} catch (Exception ignore) {
		}
		try {
			// The rotation is fixed at 90 degrees, whatever the device orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// Autofocus is requested once per restart here.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// If any step fails, the preview may stay stopped. The error is only logged.
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机由界面在 onPause 时释放
	}
}
