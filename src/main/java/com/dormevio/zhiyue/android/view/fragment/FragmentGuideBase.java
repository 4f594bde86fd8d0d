package com.dormevio.zhiyue.android.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.vip.GuideDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * A step of the first-run guide shown in GuideDialog: a title, the step's content (from
 * inflateContent), and "跳过" / "下一步", which the dialog carries out.
 */
public class FragmentGuideBase extends Fragment {

	/**
	 * The system recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public FragmentGuideBase() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_step, container, false);
		view.findViewById(R.id.guide_skip).setOnClickListener(new SkipClickListener(this));
		view.findViewById(R.id.guide_next).setOnClickListener(new NextClickListener(this));
		// This runs on every view creation, so a subclass builds its content from scratch each
		// time.
		inflateContent((FrameLayout) view.findViewById(R.id.guide_content),
				(TextView) view.findViewById(R.id.guide_title));
		return view;
	}

	/**
	 * Puts the step's views into the container and its title; the base starts from an empty
	 * container.
	 */
	protected void inflateContent(FrameLayout flContainer, TextView title) {
		// Clearing first means a subclass that calls super before adding its views starts from an
		// empty container.
		flContainer.removeAllViews();
	}

	/**
	 * The parent fragment must be a GuideDialog, or the cast throws ClassCastException.
	 */
	public void next(View view) {
		((GuideDialog) getParentFragment()).next();
	}

	/**
	 * The same parent rule as next applies.
	 */
	public void skip(View view) {
		((GuideDialog) getParentFragment()).skip();
	}

	/**
	 * Click listener that forwards the tapped view to the guide fragment's skip step, wrapped in click
	 * tracing.
	 */
	static class SkipClickListener implements View.OnClickListener {
		final FragmentGuideBase base;

		SkipClickListener(FragmentGuideBase base) {
			this.base = base;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			// Runs between the trace enter and exit calls so the skip action is timed as this click.
			this.base.skip(v);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Click listener that forwards the tapped view to the guide fragment's next step, wrapped in click
	 * tracing.
	 */
	static class NextClickListener implements View.OnClickListener {
		final FragmentGuideBase base;

		NextClickListener(FragmentGuideBase base) {
			this.base = base;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			// Runs between the trace enter and exit calls so the advance action is timed as this
			// click.
			this.base.next(v);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
}
