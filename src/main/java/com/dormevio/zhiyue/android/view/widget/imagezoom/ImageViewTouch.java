package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable picture: pinch to zoom, double tap to zoom in (or back out), drag to move a zoomed
 * picture. While zoomed the drag stays with the picture (not the pager) until its edge; a single
 * tap goes to the listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private static final float DOUBLE_TAP_SCALE = 2f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnImageViewTouchSingleTapListener singleTapListener;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so it multiplies the current
				// zoom; zoomTo then clamps the result to 1..MAX_SCALE.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1, so a second double tap undoes the first; at 1.5
				// a double tap returns to 1, not to 2.
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// An unzoomed picture, or one in the middle of a pinch, leaves the drag to the
				// parent, so pinch movement is not also applied as a pan.
				if (getScale() <= 1f || scaleDetector.isInProgress()) {
					return false;
				}
				boolean moved = panBy(-distanceX, -distanceY);
				// At the picture's edge the drag goes back to the pager.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(moved);
				}
				return moved;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// On a zoomed picture the parent is barred from intercepting from the first event;
		// onScroll releases it once the picture stops moving at its edge.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Always true, so this view receives every event of the gesture even when neither detector
		// used it.
		return true;
	}
}
