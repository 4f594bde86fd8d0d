package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that can be zoomed and moved: the picture is first placed by the display type,
 * and a zoom (1 = as placed, up to MAX_SCALE) and an offset are applied on top, never leaving a
 * gap at an edge while the picture is larger than the view.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** the picture at its own size */
		NONE,
		/** the picture fitted into the view, scaled up or down */
		FIT_TO_SCREEN,
		/** the picture fitted into the view, only scaled down */
		FIT_IF_BIGGER
	}

	/**
	 * Upper bound of the zoom; 1 is the lower bound.
	 */
	protected static final float MAX_SCALE = 4f;

	/**
	 * baseMatrix places the picture by display type, suppMatrix holds the user's zoom and offset,
	 * and displayMatrix is base followed by supp.
	 */
	private final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	private DisplayType displayType = DisplayType.FIT_TO_SCREEN;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		if (type != displayType) {
			displayType = type;
			resetMatrix();
		}
	}

	public DisplayType getDisplayType() {
		return displayType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a size change resets, so a re-layout with the same bounds keeps the user's zoom and
		// offset.
		if (changed) {
			resetMatrix();
		}
	}

	/**
	 * Places the picture anew, without zoom.
	 */
	protected void resetMatrix() {
		// ImageView's constructor sets a layout's android:src before the fields here exist; onLayout places it then
		if (suppMatrix == null) {
			return;
		}
		suppMatrix.reset();
		computeBaseMatrix();
		applyMatrix();
	}

	private void computeBaseMatrix() {
		baseMatrix.reset();
		Drawable d = getDrawable();
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no picture, no room or no intrinsic size, the base stays identity and nothing is
		// scaled.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float scale;
		switch (displayType) {
		case NONE:
			scale = 1f;
			break;
		case FIT_IF_BIGGER:
			// Example: a 2000x1000 picture in a 1000x1000 area gets 0.5; a 500x250 picture stays
			// at 1.
			scale = Math.min(1f, Math.min(vw / dw, vh / dh));
			break;
		default:
			// Example: a 500x250 picture in a 1000x1000 area gets min(2, 4) = 2.
			scale = Math.min(vw / dw, vh / dh);
			break;
		}
		baseMatrix.postScale(scale, scale);
		// Centres the scaled picture; 1000x500 after scaling in a 1000x1000 area is moved 250
		// down.
		baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// supp comes after base, so zoom and pan work in view coordinates on the placed picture.
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/**
	 * The zoom over the placed picture.
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only ever gets equal x and y scales plus translations, so the X scale is the
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private RectF getBitmapRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	/**
	 * Zooms to scale (kept between 1 and MAX_SCALE) around the point (centerX, centerY).
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Relative step: from zoom 2, zoomTo(3) posts a scale of 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		// Re-centre after scaling so zooming out near an edge leaves no gap.
		center();
		applyMatrix();
	}

	/**
	 * Moves the picture; returns whether it moved (false at its edge).
	 */
	public boolean panBy(float dx, float dy) {
		RectF before = getBitmapRect();
		if (before == null) {
			return false;
		}
		suppMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
		RectF after = getBitmapRect();
		// A half-pixel threshold ignores float rounding; movement on either axis counts as moved.
		return Math.abs(after.left - before.left) > 0.5f || Math.abs(after.top - before.top) > 0.5f;
	}

	/**
	 * A picture smaller than the view stays centred; a larger one leaves no gap at an edge.
	 */
	private void center() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float vw = getWidth();
		float vh = getHeight();
		float dx = 0;
		float dy = 0;
		// An axis no larger than the view is centred whatever the pan; a 600-wide picture in a
		// 1000-wide view gets left = 200.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		// The correction goes into suppMatrix, so it stays part of the user's offset for later
		// pans and zooms.
		suppMatrix.postTranslate(dx, dy);
	}
}
