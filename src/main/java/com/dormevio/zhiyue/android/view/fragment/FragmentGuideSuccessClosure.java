package com.dormevio.zhiyue.android.view.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click listener that closes the parent dialog fragment of the success page.
 */
class FragmentGuideSuccessClosure implements View.OnClickListener {
    final FragmentGuideSuccess success;

    FragmentGuideSuccessClosure(FragmentGuideSuccess success) {
        this.success = success;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        ((DialogFragment) this.success.getParentFragment()).dismissAllowingStateLoss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
