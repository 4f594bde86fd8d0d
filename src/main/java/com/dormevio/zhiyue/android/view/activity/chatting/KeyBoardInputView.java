/*
 * Drives a chat input bar made of a text field, an emoticon panel toggle, a voice switch, a send
 * button and an add-image button. The emoticon panel and the soft keyboard are kept apart: opening
 * the panel hides the keyboard, and focusing or touching the text field hides the panel. Sending
 * is wired only once registerTextInputEvent is called. After that, both the keyboard's Send or
 * Done action and the send button check whether the user is blocked, then go through tryPostText,
 * which trims the text, clears the field and passes the text to the poster.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class KeyBoardInputView {

    final View root;

    final InputMethodManager imm;

    final LinearLayout emoticonInputView;

    final ImageView switch2Voice;

    final ImageView openEmoticon;

    final EmoticonTextEdit editText;

    final Button postTextButton;

    final ImageButton addImageButton;

    public KeyBoardInputView(final View root, final LinearLayout emoticonInputView, final InputMethodManager imm) {
        super();
        this.root = root;
        this.imm = imm;
        this.emoticonInputView = emoticonInputView;

        switch2Voice = (ImageView) root.findViewById(R.id.btn_switch_to_voice);
        openEmoticon = (ImageView) root.findViewById(R.id.btn_open_emoticon);

        editText = (EmoticonTextEdit) root.findViewById(R.id.text);
        postTextButton = (Button) root.findViewById(R.id.post_comment);
        addImageButton = (ImageButton) root.findViewById(R.id.btn_add);

        openEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Works as a toggle. Only the shift from GONE to VISIBLE also hides the soft
                // keyboard.
                if (emoticonInputView.getVisibility() == View.GONE) {
                    emoticonInputView.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
                } else {
                    emoticonInputView.setVisibility(View.GONE);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emoticonInputView.setVisibility(View.GONE);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emoticonInputView.setVisibility(View.GONE);
                editText.requestFocus();
                // Returning false leaves the touch unconsumed, so the text field still handles it
                // normally, for example to place the cursor.
                return false;
            }
        });
    }

    public void onEmojiconClicked(Emoticon emojicon) {
        EmotionInputFragment.input(editText, emojicon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        EmotionInputFragment.backspace(editText);
    }

    public interface TextMessagePoster {
        void post(String text);
    }

    /**
     * With true, the field takes focus and the keyboard is forced open. With false, the bar is
     * still shown, but focus is cleared and the keyboard is hidden.
     */
    public void show(boolean realKeyboard) {
        root.setVisibility(View.VISIBLE);
        if (realKeyboard) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            editText.clearFocus();
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    public void hide() {
        root.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        emoticonInputView.setVisibility(View.GONE);
    }

    /**
     * Only GONE counts as hidden, so a bar set to INVISIBLE reports that it is showing.
     */
    public boolean hiding() {
        return root.getVisibility() == View.GONE;
    }

    public void setSwitch2VoiceListener(View.OnClickListener lis) {
        switch2Voice.setOnClickListener(lis);
    }

    public void registerTextInputEvent(final Context context, final User user, final TextMessagePoster poster) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and the add-image button swap places: blank text shows
                // add-image, and any non-blank text shows send. The add-image button is
                // null-checked because the layout may not contain it.
                if (StringUtils.isBlank(editText.getText().toString())) {
                    postTextButton.setVisibility(View.GONE);
                    if (addImageButton != null) {
                        addImageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    postTextButton.setVisibility(View.VISIBLE);
                    if (addImageButton != null) {
                        addImageButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blocked user has the action consumed (true), so neither Send nor Done posts
                // anything. The send button's click path runs the same check.
                if (VenderLoader.checkBlocked(user, context)) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    return tryPostText(context, poster);
                }
                // Actions other than Send and Done are not consumed, so the default editor
                // handling still runs for them.
                return false;
            }
        });
        postTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (!VenderLoader.checkBlocked(user, context)) {
                    tryPostText(context, poster);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Strips only trailing newlines. For example, "ab\n\n" has length 4, so index starts at 3:
     * positions 3 and 2 are newlines, position 1 is 'b', and the result is substring(0,2), "ab". A
     * single "\n" is returned unchanged because its length is 1. The loop stops at index 0 without
     * testing it, so "\n\n" becomes "\n". Spaces and other whitespace stay.
     */
    private static String trimTail(String text) {
        if (text.length() > 0 && text.length() > 1 && text.endsWith("\n")) {
            int index = text.length() - 1;
            char ch = text.charAt(index);
            while (index > 0) {
                ch = text.charAt(index);
                if (ch != '\n') {
                    break;
                }
                --index;
            }
            text = text.substring(0, index + 1);
        }
        return text;
    }

    private boolean tryPostText(Context context, TextMessagePoster poster) {
        String text = trimTail(editText.getText().toString());
        // Empty text shows a notice and returns false, so an editor action that finds nothing to
        // send is reported as not handled.
        if (text.length() > 0) {
            // The field is cleared before posting. That clearing fires afterTextChanged, which
            // swaps the send button back to the add-image button.
            editText.setText("");
            if (poster != null) {
                poster.post(new String(text));
            }
            return true;
        } else {
            Notice.notice(context, "内容不能为空");
            return false;
        }
    }

    /**
     * Puts the cursor after the last character and focuses the field, so the user can keep typing
     * after the preset text.
     */
    public void setEditText(String text) {
        editText.setText(text);
        editText.setSelection(text.length());
        editText.requestFocus();
    }
}
