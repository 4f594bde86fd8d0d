/*
 * Carries the data for a delete confirmation and, on click, starts TougaoDeleteTask. When the task
 * is an AsyncTask it is started through the NBS instrumentation wrapper, otherwise through its own
 * execute.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Confirm callback for a dialog. On confirm it runs TougaoDeleteTask in the
 * background, and that task reaches the activity, itemId and callback through this instance.
 */
class TougaoDeleteConfirmCallback implements CuttDialog.ConfirmCallback {
    /**
     * Final, and read by TougaoDeleteTask through the instance passed to its constructor.
     */
    final TougaoPreviewActivity activity;
    final String itemId;
    final ActionTask.ActionCallback callback;

    TougaoDeleteConfirmCallback(TougaoPreviewActivity activity, String itemId, ActionTask.ActionCallback callback) {
        this.activity = activity;
        this.itemId = itemId;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        TougaoDeleteTask task = new TougaoDeleteTask(this);
        // The parameter array is empty because the task gets its inputs from this instance
        // instead.
        Void[] params = new Void[0];
        // AsyncTask instances go through NBSAsyncTaskInstrumentation.execute so the run is traced;
        // anything else is started with a direct execute call.
        if (!(task instanceof AsyncTask)) {
            task.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
