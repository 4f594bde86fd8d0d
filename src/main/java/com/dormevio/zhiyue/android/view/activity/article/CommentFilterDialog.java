/*
 * A top-anchored dialog with three comment filters (all, app, weibo), identified by the
 * DialogInterface constants POSITIVE, NEGATIVE and NEUTRAL. Builder inflates the layout, sizes the
 * window and attaches a click handler only for each filter given a listener. A click records the
 * selection, calls that listener and dismisses the dialog. The selected index drives which button
 * is highlighted, which text getCurrentSelectedFilterText returns, and, through getApiRev, the
 * numeric code for that filter.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 评论过滤菜单弹出界面
 */
public class CommentFilterDialog extends Dialog {

	private final Context context;

	private Button btnFromAll;
	private Button btnFromApp;
	private Button btnFromWeibo;
	/**
	 * Holds a DialogInterface button constant; any value other than NEGATIVE or NEUTRAL is treated
	 * as "all".
	 */
	private int selectedIndex;

	public CommentFilterDialog(final Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CommentFilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Highlights one button in white and greys the other two, then records the index. The buttons
	 * must already be bound, which Builder.create ensures before calling this.
	 */
	private void setSelectedBtn(int index) {
		switch (index) {
		// The default branch covers BUTTON_POSITIVE and every unknown index, so "all" is the
		// fallback highlight.
		default:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_white));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_gray));
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_white));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_gray));
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_white));
			break;

		}
		selectedIndex = index;
	}

	public void updateCommentFilterText() {
		btnFromAll.setText(context.getResources().getString(R.string.comment_filter_dialog_from_all));
		btnFromApp.setText(context.getResources().getString(R.string.comment_filter_dialog_from_app));
		btnFromWeibo.setText(context.getResources().getString(R.string.comment_filter_dialog_from_weibo));
	}

	/**
	 * Returns the current label of the selected button, so after updateCommentFilterText it
	 * returns the resource text.
	 */
	public String getCurrentSelectedFilterText() {
		String selectText;
		switch (selectedIndex) {
		case DialogInterface.BUTTON_NEUTRAL:
			selectText = btnFromWeibo.getText().toString();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			selectText = btnFromApp.getText().toString();
			break;
		default:
			selectText = btnFromAll.getText().toString();
		}

		return selectText;
	}

    /**
     * Maps a selection to a numeric code: NEUTRAL (weibo) gives 2, NEGATIVE (app) gives 1, and
     * anything else, including POSITIVE or -1, gives 0.
     */
    public static int getApiRev(int index)
    {
        int rev;
        switch (index) {
            case DialogInterface.BUTTON_NEUTRAL:
                rev = 2;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                rev = 1;
                break;
            default:
                rev = 0;
                break;

        }
        return rev;
    }

	public static class Builder {

		/**
		 * Anchors the window at the top centre, so marginTop sets its distance from the top edge.
		 */
		private final int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		private Context context;
		private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
		private android.content.DialogInterface.OnClickListener neutralButtonClickListener;
		private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
		private int marginTop = 40;
		private View contentView;
		/**
		 * -1 is the value of DialogInterface.BUTTON_POSITIVE, so without setSelectedBtn the "all"
		 * button starts highlighted.
		 */
		private int selectedBtnIndex = -1; // 选中按钮

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;

			return this;
		}

		/**
		 * Set the listener of the "all" button
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(android.content.DialogInterface.OnClickListener listener) {
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}

		public Builder setSelectedBtn(int selectedIndex) {
			this.selectedBtnIndex = selectedIndex;
			return this;
		}

		/**
		 * Assembles the dialog. The buttons are bound before the window is sized and the handlers
		 * attached, and the initial selection is applied last.
		 */
		public CommentFilterDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommentFilterDialog dialog = new CommentFilterDialog(context, R.style.common_dialog);

			View layout = inflater.inflate(R.layout.dialog_comment_filter, null);

			dialog.btnFromAll = (Button) layout.findViewById(R.id.btn_comment_from_all);
			dialog.btnFromApp = (Button) layout.findViewById(R.id.btn_comment_from_app);
			dialog.btnFromWeibo = (Button) layout.findViewById(R.id.btn_comment_from_weibo);

			// The window fills the width, wraps its content height and sits marginTop pixels below
			// the top, using the builder's gravity.
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = ViewGroup.LayoutParams.FILL_PARENT;
			attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			attributes.gravity = gravity;
			attributes.y = marginTop;

			dialog.addContentView(layout, new ViewGroup.LayoutParams(attributes));

			// set the "all" button
			if (positiveButtonClickListener != null) {
				dialog.btnFromAll = (Button) layout.findViewById(R.id.btn_comment_from_all);
				dialog.btnFromAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The selection is recorded before the listener runs, so a listener that
						// queries the dialog already sees the new choice.
						dialog.setSelectedBtn(DialogInterface.BUTTON_POSITIVE);
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			// set the "app" button
			if (negativeButtonClickListener != null) {
				dialog.btnFromApp = (Button) layout.findViewById(R.id.btn_comment_from_app);

				dialog.btnFromApp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.setSelectedBtn(DialogInterface.BUTTON_NEGATIVE);
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			// set the "weibo" button
			if (neutralButtonClickListener != null) {
				dialog.btnFromWeibo = (Button) layout.findViewById(R.id.btn_comment_from_weibo);
				dialog.btnFromWeibo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.setSelectedBtn(DialogInterface.BUTTON_NEUTRAL);
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);

			// Applied after the buttons are bound, because setSelectedBtn sets their text colours.
			dialog.setSelectedBtn(selectedBtnIndex);

			return dialog;
		}
	}
}
