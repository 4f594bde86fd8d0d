// Replacement for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu): a menu view lying behind the activity's
// content. attachToActivity moves the content view into the menu's upper layer; the content then slides right to
// show the menu (toggle/showMenu/showContent, or a horizontal drag allowed by the touch mode), leaving behindOffset
// pixels of content visible, with a shadow at its edge and the menu faded by fadeDegree while closed. Listeners hear
// when it starts to open (OnOpenListener) and when it is open (OnOpenedListener).
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	/** The menu lies to the left of the content. */
	public static final int LEFT = 0;

	/** Attach by taking the activity's content view (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	/** A drag from the content's left margin opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Drags never open the menu. */
	public static final int TOUCHMODE_NONE = 2;
	/** As TOUCHMODE_MARGIN, but not above the split boundary (see setSplitTouchModeHeightBoundry). */
	public static final int TOUCHMODE_SPLIT = 3;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private static final int MARGIN_DP = 48;
	private static final int ANIMATION_TIME = 250;
	private static final int FLING_VELOCITY_DP = 400;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private final int margin;
	private final int flingVelocity;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int splitBoundary;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;

	/** How far the content is slid right, 0 (closed) to openWidth(). */
	private float offset;
	private boolean menuShowing;
	private boolean openAnnounced;
	private ValueAnimator animator;

	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	private boolean touchAllowed;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (MARGIN_DP * density);
		flingVelocity = (int) (FLING_VELOCITY_DP * density);
		setWillNotDraw(false);
		applyOffset(0);
	}

	/**
	 * Only LEFT is accepted here, unlike the SlidingMenu library, which also takes RIGHT and
	 * LEFT_RIGHT for a menu on the right or on both sides.
	 */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only LEFT is supported");
		}
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/** For TOUCHMODE_SPLIT: drags starting higher than this (pixels from the content's top) don't open the menu. */
	public void setSplitTouchModeHeightBoundry(int boundary) {
		this.splitBoundary = boundary;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("fade degree must be between 0 and 1");
		}
		fadeDegree = degree;
		applyOffset(offset);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/** Moves the activity's content view (set with setContentView before) into the menu's upper layer. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Only SLIDING_CONTENT is accepted here, unlike the library, which also takes
		// SLIDING_WINDOW to slide the whole window, title bar included.
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		List<View> content = new ArrayList<View>();
		for (int i = 0; i < contentParent.getChildCount(); i++) {
			content.add(contentParent.getChildAt(i));
		}
		contentParent.removeAllViews();
		for (View v : content) {
			above.addView(v);
		}
		if (above.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			above.setBackground(a.getDrawable(0));
			a.recycle();
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		animateTo(openWidth());
	}

	public void showContent() {
		animateTo(0);
	}

	/** Drags that start on this view (e.g. a pager or a map) are left to it. */
	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public void removeIgnoredView(View view) {
		ignoredViews.remove(view);
	}

	// ---- sliding

	private int openWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void applyOffset(float value) {
		offset = value;
		above.setTranslationX(value);
		int width = openWidth();
		float open = width == 0 ? (menuShowing ? 1 : 0) : value / width;
		behind.setAlpha(1 - fadeDegree * (1 - open));
		invalidate();
	}

	private void animateTo(final float target) {
		if (animator != null) {
			animator.cancel();
		}
		if (target > 0) {
			announceOpen();
		}
		final ValueAnimator a = ValueAnimator.ofFloat(offset, target);
		a.setDuration(ANIMATION_TIME);
		a.setInterpolator(new DecelerateInterpolator());
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Float) animation.getAnimatedValue());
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
				if (!cancelled) {
					settle(target > 0);
				}
			}
		});
		animator = a;
		a.start();
	}

	/** Tells the open listener once per opening, as the content starts to slide away. */
	private void announceOpen() {
		if (!menuShowing && !openAnnounced) {
			openAnnounced = true;
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
		}
	}

	private void settle(boolean open) {
		openAnnounced = false;
		boolean wasShowing = menuShowing;
		menuShowing = open;
		applyOffset(open ? openWidth() : 0);
		if (open && !wasShowing && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyOffset(menuShowing ? openWidth() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && offset > 0) {
			int left = (int) offset - shadowWidth;
			shadowDrawable.setBounds(left, 0, (int) offset, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	/** Whether a touch starting here may slide the content. */
	private boolean allowed(float x, float y) {
		if (menuShowing) {
			// on the part of the content still showing
			return x >= offset;
		}
		for (View v : ignoredViews) {
			if (v.isShown()) {
				Rect r = new Rect();
				v.getGlobalVisibleRect(r);
				int[] here = new int[2];
				getLocationOnScreen(here);
				if (r.contains((int) x + here[0], (int) y + here[1])) {
					return false;
				}
			}
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= margin;
		case TOUCHMODE_SPLIT:
			return y > splitBoundary && x <= margin;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			touchAllowed = allowed(downX, downY);
			// a tap on the content of an open menu closes it
			return touchAllowed && menuShowing;
		case MotionEvent.ACTION_MOVE:
			if (touchAllowed && !dragging) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				boolean rightWay = menuShowing ? dx < 0 : dx > 0;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && rightWay) {
					dragging = true;
					lastX = ev.getX();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchAllowed) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				float next = Math.max(0, Math.min(openWidth(), offset + ev.getX() - lastX));
				if (next > 0) {
					announceOpen();
				}
				applyOffset(next);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (!dragging) {
				if (menuShowing) {
					showContent();
				}
				return true;
			}
			dragging = false;
			boolean open;
			if (Math.abs(velocity) > flingVelocity) {
				open = velocity > 0;
			} else {
				open = offset > openWidth() / 2f;
			}
			animateTo(open ? openWidth() : 0);
			return true;
		default:
			return true;
		}
	}
}
