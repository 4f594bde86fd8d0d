/*
 * Handles taps on rows of a contribution-message list by reading the tapped view's tag and showing
 * a dialog of actions for that row. Comment rows can offer reply, open-original and cancel. Like
 * rows offer only open-original and cancel. Reply is passed to the optional ReplyListener.
 * Open-original builds a ContribItem from the post with the optional HtmlParserImpl, turns it into
 * an Article, records a view statistic and starts the article screen. Each dialog maps the tapped
 * index back through the same list used to build its labels, so labels and actions stay aligned.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class ContribMessageClickListener implements View.OnClickListener {

    /**
     * Stays null when the no-argument constructor is used, and is passed to ContribItem.build as
     * it is.
     */
    HtmlParserImpl htmlParser;
    /**
     * May be null, in which case choosing reply does nothing beyond closing the dialog.
     */
    ReplyListener replyListener;

    public ContribMessageClickListener() {
    }

    public ContribMessageClickListener(HtmlParserImpl htmlParser) {
        this.htmlParser = htmlParser;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Object tag = v.getTag();

        // Every tag that is not a comment-message holder is treated as a like-message holder, and
        // the cast needs the tag to be one.
        if (tag instanceof ContribCommentMessageViewHolder) {
            ContribCommentMessageViewHolder holder = (ContribCommentMessageViewHolder) tag;
            showTarget(v.getContext(), holder.getContribMessageBvo());
        } else {
            ContribLikeMessageViewHolder holder = (ContribLikeMessageViewHolder) tag;
            showJump(v.getContext(), holder.getMsgLike());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showTarget(Context context, final ContribMessageBvo contribMessageBvo) {
        final ArrayList<TargetAction> targetActions = new ArrayList<TargetAction>(
                3);

        // A missing comment, or any non-zero blocked value, drops the reply option. For example,
        // with blocked 1 the dialog lists only the original and cancel entries, so index 0 opens
        // the original.
        boolean noLongerExists = contribMessageBvo.getComment() == null
                || contribMessageBvo.getComment().getBlocked() != 0;

        if (!noLongerExists)
            targetActions.add(new TargetAction(context
                    .getString(R.string.alert_dialog_target), ActionType.REPLY));
        targetActions.add(new TargetAction(context
                .getString(R.string.alert_dialog_ori),
                ActionType.GOTO_ORI));
        targetActions.add(new TargetAction(context
                .getString(R.string.btn_cancel),
                ActionType.CANCEL));

        // Labels are copied in list order, so the dialog's `which` index points at the matching
        // TargetAction.
        CharSequence[] ops = new CharSequence[targetActions.size()];

        for (int i = 0; i < ops.length; i++)
            ops[i] = (CharSequence) targetActions.get(i).desc;

        CuttListDialog.createDialog(context, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                context.getString(R.string.alert_dialog_op), ops, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TargetAction selectedAction = targetActions.get(which);

                        // CANCEL has no case here, so choosing it only reaches the dismiss below.
                        switch (selectedAction.action) {
                            case REPLY:
                                gotoReply(context, contribMessageBvo);
                                break;
                            case GOTO_ORI:
                                // The row's context must be an Activity for this cast. The
                                // comment's blocked value is forwarded, or 0 when there is no
                                // comment.
                                gotoOri((Activity) context, contribMessageBvo.getPost(),
                                        contribMessageBvo.getComment() == null ? 0
                                                : contribMessageBvo.getComment().getBlocked());
                                break;
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Like rows use a plain AlertDialog rather than CuttListDialog, and it can be closed by
     * touching outside it.
     */
    private void showJump(Context context, final ContribLikeMessage message) {
        final ArrayList<TargetAction> targetActions = new ArrayList<TargetAction>(2);
        targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_ori), ActionType.GOTO_ORI));
        targetActions.add(new TargetAction(context.getString(R.string.btn_cancel), ActionType.CANCEL));

        CharSequence[] ops = new CharSequence[targetActions.size()];

        for (int i = 0; i < ops.length; i++)
            ops[i] = (CharSequence) targetActions.get(i).desc;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_dialog_op);
        builder.setItems(ops, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TargetAction selectedAction = targetActions
                        .get(which);

                switch (selectedAction.action) {
                    case GOTO_ORI:
                        // Like messages carry no comment, so a blocked value of 0 is always
                        // passed.
                        gotoOri((Activity) context, message.getPost(),
                                0);
                        break;
                }

                dialog.dismiss();
            }

        });
        AlertDialog infoDialog = builder.create();
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    private void gotoReply(Context context, ContribMessageBvo contribMessageBvo) {
        if (replyListener != null)
            replyListener.onReply(context, contribMessageBvo);
    }

    /**
     * Does nothing, and records no statistic, when the built item yields no Article.
     */
    private void gotoOri(Activity context, ContribBvo contribBvo, int ori_blocked) {
        final ContribItem e = ContribItem.build(contribBvo, htmlParser, contribBvo.getCreaterName(), 0, "", ori_blocked, 0);

        Article ext_article = e.toArticle();
        if (ext_article != null) {
            final CardMetaAtom metaAtom = new CardMetaAtom(ext_article.getItemId(),
                    ext_article, null, CardMetaAtom.ArticleType.COMMUNITY);

            int action = ext_article.getAction();
            String title = ext_article.getTitle();
            // Like and share buttons appear only when their flags equal exactly 1. The link button
            // and ads are always off, and the comment button is always on.
            boolean showLike = ext_article.getLikeAble() == 1;
            boolean showShare = ext_article.getShare() == 1;
            boolean showLinkButton = false;
            boolean showCommentButton = true;
            boolean showAD = false;
            // The view statistic is committed before the article screen is started.
            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.OLD_CONTRIB, ext_article.getId(), ViewArticleCommiter.CatType.NORMAL));
            ArticleActivityFactory.start(context, title, metaAtom, showLike, showShare, showLinkButton,
                    showCommentButton, showAD,
                    ArticleActivityFactory.ShowType.NORMAL, action);
        }
    }

    /**
     * Pairs a dialog label with the action it triggers. Lists of these drive both the dialog items
     * and the index lookup.
     */
    private class TargetAction {
        private TargetAction(String desc, ActionType action) {
            this.desc = desc;
            this.action = action;
        }

        final String desc;
        final ActionType action;
    }

    private enum ActionType {
        REPLY, GOTO_ORI, CANCEL;
    }

    public interface ReplyListener {
        void onReply(Context context, ContribMessageBvo contribMessageBvo);
    }

}
