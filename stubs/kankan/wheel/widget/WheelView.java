// Replacement for the kankan wheel picker (kankan.wheel.widget.WheelView): a vertical wheel showing visibleItems
// items of its adapter around the current one, which sits in the middle band. It scrolls by drag and fling (unless
// disabled) and by scroll(items, time), settles on the nearest item, wraps round when cyclic, and reports item
// changes and scroll start/finish to its listeners.
package kankan.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_TIME = 200;
	private static final int FLING_TIME = 600;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic;
	private int itemHeight;
	/** Pixels the wheel stands past the current item toward the next ones, within half an item. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private ValueAnimator animator;
	private float lastTouchY;
	private boolean flinging;

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/** Parent of the item views, which the wheel measures and draws itself. */
	private final LinearLayout itemsLayout;
	private View[] slots = new View[0];
	private View[] emptySlots = new View[0];

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flinging = true;
				// The fling here is a fixed 600 ms decelerating animation over velocity × 0.3
				// pixels, followed by a settle. The library instead hands the velocity to the
				// platform Scroller's fling, so its distance and duration follow the fling
				// physics.
				animateBy((int) (-velocityY * FLING_TIME / 2000f), FLING_TIME, true);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateItems();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range: wraps round on a cyclic wheel, ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = floorMod(index, count);
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	/** Turns the wheel by itemsToScroll items (more for positive) over time milliseconds. */
	public void scroll(int itemsToScroll, int time) {
		stopAnimation();
		startScrolling();
		int height = getItemHeight();
		if (height == 0) {
			// not laid out yet: nothing to show the turn on
			setCurrentItem(isCyclic ? currentItem + itemsToScroll
					: Math.max(0, Math.min(itemsCount() - 1, currentItem + itemsToScroll)));
			finishScrolling();
			return;
		}
		animateBy(itemsToScroll * height - scrollingOffset, time, true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/** Colours of the shades over the top and bottom items, from the edge inward. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	// ---- items

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateItems() {
		itemHeight = 0;
		slots = new View[2 * (visibleItems / 2 + 1) + 1];
		emptySlots = new View[slots.length];
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsCount() > 0) {
			// Item height here comes from measuring item 0 with no limits, falling back to an even
			// share of the inner height. The library reads the laid-out height of its first item
			// view, and otherwise divides the whole view height by visibleItems.
			View probe = viewAdapter.getItem(0, null, itemsLayout);
			if (probe != null) {
				probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = probe.getMeasuredHeight();
			}
		}
		if (itemHeight == 0 && getHeight() > 0) {
			itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
		}
		return itemHeight;
	}

	/** The view for the slot at relative position r (0 = the current item), bound to its item; null for none. */
	private View slotView(int r) {
		int count = itemsCount();
		int slot = r + slots.length / 2;
		if (count == 0 || slot < 0 || slot >= slots.length) {
			return null;
		}
		int index = currentItem + r;
		if (isCyclic) {
			index = floorMod(index, count);
		} else if (index < 0 || index >= count) {
			emptySlots[slot] = viewAdapter.getEmptyItem(emptySlots[slot], itemsLayout);
			return emptySlots[slot];
		}
		slots[slot] = viewAdapter.getItem(index, slots[slot], itemsLayout);
		return slots[slot];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			int widest = 0;
			for (int r = -visibleItems / 2; r <= visibleItems / 2; r++) {
				View v = slotView(r);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					widest = Math.max(widest, v.getMeasuredWidth());
				}
			}
			width = Math.max(widest + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
					getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int w = getWidth();
		int h = getHeight();
		if (itemsCount() > 0 && height > 0) {
			int innerWidth = w - getPaddingLeft() - getPaddingRight();
			int center = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2;
			int half = slots.length / 2;
			for (int r = -half; r <= half; r++) {
				View v = slotView(r);
				if (v == null) {
					continue;
				}
				v.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				v.layout(0, 0, innerWidth, height);
				int top = center - height / 2 + r * height - scrollingOffset;
				canvas.save();
				canvas.clipRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
				canvas.translate(getPaddingLeft(), top);
				v.draw(canvas);
				canvas.restore();
			}
			// Without setWheelForeground this stub draws nothing over the middle item, while the
			// library falls back to its own default foreground drawable.
			if (centerDrawable != null) {
				// The centre band here is exactly one item high. The library makes it 1.2 item
				// heights, so it reaches a tenth of an item past each edge of the middle item.
				centerDrawable.setBounds(0, center - height / 2, w, center + height / 2);
				centerDrawable.draw(canvas);
			}
		}
		int shadow = height > 0 ? (int) (height * 1.5) : h / 4;
		topShadow.setBounds(0, 0, w, shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, h - shadow, w, h);
		bottomShadow.draw(canvas);
	}

	// ---- scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			flinging = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastTouchY - event.getY());
			if (delta != 0) {
				lastTouchY = event.getY();
				startScrolling();
				doScroll(delta);
			}
			break;
		default:
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			justify();
		}
		return true;
	}

	/** Moves the wheel by delta pixels (positive toward later items), changing the current item as it passes. */
	private void doScroll(int delta) {
		int height = getItemHeight();
		int count = itemsCount();
		if (height == 0 || count == 0) {
			return;
		}
		long target = (long) currentItem * height + scrollingOffset + delta;
		if (!isCyclic) {
			target = Math.max(0, Math.min((long) (count - 1) * height, target));
		}
		long nearest = Math.round((double) target / height);
		scrollingOffset = (int) (target - nearest * height);
		int item = isCyclic ? (int) floorMod(nearest, count) : (int) nearest;
		changeCurrentItem(item);
		invalidate();
	}

	private void animateBy(int distance, int time, final boolean thenJustify) {
		stopAnimation();
		startScrolling();
		final ValueAnimator a = ValueAnimator.ofInt(0, distance);
		a.setDuration(Math.max(time, 1));
		a.setInterpolator(new DecelerateInterpolator());
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private int done;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				doScroll(value - done);
				done = value;
			}
		});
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
				flinging = false;
				if (thenJustify) {
					justify();
				} else {
					finishScrolling();
				}
			}
		});
		animator = a;
		a.start();
	}

	private void justify() {
		if (scrollingOffset != 0) {
			animateBy(-scrollingOffset, JUSTIFY_TIME, false);
		} else {
			finishScrolling();
		}
	}

	private void stopAnimation() {
		if (animator != null) {
			ValueAnimator a = animator;
			animator = null;
			a.cancel();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void changeCurrentItem(int item) {
		if (item == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = item;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, item);
		}
	}

	private static long floorMod(long value, int count) {
		return ((value % count) + count) % count;
	}

	private static int floorMod(int value, int count) {
		return ((value % count) + count) % count;
	}
}
