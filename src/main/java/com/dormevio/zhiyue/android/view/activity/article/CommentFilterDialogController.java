/*
 * Ties a header view to a comment filter dialog whose three buttons all share one click listener.
 * Tapping the root view shows the dialog and plays the arrow's open animation. Picking a button
 * copies the dialog's current filter text into the title and hands the value from getApiRev(which)
 * to the caller's OnFilterClickListener. When the dialog is dismissed, the arrow animation is
 * chosen again from isShowing(), which restores the closed state.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 评论过滤对话框控制器
 */
public class CommentFilterDialogController {

    final View root;

    final TextView title;

    final View filter;

    final View filterArraw;

    final CommentFilterDialog commentFilterDialog;

    public CommentFilterDialogController(Context context,
                                         View _root,
                                         final OnFilterClickListener listener) {
        root = _root;

        title = (TextView) root.findViewById(R.id.header_title);
        filter = root.findViewById(R.id.comment_filter);
        filterArraw = root.findViewById(R.id.comment_filter_arrow);

        // Shared by all three buttons. It reads commentFilterDialog through the enclosing
        // instance, and that field is assigned before any button can be pressed, since the dialog
        // only appears after the constructor has finished.
        DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                title.setText(commentFilterDialog.getCurrentSelectedFilterText());
                // The listener is optional; with null only the title changes. getApiRev converts
                // the which value of the pressed button into the code passed to onSelect.
                if (listener != null)
                    listener.onSelect(CommentFilterDialog.getApiRev(which));
            }
        };

        DialogInterface.OnDismissListener odListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                setCommentFilterStyle(commentFilterDialog.isShowing());
            }
        };

        commentFilterDialog = new CommentFilterDialog.Builder(context)
                .setPositiveButton(ocListener)
                .setNeutralButton(ocListener)
                .setNegativeButton(ocListener)
                .setMarginTop(
                        context.getResources().getDimensionPixelSize(
                                R.dimen.banner_height)).setSelectedBtn(-1)
                .create();

        // 设置评论过滤文字
        commentFilterDialog.updateCommentFilterText();

        // 关闭对话框时恢复箭头状态
        commentFilterDialog.setOnDismissListener(odListener);

        // Looks up the same header_title view already held in title, so the header shows the
        // initial filter text before any selection is made.
        TextView headerTitle = (TextView) root.findViewById(R.id.header_title);
        headerTitle.setText(commentFilterDialog.getCurrentSelectedFilterText());

        // 评论过滤对话框
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // show() runs before the style update so that isShowing() reports true and the
                // open animation plays.
                commentFilterDialog.show();
                setCommentFilterStyle(commentFilterDialog.isShowing());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    /**
     * 设置评论过滤相应状态
     *
     * @param isCommentFilterOpened 评论过滤状态是否为已打开
     */
    private void setCommentFilterStyle(boolean isCommentFilterOpened) {
        // true plays comment_filter_open and false plays comment_filter_close; each call loads a
        // fresh animation and starts it on the arrow.
        if (isCommentFilterOpened) {
            filterArraw.startAnimation(AnimationUtils.loadAnimation(root.getContext(), R.anim.comment_filter_open));
        } else {
            filterArraw.startAnimation(AnimationUtils.loadAnimation(root.getContext(), R.anim.comment_filter_close));
        }
    }

    /**
     * Receives the revision code for the chosen filter; the instance passed to the constructor may
     * be null.
     */
    public static interface OnFilterClickListener {
        public void onSelect(int apiRev);
    }
}
