package com.dormevio.zhiyue.android.controller;

import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Makes two radio buttons that are not in one RadioGroup behave as one choice of two: checking
 * one unchecks the other, and the listener hears which one was chosen. The first is chosen at
 * start when neither is.
 */
public class RadioButtons2to1Controller {

	public interface OnSelectListener {
		void onSelectRB_1();

		void onSelectRB_2();
	}

	final RadioButton rb1;
	final RadioButton rb2;
	OnSelectListener onSelectListener;

	public RadioButtons2to1Controller(RadioButton rb1, RadioButton rb2) {
		this.rb1 = rb1;
		this.rb2 = rb2;
		rb1.setClickable(true);
		rb2.setClickable(true);
		// If neither is checked the first is chosen, and if both are the second is unchecked.
		// Exactly one is checked before the listeners are attached, so no choice is reported here.
		if (!rb1.isChecked() && !rb2.isChecked()) {
			rb1.setChecked(true);
		} else if (rb1.isChecked() && rb2.isChecked()) {
			rb2.setChecked(false);
		}
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Unchecking the other button only calls its listener with false, which does
					// nothing, so the two listeners never call each other in a loop.
					RadioButtons2to1Controller.this.rb2.setChecked(false);
					if (onSelectListener != null) {
						onSelectListener.onSelectRB_1();
					}
				}
			}
		});
		rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					RadioButtons2to1Controller.this.rb1.setChecked(false);
					if (onSelectListener != null) {
						onSelectListener.onSelectRB_2();
					}
				}
			}
		});
	}

	/**
	 * The listener also hears the choice already made.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
		if (onSelectListener != null) {
			if (rb1.isChecked()) {
				onSelectListener.onSelectRB_1();
			} else if (rb2.isChecked()) {
				onSelectListener.onSelectRB_2();
			}
		}
	}

	/**
	 * 1 for the first button, 2 for the second.
	 */
	public int getSelected() {
		// Anything but the second being checked counts as the first.
		return rb2.isChecked() ? 2 : 1;
	}
}
