/*
 * Stacks the optional header above a body that takes all remaining height, and inside that body
 * lays the empty-data view over the content view. The frame is built in onCreate right after the
 * superclass runs. When contentId() is 0 it is not built at all, both view fields stay null, and
 * showContent and showEmpty then do nothing.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;

/**
 * 由标题栏、内容区和空数据提示三部分拼成的界面。子类给出 contentId（为 0 时不拼，子类自己
 * setContentView）、headerId、nullId（为 0 时没有空数据提示），再用 showContent / showEmpty 切换。
 */
public abstract class FrameBaseActivity extends FrameActivity {

	private View contentView;
	private View nullView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (contentId() != 0) {
			// Runs after super.onCreate, so a subclass can still call setContentView itself when
			// it returns 0 from contentId().
			buildFrame();
		}
	}

	private void buildFrame() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout frame = new LinearLayout(this);
		frame.setOrientation(LinearLayout.VERTICAL);
		if (headerId() != 0) {
			View header = inflater.inflate(headerId(), frame, false);
			frame.addView(header);
		}
		FrameLayout body = new FrameLayout(this);
		// A height of 0 with weight 1 makes the body fill whatever height the header leaves.
		frame.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		contentView = inflater.inflate(contentId(), body, false);
		body.addView(contentView);
		if (nullId() != 0) {
			nullView = inflater.inflate(nullId(), body, false);
			// The empty view starts hidden, so the content shows until showEmpty is called.
			nullView.setVisibility(View.GONE);
			body.addView(nullView);
		}
		setContentView(frame);
	}

	/**
	 * 内容区布局，0 表示不由本类拼装
	 */
	protected int contentId() {
		return 0;
	}

	protected int headerId() {
		return R.layout.in_frame_header_1btn;
	}

	/**
	 * 空数据提示布局，0 表示没有
	 */
	protected int nullId() {
		return 0;
	}

	public void showContent() {
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
		if (nullView != null) {
			nullView.setVisibility(View.GONE);
		}
	}

	/**
	 * Without an empty view this does nothing, so the content is never hidden with nothing shown
	 * in its place.
	 */
	public void showEmpty() {
		if (nullView != null) {
			nullView.setVisibility(View.VISIBLE);
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
		}
	}
}
