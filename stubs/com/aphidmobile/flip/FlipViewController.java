// Replacement for the aphidmobile flip view (com.aphidmobile.flip.FlipViewController): shows its adapter's views one
// page at a time; a vertical drag folds the page over at its middle like a flip board (drawn from page snapshots in
// the animation bitmap format) to the next page (drag up) or the previous one (drag down). Each finished flip, and a
// flip tried past the first or last page, is reported to the ViewFlipListener with the page shown and its direction
// (isDown: toward earlier pages). Pages around the current one are kept built (buffered); views that leave are
// handed to the ReleaseViewListener and kept for reuse (released), or dropped when the adapter doesn't reuse them
// (leaked). refreshPage redraws one page (e.g. once its image has loaded).
package com.aphidmobile.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;
import java.util.WeakHashMap;

public class FlipViewController extends AdapterView<Adapter> {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position, boolean isDown);
	}

	public interface ReleaseViewListener {
		void releaseView(View view);
	}

	private static final int FLIP_TIME = 300;
	private static final int MAX_RELEASED = 3;
	private static final int MAX_LEAKED = 16;
	/** How far past the first or last page a drag may fold the page before it springs back. */
	private static final float EDGE_PROGRESS = 0.25f;

	private Adapter adapter;
	private ViewFlipListener onViewFlipListener;
	private ReleaseViewListener releaseViewListener;
	private Bitmap.Config animationBitmapFormat = Bitmap.Config.ARGB_8888;
	private int position;

	private final SparseArray<View> buffer = new SparseArray<View>();
	private final LinkedList<View> releasedViews = new LinkedList<View>();
	private final LinkedList<View> leakedViews = new LinkedList<View>();
	/** The adapter view type each page view was made for. */
	private final WeakHashMap<View, Integer> viewTypes = new WeakHashMap<View, Integer>();

	/** A flip in progress: 0 (the page lies flat) to 1 (folded over to the neighbour). */
	private float progress;
	private boolean flipping;
	private boolean backward;
	private Bitmap currentShot;
	private Bitmap neighbourShot;
	private ValueAnimator animator;

	private final int touchSlop;
	private float downY;
	private boolean dragging;
	private VelocityTracker velocityTracker;

	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	/**
	 * Only vertical flips exist here; the aphidmobile library also has a constructor that takes a
	 * flip orientation, for horizontal flips.
	 */
	public FlipViewController(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setAnimationBitmapFormat(Bitmap.Config format) {
		animationBitmapFormat = format;
	}

	public void setReleaseViewListener(ReleaseViewListener listener) {
		releaseViewListener = listener;
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		onViewFlipListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		position = 0;
		dataChanged();
	}

	@Override
	public View getSelectedView() {
		return buffer.get(position);
	}

	@Override
	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public void setSelection(int newPosition) {
		int count = count();
		if (count == 0) {
			return;
		}
		cancelFlip();
		position = Math.max(0, Math.min(count - 1, newPosition));
		refill(true);
	}

	/** Redraws the page at position (e.g. once its image has loaded), in the flip too. */
	public void refreshPage(int pagePosition) {
		View page = buffer.get(pagePosition);
		if (page == null) {
			return;
		}
		page.invalidate();
		if (flipping) {
			if (pagePosition == position) {
				currentShot = shot(page);
			} else {
				neighbourShot = shot(page);
			}
		}
		invalidate();
	}

	public LinkedList<View> getBufferedViews() {
		LinkedList<View> views = new LinkedList<View>();
		for (int i = 0; i < buffer.size(); i++) {
			views.add(buffer.valueAt(i));
		}
		return views;
	}

	public LinkedList<View> getReleasedViews() {
		return releasedViews;
	}

	public LinkedList<View> getLeakedViews() {
		return leakedViews;
	}

	// ---- pages

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void dataChanged() {
		cancelFlip();
		int count = count();
		if (position >= count) {
			position = Math.max(0, count - 1);
		}
		refill(true);
	}

	/** Keeps the pages next to the current one built; rebind: ask the adapter again for those kept. */
	private void refill(boolean rebind) {
		int count = count();
		for (int i = buffer.size() - 1; i >= 0; i--) {
			int p = buffer.keyAt(i);
			if (p < position - 1 || p > position + 1 || p >= count) {
				release(buffer.valueAt(i));
				buffer.removeAt(i);
			}
		}
		for (int p = Math.max(0, position - 1); p <= Math.min(count - 1, position + 1); p++) {
			View old = buffer.get(p);
			if (old == null || rebind) {
				View convert = old != null && typeOf(old) == adapter.getItemViewType(p) ? old : reusable(p);
				if (old != null && convert != old) {
					release(old);
				}
				View view = adapter.getView(p, convert, this);
				viewTypes.put(view, adapter.getItemViewType(p));
				if (convert != null && convert != view) {
					leak(convert);
				}
				buffer.put(p, view);
			}
		}
		removeAllViewsInLayout();
		View current = buffer.get(position);
		if (current != null) {
			if (current.getParent() != null && current.getParent() != this) {
				((ViewGroup) current.getParent()).removeView(current);
			}
			ViewGroup.LayoutParams lp = current.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(current, 0, lp, true);
		}
		requestLayout();
		invalidate();
	}

	private int typeOf(View view) {
		Integer type = viewTypes.get(view);
		return type != null ? type : Adapter.IGNORE_ITEM_VIEW_TYPE;
	}

	/** A released view the adapter can rebind for this page: one of the page's view type. */
	private View reusable(int page) {
		int type = adapter.getItemViewType(page);
		if (type == Adapter.IGNORE_ITEM_VIEW_TYPE) {
			return null;
		}
		for (View v : releasedViews) {
			if (typeOf(v) == type) {
				releasedViews.remove(v);
				return v;
			}
		}
		return null;
	}

	private void release(View view) {
		if (releaseViewListener != null) {
			releaseViewListener.releaseView(view);
		}
		if (releasedViews.size() < MAX_RELEASED) {
			releasedViews.add(view);
		} else {
			leak(view);
		}
	}

	private void leak(View view) {
		leakedViews.add(view);
		while (leakedViews.size() > MAX_LEAKED) {
			leakedViews.removeFirst();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	// ---- flipping

	private Bitmap shot(View view) {
		int w = getWidth();
		int h = getHeight();
		if (view == null || w == 0 || h == 0) {
			return null;
		}
		if (view.getParent() == null) {
			view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, animationBitmapFormat);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void startFlip(boolean toEarlier) {
		flipping = true;
		backward = toEarlier;
		progress = 0;
		currentShot = shot(buffer.get(position));
		neighbourShot = shot(buffer.get(toEarlier ? position - 1 : position + 1));
	}

	private boolean hasNeighbour() {
		return backward ? position > 0 : position < count() - 1;
	}

	private void setProgress(float p) {
		progress = Math.max(0, Math.min(hasNeighbour() ? 1 : EDGE_PROGRESS, p));
		invalidate();
	}

	private void finishFlip(boolean complete) {
		final boolean turn = complete && hasNeighbour();
		final float target = turn ? 1 : 0;
		if (animator != null) {
			animator.cancel();
		}
		final ValueAnimator a = ValueAnimator.ofFloat(progress, target);
		a.setDuration(FLIP_TIME);
		a.setInterpolator(new DecelerateInterpolator());
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		final boolean toEarlier = backward;
		final boolean triedEdge = complete && !turn;
		a.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == a) {
					animator = null;
				}
				if (cancelled) {
					return;
				}
				endFlip();
				if (turn) {
					position += toEarlier ? -1 : 1;
					refill(false);
				}
				if ((turn || triedEdge) && onViewFlipListener != null) {
					onViewFlipListener.onViewFlipped(buffer.get(position), position, toEarlier);
				}
			}
		});
		animator = a;
		a.start();
	}

	private void endFlip() {
		flipping = false;
		progress = 0;
		currentShot = null;
		neighbourShot = null;
		invalidate();
	}

	private void cancelFlip() {
		if (animator != null) {
			ValueAnimator a = animator;
			animator = null;
			a.cancel();
		}
		dragging = false;
		endFlip();
	}

	/**
	 * The fold is drawn here with a 2D Camera rotation of bitmap snapshots on this view's own
	 * canvas, where the aphidmobile library renders its flip with OpenGL.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!flipping || currentShot == null) {
			super.dispatchDraw(canvas);
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int mid = h / 2;
		Rect top = new Rect(0, 0, w, mid);
		Rect bottom = new Rect(0, mid, w, h);
		Bitmap earlierPage = backward ? neighbourShot : currentShot;
		Bitmap laterPage = backward ? currentShot : neighbourShot;
		// forward: the lower half of this page folds up onto the upper half, then the next page's upper half comes
		// down; backward is the same with the halves swapped
		Bitmap staticTop = backward ? earlierPage : currentShot;
		Bitmap staticBottom = backward ? currentShot : laterPage;
		if (staticTop != null) {
			canvas.drawBitmap(staticTop, top, top, null);
		}
		if (staticBottom != null) {
			canvas.drawBitmap(staticBottom, bottom, bottom, null);
		}
		float degrees = progress * 180;
		Bitmap sheet;
		Rect half;
		float angle;
		if (progress < 0.5f) {
			sheet = currentShot;
			half = backward ? top : bottom;
			angle = backward ? -degrees : degrees;
		} else {
			sheet = backward ? earlierPage : laterPage;
			half = backward ? bottom : top;
			angle = backward ? 180 - degrees : degrees - 180;
		}
		if (sheet == null) {
			return;
		}
		camera.save();
		camera.rotateX(angle);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-w / 2f, -mid);
		matrix.postTranslate(w / 2f, mid);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(sheet, half, half, null);
		canvas.restore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return animator != null;
		case MotionEvent.ACTION_MOVE:
			return count() > 0 && Math.abs(ev.getY() - downY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dy) > touchSlop) {
				if (animator != null) {
					cancelFlip();
				}
				dragging = true;
				startFlip(dy > 0);
			}
			if (dragging) {
				boolean nowBackward = dy > 0;
				if (nowBackward != backward) {
					startFlip(nowBackward);
				}
				setProgress(Math.abs(dy) / Math.max(1f, getHeight()));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (dragging) {
				dragging = false;
				boolean fling = Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4
						&& (velocity > 0) == backward;
				boolean complete = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (progress >= (hasNeighbour() ? 0.5f : EDGE_PROGRESS * 0.8f) || fling);
				finishFlip(complete);
			}
			return true;
		default:
			return true;
		}
	}
}
