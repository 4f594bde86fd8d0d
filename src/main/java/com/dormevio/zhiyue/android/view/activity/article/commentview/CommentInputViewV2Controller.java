/*
 * Drives a keyboard comment box: it connects image picking to the input view, keeps the album,
 * emoji and voice panels from showing together, and sends comments when the post button is
 * clicked. The constructor builds an ImageUploadController and installs PostClickListener on the
 * view. A click checks the input, builds a TextImageCommentDraft from the current replyMeta and
 * starts a DraftUploaderTask. That task uploads the images, then sends the comment or grab
 * request, and on success clears the box and deletes the saved draft. Unsent text is stored
 * through DBCommentContent when a reply is cancelled, keyed by the dbUserId and dbCommentId values
 * given to the view.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.ImageUploadController;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.List;

import org.apache.http.HttpException;

/**
 * 键盘输入评论
 */
public class CommentInputViewV2Controller extends CommentInputViewController {

    /**
     * Set in onClick only when no PostButtonCallback is present; it is shown while an upload runs
     * and hidden when the task finishes. Uploads on the callback path use whatever value an
     * earlier click left here.
     */
    View toastView;

    String grabCmtWords = null;
    boolean isGrab = false;
    /**
     * Count of uploads started on the PostButtonCallback path that have not finished yet. It goes
     * up before each start and down in onPostExecute or when a start is refused.
     */
    int doingTask = 0;
    /**
     * Request codes that onActivityResult matches; they are also passed to ImageUploadController
     * so its results come back with these codes.
     */
    int TAKE_PICTURE_FLAG;
    int PEEK_PICTURE_FLAG;
    /**
     * When non-null, onClick takes the callback path: onBack runs before the upload, uploads are
     * counted in doingTask, and the task may send a grab request.
     */
    PostButtonCallback postButtonCallback;
    //图片功能
    public ImageUploadController imageUploadController;

    /**
     * Builds the image controller on the view's take and peek buttons, image list and
     * moreViewPanel, and hooks the post button. The other constructor fills commentType with the
     * article type.
     */
    public CommentInputViewV2Controller(ZhiyueActivity activity,
                                        final CommentInputViewV2 commentInputView,
                                        int LOGIN_FOR_COMMENT_FLAG,
                                        boolean needHide,
                                        ReplyMeta _defaultReplyMeta,
                                        int TAKE_PICTURE_FLAG,
                                        int PEEK_PICTURE_FLAG,
                                        String commentType,
                                        PostButtonCallback postButtonCallback) {
        // commentType is kept by the superclass and later copied into each draft, so it decides
        // the type sent with commentArticle.
        super(commentInputView, LOGIN_FOR_COMMENT_FLAG, needHide, _defaultReplyMeta, commentType);

        this.TAKE_PICTURE_FLAG = TAKE_PICTURE_FLAG;
        this.PEEK_PICTURE_FLAG = PEEK_PICTURE_FLAG;
        this.postButtonCallback = postButtonCallback;

        // The activity's application must be a ZhiyueApplication; otherwise this cast throws
        // ClassCastException.
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        // The 85dp size goes through DensityUtil.dp2px first, so the controller gets a pixel value
        // that fits the screen density.
        this.imageUploadController = new ImageUploadController(activity, application.getSystemManager(),
                application.createScopedImageFetcher(), commentInputView.takeImageButton, commentInputView.peekImageButton,
                commentInputView.imageUploadList, DensityUtil.dp2px(activity, 85),
                9, false, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
                new ImageUploadControllerBase.ImageChangeCallback() {
                    @Override
                    public void onNewCount(int max, int count) {
                        // A positive count shows a badge, so 3 images show "3". A count of zero
                        // hides the badge and the whole image panel, and resets the album icon.
                        if (count > 0) {
                            commentInputView.numberView.setText(count + "");
                            commentInputView.numberView.setVisibility(View.VISIBLE);
                        } else {
                            commentInputView.numberView.setVisibility(View.GONE);
                            commentInputView.moreViewPanel.setVisibility(View.GONE);
                            // Each icon lookup is checked for null, because the view's layout may
                            // not contain that id; a missing icon just skips the image change.
                            if ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_album) != null) {
                                ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_unselect);
                            }
                        }
                    }
                },
                new ImageUploadController.UiChangeCallback() {
                    @Override
                    public void uiChange() {

                        //选取图片后 显示uploadList
                        if (imageUploadController.getImageInfos().size() > 0) {
                            commentInputView.moreViewPanel.setVisibility(View.VISIBLE);
                            if ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_album) != null) {
                                ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_album)).setImageResource(R.drawable.comment_switch_album_selected);
                            }
                        }
                        // UI交互保证相册和表情面板不会同时存在
                        commentInputView.emoticonPanel.setVisibility(View.GONE);
                        if ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_unselect);
                        }

                        commentInputView.layoutCommentWithVoice.setVisibility(View.GONE);
                        if ((ImageView) commentInputView.root.findViewById(R.id.img_switch_voice) != null) {
                            ((ImageView) commentInputView.root.findViewById(R.id.img_switch_voice)).setImageResource(R.drawable.comment_switch_voice_unselect);
                        }
                        // context comes from the superclass; the keyboard is hidden so it does not
                        // cover the panel that just opened.
                        ViewUtils.hideSoftInputMode(commentInputView.commentEdit, context, true);
                    }
                },
                commentInputView.moreViewPanel);
        // post
        commentInputView.setOnPostListener(new PostClickListener());
    }

    public CommentInputViewV2Controller(ZhiyueActivity activity,
                                        final CommentInputViewV2 commentInputView,
                                        int LOGIN_FOR_COMMENT_FLAG,
                                        boolean needHide,
                                        ReplyMeta _defaultReplyMeta,
                                        int TAKE_PICTURE_FLAG,
                                        int PEEK_PICTURE_FLAG,
                                        PostButtonCallback postButtonCallback){
        // Uses CommentDraft.COMMENT_TYPE_ARTICLE as the comment type.
        this(activity,commentInputView,LOGIN_FOR_COMMENT_FLAG,needHide,_defaultReplyMeta,TAKE_PICTURE_FLAG,PEEK_PICTURE_FLAG, CommentDraft.COMMENT_TYPE_ARTICLE,postButtonCallback);
    }

    /**
     * 处理选择图片等的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here, so the host activity must forward
        // every result and let this filter.
        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            // After a successful pick from the gallery, the current images are cleared before the
            // result is passed on. A camera result is passed on without clearing.
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {
                imageUploadController.clearImages(false);
            }
            imageUploadController.onActivityResult(requestCode, resultCode, data);

            List<ImageDraftImpl> imageInfos = imageUploadController.getImageInfos();

            // With no images after the result, the panels stay as they were. With images, the
            // image panel is shown and the emoji and voice panels are closed.
            if (imageInfos != null && imageInfos.size() > 0) {

                // 选择图片后, UI可能跳到"评论的表情键盘", 需要跳到"图片"
                if(commentInputView instanceof CommentInputViewV2) {
                    ((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(true);
                    commentInputView.emoticonPanel.setVisibility(View.GONE);
                    if ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_emoji) != null) {
                        ((ImageView) commentInputView.root.findViewById(R.id.ico_comment_emoji)).setImageResource(R.drawable.comment_switch_emoji_unselect);
                    }
                    commentInputView.layoutCommentWithVoice.setVisibility(View.GONE);
                    if ((ImageView) commentInputView.root.findViewById(R.id.img_switch_voice) != null) {
                        ((ImageView) commentInputView.root.findViewById(R.id.img_switch_voice)).setImageResource(R.drawable.comment_switch_voice_unselect);
                    }
                }
            }
        }
    }

    /**
     * 获取图片uploadList
     * @return
     */
    public List<ImageDraftImpl> getImageInfos() {
        // Returns the controller's own list, so it reflects every add and clear made through
        // imageUploadController.
        return this.imageUploadController.getImageInfos();
    }

    /**
     * 设置图片uploadList
     *
     * @param imageDraftList
     */
    public void setImageList(List<ImageDraftImpl> imageDraftList) {
        // Replaces the controller's images, for example to restore a saved draft.
        this.imageUploadController.setImageInfos(imageDraftList);
    }

    /**
     * 设置发布按钮的回调
     *
     * @param postButtonCallback
     */
    public void setPostButtonCallback(PostButtonCallback postButtonCallback) {
        // Switching between null and non-null changes which upload path the next click takes.
        this.postButtonCallback = postButtonCallback;
    }

    /**
     * 设置评论内容
     *
     * @param content
     */
    public void setCommentContent(String content) {
        // Fills the edit text in the view; the image selection is left as it is.
        commentInputView.setCommentContent(content);
    }

    /**
     * 设置自定义的发布按钮
     *
     * @param view
     */
    public void setPostButton(View view) {
        ((CommentInputViewV2) commentInputView).setPostButton(view);
        ((CommentInputViewV2) commentInputView).setOnPostListener(new PostClickListener());
    }

    /**
     * 存储数据库时需要用到的评论对象的id
     *
     * @param commentId
     */
    public void setDBCommentId(String commentId) {
        // With dbUserId, this is part of the key used to save the draft in onCancelReplyComment
        // and to delete it after a successful post.
        commentInputView.dbCommentId = commentId;
    }

    /**
     * 存储数据库时需要用到的用户id
     *
     * @param userId
     */
    public void setDBUserId(String userId) {
        // The user half of the draft key; it is used for both saving and deleting.
        commentInputView.dbUserId = userId;
    }

    /**
     * 是否悬赏
     *
     * @param isGrab
     */
    public void setIsGrab(boolean isGrab) {
        // Only the view's grab setting changes here.
        commentInputView.setIsGrab(isGrab);
    }

    /**
     * Has no effect when the view is not a CommentInputViewV2.
     */
    public void setMoreViewPanelVisible(boolean visible) {
        if(commentInputView instanceof CommentInputViewV2) {
            ((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(visible);
        }
    }

    /**
     * The cast expects a CommentInputViewV2; the callback it sets is the one onPostExecute calls
     * when the view's content.commentId is "0".
     */
    public void setDBCommentShowCallback(CommentInputViewV2.DBCommentShowCallback commentShowCallback){
        ((CommentInputViewV2) commentInputView).setDBCommentShowCallback(commentShowCallback);
    }

    /**
     * Makes the view look up a saved DBCommentContent for its current key.
     */
    public void findDBCommentContent() {
        ((CommentInputViewV2) commentInputView).findDBCommentContent();
    }

    // 取消回复评论
    public void onCancelReplyComment() {
        // The save-or-clear logic runs only for a CommentInputViewV2. The edit-visibility step at
        // the end runs for any view.
        if (commentInputView instanceof CommentInputViewV2) {
            CommentInputViewV2 commentInputViewV2 = (CommentInputViewV2) commentInputView;
            // Text is read from the view and images from the controller, which mirrors the
            // emptiness check done before posting.
            String cmtText = commentInputViewV2.getCommentText();
            List<ImageDraftImpl> imageDraftList = imageUploadController.getImageInfos();

            // Blank text and no images count as empty, so the box is cleared and the reply target
            // reset. Otherwise only the text, with the current time in milliseconds as a string,
            // is stored in a DBCommentContent; the selected images are not part of that record.
            if (StringUtils.isBlank(cmtText) && ((imageDraftList == null || imageDraftList.size() == 0))) {
                // 如果cmtText和imageList都是空, 那么直接清空edittext和图片
                commentInputViewV2.clearContent(true);
                // Going back to defaultReplyMeta means the next post goes to the default target
                // and no longer to the cancelled reply.
                replyMeta = defaultReplyMeta;
            } else {
                // 如果cmtText和imageList有一个不为空，保存这些内容到数据库
                commentInputViewV2.addCommentContent(new DBCommentContent(commentInputViewV2.dbUserId, commentInputViewV2.dbType,
                        commentInputViewV2.dbArticleId, commentInputViewV2.dbCommentId,
                        commentInputViewV2.getCommentText(), System.currentTimeMillis() + "")
                );
                // The content is kept, so the panels are only hidden and the saved text can be
                // shown again later.
                commentInputViewV2.hiddenAll();
                // In the two forum activities and the preview activity, the text line is also
                // hidden.
                if (context instanceof ArticleForumNewActivity || context instanceof ArticleForumActivity
                        || context instanceof TougaoPreviewActivity)
                    commentInputView.setTextVisible(false);
            }
        }
        // In these three activities the edit box is hidden after a cancel, whichever branch ran
        // above.
        if (context instanceof ArticleForumNewActivity || context instanceof ArticleForumActivity
                || context instanceof TougaoPreviewActivity)
            setCommentEditVisibility(false);
    }

    /**
     * 清空回复的评论
     */
    public void clearReplyComment() {
        // Unlike onCancelReplyComment, nothing is saved here. Text and images are dropped without
        // checking whether they are empty.
        if (commentInputView instanceof CommentInputViewV2) {
            ((CommentInputViewV2) commentInputView).clearContent(true);
        }
        // clearImages is called with false, the same flag used everywhere else in this controller.
        imageUploadController.clearImages(false);
        // Resets the reply target so the next post does not reply to the cleared comment.
        replyMeta = defaultReplyMeta;
    }

    /**
     * 新增评论内容
     *
     * @param commentContent
     */
    public void addCommentContent(DBCommentContent commentContent) {
        ((CommentInputViewV2) commentInputView).addCommentContent(commentContent);
    }

    /**
     * The view must be a CommentInputViewV2, as in the other forwarding methods.
     */
    public void setCommnetEditHint(String commnetEditHint) {
        ((CommentInputViewV2) commentInputView).setCommnetEditHint(commnetEditHint);
    }

    /**
     * Handles the post button: it checks the input, builds the draft, starts one upload task, then
     * resets the reply target and hides the keyboard.
     */
    class PostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 必须填写内容
            String cmtText = ((CommentInputViewV2) commentInputView).getCommentText();
            List<ImageDraftImpl> imageDraftList = imageUploadController.getImageInfos();
            // A post needs either non-blank text or at least one image. If both are missing, a
            // notice is shown and nothing else happens.
            if (StringUtils.isBlank(cmtText) && ((imageDraftList == null || imageDraftList.size() == 0))) {
                Notice.notice(context, "评论内容不能为空");
                return;
            } else {
                // The callback path checks login and block status first and returns quietly if
                // either fails.
                if (postButtonCallback != null){
                    // 未登录或已被屏蔽时不发布
                    if (!isNotAnonymous() || isNotAnonymous() && VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                        return;
                    }
                    ((CommentInputViewV2) commentInputView).enablePostButton(true);
                    // onBack runs before the draft is built or any upload starts.
                    postButtonCallback.onBack();
                }else {
                    ((CommentInputViewV2) commentInputView).enablePostButton(false);
                }

                final TextImageCommentDraft draft;
                // The current time in milliseconds becomes the draft id, so two clicks in the same
                // millisecond would get the same id.
                final long finalCommentId = System.currentTimeMillis();
                // replyMeta is read now, at click time; the reset at the end of onClick happens
                // after this copy is made.
                draft = new TextImageCommentDraft(finalCommentId, replyMeta.articleId, replyMeta.commentId, cmtText, imageDraftList,
                        UploadStat.UN_PROCESS,commentType);

                // The block check runs again for both paths. A blocked user gets the blocked-post
                // notice, but the reply target is still reset and the keyboard hidden.
                if (!VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                    final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
                    // Only the non-callback path disables the button and looks up the toast view
                    // in the activity's layout. The callback path re-enabled the button earlier.
                    if (postButtonCallback == null) {
                        ((CommentInputViewV2) commentInputView).enablePostButton(false);
                        toastView = context.findViewById(R.id.tv_afn_toast);
                    }
                    if (toastView != null) {
                        toastView.setVisibility(View.VISIBLE);
                    }
                    if (postButtonCallback != null) {
                        doingTask++;
                        // At most three uploads may be pending on this path. Example: with three
                        // pending, a fourth click raises the count to 4, fails this test and
                        // lowers it back to 3. That draft is not sent, yet the code after the
                        // branch still resets replyMeta.
                        if (doingTask <= 3) {
                            // Takes one more true argument than the task on the non-callback path.
                            new DraftUploaderTask(zhiyueModel, draft, context, zhiyueApplication.getDraftManager(), (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE), false, true,
                                    zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

                                @Override
                                public ActionMessage upload() throws HttpException, DataParserException {
                                    DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
                                    // Images are uploaded first. A non-null message from this step
                                    // is returned as it is, and then no comment or grab request is
                                    // made.
                                    ActionMessage ret = imageHelper.uploadAndGenSimpleText(zhiyueModel, draft.getImages());

                                    if (ret == null) {
                                        // When the grab post button is visible, the grab request
                                        // is sent with only the article id; the text and image
                                        // text are not sent.
                                        if (((CommentInputViewV2) commentInputView).grabPostButton != null
                                                && ((CommentInputViewV2) commentInputView).grabPostButton.getVisibility() == View.VISIBLE) {// 悬赏
                                            ret = zhiyueModel.commentGrab(draft.getArticleId());
                                        } else {// 评论
                                            // imageText, filled in by the image step above, is
                                            // sent together with the typed text.
                                            ret = zhiyueModel.commentArticle(draft.getArticleId(), draft.getCommentId(), draft.getPostText(), false,
                                                    imageHelper.imageText,draft.getCommentType());
                                        }
                                    }
                                    // The returned message reaches onPostExecute as result,
                                    // whatever the outcome.
                                    return ret;
                                }

                                @Override
                                public void onPostExecute(boolean succ, ActionMessage result) {
                                    // Decremented on success and on failure, so a failed upload
                                    // frees its slot.
                                    doingTask--;
                                    ((CommentInputViewV2) commentInputView).enablePostButton(true);
                                    if (toastView != null) {
                                        toastView.setVisibility(View.INVISIBLE);
                                    }

                                    ((CommentInputViewV2) commentInputView).clearContent(succ);

                                    // Only a success clears the images, refreshes the main comment
                                    // view and deletes the saved draft.
                                    if (succ) {
                                        imageUploadController.clearImages(false);
                                        //会员版，在评论成功后更新主评论视图
                                        if (((CommentInputViewV2) commentInputView).commentShowCallback != null){
                                            // showComment("") runs only when the view's
                                            // content.commentId equals "0".
                                            if (StringUtils.equals(((CommentInputViewV2) commentInputView).content.commentId, "0")){
                                                ((CommentInputViewV2) commentInputView).commentShowCallback.showComment("");
                                            }
                                        }
                                        // 在评论成功后，删除commentId对应的评论
                                        if (context instanceof VipMessageCenterActivity){
                                            // In VipMessageCenterActivity the draft key comes from
                                            // getArticleId and getCommentId; elsewhere the
                                            // dbArticleId and dbCommentId fields are used.
                                            commentInputView.dbCommentContentManager.deleteCommentContent(
                                                    commentInputView.dbUserId, commentInputView.getArticleId(),commentInputView.getCommentId());
                                        }else {
                                            commentInputView.dbCommentContentManager.deleteCommentContent(
                                                    commentInputView.dbUserId, commentInputView.dbArticleId,commentInputView.dbCommentId);
                                        }
                                    }
                                    // callback is inherited and hears about both success and
                                    // failure, together with the server message.
                                    if (callback != null)
                                        callback.onNewComment(result, succ);
                                }
                            }).execute();
                        } else {
                            doingTask--;
                        }

                    } else {
                        // The non-callback path does no counting and has no grab branch, so it
                        // always calls commentArticle when the image step returns null.
                        new DraftUploaderTask(zhiyueModel, draft, context, zhiyueApplication.getDraftManager(), (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE), false,
                                zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

                            @Override
                            public ActionMessage upload() throws HttpException, DataParserException {
                                DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
                                // Same rule as the callback path: a non-null result from the image
                                // step stops the comment request.
                                ActionMessage ret = imageHelper.uploadAndGenSimpleText(zhiyueModel, draft.getImages());

                                if (ret == null) {// 评论
                                    ret = zhiyueModel.commentArticle(draft.getArticleId(), draft.getCommentId(), draft.getPostText(), false,
                                            imageHelper.imageText, draft.getCommentType());
                                }
                                return ret;

                            }

                            @Override
                            public void onPostExecute(boolean succ, ActionMessage result) {
                                ((CommentInputViewV2) commentInputView).enablePostButton(true);
                                // toastView was looked up for this click in the code above, so it
                                // is shown before the task starts and hidden here.
                                if (toastView != null) {
                                    toastView.setVisibility(View.INVISIBLE);
                                }

                                ((CommentInputViewV2) commentInputView).clearContent(succ);

                                if (succ) {
                                    // Images are cleared only on success, so a failed post keeps
                                    // them for another try.
                                    imageUploadController.clearImages(false);
                                    if (((CommentInputViewV2) commentInputView).commentShowCallback != null){
                                        // The same "0" check on content.commentId as on the
                                        // callback path decides whether the main view is
                                        // refreshed.
                                        if (StringUtils.equals(((CommentInputViewV2) commentInputView).content.commentId, "0")){
                                            ((CommentInputViewV2) commentInputView).commentShowCallback.showComment("");
                                        }
                                    }
                                    // 在评论成功后，删除commentId对应的评论
                                    if (context instanceof VipMessageCenterActivity){
                                        // The key used to delete the draft depends on the
                                        // activity, as on the callback path.
                                        commentInputView.dbCommentContentManager.deleteCommentContent(
                                                commentInputView.dbUserId, commentInputView.getArticleId(),commentInputView.getCommentId());
                                    }else {
                                        commentInputView.dbCommentContentManager.deleteCommentContent(
                                                commentInputView.dbUserId, commentInputView.dbArticleId,commentInputView.dbCommentId);
                                    }
                                }
                                // Both outcomes are reported to the inherited callback.
                                if (callback != null)
                                    callback.onNewComment(result, succ);
                            }
                        }).execute();
                    }

                } else {
                    // Shown instead of starting an upload; the draft that was built is dropped.
                    Notice.notice(context, R.string.forum_comment_blocked_post_failed);
                }

                // This runs right after the task starts, before it finishes, and also after a
                // blocked or refused start, so a failed post does not keep its reply target.
                replyMeta = defaultReplyMeta;
                // Hides the keyboard on every non-empty click, including blocked and refused ones.
                ViewUtils.hideSoftInputMode(commentInputView.commentEdit, context, true);
            }
        }
    }

    /**
     * Supplied by the host. Having one turns on the counted callback path, and onBack is called
     * after the login and block checks pass but before the upload starts.
     */
    public interface PostButtonCallback {
        void onBack();
    }
}
