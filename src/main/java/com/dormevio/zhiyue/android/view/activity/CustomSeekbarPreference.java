/*
 * A preference row that draws its own title and a SeekBar for screen brightness. Moving the bar
 * changes the window brightness of the activity set through setActivity at once. The value is
 * saved as an int from 10 to 100 only when the drag ends. The same stored value is applied again
 * whenever setActivity is called.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The screen brightness setting: a slider from 10% to 100% that changes the settings screen's
 * brightness as it moves and keeps the value (0 to 100) under the preference's key.
 */
public class CustomSeekbarPreference extends Preference {
	/**
	 * Lowest and highest brightness percent; the bar's 0..90 range is offset by MIN to give
	 * 10..100.
	 */
	private static final int MIN = 10;
	private static final int MAX = 100;

	private Activity activity;

	public CustomSeekbarPreference(Context context) {
		super(context);
	}

	public CustomSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The screen whose brightness follows the slider.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		// Applies the stored brightness to the new activity right away; with nothing stored the
		// default MAX gives full brightness.
		applyBrightness(getPersistedInt(MAX));
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Context context = getContext();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources()
				.getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad / 2, pad, pad / 2);
		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText(getTitle());
		layout.addView(title);
		SeekBar seekBar = new SeekBar(context);
		// For example, progress 40 means 50 percent, and a stored 50 shows as progress 40.
		seekBar.setMax(MAX - MIN);
		seekBar.setProgress(getPersistedInt(MAX) - MIN);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change brightness; the setProgress call above does not reach
				// applyBrightness.
				if (fromUser) {
					applyBrightness(progress + MIN);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving on release rather than on every change means one write per drag.
				persistInt(seekBar.getProgress() + MIN);
			}
		});
		layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private void applyBrightness(int value) {
		// Before setActivity is called the slider moves but brightness is not changed.
		if (activity == null) {
			return;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Clamped to 10..100 and scaled to a 0.1..1.0 fraction; for example 5 becomes 10, giving
		// 0.1.
		lp.screenBrightness = Math.max(MIN, Math.min(MAX, value)) / 100f;
		activity.getWindow().setAttributes(lp);
	}
}
