/*
 * Manages a load-failure panel inside a given container. It switches between a failed state with a
 * retry button and a reloading state, and passes retry taps to a callback supplied at
 * construction.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ArticleLoadFailedView {
    ViewGroup root;
    LinearLayout ll_alf_failed;
    LinearLayout ll_alf_reloading;
    Button b_alf_retry;
    ILoadTryHandle iLoadTryHandle;

    public ArticleLoadFailedView(ViewGroup viewGroup, ILoadTryHandle iLoadTryHandle) {
        this.root = viewGroup;
        this.iLoadTryHandle = iLoadTryHandle;
        this.ll_alf_failed = (LinearLayout) root.findViewById(R.id.ll_alf_failed);
        this.ll_alf_reloading = (LinearLayout) root.findViewById(R.id.ll_alf_reloading);
        // The retry button is looked up inside the failed layout, so it must be a child of that
        // layout.
        this.b_alf_retry = (Button) ll_alf_failed.findViewById(R.id.b_alf_retry);
        this.b_alf_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With no handler, a tap does nothing beyond the click tracing.
                if (iLoadTryHandle != null) {
                    iLoadTryHandle.handle();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void setVisibility(int visibility, boolean reloadingView) {
        root.setVisibility(visibility);
        // The child panels are switched only when showing the panel. Hiding it leaves them as they
        // were, and the next VISIBLE call sets them again.
        if (visibility == View.VISIBLE) {
            if (reloadingView) {
                ll_alf_failed.setVisibility(View.GONE);
                ll_alf_reloading.setVisibility(View.VISIBLE);
            } else {
                ll_alf_failed.setVisibility(View.VISIBLE);
                ll_alf_reloading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private, so only classes in this package can supply a retry handler.
     */
    interface ILoadTryHandle {
        public void handle();
    }
}
