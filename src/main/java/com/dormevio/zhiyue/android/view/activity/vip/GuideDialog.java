/*
 * Runs a full-screen guide that cannot be cancelled, as a DialogFragment whose child fragments are
 * the steps, swapped into guide_container. current indexes the step on screen: it is -1 before the
 * first step and steps.length once the success page is up. Steps report back through next, skip
 * and select. The region and avatar they collect are sent together in one update after the last
 * step, and the success page follows whatever the outcome.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.fragment.FragmentGuideBase;
import com.dormevio.zhiyue.android.view.fragment.FragmentGuideLocation;
import com.dormevio.zhiyue.android.view.fragment.FragmentGuidePortrait;
import com.dormevio.zhiyue.android.view.fragment.FragmentGuideSuccess;

/**
 * 新人引导: 依次选择地区、设置头像, 提交后显示完成页。
 * 每一步的"下一步"和"跳过"由步骤页(FragmentGuideBase)交给next()和skip()。
 */
public class GuideDialog extends DialogFragment {

	private FragmentGuideBase[] steps;
	private int current = -1;
	private String regionId;
	private String avatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_guide, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Steps are built only once per dialog instance, so a repeated onActivityCreated on the
		// same instance does not restart the guide.
		if (steps == null) {
			steps = new FragmentGuideBase[] { new FragmentGuideLocation(), new FragmentGuidePortrait() };
			showStep(0);
		}
	}

	private void showStep(int index) {
		current = index;
		// commitAllowingStateLoss lets the swap happen even after the host has saved its state,
		// where commit would throw.
		getChildFragmentManager().beginTransaction().replace(R.id.guide_container, steps[index])
				.commitAllowingStateLoss();
	}

	/**
	 * 保存当前步骤的结果并进入下一步, 最后一步之后提交
	 */
	public void next() {
		if (current < 0 || steps == null) {
			return;
		}
		FragmentGuideBase step = steps[current];
		// Only non-blank values overwrite, so passing a step with nothing chosen keeps what an
		// earlier select call stored.
		if (step instanceof FragmentGuideLocation) {
			String selected = ((FragmentGuideLocation) step).getRegionId();
			if (StringUtils.isNotBlank(selected)) {
				regionId = selected;
			}
		} else if (step instanceof FragmentGuidePortrait) {
			String uploaded = ((FragmentGuidePortrait) step).getAvatorr();
			if (StringUtils.isNotBlank(uploaded)) {
				avatar = uploaded;
			}
		}
		skip();
	}

	/**
	 * 不保存当前步骤, 进入下一步
	 */
	public void skip() {
		// With two steps: from step 0 this shows step 1. From step 1, 2 is not below 2, so the
		// guide commits.
		if (steps != null && current + 1 < steps.length) {
			showStep(current + 1);
		} else {
			commit();
		}
	}

	/**
	 * 从地区搜索中选定了地区
	 */
	public void select(String regionId) {
		this.regionId = regionId;
		// Advances only while the location step is shown; otherwise only the region is stored.
		if (steps != null && current >= 0 && steps[current] instanceof FragmentGuideLocation) {
			showStep(current + 1);
		}
	}

	private void commit() {
		final ZhiyueModel zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
		User user = zhiyueModel.getUser();
		final String birth = user != null ? user.getBirth() : null;
		// With nothing to send, the guide goes straight to the success page without a request.
		if (StringUtils.isBlank(regionId) && StringUtils.isBlank(avatar)) {
			showSuccess();
			return;
		}
		new GenericAsyncTask<ResultMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// The user's current birth value is passed along with the new values, or null when
				// there is no user.
				result.result = zhiyueModel.updateUserAvatar(avatar, regionId, birth);
			}
		}.setCallback(new GenericAsyncTask.Callback<ResultMessage>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, ResultMessage result, int count) {
				// The dialog may be gone when the request ends; in that case nothing is shown.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result == null || result.getResult() != 0) {
					Notice.notice(getActivity(), result != null && StringUtils.isNotBlank(result.getMessage())
							? result.getMessage() : getString(R.string.guide_fail));
				} else {
					// The application is told that the user changed only on success. The success
					// page below is shown in every case where the dialog is still attached.
					ZhiyueApplication.getApplication().onUserChanged();
				}
				showSuccess();
			}
		}).execute();
	}

	private void showSuccess() {
		// Setting current past the last step stops onActivityResult from forwarding results to a
		// step.
		current = steps != null ? steps.length : 0;
		getChildFragmentManager().beginTransaction().replace(R.id.guide_container, new FragmentGuideSuccess())
				.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (steps != null && current >= 0 && current < steps.length) {
			Fragment step = steps[current];
			step.onActivityResult(requestCode, resultCode, data);
		}
	}
}
