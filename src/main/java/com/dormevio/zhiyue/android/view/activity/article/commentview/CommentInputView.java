/*
 * Drives a comment input bar: a text box with an emoticon panel and, when recording views are
 * supplied, a hold-to-record voice panel. The constructor looks up the views under the root,
 * decides which rows start visible from the hosting activity's type, and wires the click, focus
 * and touch listeners. Typed text goes to an OnCommentPostListener through the post button. A
 * recording goes to the same listener on release or when the recorder reports it has reached its
 * limit. The comment and article ids set by show() are cleared by clear() and feed the draft saved
 * by setText().
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.sqlite.manager.DBCommentContentManager;
import com.dormevio.zhiyue.android.sqlite.model.DBCommentContent;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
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

import java.io.File;

/**
 * Holds view references found once under root, so every method acts on the same widgets. Activity
 * type checks via instanceof pick the layout variant used by each host screen.
 */
public class CommentInputView {

    /**
     * Stores comment drafts; only the private setText writes to it here.
     */
    public DBCommentContentManager dbCommentContentManager;
    protected final EmoticonTextEdit commentEdit;
    private String articleId;
    final InputMethodManager imm;
    private String commentId;
    EmoticonTextEdit.ArticleKeyDownBack callback;
    OnCommentPostListener commentPostListener;
    View.OnTouchListener audioOnRecordListener;
    final View root;
    Button recordButton;
    Button postButton;
    TextView recordText;
    View recordBg;
    LinearLayout layoutCommentWithVoice = null;
    final LinearLayout layoutCommentWithKeyboard;
    final LinearLayout emoticonPanel;
    final Context context;
    final RelativeLayout recordingView;
    final RelativeLayout recordingCancelView;
    /**
     * Vertical finger travel, in MotionEvent.getY units relative to the record button, beyond
     * which a recording is treated as cancelled rather than posted.
     */
    float yDistanceLimit = 150;
    /**
     * Y position at ACTION_DOWN on the record button, compared against later MOVE and UP
     * positions.
     */
    float yLastDown;
    /**
     * When true, the voice switch refuses to open the voice panel and shows a notice instead.
     */
    boolean isGrab = false;
    /**
     * Draft keys passed through from the long constructor; the short constructor fills all four
     * with empty strings.
     */
    String dbArticleId;
    String dbCommentId;
    String dbType;
    String dbUserId;

    /**
     * Convenience form for callers that do not persist drafts; it delegates with empty draft keys.
     */
    public CommentInputView(View root, String savedTextComment, RelativeLayout recordingView, RelativeLayout recordingCancelView, View recordBg,
                            EmoticonTextEdit.ArticleKeyDownBack callback) {
        this(root, savedTextComment, recordingView, recordingCancelView, recordBg, callback, "", "", "", "");
    }

    /**
     * The voice setup runs only when both recording overlays are non-null. The text box, emoticon
     * button and post button are always wired. Root must contain the keyboard row, the text box,
     * the emoticon panel, the post button and the emoticon button, since those lookups are used
     * without null checks.
     */
    public CommentInputView(View root, String savedTextComment, RelativeLayout recordingView, RelativeLayout recordingCancelView, View recordBg,
                            EmoticonTextEdit.ArticleKeyDownBack callback, String dbUserId, String dbArticleId, String dbCommentId, String dbType) {
        this.context = root.getContext();
        this.root = root;
        this.dbArticleId = dbArticleId;
        this.dbCommentId = dbCommentId;
        this.dbType = dbType;
        this.dbUserId = dbUserId;
        dbCommentContentManager = new DBCommentContentManager(context);

        this.recordBg = recordBg;
        this.callback = callback;
        this.recordingView = recordingView;
        this.recordingCancelView = recordingCancelView;
        this.layoutCommentWithKeyboard = root.findViewById(R.id.comment_keyboard);

        // 若存在录音界面，则初始化语音输入
        if (recordingCancelView == null || recordingView == null) {
            layoutCommentWithVoice = null;
        } else {
            if (root.findViewById(R.id.comment_voice) != null) {
                layoutCommentWithVoice = root.findViewById(R.id.comment_voice);
            }
            // The forum and submission-preview screens start with the keyboard row hidden;
            // beginReply later shows it through setCommentEditVisibility(true).
            if (context instanceof ArticleForumNewActivity || context instanceof ArticleForumActivity
                    || context instanceof TougaoPreviewActivity) {
                layoutCommentWithKeyboard.setVisibility(View.GONE);
            } else {
                layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
            }
            if (null != layoutCommentWithVoice) {
                layoutCommentWithVoice.setVisibility(View.GONE);
                if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                    ((ImageView) root.findViewById(R.id.img_switch_voice))
                            .setImageResource(R.drawable.comment_switch_voice_unselect);
                }
            }
            // One Switch instance serves both toggle buttons. Its onClick decides the direction
            // from the voice panel's current visibility, not from which button was pressed.
            Switch aSwitch = new Switch();
            root.findViewById(R.id.btn_switch_to_voice).setOnClickListener(aSwitch);
            if (layoutCommentWithVoice != null) {
                root.findViewById(R.id.btn_switch_to_keyboard).setOnClickListener(aSwitch);
            }
            // Runs only on this branch, so the record button gets a listener only when
            // recordingView and recordingCancelView exist, which its handler relies on.
            initAudioCommentRecorder();
        }

        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.commentEdit = (EmoticonTextEdit) root.findViewById(R.id.text);
        this.commentEdit.setCallBack(callback);
        // A blank saved draft leaves the box untouched instead of overwriting it with whitespace.
        if (StringUtils.isNotBlank(savedTextComment)) {
            commentEdit.setText(savedTextComment);
        }
        this.emoticonPanel = root.findViewById(R.id.comment_emoticon_input_panel);
        // Toggles the emoticon panel. Opening it swaps the icon to the selected state and passes
        // true to hideSoftInputMode, the same flag used after posting. Closing it restores the
        // icon and calls the hiddenOthers hook.
        layoutCommentWithKeyboard.findViewById(R.id.btn_open_emoticon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (emoticonPanel.getVisibility() == View.GONE) {
                    emoticonPanel.setVisibility(View.VISIBLE);
                    if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                        ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                                .setImageResource(R.drawable.comment_switch_emoji_selected);
                    }
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                } else {
                    emoticonPanel.setVisibility(View.GONE);
                    if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                        ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                                .setImageResource(R.drawable.comment_switch_emoji_unselect);
                    }
                    hiddenOthers();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Runs on both gaining and losing focus, so any focus change on the text box closes the
        // emoticon panel.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emoticonPanel.setVisibility(View.GONE);
                if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                    ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                            .setImageResource(R.drawable.comment_switch_emoji_unselect);
                }
                hiddenOthers();
            }
        });
        this.postButton = root.findViewById(R.id.post_comment);
        // Posts the raw, untrimmed text, so whitespace-only input still counts as non-empty. The
        // box is cleared only when a listener received the text; with no listener the typed text
        // stays.
        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String text = commentEdit.getText().toString();
                if (text.length() > 0) {
                    ViewUtils.hideSoftInputMode(commentEdit, context, true);
                    if (commentPostListener != null) {
                        commentPostListener.onPost(text);
                        commentEdit.setText("");
                    }
                } else {
                    Notice.notice(context, "评论内容不能为空");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Empty hook that subclasses can override to hide extra panels. It is called wherever the
     * emoticon panel is closed by focus, touch, the emoticon button or the voice switch.
     */
    protected void hiddenOthers() {

    }

    /**
     * Shows or hides only the keyboard row and always closes the emoticon panel and voice panel.
     */
    public void setCommentEditVisibility(boolean visibility) {
        layoutCommentWithKeyboard.setVisibility(visibility ? View.VISIBLE : View.GONE);
        emoticonPanel.setVisibility(View.GONE);
        layoutCommentWithVoice.setVisibility(View.GONE);
    }

    public void setIsGrab(boolean isGrab) {
        this.isGrab = isGrab;
    }

    public void hiddenAll() {
        emoticonPanel.setVisibility(View.GONE);
        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
            ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                    .setImageResource(R.drawable.comment_switch_emoji_unselect);
        }
    }

    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextVisible(boolean visible) {
        this.commentEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Writes the elapsed count followed by an apostrophe, then schedules itself one second later
     * with count + 1 while the recorder has not stopped. Starting from 0 it shows 0', then 1'
     * after a second, 2' after two, and it stops rescheduling once isStop() becomes true.
     */
    private void updateSeconds(final int duration, final AudioRecorderImpl audioRecorderImpl) {

        // On these screens the counters live inside the voice panel; on other screens they live in
        // the two recording overlays.
        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity
                || context instanceof VipMessageCommentInfoActivity || context instanceof CommentActivity
                || context instanceof ArticleIssueActivity || context instanceof ArticleForumActivity) {
            ((TextView) this.layoutCommentWithVoice.findViewById(R.id.record_start_seconds)).setText(duration + "'");
            ((TextView) this.layoutCommentWithVoice.findViewById(R.id.record_cancel_seconds)).setText(duration + "'");
        } else {
            ((TextView) this.recordingView.findViewById(R.id.record_start_seconds)).setText(duration + "'");
            ((TextView) this.recordingCancelView.findViewById(R.id.record_cancel_seconds)).setText(duration + "'");
        }
        // The Handler binds to the calling thread's looper; callers here are touch events on the
        // main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!audioRecorderImpl.isStop()) {
                    updateSeconds(duration + 1, audioRecorderImpl);
                }
            }
        }, 1000);

    }

    /**
     * Prepares the box for a reply and sets the focus flags before calling requestFocus again. A
     * blank content keeps whatever text is already there.
     */
    public void beginReply(String content) {
        if (StringUtils.isNotBlank(content)) {
            // On the message-center screens the content becomes the hint, so the box stays empty.
            // Elsewhere it becomes editable text with the cursor placed after its last character.
            if (context instanceof VipMessageCommentInfoActivity || context instanceof VipMessageCenterActivity) {
                commentEdit.setHint(content);
            } else {
                commentEdit.setText(content);
                commentEdit.setSelection(content.length());
            }
        }
        commentEdit.requestFocus();
        commentEdit.setFocusable(true);
        postButton.setEnabled(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        commentEdit.findFocus();
        // Passed false here, whereas the post and emoticon paths pass true.
        ViewUtils.hideSoftInputMode(commentEdit, context, false);
        // These are the screens that hide the keyboard row at construction, so a reply makes it
        // visible again.
        if (context instanceof ArticleForumNewActivity || context instanceof ArticleForumActivity
                || context instanceof TougaoPreviewActivity) {
            setCommentEditVisibility(true);
        }
    }

    /**
     * Content must be non-null, since its length positions the cursor at the end.
     */
    public void setCommentContent(final String content) {
        commentEdit.setText(content);
        commentEdit.setSelection(content.length());
    }

    public void setOnCommentPostListener(OnCommentPostListener commentPostListener) {
        this.commentPostListener = commentPostListener;
    }

    /**
     * Wraps the caller's listener; its return value is ignored. Every touch on the box closes the
     * emoticon and voice panels and requests focus. Returning false leaves the event unconsumed,
     * so the text box still does its own cursor and keyboard handling.
     */
    public void setEditOnTouchListener(View.OnTouchListener editOnTouchListener) {
        commentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editOnTouchListener != null) {
                    editOnTouchListener.onTouch(v, event);
                }
                emoticonPanel.setVisibility(View.GONE);
                if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                    ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                            .setImageResource(R.drawable.comment_switch_emoji_unselect);
                }
                hiddenOthers();
                if (null != layoutCommentWithVoice) {
                    layoutCommentWithVoice.setVisibility(View.GONE);
                    if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                        ((ImageView) root.findViewById(R.id.img_switch_voice))
                                .setImageResource(R.drawable.comment_switch_voice_unselect);
                    }
                }
                commentEdit.requestFocus();
                return false;
            }
        });
    }

    /**
     * Consulted first on every record-button touch; a false result from it stops the recording
     * logic for that event.
     */
    public void setAudioOnRecordListener(View.OnTouchListener onTouchListener) {
        this.audioOnRecordListener = onTouchListener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener actionListener) {
        commentEdit.setOnEditorActionListener(actionListener);
    }

    public void onEmojiconClicked(Emoticon emojicon) {
        EmotionInputFragment.input(commentEdit, emojicon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        EmotionInputFragment.backspace(commentEdit);
    }

    /**
     * Looks up the record button and its notice text from the voice panel on the listed screens
     * and from root elsewhere. It then installs a touch listener that owns its own
     * AudioRecorderImpl. Because ACTION_UP calls this method again, each release replaces the
     * listener, and the next press records with a newly created recorder.
     */
    private void initAudioCommentRecorder() {
        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity
                || context instanceof VipMessageCenterActivity || context instanceof VipMessageCommentInfoActivity
                || context instanceof CommentActivity || context instanceof ArticleIssueActivity
                || context instanceof TougaoPreviewActivity || context instanceof ArticleForumActivity) {
            if (layoutCommentWithVoice != null) {
                recordButton = layoutCommentWithVoice.findViewById(R.id.btn_record);
            }
            if (layoutCommentWithVoice.findViewById(R.id.text_record_notice) != null)
                recordText = layoutCommentWithVoice.findViewById(R.id.text_record_notice);
        } else {
            if (root.findViewById(R.id.btn_record) != null)
                recordButton = root.findViewById(R.id.btn_record);
            if (root.findViewById(R.id.text_record_notice) != null)
                recordText = root.findViewById(R.id.text_record_notice);
        }

        // Both values are captured by the listener below; the audio directory is read once per
        // installation.
        final Animation animShow = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        final SystemManagers systemManager = ((ZhiyueApplication) (context.getApplicationContext())).getSystemManager();
        if (recordButton != null) {
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                // Created when the listener is built, so its path uses the time of installation,
                // not the time of the press.
                private AudioRecorderImpl audioRecorder = new AudioRecorderImpl(systemManager.getAppAudioDir());

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // 若有外部监听，则根据外部监听来决定是否继续处理事件
                    if (audioOnRecordListener != null && !audioOnRecordListener.onTouch(v, event)) {
                        return false;
                    }
                    // 外部没有监听或者允许响应触摸事件时的处理
                    switch (event.getAction()) {
                        // Press: hides the notice, shows the background and the animated recording
                        // overlay, starts recording and the second counter, and remembers where
                        // the finger went down.
                        case MotionEvent.ACTION_DOWN:
                            if (recordText != null) {
                                recordText.setVisibility(View.GONE);
                            }
                            if (recordBg != null)
                                recordBg.setVisibility(View.VISIBLE);
                            recordingView.setVisibility(View.VISIBLE);
                            recordingView.startAnimation(animShow);
                            audioRecorder.startRecording();
                            // 更新录音记秒数
                            updateSeconds(0, audioRecorder);
                            yLastDown = event.getY();
                            break;
                        // Release or cancel: restores the notice and hides the overlays before
                        // deciding whether to post. The recorder is read and stopped only if it is
                        // still running, for example when onDurationReached has not already
                        // stopped it.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (recordText != null) {
                                recordText.setVisibility(View.VISIBLE);
                            }
                            if (recordBg != null)
                                recordBg.setVisibility(View.GONE);
                            recordingView.setVisibility(View.INVISIBLE);
                            recordingCancelView.setVisibility(View.INVISIBLE);
                            // Reinstalls the touch listener with a fresh recorder. The current
                            // call keeps using the recorder captured in this listener instance.
                            initAudioCommentRecorder();
                            if (!audioRecorder.isStop()) {

                                // Duration is read before stopRecording so it reflects the
                                // finished take.
                                long duration = audioRecorder.getDuration();
                                audioRecorder.stopRecording();
                                float yDistance = 0;
                                try {
                                    yDistance = event.getY();
                                } catch (Exception e) {
                                }
                                // Swipe-to-cancel: with the finger down at y=400 and up at y=200
                                // the distance is 200, which is above 150, so the take is stopped
                                // and nothing is posted. Up at y=300 gives 100, and the take goes
                                // on to be posted.
                                if (Math.abs(yDistance - yLastDown) > yDistanceLimit) {
                                    break;
                                }
                                if (commentPostListener != null) {
                                    String text = commentEdit.getText().toString();
                                    // Takes with a duration under 2, as reported by getDuration,
                                    // are dropped silently. Otherwise the file name, duration and
                                    // any typed text go out together and the text box is cleared.
                                    if (duration >= 2) {
                                        commentPostListener.onPost(audioRecorder.getCurFileName(), duration, text);
                                        commentEdit.setText("");
                                    }
                                }
                                // On the message-center screens the voice panel closes after a
                                // release that was not swiped away, whether or not anything was
                                // posted.
                                if (context instanceof VipMessageCenterActivity
                                        || context instanceof VipMessageCommentInfoActivity) {
                                    layoutCommentWithVoice.setVisibility(View.GONE);
                                    if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                                        ((ImageView) root.findViewById(R.id.img_switch_voice))
                                                .setImageResource(R.drawable.comment_switch_voice_unselect);
                                    }
                                }
                            }
                            break;

                        // While recording, the two overlays swap as the finger crosses the same
                        // 150 threshold, previewing whether a release would cancel.
                        case MotionEvent.ACTION_MOVE:
                            if (audioRecorder.isStop()) {
                                break;
                            }
                            float yDistance = 0;
                            try {
                                yDistance = event.getY();
                            } catch (Exception e) {
                            }
                            if (Math.abs(yDistance - yLastDown) > yDistanceLimit) {
                                recordingView.setVisibility(View.INVISIBLE);
                                recordingCancelView.setVisibility(View.VISIBLE);
                            } else {
                                recordingView.setVisibility(View.VISIBLE);
                                recordingCancelView.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                    // The event is never consumed here, so the button keeps its own pressed-state
                    // handling.
                    return false;
                }
            });
        }
    }

    /**
     * Stops the recorder and hides the recording overlay before showing the message. The cancel
     * overlay and background are left as they are.
     */
    private void recordErrorHandle(AudioRecorder audioRecorder, String errorMsg) {
        audioRecorder.stopRecording();
        recordingView.setVisibility(View.INVISIBLE);
        Notice.notice(context, errorMsg);
    }

    /**
     * Replaces any existing input filters with a single length cap.
     */
    public void setInputLimit(int inputLimit) {
        InputFilter[] filters = {new InputFilter.LengthFilter(inputLimit)};
        commentEdit.setFilters(filters);
    }

    public String getText() {
        return commentEdit.getText().toString();
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * Puts the text in the box with the cursor at its end and stores it as a draft stamped with
     * the current time in milliseconds. The message center keys the draft by the ids set in
     * show(); other screens use the constructor's ids.
     */
    private void setText(String text) {
        commentEdit.setText(text);
        commentEdit.setSelection(text.length());
        if (context instanceof VipMessageCenterActivity) {
            dbCommentContentManager.addCommentContent(new DBCommentContent(dbUserId, dbType, getArticleId(), getCommentId(), text,
                    System.currentTimeMillis() + ""));
        } else {
            dbCommentContentManager.addCommentContent(new DBCommentContent(dbUserId, dbType, dbArticleId, dbCommentId, text,
                    System.currentTimeMillis() + ""));
        }
    }

    /**
     * Resets the text, cursor and ids, hides the keyboard using the box's window token, then hides
     * the whole bar.
     */
    public void clear() {
        commentEdit.setText("");
        commentEdit.setSelection(0);
        commentId = null;
        articleId = null;
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        root.setVisibility(View.GONE);
    }

    /**
     * Shows the bar for a specific comment, storing both ids as strings built by concatenation
     * with "". Because text is always empty, a reply clears the box and a new comment clears the
     * hint.
     */
    public void show(CommentMessage comment, boolean isNewcomment) {
        root.setVisibility(View.VISIBLE);
        commentId = "" + comment.getCommentId();
        articleId = "" + comment.getArticleId();

        String text = "";
        if (!isNewcomment) {
            commentEdit.setText(text);
            commentEdit.setSelection(text.length());
        } else {
            commentEdit.setHint(text);
        }
        commentEdit.requestFocus();
        // Toggles rather than forces the keyboard, so the outcome depends on whether it was
        // already showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getArticleId() {
        return articleId;
    }

    /**
     * The one-argument form receives typed text. The three-argument form receives a recorded file,
     * its duration and any text typed alongside it.
     */
    public interface OnCommentPostListener {

        void onPost(String content);

        void onPost(String fileName, long duration, String text);
    }

    /**
     * Recorder bound to this view. Errors route to recordErrorHandle. Reaching the recording limit
     * posts the take immediately, bypassing the swipe-cancel and minimum-duration checks used on
     * release.
     */
    private class AudioRecorderImpl extends AudioRecorder {

        public AudioRecorderImpl(File dir) {
            // Builds the recording path from the audio directory plus the current time in
            // milliseconds, so recorders created at different milliseconds get different paths.
            super(dir + File.separator + System.currentTimeMillis());
            setListener(new AudioRecorder.Listener() {
                @Override
                public void onError(String errorMsg) {
                    recordErrorHandle(AudioRecorderImpl.this, errorMsg);
                }

                @Override
                public void onDurationReached() {
                    // Outside the listed screens the record button label is reset here, looked up
                    // under root.
                    Notice.notice(context, "达到最大录音长度60s");
                    if (!(context instanceof ArticleForumNewActivity) && !(context instanceof OrderCommentsActivity)
                            && !(context instanceof ArticleIssueActivity) && !(context instanceof ArticleForumActivity))
                        ((Button) root.findViewById(R.id.btn_record)).setText(R.string.hold_to_talk);
                    recordingView.setVisibility(View.INVISIBLE);
                    recordingCancelView.setVisibility(View.INVISIBLE);

                    // The recorder is checked before use, so a later ACTION_UP finds it stopped
                    // and does not post a second time. The duration is read and the take posted
                    // before stopRecording, and the text box is cleared only when a listener
                    // exists.
                    if (!isStop()) {
                        long duration = getDuration();

                        if (commentPostListener != null) {
                            String text = commentEdit.getText().toString();
                            commentPostListener.onPost(mFileName, duration, text);
                            commentEdit.setText("");
                        }
                        stopRecording();
                    }
                }
            });
        }
    }

    /**
     * Flips between the voice panel and the keyboard. The voice panel's visibility decides the
     * direction, and nothing happens when the bar has no voice panel.
     */
    private class Switch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (layoutCommentWithVoice != null) {
                if (layoutCommentWithVoice.getVisibility() == View.GONE) {
                    // Voice replies are refused while the grab flag is set, leaving the panels
                    // unchanged.
                    if (isGrab) {
                        Notice.notice(context, "有密令的抢楼不支持语音回复");
                    } else {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // These screens keep the keyboard row visible beside the voice panel;
                        // other screens hide it.
                        if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity
                                || context instanceof VipMessageCenterActivity
                                || context instanceof VipMessageCommentInfoActivity
                                || context instanceof CommentActivity
                                || context instanceof ArticleIssueActivity
                                || context instanceof TougaoPreviewActivity || context instanceof ArticleForumActivity) {
                            layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                        } else {
                            layoutCommentWithKeyboard.setVisibility(View.GONE);
                        }

                        emoticonPanel.setVisibility(View.GONE);
                        if ((ImageView) root.findViewById(R.id.ico_comment_emoji) != null) {
                            ((ImageView) root.findViewById(R.id.ico_comment_emoji))
                                    .setImageResource(R.drawable.comment_switch_emoji_unselect);
                        }
                        hiddenOthers();
                        layoutCommentWithVoice.setVisibility(View.VISIBLE);
                        if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                            ((ImageView) root.findViewById(R.id.img_switch_voice))
                                    .setImageResource(R.drawable.comment_switch_voice_selected);
                        }
                    }
                } else {
                    // Going back to text re-enables the box and post button and toggles the
                    // keyboard. Both branches of the check below make the keyboard row visible.
                    commentEdit.setEnabled(true);
                    postButton.setEnabled(true);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    if (context instanceof ArticleForumNewActivity || context instanceof OrderCommentsActivity
                            || context instanceof TougaoPreviewActivity || context instanceof ArticleForumActivity) {
                        layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                    } else {
                        layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
                    }

                    layoutCommentWithVoice.setVisibility(View.GONE);
                    if ((ImageView) root.findViewById(R.id.img_switch_voice) != null) {
                        ((ImageView) root.findViewById(R.id.img_switch_voice))
                                .setImageResource(R.drawable.comment_switch_voice_unselect);
                    }
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
