/*
 * A comment input bar that extends CommentInputView with an album/more panel, a list of image
 * previews, an optional external post button and comment drafts kept through
 * dbCommentContentManager. The constructor wires the emoji button, and where it finds the photo
 * buttons depends on the host activity type. beginReply calls findDBCommentContent, which refills
 * the edit box with a stored draft if it is under two days old. clearContent saves the current
 * trimmed text as a draft before it empties the box. grabPostButton is state shared by several
 * methods, so setPostButton must run before setOnPostListener or enablePostButton for the new
 * button to be used.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleIssueActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 评论测输入框
 */
public class CommentInputViewV2 extends CommentInputView {

    /**
     * For the listed activity types this is looked up in root; otherwise it is looked up inside
     * moreViewPanel. Both branches assign it, as a final field requires.
     */
    public final View takeImageButton;

    public final View peekImageButton;

    /**
     * Hidden by hiddenAll, hiddenOthers and by opening the emoji panel; only
     * setMoreViewPanelVisible(true) shows it and switches the album icon to its selected image.
     */
    final View moreViewPanel;

    /**
     * Holds image previews and is found inside moreViewPanel; clearImage and clearContent(true)
     * empty it.
     */
    public LinearLayout imageUploadList;

    /**
     * When non-null, it replaces the layout's post_comment button and also makes clearContent skip
     * saving the draft and emptying the text.
     */
    public Button grabPostButton;

    public Button numberView;

    /**
     * The draft loaded by the last findDBCommentContent call, or null when none was stored under
     * the current key.
     */
    public DBCommentContent content;

    public CommentInputViewV2(final View root, String hint, RelativeLayout commentWithVoiceView,
                              RelativeLayout buttomView, View unCommentWithVoice, EmoticonTextEdit.ArticleKeyDownBack articleKeyDownBack) {
        // Passes empty strings as the user, article and comment ids and the type, in the order the
        // full constructor expects them.
        this(root, hint, commentWithVoiceView, buttomView, unCommentWithVoice, articleKeyDownBack, "", "", "", "");
    }

    /**
     * A button set through setPostButton takes priority; calling setPostButton later does not move
     * a listener already attached.
     */
    public void setOnPostListener(View.OnClickListener callback) {
        Button postButton = (Button) root.findViewById(R.id.post_comment);
        if (grabPostButton != null) {
            postButton = grabPostButton;
        }

        postButton.setOnClickListener(callback);
    }

    public void setPostButton(View button) {
        // The cast throws ClassCastException if the view is not a Button.
        grabPostButton = (Button) button;
    }

    public void enablePostButton(boolean enable) {
        Button postButton = (Button) root.findViewById(R.id.post_comment);
        if (grabPostButton != null) {
            postButton = grabPostButton;
        }
        if (enable) {
            postButton.setEnabled(true);
        } else {
            postButton.setEnabled(false);
        }
    }

    /**
     * Returns the raw text, untrimmed, unlike the text clearContent stores.
     */
    public String getCommentText() {
        return commentEdit.getText().toString();
    }

    @Override
    public void hiddenAll() {
        super.hiddenAll();
        moreViewPanel.setVisibility(View.GONE);
        // The null checks let the method run on layouts that do not contain this icon.
        if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
            ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
        }
        // The voice layout is hidden only for these activity types, and only if it exists.
        if (layoutCommentWithVoice != null && (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity || context instanceof CommentActivity || context instanceof ArticleIssueActivity || context instanceof TougaoPreviewActivity || context instanceof ArticleForumActivity)) {
            layoutCommentWithVoice.setVisibility(View.GONE);
            if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                ((ImageView) root.findViewById(R.id.img_switch_voice)).setImageResource(R.drawable.comment_switch_voice_unselect);
            }
        }
    }

    /**
     * Draft keys match findDBCommentContent: VipMessageCenterActivity uses getArticleId() and
     * getCommentId(), and other hosts use the dbArticleId and dbCommentId fields. The timestamp is
     * saved as a millisecond string.
     */
    public void clearContent(boolean clearImage) {
        if (grabPostButton == null) {
            String comment = commentEdit.getText().toString().trim();
            if (context instanceof VipMessageCenterActivity) {
                addCommentContent(new DBCommentContent(dbUserId, dbType, getArticleId(), getCommentId(), comment, System.currentTimeMillis() + ""));
            } else {
                addCommentContent(new DBCommentContent(dbUserId, dbType, dbArticleId, dbCommentId, comment, System.currentTimeMillis() + ""));
            }

            commentEdit.setText("");
        }
        // Runs whether or not the draft was saved, so a box disabled elsewhere becomes editable
        // again.
        commentEdit.setEnabled(true);
        if (context instanceof ArticleForumNewActivity || context instanceof ArticleForumActivity) {
            commentEdit.setHint(context.getString(R.string.hint_reply_owner));
        } else {
            commentEdit.setHint(context.getString(R.string.hint_reply_post));
        }
        // True also removes the image previews and collapses every panel through hiddenAll.
        if (clearImage) {
            imageUploadList.removeAllViews();
            hiddenAll();
        }
    }

    public void clearImage() {
        imageUploadList.removeAllViews();
    }

    @Override
    protected void hiddenOthers() {
        // Besides the base behaviour, also collapses the more panel and resets the album icon.
        super.hiddenOthers();
        moreViewPanel.setVisibility(View.GONE);
        if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
            ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
        }
    }

    @Override
    public void beginReply(String name) {
        // A blank name keeps the current hint and text. A non-blank name becomes the hint and
        // clears the text, but findDBCommentContent then puts back any fresh draft.
        super.beginReply(name);
        // 根据name来设置回复的措辞
        if (StringUtils.isNotBlank(name)) {
            commentEdit.setHint(name);
            commentEdit.setText("");
            commentEdit.setSelection(0);
        }

        findDBCommentContent();

    }

    /**
     * Loads the draft for the current key into content and, when it is under two days old and not
     * blank, puts its text in the box with the cursor at the end.
     */
    public void findDBCommentContent() {

        if (context instanceof VipMessageCenterActivity) {
            content = dbCommentContentManager.getCommentContent(dbUserId, dbType, getArticleId(), getCommentId());
        } else {
            content = dbCommentContentManager.getCommentContent(dbUserId, dbType, dbArticleId, dbCommentId);
        }

        if (content != null) {
            long currentTimeMillis = System.currentTimeMillis();
            try {
                // Two days in milliseconds: 60*60*24*2*1000 = 172,800,000. This still fits in int
                // arithmetic before it widens to long.
                long timeSpace = 60 * 60 * 24 * 2 * 1000;
                // A timestamp that is not a number throws, and the empty catch swallows it,
                // leaving the edit box unchanged.
                long timeStamp = Long.parseLong(content.getTimeStamp()) + timeSpace;

                // Example: a draft saved at 1,000,000 is valid until 173,800,000. A call at
                // exactly 173,800,000 fails the strict check and leaves the box as it is.
                if (currentTimeMillis < timeStamp) {
                    String commentText = content.getCommentText();
                    if (StringUtils.isNotBlank(commentText)) {
                        commentEdit.setText(commentText);
                        commentEdit.setSelection(commentText.length());
                        // Only drafts whose comment id is "0" reach the callback, and only if one
                        // is registered.
                        if (StringUtils.equals(content.getCommentId(), "0") && commentShowCallback != null) {
                            commentShowCallback.showComment(commentText);
                        }
                    } else {
                        // A stored blank draft still clears whatever text is in the box.
                        commentEdit.setText("");
                    }
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Only the album icon is switched here; the emoji panel is not touched.
     */
    public void setMoreViewPanelVisible(boolean show) {

        if (show) {
            moreViewPanel.setVisibility(View.VISIBLE);
            if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
                ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_selected);
            }
        } else {
            moreViewPanel.setVisibility(View.GONE);
            if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
                ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
            }
        }
    }

    public void setDBCommentId(String dbCommentId) {
        // Changes the key used by clearContent and findDBCommentContent, except in
        // VipMessageCenterActivity, which builds its key from getCommentId().
        this.dbCommentId = dbCommentId;
    }

    public void addCommentContent(DBCommentContent content) {
        dbCommentContentManager.addCommentContent(content);
    }

    /**
     * Set through setDBCommentShowCallback; may stay null, which findDBCommentContent checks for.
     */
    public DBCommentShowCallback commentShowCallback;

    public interface DBCommentShowCallback {
        void showComment(String commentText);
    }

    public void setDBCommentShowCallback(DBCommentShowCallback commentShowCallback) {
        this.commentShowCallback = commentShowCallback;
    }

    public void setCommnetEditHint(String name) {
        commentEdit.setHint(name);
    }

    public CommentInputViewV2(final View root, String hint, RelativeLayout commentWithVoiceView,
                              RelativeLayout buttomView, View unCommentWithVoice, EmoticonTextEdit.ArticleKeyDownBack articleKeyDownBack, String dbUserId, String dbArticleId, String dbCommentId, String dbType) {
        super(root, hint, commentWithVoiceView, buttomView, unCommentWithVoice, articleKeyDownBack, dbUserId, dbArticleId, dbCommentId, dbType);
        // Must be looked up before the branch below, because the else branch and imageUploadList
        // both search inside this panel.
        moreViewPanel = root.findViewById(R.id.comment_more_input_panel);
        numberView = (Button) root.findViewById(R.id.cue_number);

        // For these activity types the emoji button and photo buttons are found anywhere under
        // root. Other hosts search in layoutCommentWithKeyboard and moreViewPanel.
        if (context instanceof ArticleForumNewActivity || context instanceof VipMessageCenterActivity
                || context instanceof OrderCommentsActivity || context instanceof VipMessageCommentInfoActivity || context instanceof CommentActivity
                || context instanceof ArticleIssueActivity || context instanceof ArticleForumActivity || context instanceof TougaoPreviewActivity) {
            root.findViewById(R.id.btn_open_emoticon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the click handling for the tracing agent,
                    // and exit runs on both branches of the toggle.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Opening the emoji panel closes the more panel, hides the soft keyboard and
                    // hides the voice layout, so only one input area is open at a time.
                    if (emoticonPanel.getVisibility() == View.GONE) {
                        emoticonPanel.setVisibility(View.VISIBLE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_selected);
                        }
                        moreViewPanel.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
                        }
                        ViewUtils.hideSoftInputMode(commentEdit, context, true);
                        layoutCommentWithVoice.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                            ((ImageView) root.findViewById(R.id.img_switch_voice)).setImageResource(R.drawable.comment_switch_voice_unselect);
                        }
                    } else {
                        emoticonPanel.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_unselect);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            takeImageButton = root.findViewById(R.id.btn_take_photo);
            peekImageButton = root.findViewById(R.id.btn_select_photo);
        } else {
            // Same toggle as above, but without touching the voice layout or its icon.
            layoutCommentWithKeyboard.findViewById(R.id.btn_open_emoticon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (emoticonPanel.getVisibility() == View.GONE) {
                        emoticonPanel.setVisibility(View.VISIBLE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_selected);
                        }
                        moreViewPanel.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_album) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
                        }
                        ViewUtils.hideSoftInputMode(commentEdit, context, true);
                    } else {
                        emoticonPanel.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_unselect);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            takeImageButton = moreViewPanel.findViewById(R.id.btn_take_photo);
            peekImageButton = moreViewPanel.findViewById(R.id.btn_select_photo);
        }
        // Found in moreViewPanel for every host type.
        imageUploadList = (LinearLayout) moreViewPanel.findViewById(R.id.post_img_holder);
    }

    public interface Callback {
        public void onPostClick(String text);
    }
}
