package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click handler that opens the sticker panel in the fragment.
 */
class EmotionInputFragmentClosure2 implements View.OnClickListener {
    final EmotionInputFragment fragment;
    final LayoutInflater inflater;

    EmotionInputFragmentClosure2(EmotionInputFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    public void onClick(View view) {
    	// Enter and exit must stay paired around the action so the trace engine's event stack
    	// balances.
    	NBSEventTraceEngine.onClickEventEnter(view, this);
        this.fragment.createStickerView(this.inflater);
        NBSEventTraceEngine.onClickEventExit();
    }
}
