package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click handler that opens the emoticon panel in the fragment, using the inflater it was given.
 */
class EmotionInputFragmentClosure implements View.OnClickListener {
    final EmotionInputFragment fragment;
    final LayoutInflater inflater;

    EmotionInputFragmentClosure(EmotionInputFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    public void onClick(View view) {
    	// The enter and exit trace calls bracket the click so the tracing agent can time it. An
    	// exception thrown in between skips the exit call.
    	NBSEventTraceEngine.onClickEventEnter(view, this);
        this.fragment.createEmoticonView(this.inflater);
        NBSEventTraceEngine.onClickEventExit();
    }
}
