// Stand-in for the network-monitoring agent's AsyncTask hook (com.networkbench.agent.impl.instrumentation.
// NBSAsyncTaskInstrumentation): runs the task as AsyncTask.execute would and notes its start for the agent.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

import com.networkbench.agent.impl.NBSAgent;

public class NBSAsyncTaskInstrumentation {

	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		NBSAgent.record("asynctask " + task.getClass().getName());
		return task.execute(params);
	}
}
