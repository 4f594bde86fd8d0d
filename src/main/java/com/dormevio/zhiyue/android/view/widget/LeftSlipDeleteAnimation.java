package com.dormevio.zhiyue.android.view.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe a list row to the left to show its delete button: the row's moving part follows the
 * finger up to the button's width and stays open past half of it. A tap on a closed row is a
 * click, on an open row it closes it.
 */
public class LeftSlipDeleteAnimation {

	public interface ClickCallback {
		void onClick(View v);

		/** the row moved (opened or closed) instead of being clicked */
		void onAnimation(View v);

		void onDelete(View v);
	}

	private final int deleteWidth;
	private final View deleteButton;
	private final View moveArea;
	private final ClickCallback callback;
	private final int touchSlop;

	private float downX;
	private float downY;
	private float startTranslation;
	private boolean dragging = false;
	private boolean open = false;

	public LeftSlipDeleteAnimation(int deleteWidth, View deleteButton, View moveArea, ClickCallback callback) {
		this.deleteWidth = deleteWidth;
		this.deleteButton = deleteButton;
		this.moveArea = moveArea;
		this.callback = callback;
		// A move has to go past the touch slop before it counts as a drag, so a little jitter
		// during a tap still ends as a click.
		this.touchSlop = ViewConfiguration.get(moveArea.getContext()).getScaledTouchSlop();
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row closes before the delete is reported.
				moveTo(false);
				LeftSlipDeleteAnimation.this.callback.onDelete(v);
			}
		});
	}

	private void moveTo(boolean open) {
		this.open = open;
		moveArea.setTranslationX(open ? -deleteWidth : 0);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// The drag starts from where the row already is, so an open row can be dragged back
			// shut.
			startTranslation = moveArea.getTranslationX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX;
			// Only a move mostly sideways and past the slop starts a drag; from then on the parent
			// cannot take the touch to scroll.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
				dragging = true;
				if (v.getParent() != null) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				// Kept between -deleteWidth and 0: width 200, start -200, dx +50 gives -150.
				float translation = Math.max(-deleteWidth, Math.min(0, startTranslation + dx));
				moveArea.setTranslationX(translation);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Past half the width it opens: width 200, translation -120 is below -100, so it
				// opens.
				moveTo(moveArea.getTranslationX() < -deleteWidth / 2f);
				callback.onAnimation(v);
			} else if (open) {
				moveTo(false);
				callback.onAnimation(v);
			} else {
				callback.onClick(v);
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag snaps the same way but tells the callback nothing.
			if (dragging) {
				moveTo(moveArea.getTranslationX() < -deleteWidth / 2f);
			}
			dragging = false;
			return true;
		default:
			return false;
		}
	}
}
