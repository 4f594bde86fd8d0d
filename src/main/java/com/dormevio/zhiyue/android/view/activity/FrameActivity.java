/*
 * Base screen whose header and footer buttons are routed to btnAction* methods by the interfaces
 * the subclass implements. bindFrameButtons runs from onPostCreate and only sets a listener on a
 * button found in the layout that has none yet. Helpers set the header title and button images. An
 * image resource of 0 leaves a button as it is.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 带标题栏（左按钮、标题、右按钮）与底栏按钮的界面基类。 实现 FrameHeader1btn / FrameHeader2btn / FrameFooter
 * 的界面，其按钮点击落到对应的 btnAction* 方法上。
 */
public abstract class FrameActivity extends FrameActivityBase {

	public interface FrameHeader1btn {
		void btnActionHeaderLeft(View view);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		void btnActionHeaderRight0(View view);
	}

	public interface FrameFooter {
		void btnActionFooter0(View view);

		void btnActionFooter1(View view);

		void btnActionFooter2(View view);

		void btnActionFooter3(View view);
	}

	/**
	 * Array order decides routing: index 0 goes to btnActionFooter0, up to index 3.
	 */
	private static final int[] FOOTER_BUTTON_IDS = { R.id.btn_footer_0, R.id.btn_footer_1, R.id.btn_footer_2,
			R.id.btn_footer_3 };

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate, so the layout is set and listeners
		// added there are kept.
		bindFrameButtons();
	}

	/**
	 * 布局里的标题栏、底栏按钮若还没有点击处理，交给 btnAction* 方法
	 */
	protected void bindFrameButtons() {
		View left = findViewById(R.id.btn_header_left);
		// A header left button that already has a listener is left alone; a layout without one is
		// skipped.
		if (left != null && !left.hasOnClickListeners()) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnActionHeaderLeft(v);
				}
			});
		}
		// The right button is wired only for FrameHeader2btn screens; a FrameHeader1btn screen
		// keeps its right button untouched.
		if (this instanceof FrameHeader2btn) {
			View right = findViewById(R.id.btn_header_right_0);
			if (right != null && !right.hasOnClickListeners()) {
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FrameHeader2btn) FrameActivity.this).btnActionHeaderRight0(v);
					}
				});
			}
		}
		if (this instanceof FrameFooter) {
			final FrameFooter footer = (FrameFooter) this;
			for (int i = 0; i < FOOTER_BUTTON_IDS.length; i++) {
				View button = findViewById(FOOTER_BUTTON_IDS[i]);
				if (button == null || button.hasOnClickListeners()) {
					continue;
				}
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index 3 falls into default, so all four IDs map to their own method.
						switch (index) {
						case 0:
							footer.btnActionFooter0(v);
							break;
						case 1:
							footer.btnActionFooter1(v);
							break;
						case 2:
							footer.btnActionFooter2(v);
							break;
						default:
							footer.btnActionFooter3(v);
							break;
						}
					}
				});
			}
		}
	}

	protected void setHeaderTitle(int titleRes) {
		setHeaderTitle(getString(titleRes));
	}

	protected void setHeaderTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.header_title);
		// Layouts without a header title view are skipped silently.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 标题加返回按钮
	 */
	protected void initHeader(int titleRes) {
		setHeaderTitle(titleRes);
		View left = findViewById(R.id.btn_header_left);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			// Unlike bindFrameButtons, this always replaces any existing listener on the left
			// button and makes it visible.
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnActionHeaderLeft(v);
				}
			});
		}
	}

	/**
	 * @param leftImgRes
	 *            左按钮图标，0 表示用布局中的
	 */
	protected void initHeader1Btn(int titleRes, int leftImgRes) {
		setHeaderTitle(titleRes);
		setHeaderButtonImage(R.id.btn_header_left, leftImgRes);
	}

	/**
	 * @param leftImgRes
	 *            左按钮图标，0 表示用布局中的
	 * @param rightImgRes
	 *            右按钮图标，0 表示用布局中的
	 */
	protected void initHeader2Btn(int titleRes, int leftImgRes, int rightImgRes) {
		initHeader1Btn(titleRes, leftImgRes);
		setHeaderButtonImage(R.id.btn_header_right_0, rightImgRes);
	}

	/**
	 * 底栏四个按钮的图标，0 表示不改
	 */
	protected void initFooter(int img0, int img1, int img2, int img3) {
		// Indexes match FOOTER_BUTTON_IDS, so img0 goes to btn_footer_0.
		int[] imgs = { img0, img1, img2, img3 };
		for (int i = 0; i < FOOTER_BUTTON_IDS.length; i++) {
			setHeaderButtonImage(FOOTER_BUTTON_IDS[i], imgs[i]);
		}
	}

	private void setHeaderButtonImage(int viewId, int imgRes) {
		// Zero keeps whatever the layout already shows.
		if (imgRes == 0) {
			return;
		}
		View button = findViewById(viewId);
		// ImageView gets the image itself, a TextView (a Button included) gets it as a left
		// drawable, and any other view gets it as background.
		if (button instanceof ImageView) {
			((ImageView) button).setImageResource(imgRes);
		} else if (button instanceof TextView) {
			((TextView) button).setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
		} else if (button != null) {
			button.setBackgroundResource(imgRes);
		}
	}
}
