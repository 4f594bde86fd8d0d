package com.dormevio.zhiyue.android.view.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click listener that forwards the tapped view to the guide fragment's next step, wrapped in click
 * tracing.
 */
class FragmentGuideBaseClosure2 implements View.OnClickListener {
    final FragmentGuideBase base;

    FragmentGuideBaseClosure2(FragmentGuideBase base) {
        this.base = base;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // Runs between the trace enter and exit calls so the advance action is timed as this
        // click.
        this.base.next(v);
        NBSEventTraceEngine.onClickEventExit();
    }
}
