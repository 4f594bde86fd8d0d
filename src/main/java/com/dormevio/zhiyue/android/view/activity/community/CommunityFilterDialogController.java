/*
 * Controls the community filter. Tapping the filter view toggles a dropdown dialog of filter
 * buttons and animates its arrow. Tapping a button maps its position to a
 * ContribProvider.ContribType and reports it through OnSwitchListener. selectedIdx and
 * preSelectedIdx track the current and previous positions so the dialog can restyle both buttons
 * each time it is shown. Anonymous users see only the first three filters, and nothing is reported
 * until a listener is set.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CommunityFilterDialogController {

	public interface OnSwitchListener {
		void onSwitch(ContribProvider.ContribType contribType, boolean forRemote);
	}

	final Context context;
	final View filter;
	final CommunityFilterDialog filterDialog;
	OnSwitchListener onSwitchListener;

	final ZhiyueModel zhiyueModel;

	final FilterDialogAdapter adapter;

	final Animation openAnimation;

	final Animation closeAnimation;

	/**
	 * Positions in filterList. Both start at 1, which maps to ALL.
	 */
	int preSelectedIdx;
	int selectedIdx;

	/**
	 * Call after construction, because the constructor installs the click listener removed here.
	 * The arrow is hidden as well.
	 */
	public void forbidFilter() {
		filter.setClickable(false);
		filter.setOnClickListener(null);
		filter.findViewById(R.id.filter_arrow).setVisibility(View.GONE);
	}

	public CommunityFilterDialogController(Context context, View filter,
			ZhiyueModel zhiyueModel) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		openAnimation = AnimationUtils.loadAnimation(context,
				R.anim.comment_filter_open);
		closeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.comment_filter_close);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Shared by both animations, and clears the arrow's animation once either ends.
				filter.findViewById(R.id.filter_arrow).clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		};
		openAnimation.setAnimationListener(animationListener);
		closeAnimation.setAnimationListener(animationListener);

		adapter = new FilterDialogAdapter();

		filterDialog = new CommunityFilterDialog.Builder()
				.setAdapter(adapter)
				.setMarginTop(
						SystemManagers.getDimensionPixelSize(context,
								R.dimen.banner_height)).create(context);

		filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Animates the arrow from the dialog's showing state at dismissal, so dismissals
				// by outside touch also run the close animation.
				setFilterStyle(filterDialog.isShowing());
			}
		});

		filterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Resets the previous choice's button to the normal background and marks the
				// current one active.
				View preView = filterDialog.getItemView(preSelectedIdx);
				Button preBtn = (Button) preView
						.findViewById(R.id.btn_item);
				preBtn.setBackgroundResource(R.drawable.btn_comment_filter_dialog);

				View selectView = filterDialog.getItemView(selectedIdx);
				Button selectBtn = (Button) selectView
						.findViewById(R.id.btn_item);
				selectBtn
						.setBackgroundResource(R.drawable.btn_comment_filter_dialog_active);
			}
		});
		filterDialog.setCanceledOnTouchOutside(true);

		this.filter = filter;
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

		onSwitchListener = null;

		preSelectedIdx = 1;
		selectedIdx = 1;
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	public void setSelectedIdx(int selectedIdx) {
		switch2filter(selectedIdx, false);
	}

	/**
	 * Reports the type directly without moving selectedIdx, so the dialog's highlighted button
	 * stays at its prior position.
	 */
	public void switchTo(ContribProvider.ContribType contribType, boolean forRemote) {
		if (onSwitchListener != null) {
			onSwitchListener.onSwitch(contribType, forRemote);
		}
	}

	private void setFilterStyle(boolean opened) {
		if (opened) {
			filter.findViewById(R.id.filter_arrow).startAnimation(
					openAnimation);
		} else {
			filter.findViewById(R.id.filter_arrow).startAnimation(
					closeAnimation);
		}
	}

	/**
	 * Labels in filter-position order; mapContriType and mapFilterName both depend on this order.
	 */
	private static String[] filterList = { "活跃讨论", "全部帖子", "只看精华", "我发布的", "我参与的", "全部动态", "黑名单" };

	private final String[] getFilterList() {
		return filterList;
	}

	private final boolean isUserAnonymous() {
		User u = zhiyueModel.getUser();
		return u == null || u.isAnonymous();
	}

	private void switch2filter(int filterPosition, boolean forRemote) {
		// currentType is read before selectedIdx moves. ALL_MESSAGE and BLACK_LIST always notify,
		// while other types notify only when the type changes. For example, from position 1,
		// choosing 1 again sends nothing, but choosing 5 twice sends twice.
		ContribProvider.ContribType currentType = mapContriType(selectedIdx);
		preSelectedIdx = selectedIdx;
		selectedIdx = filterPosition;

		if (onSwitchListener != null) {
			ContribProvider.ContribType targetType = mapContriType(filterPosition);
			switch (targetType) {
			case ALL_MESSAGE:
			case BLACK_LIST: {
				onSwitchListener.onSwitch(targetType, forRemote);
				break;
			}
			default: {
				if (targetType != currentType) {
					onSwitchListener.onSwitch(targetType, forRemote);
				}
			}
			}
		}
	}

	/**
	 * Returns the label for a type, or oriText for types with no case here, such as ALL.
	 */
	public static String mapFilterName(ContribProvider.ContribType contribType, String oriText) {
		String result = oriText;
		switch (contribType) {
		case ALL_MESSAGE:
			result = filterList[5];
			break;
		case BLACK_LIST:
			result = filterList[6];
			break;
		case ACTIVE:
			result = filterList[0];
			break;
		case ESSENCE:
			result = filterList[2];
			break;
		case MYPOST:
			result = filterList[3];
			break;
		case MYPARTAKE:
			result = filterList[4];
			break;
		default:
		}

		return result;
	}

	/**
	 * Follows the label order, and any position outside 0 to 6 gives null.
	 */
	private static ContribProvider.ContribType mapContriType(int filter) {
		ContribProvider.ContribType result = null;
		switch (filter) {
		case 0:
			result = ContribProvider.ContribType.ACTIVE;
			break;
		case 1:
			result = ContribProvider.ContribType.ALL;
			break;
		case 2:
			result = ContribProvider.ContribType.ESSENCE;
			break;
		case 3:
			result = ContribProvider.ContribType.MYPOST;
			break;
		case 4:
			result = ContribProvider.ContribType.MYPARTAKE;
			break;
		case 5:
			result = ContribProvider.ContribType.ALL_MESSAGE;
			break;
		case 6:
			result = ContribProvider.ContribType.BLACK_LIST;
			break;
		default:
			// do nothing;
		}

		return result;
	}

	class FilterDialogAdapter implements CommunityFilterDialog.Builder.Adapter {

		@Override
		public View getView(int index) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					R.layout.dialog_community_filter_item, null);
			Button btn = (Button) v.findViewById(R.id.btn_item);
			btn.setText(getFilterList()[index]);
			btn.setBackgroundResource(R.drawable.btn_comment_filter_dialog);

			final int filterPosition = index;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					switch2filter(filterPosition, false);
					filterDialog.cancel();
					setFilterStyle(false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return v;
		}

		@Override
		public int getCount() {
			// A missing or anonymous user gets only positions 0 to 2.
			return isUserAnonymous() ? 3 : getFilterList().length;
		}
	}
}
