package com.dormevio.zhiyue.android.model.manager;

/**
 * The user-action trace side of the model; the actions themselves are sent through the model's
 * traceAction.
 */
public class TraceActionManager {

    /**
     * No state and no behaviour of its own.
     */
    public TraceActionManager() {
    }
}
