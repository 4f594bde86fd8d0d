/*
 * An EditText that renders emoticons in its text and, on three activity types, takes over the Back
 * key while the soft keyboard is active. The emoticon size comes from the Emojicon style attribute
 * and falls back to the text size. From API 12 on, each text change sends the whole text to
 * EmoticonAux.addEmoticons with that size and logs how long it took. A Back press held back before
 * the input method is passed to the ArticleKeyDownBack callback.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;

public class EmoticonTextEdit extends EditText {
    private static final java.lang.String TAG = "EmoticonTextEdit";

    /**
     * 表情等图片大小
     */
    private int mEmojiconSize;

    /**
     * Called on Back key down before the input method sees it, only on the three supported
     * activities and only while the keyboard is active.
     */
    public interface ArticleKeyDownBack {
        void onBack();
    }

    ArticleKeyDownBack callback;

    public void setCallBack(ArticleKeyDownBack callback) {
        this.callback = callback;
    }

    public EmoticonTextEdit(Context context) {
        super(context);
        // With no attributes, the emoticon size is the text size in pixels, cut to an int.
        mEmojiconSize = (int) getTextSize();
    }

    public EmoticonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmoticonTextEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        // Reads the first attribute of the Emojicon styleable and uses the current text size when
        // it is not set.
        mEmojiconSize = (int) a.getDimension(0, getTextSize());
        // The TypedArray is recycled only after its value has been read.
        a.recycle();
        // Setting the text again fires onTextChanged, so text given in XML is processed with the
        // size just read; while the superclass constructor ran, the field was still 0.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Below API 12 only the default handling runs; above it, the default handling is replaced
        // by emoticon processing.
        if (SystemManagers.sdkVersion() < 12) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        } else {
            long t1 = System.currentTimeMillis();
            Log.d(TAG, t1 + "");
            Editable editable = getText();
            // Processes the whole Editable, not just the changed range passed in.
            EmoticonAux.addEmoticons(getContext(), editable, mEmojiconSize);
            long t2 = System.currentTimeMillis();
            Log.d(TAG, "input cost = " + (t2 - t1));
        }
    }

    /**
     * Returns the context only for the three listed activity types; null turns off Back
     * interception.
     */
    private Context getActivity() {
        Context context = getContext();
        if (context instanceof ArticleForumNewActivity
                || context instanceof ArticleForumActivity
                || context instanceof VipMessageCenterActivity) {
            return context;
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Context context = getActivity();
        if (context != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Consumes the key down even when no callback is set, so the input method
                    // never receives it.
                    if (imm.isActive()) {
                        if (callback != null) {
                            callback.onBack();
                        }
                        return true;
                    }
                }
            }
        }
        // Any other key, action or context is left for normal dispatch.
        return false;
    }

}
