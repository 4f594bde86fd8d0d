/*
 * Builds an input panel in code: a fixed-height container that holds either the emoticon grid or
 * the sticker grid, with a bar of equal-width tabs below it. The host activity is captured in
 * onAttach and decides whether the sticker tab exists. The emoticon grid is shown once the
 * activity is created, and each tab tap swaps in a new grid fragment. The backspace tab forwards
 * to the host, while the static input and backspace helpers edit an EditText so that emoticon
 * codes are inserted and removed as whole units.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonAux;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 表情输入面板：上方为表情（或贴图）格子，下方为“表情”“贴图”切换和删除键
 */
public class EmotionInputFragment extends Fragment {

	/**
	 * Implemented by the host activity; needSticker is read once, when the view is built.
	 */
	public interface OnEmoticonBackspaceClickedListener {
		void onEmoticonBackspaceClicked(View v);

		/**
		 * 是否显示贴图
		 */
		boolean needSticker();
	}

	/**
	 * Height of the grid container, in dp.
	 */
	static final int PANEL_HEIGHT_DP = 200;

	OnEmoticonBackspaceClickedListener mOnEmoticonBackspaceClickedListener;
	FrameLayout content;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEmoticonBackspaceClickedListener) {
			mOnEmoticonBackspaceClickedListener = (OnEmoticonBackspaceClickedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		content = new FrameLayout(getActivity());
		// A generated id is required because the fragment transaction in show targets the
		// container by id.
		content.setId(View.generateViewId());
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dp2px(getActivity(), PANEL_HEIGHT_DP)));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.addView(tab("表情", new EmoticonTabClickListener(this, inflater)), tabParams());
		// onAttach runs before onCreateView, so the host listener is already known here.
		if (mOnEmoticonBackspaceClickedListener != null && mOnEmoticonBackspaceClickedListener.needSticker()) {
			bar.addView(tab("贴图", new StickerTabClickListener(this, inflater)), tabParams());
		}
		// The backspace tab always comes last.
		bar.addView(tab("\u232B", new BackspaceClickListener(this)), tabParams());
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so content already exists; createEmoticonView does not use the
		// inflater.
		createEmoticonView(getLayoutInflater(savedInstanceState));
	}

	private TextView tab(String text, View.OnClickListener listener) {
		TextView tab = new TextView(getActivity());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dp2px(getActivity(), 10);
		tab.setPadding(0, padding, 0, padding);
		tab.setOnClickListener(listener);
		return tab;
	}

	private static LinearLayout.LayoutParams tabParams() {
		// Zero width with weight 1 splits the bar equally among the two or three tabs.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	/**
	 * 显示表情格子
	 */
	void createEmoticonView(LayoutInflater inflater) {
		show(new EmoticonGridFragment());
	}

	/**
	 * 显示贴图格子
	 */
	void createStickerView(LayoutInflater inflater) {
		show(new StickerGridFragment());
	}

	private void show(Fragment fragment) {
		// Does nothing before the view exists or after the fragment is detached.
		if (content == null || getActivity() == null) {
			return;
		}
		// replace removes whichever grid was there; commitAllowingStateLoss avoids an exception
		// when a tab is tapped after state has been saved.
		getFragmentManager().beginTransaction().replace(content.getId(), fragment).commitAllowingStateLoss();
	}

	/**
	 * 在光标处插入表情代码（替换选中的文字）
	 */
	public static void input(EditText editText, Emoticon emoticon) {
		if (editText == null || emoticon == null) {
			return;
		}
		// A missing selection (-1) is clamped to 0, so the code then goes at the start of the
		// text.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		Editable text = editText.getText();
		if (start == end) {
			// E.g. "ab" with the cursor at 1 becomes "a[OK]b".
			text.insert(start, emoticon.getCode());
		} else {
			// The selection ends may be reversed, so min and max order them.
			text.replace(Math.min(start, end), Math.max(start, end), emoticon.getCode());
		}
	}

	/**
	 * 删除光标前的一个字，光标前是表情代码时删除整个表情
	 */
	public static void backspace(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// Without a selection there is nothing to delete.
		if (start < 0 || end < 0) {
			return;
		}
		if (start != end) {
			// A selected range is deleted as it is, with no emoticon handling.
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (start == 0) {
			return;
		}
		int deleteFrom = start - 1;
		// E.g. in "hi[OK]" with the cursor at 6, the ']' at 5 leads back to the '[' at 2 and the
		// known code "[OK]" is deleted whole, leaving "hi"; for unknown bracketed text only the
		// ']' goes.
		if (text.charAt(start - 1) == ']') {
			// Finds the nearest '[' at or before the ']', so "[a[OK]" matches "[OK]" rather than
			// the whole run.
			int open = text.toString().lastIndexOf('[', start - 1);
			if (open >= 0 && EmoticonAux.find(text.subSequence(open, start).toString()) != null) {
				deleteFrom = open;
			}
		} else if (start >= 2 && Character.isLowSurrogate(text.charAt(start - 1))
				&& Character.isHighSurrogate(text.charAt(start - 2))) {
			// Both halves of a surrogate pair are deleted so no lone surrogate is left.
			deleteFrom = start - 2;
		}
		text.delete(deleteFrom, start);
	}

	static class EmoticonTabClickListener implements View.OnClickListener {
		final EmotionInputFragment fragment;
		final LayoutInflater inflater;

		EmoticonTabClickListener(EmotionInputFragment fragment, LayoutInflater inflater) {
			this.fragment = fragment;
			this.inflater = inflater;
		}

		public void onClick(View view) {
			// The trace engine's enter and exit calls bracket the tab action.
			NBSEventTraceEngine.onClickEventEnter(view, this);
			this.fragment.createEmoticonView(this.inflater);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	static class StickerTabClickListener implements View.OnClickListener {
		final EmotionInputFragment fragment;
		final LayoutInflater inflater;

		StickerTabClickListener(EmotionInputFragment fragment, LayoutInflater inflater) {
			this.fragment = fragment;
			this.inflater = inflater;
		}

		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			this.fragment.createStickerView(this.inflater);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	static class BackspaceClickListener implements View.OnClickListener {
		final EmotionInputFragment fragment;

		BackspaceClickListener(EmotionInputFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// Delegates to the host's listener; the fragment edits no text itself.
			this.fragment.mOnEmoticonBackspaceClickedListener.onEmoticonBackspaceClicked(view);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
}
