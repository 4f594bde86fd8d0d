/*
 * Inflates the guide's closing page and wires its one button so that a tap dismisses the dialog
 * fragment hosting this page, with the tap wrapped in the same trace enter and exit calls the
 * other guide steps use.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * The last page of the first-run guide; its button closes the guide.
 */
public class FragmentGuideSuccess extends Fragment {

	public FragmentGuideSuccess() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_success, container, false);
		view.findViewById(R.id.guide_done).setOnClickListener(new DoneClickListener(this));
		return view;
	}

	static class DoneClickListener implements View.OnClickListener {
		final FragmentGuideSuccess success;

		DoneClickListener(FragmentGuideSuccess success) {
			this.success = success;
		}

		/**
		 * The parent fragment must be a DialogFragment or the cast throws;
		 * dismissAllowingStateLoss lets the guide close even after the host has saved its state.
		 */
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			((DialogFragment) this.success.getParentFragment()).dismissAllowingStateLoss();
			NBSEventTraceEngine.onClickEventExit();
		}
	}
}
