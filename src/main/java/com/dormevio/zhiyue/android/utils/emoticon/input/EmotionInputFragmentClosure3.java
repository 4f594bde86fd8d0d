package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Sends a backspace click straight to the fragment's listener. Clicking throws
 * NullPointerException if that listener was never set.
 */
class EmotionInputFragmentClosure3 implements View.OnClickListener {
    final EmotionInputFragment fragment;

    EmotionInputFragmentClosure3(EmotionInputFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
    	NBSEventTraceEngine.onClickEventEnter(view, this);
        this.fragment.mOnEmoticonBackspaceClickedListener.onEmoticonBackspaceClicked(view);
        NBSEventTraceEngine.onClickEventExit();
    }
}
