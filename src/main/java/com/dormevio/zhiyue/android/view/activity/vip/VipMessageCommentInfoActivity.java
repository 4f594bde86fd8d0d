/*
 * Displays one message passed in as JSON, and lets the user reply to it or open the post or
 * article it belongs to. start serializes a Message into the intent. onCreate parses it back, and
 * CommentView fills the header, then either an audio player or text with image thumbnails.
 * onCreate then builds the comment input view and its controller. Emoji and backspace callbacks
 * and picture and login results are forwarded to that controller. finish and the instance-state
 * hooks store the typed reply text as a DBCommentContent draft through the same controller.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the emoji, backspace and sticker listeners so the input fragments can report taps;
 * the emoji and backspace taps are passed straight to commentInputViewController.
 */
public class VipMessageCommentInfoActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener,
        EmotionInputFragment.OnEmoticonBackspaceClickedListener,
        StickerGridFragment.OnStickerClickedListener {

    /**
     * Intent extra key holding the Message serialized with JsonWriter; start writes it and
     * onCreate reads it back with JsonParser.
     */
    final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Request codes. LOGIN_FOR_COMMENT_FLAG is handed to the controller as its login request and
     * handled here in onActivityResult; the two picture codes are handed to the controller and
     * routed back to it unchanged.
     */
    final static int LOGIN_FOR_COMMENT_FLAG = 1;
    final static int TAKE_PICTURE_FLAG = 21;
    final static int PEEK_PICTURE_FLAG = 22;

    /**
     * Must be assigned before a CommentView is constructed, because CommentView's articleJumper
     * field initializer calls application.showAd().
     */
    ZhiyueApplication application;
    Message commentMessage;
    /**
     * Holds the audio players for this screen; onPause recycles it.
     */
    AudioPlayMap audioPlayMap;
    /**
     * Stays null when commentMessage is null, because onCreate returns before creating it; every
     * direct use is either guarded by a commentMessage null check or runs from a click or result
     * after onCreate finished.
     */
    CommentInputViewV2Controller commentInputViewController;
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

    /**
     * When message is null, or serialization throws, the exception is swallowed and the activity
     * is still started, just without EXTRA_MESSAGE.
     */
    public static void start(Context context, Message message) {
        Intent i = new Intent(context, VipMessageCommentInfoActivity.class);
        if (null != message) {
            try {
                String str = JsonWriter.writeValue(message);
                i.putExtra(EXTRA_MESSAGE, str);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        context.startActivity(i);
    }

    /**
     * Audio widget bound to the post_voice layout; it also lays out the whole message body and
     * wires the reply and go-to-source buttons. It calls findViewById, so it must be constructed
     * after setContentView.
     */
    class CommentView extends AudioView {

        ArticleJumper articleJumper = new ArticleJumper(getActivity(),
                application.showAd());

        /**
         * Fills the fields inherited from AudioView with this layout's views before the default
         * animation is set up.
         */
        CommentView() {
            this.root = findViewById(R.id.post_voice);
            playButton = (ImageView) findViewById(R.id.btn_play);
            pauseButton = (ImageView) findViewById(R.id.btn_pause);
            continueButton = (ImageView) findViewById(R.id.btn_continue);
            audioSecond = (EmoticonTextView) findViewById(R.id.comment_length);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            initDefaultAnimation(getActivity());
        }

        /**
         * A null message closes the screen; onCreate sees the same null and returns before
         * building the input controller.
         */
        private void initView(final Message commentMessage) {
            if (commentMessage == null) {
                finish();
                return;
            }
            // The avatar is loaded only for a non-blank URL, while name, level and date are always
            // set, so getUser() is expected to be non-null.
            if (StringUtils.isNotBlank(commentMessage.getUser().getAvatar()))
                zhiyueScopedImageFetcher.loadCroppedAvatar(commentMessage
                        .getUser().getAvatar(), 0, 0, ((ImageView) findViewById(R.id.creatorAvatar)));
            ((TextView) findViewById(R.id.creatorName)).setText(commentMessage
                    .getUser().getName());

            ((TextView) findViewById(R.id.owner_user_level)).setText(String
                .format(getString(R.string.level_text), commentMessage.getUser().getLevel()));

            ((TextView) findViewById(R.id.creatorFlag)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.publish_date)).setText(DateUtils
                    .friendDate(commentMessage.getTime()));

            EmoticonTextView postText = (EmoticonTextView) findViewById(R.id.post_text);
            LinearLayout postVoice = (LinearLayout) findViewById(R.id.post_voice);
            LinearLayout postImages = (LinearLayout) findViewById(R.id.post_images);

            // An audio message hides the images. On SDK 12 or later it shows the player with the
            // clip length; otherwise it shows a notice text instead of the player.
            if (commentMessage.getAudio() != null) {
                postImages.setVisibility(View.GONE);
                int systemVersion = SystemManagers.sdkVersion();
                if (systemVersion >= 12) {
                    // No server id is given and prepareImmediately is false, so only the audio
                    // file id identifies the clip here.
                    registePlayEvent(getActivity(), audioPlayMap, null, commentMessage.getAudio().getId(), false);

                    postText.setVisibility(View.GONE);
                    postVoice.setVisibility(View.VISIBLE);
                    setAudioLength(AudioRecorder.formatSecond(commentMessage
                            .getAudio().getSeconds()));

                } else {
                    postText.setVisibility(View.VISIBLE);
                    postVoice.setVisibility(View.GONE);
                    postText.setText(R.string.voice_view_system_version_too_low);
                }
            } else {
                // Without audio, the text is shown only when it is non-blank, and the voice area
                // is always hidden.
                if (StringUtils.isNotBlank(commentMessage.getMsg())) {
                    postText.setText(commentMessage.getMsg());
                    postText.setVisibility(View.VISIBLE);
                } else {
                    postText.setVisibility(View.GONE);
                }
                postVoice.setVisibility(View.GONE);

                // Thumbnails are built only when the application setting asks for article images;
                // the images string is split on ";".
                boolean isShowImg = application.isArticleNeedImage();
                if(isShowImg) {
                    String[] images = null;
                    if (StringUtils.isNotBlank(commentMessage.getImages())) {
                        images = StringUtils.split(commentMessage.getImages(), ";");
                    }

                    if (images != null && images.length > 0) {
                        // The full URL list, sized to the screen width, is built before the
                        // thumbnails so every click opens the viewer on the whole set. For
                        // "a;b;c", tapping the second thumbnail starts the viewer at index 1.
                        final List<String> imageUrls = new ArrayList<String>(images.length);
                        for (String img : images) {
                            imageUrls.add(ZhiyueUrl.genImageUrl0(img, application.getSystemManager().getDisplayMetrics().widthPixels, 0));
                        }

                        int index = 0;
                        for (final String image : images) {
                            final ImageView imageShow = inflateImageView(image);

                            // A final copy of index is needed because the anonymous listener
                            // cannot capture the changing loop variable.
                            final int finalIndex = index;
                            imageShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The enter/exit calls bracket the handler body for click
                                    // tracing and must stay paired.
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    ImgViewerActivityFactory.start(getActivity(), imageUrls, finalIndex, null, null, null, false);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });

                            postImages.addView(imageShow);
                            index++;
                        }
                    }
                    // Made visible even when the split gave no images, which leaves an empty
                    // container.
                    postImages.setVisibility(View.VISIBLE);
                }else{
                    postImages.setVisibility(View.GONE);
                }

            }

            // Any ACTION_DOWN on the body hides the keyboard and the input panel and brings back
            // the footer buttons. Returning false lets the touch go on to the body's normal
            // handling.
            findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v, getActivity(), true);
                        commentInputViewController.setVisible(false);
                        findViewById(R.id.lay_footer_btn).setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            findViewById(R.id.text_begin_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Long names are cut to 10 characters. For example, "abcdefghijkl" becomes
                    // "abcdefghij..", giving the hint "回复 abcdefghij..：".
                    String reply_name = commentMessage.getUser().getName();
                    if (reply_name.length() > 10) {
                        reply_name = reply_name.substring(0, 10) + "..";
                    }

                    String hint = "回复 " + reply_name + "：";
                    // The reply target prefers the contrib id, then the article id, and stays ""
                    // when the message has neither.
                    String targetId = "";
                    if (commentMessage.getContrib() != null) {
                        targetId = commentMessage.getContrib().getId();
                    } else if (commentMessage.getArticle() != null) {
                        targetId = commentMessage.getArticle().getId();
                    }
                    commentInputViewController.setVisible(true);
                    commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(hint, targetId, commentMessage.getId()));
                    // INVISIBLE rather than GONE keeps the footer's space in the layout while the
                    // input panel is open.
                    findViewById(R.id.lay_footer_btn).setVisibility(View.INVISIBLE);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            findViewById(R.id.text_goto_article).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // A contrib opens through gotoOri and an article through articleJumper; a
                    // message with neither does nothing on click.
                    if (commentMessage.getContrib() != null) {
                        gotoOri(getActivity(), commentMessage.getContrib(), application.getZhiyueModel().getUser().getBlockComment());
                    } else if (commentMessage.getArticle() != null) {
                        String articleId = commentMessage.getArticle().getId();
                        articleJumper.gotoArticleAction(articleId, false, 1);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Width is the screen width minus 70dp. For widthPixels 1080 at density 3 this gives 870.
         * The view starts square, loads with a height bound of twice the width, and is resized
         * once the bitmap arrives.
         */
        private ImageView inflateImageView(final String imageId) {
            DisplayMetrics dm = application.getDisplayMetrics();
            final int w = (int) (dm.widthPixels - 70 * dm.density);
            final int h = w * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    w, w);
            params.setMargins(0, (int) (5 * dm.density), 0, 0);
            final ImageView imageShow = new ImageView(getActivity());
            imageShow.setLayoutParams(params);
            imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageShow.setFocusable(false);

            zhiyueScopedImageFetcher.loadImage(imageId, w, h, imageShow,
                    new ImageWorker.ImageQuery.Callback() {
                        @Override
                        public void handle(ImageWorker.ImageQuery query,
                                           Bitmap bitmap) {
                            if (bitmap != null) {
                                imageShow.getLayoutParams().width = w;

                                // Keeps the bitmap's aspect ratio and caps the height at 2w. With
                                // w=870, a 600x1200 bitmap gives 870*1200/600=1740; a 400x1000
                                // bitmap gives 2175, capped to 1740. Integer division truncates.
                                int newH = w * bitmap.getHeight()
                                        / bitmap.getWidth();
                                if (newH > w * 2)
                                    newH = w * 2;
                                imageShow.getLayoutParams().height = newH;
                            }
                        }
                    });
            return imageShow;
        }

        // 注册播放语音事件
        @Override
        public void registePlayEvent(Context context, AudioPlayMap audioPlayMap, String serverId, String fileIdWithExtension, boolean prepareImmediately) {
            // The new play meta replaces any earlier one, and resetState then puts the buttons
            // back to their initial state for it.
            playMeta = new AudioPlayMeta(context, audioPlayMap, serverId, fileIdWithExtension, prepareImmediately);
            resetState();
        }

        /**
         * 跳转到源贴
         */
        private void gotoOri(Activity activity, ContribBvo contrib, int blockComment) {
            // Missing user fields default to "" and level 0 before the ContribItem is built.
            String username = "", avatar = "";
            int level = 0;
            if (contrib.getUser() != null) {
                if (StringUtils.isNotBlank(contrib.getUser().getName())) {
                    username = contrib.getUser().getName();
                }
                if (StringUtils.isNotBlank(contrib.getUser().getAvatar())) {
                    avatar = contrib.getUser().getAvatar();
                }
                level = contrib.getUser().getLevel();
            }
            ContribItem item = ContribItem.build(
                contrib, application.getHtmlParserImpl(), username, level, avatar, blockComment, 0);
            Article article = item.toArticle();
            // A contrib that does not convert to an Article opens no screen, but the view
            // statistic below is still committed.
            if (article != null) {
                // The article screen is opened as a community card with comments on, link and ad
                // off, and like and share taken from the article's flags.
                CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.COMMUNITY);
                int prevAction = article.getAction();
                String prevTitle = article.getTitle();
                boolean canLike = article.getLikeAble() == 1;
                boolean canShare = article.getShare() == 1;
                boolean showLink = false;
                boolean canComment = true;
                boolean showAd = false;
                ArticleActivityFactory.start(activity, prevTitle, cardMetaAtom, canLike, canShare, showLink, canComment, showAd, ArticleActivityFactory.ShowType.NORMAL, prevAction);
            }

            // Records a view of the contrib from the message-notice entry, whether or not a screen
            // was opened.
            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(
                ViewArticleCommiter.OtherEntry.MESSAGE_NOTICE, contrib.getId(), ViewArticleCommiter.CatType.NORMAL));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then the request code picks the handler. A returning login re-shows
        // the SNS bind option, and picture results go to the controller.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_FOR_COMMENT_FLAG:
                commentInputViewController.setSnsBindShow(true);
                break;
            case TAKE_PICTURE_FLAG:
            case PEEK_PICTURE_FLAG:
                commentInputViewController.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_message_center_comment_info);
        // The sliding menu is set up after setContentView, and its touch mode is limited to the
        // margin so swipes in the body don't open it.
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // On a parse failure finish is requested but onCreate continues. commentMessage stays
        // null, so initView finishes again and the method returns at the null check.
        try {
            String msg = getIntent().getStringExtra(EXTRA_MESSAGE);
            commentMessage = JsonParser.getValueEx(msg, Message.class);
        } catch (Exception e) {
            finish();
        }

        // The application and image fetcher are set before CommentView because its initializer and
        // initView use them.
        application = (ZhiyueApplication) getActivity().getApplication();
        zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        audioPlayMap = new AudioPlayMap();
        CommentView commentView = new CommentView();
        commentView.initView(commentMessage);
        if (commentMessage == null) {
            return;
        }

        View start_comment = findViewById(R.id.start_comment);
        // The input view is keyed by the current user id, the article id ("" when absent), the
        // message id and the type "article". The same key fields are used for the drafts written
        // in finish and the state hooks.
        final CommentInputViewV2 commentInputView = new CommentInputViewV2(start_comment,
                "",
                (RelativeLayout) start_comment.findViewById(R.id.lay_start_record),
                (RelativeLayout) start_comment.findViewById(R.id.lay_cancel_record),
                findViewById(R.id.voice_post_bg),
                null,
                ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId(),
                commentMessage.getArticle() != null ? commentMessage.getArticle().getId() : "",
                commentMessage.getId(),
                "article");
        // The controller receives this screen's login and picture request codes, so their results
        // must come back through onActivityResult above.
        commentInputViewController = new CommentInputViewV2Controller((ZhiyueActivity) getActivity(), commentInputView, LOGIN_FOR_COMMENT_FLAG, true, null, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, CommentDraft.COMMENT_TYPE_ARTICLE, null);
        // Hidden at first; the reply button shows it and a body touch hides it again.
        commentInputViewController.setVisible(false);
        commentInputViewController.setCallback(new CommentInputViewController.Callback() {
            @Override
            public void onNewComment(ActionMessage message, boolean success) {
                findViewById(R.id.lay_footer_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.start_comment).setVisibility(View.GONE);
                commentInputViewController.imageUploadController.clearImages(false);
                commentInputView.clearImage();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recycled on every pause, so the players are released whenever the screen leaves the
        // foreground.
        audioPlayMap.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the avatar and every thumbnail created by inflateImageView.
        ImageWorker.recycleImageView((ImageView)findViewById(R.id.creatorAvatar));
        ImageWorker.recycleImageViewChilds(findViewById(R.id.post_images));
    }

    @Override
    public boolean needSticker() {
        // Tells the emoticon input not to offer stickers, which matches the empty onStickerClicked
        // below.
        return false;
    }

    @Override
    public void onStickerClicked(Sticker sticker) {

    }

    @Override
    public void onEmojiconClicked(Emoticon emojicon) {
        // Forwards to the controller, which owns the text field being edited.
        commentInputViewController.onEmojiconClicked(emojicon);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        commentInputViewController.onEmoticonBackspaceClicked(v);
    }

    @Override
    public void finish() {
        // Saves the trimmed reply text as a draft keyed like the input view, with the current time
        // in milliseconds as a string. The save is skipped when there is no message, because the
        // controller was never created.
        if (null != commentMessage) {
            String text = ((TextView) findViewById(R.id.text)).getText().toString().trim();
            commentInputViewController.addCommentContent(
                new DBCommentContent(((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId(),
                "article", commentMessage.getArticle() != null ? commentMessage.getArticle().getId() : "", commentMessage.getId(),
                    text, (System.currentTimeMillis() + "")));
        }
        super.finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Writes the same draft as finish, before the platform restores state.
        if (null != commentMessage) {
            String text = ((TextView) findViewById(R.id.text)).getText().toString().trim();
            commentInputViewController.addCommentContent(
                new DBCommentContent(((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId(),
                "article", commentMessage.getArticle() != null ? commentMessage.getArticle().getId() : "", commentMessage.getId(),
                    text, (System.currentTimeMillis() + "")));
        }
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same draft before the state is saved, so the typed text is also stored when
        // the system may kill the activity.
        if (null != commentMessage) {
            String text = ((TextView) findViewById(R.id.text)).getText().toString().trim();
            commentInputViewController.addCommentContent(
                new DBCommentContent(((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId(),
                "article", commentMessage.getArticle() != null ? commentMessage.getArticle().getId() : "", commentMessage.getId(),
                    text, (System.currentTimeMillis() + "")));
        }
        super.onSaveInstanceState(outState);
    }
}
