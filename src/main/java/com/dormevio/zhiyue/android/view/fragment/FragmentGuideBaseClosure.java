package com.dormevio.zhiyue.android.view.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click listener that forwards the tapped view to the guide fragment's skip step, wrapped in click
 * tracing.
 */
class FragmentGuideBaseClosure implements View.OnClickListener {
    final FragmentGuideBase base;

    FragmentGuideBaseClosure(FragmentGuideBase base) {
        this.base = base;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // Runs between the trace enter and exit calls so the skip action is timed as this click.
        this.base.skip(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}
