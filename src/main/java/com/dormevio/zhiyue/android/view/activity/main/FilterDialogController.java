/*
 * Drives a drop-down tag filter. Clicking the filter view toggles a CommunityFilterDialog and
 * plays open or close animations on its arrow. The dialog's items come from FilterDialogAdapter,
 * whose first entry is a synthetic tag built from the title. Selection is tracked in two indices:
 * switch2filter moves selectedIdx into preSelectedIdx before storing the new position. The show
 * listener then uses both to repaint the previous item with the normal background and the current
 * one with the active background. OnSwitchListener is told only when a click moves the selection
 * to a different position.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.activity.community.CommunityFilterDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogController {
	final Animation openAnimation;
	final Animation closeAnimation;
	final View filter;
	final Context context;
	final CommunityFilterDialog filterDialog;
	/**
	 * These are adapter positions, not input indexes: position 0 is the title entry, so input tag
	 * k sits at k+1. Both start at 0.
	 */
	int preSelectedIdx;
	int selectedIdx;
	OnSwitchListener switchListener;

	public FilterDialogController(Context context, View filter,
			List<ClipMeta.Tag> tags, String title) {
		this.context = context;
		this.filter = filter;

		openAnimation = AnimationUtils.loadAnimation(context,
				R.anim.comment_filter_open);
		closeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.comment_filter_close);
		// One listener is shared by both animations; when either ends, it clears the animation on
		// the arrow view.
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				filter.findViewById(R.id.filter_arrow).clearAnimation();
			}
		};

		openAnimation.setAnimationListener(animationListener);
		closeAnimation.setAnimationListener(animationListener);

		this.filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (filterDialog.isShowing()) {
					filterDialog.cancel();
					setFilterStyle(false);
				} else {
					filterDialog.show();
					setFilterStyle(true);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// The dialog is built after the click listener is set. That listener reads filterDialog
		// only when clicked, and by then the constructor has assigned it.
		this.filterDialog = new CommunityFilterDialog.Builder()
				.setAdapter(new FilterDialogAdapter(tags, title))
				.setMarginTop(
						SystemManagers.getDimensionPixelSize(context,
								R.dimen.banner_height)).create(context);
		this.filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setFilterStyle(filterDialog.isShowing());
			}
		});
		this.filterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The normal background is applied first and the active one second, so when both
				// indices are equal the item still ends up active.
				View preSelectedView = filterDialog.getItemView(preSelectedIdx);
				preSelectedView.findViewById(R.id.btn_item).setBackgroundResource(
						R.drawable.btn_comment_filter_dialog);
				View curSelecteView = filterDialog.getItemView(selectedIdx);
				curSelecteView.findViewById(R.id.btn_item).setBackgroundResource(
						R.drawable.btn_comment_filter_dialog_active);
			}
		});
		this.preSelectedIdx = 0;
		this.selectedIdx = 0;
	}

	public void setSwitchListener(OnSwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	private void setFilterStyle(boolean isFilterOpened) {
		if (isFilterOpened) {
			filter.findViewById(R.id.filter_arrow).startAnimation(openAnimation);
		} else {
			filter.findViewById(R.id.filter_arrow).startAnimation(closeAnimation);
		}
	}

	/**
	 * Example: with selectedIdx 0, clicking position 2 gives pre 0, sel 2 and calls onSwitch with
	 * the tag at 2. Clicking 2 again gives pre 2, sel 2 and no callback. A null listener only
	 * skips the callback; the indices still move.
	 */
	private void switch2filter(int filterPosition, ClipMeta.Tag tag) {
		preSelectedIdx = selectedIdx;
		selectedIdx = filterPosition;
		if (preSelectedIdx != selectedIdx && switchListener != null) {
			switchListener.onSwitch(tag);
		}
	}

	class FilterDialogAdapter implements CommunityFilterDialog.Builder.Adapter {

		final List<ClipMeta.Tag> tags;

		public FilterDialogAdapter(List<ClipMeta.Tag> tags, String supperTitle) {
			// Capacity is size + 1 to hold the extra entry. Null tags yield only the title entry,
			// whose id is null.
			this.tags = new ArrayList<ClipMeta.Tag>(tags == null ? 1 : tags
					.size() + 1);
			ClipMeta.Tag tag = new ClipMeta.Tag();
			tag.setId(null);
			tag.setName(supperTitle);
			this.tags.add(tag);
			if (tags != null) {
				this.tags.addAll(tags);
			}
		}

		@Override
		public View getView(int i) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.dialog_community_filter_item, null);
			Button btn = (Button) view.findViewById(R.id.btn_item);
			btn.setText(tags.get(i).getName());
			btn.setBackgroundResource(R.drawable.btn_comment_filter_dialog);

			final int filterPosition = i;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The selection is recorded before cancel, so the next show paints the new
					// state.
					switch2filter(filterPosition, tags.get(filterPosition));
					filterDialog.cancel();
					setFilterStyle(false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}
	}

	public interface OnSwitchListener {
		void onSwitch(ClipMeta.Tag tag);
	}
}
