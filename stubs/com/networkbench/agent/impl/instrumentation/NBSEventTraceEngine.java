// Stand-in for the network-monitoring agent's user-action tracer (com.networkbench.agent.impl.instrumentation.
// NBSEventTraceEngine): each Enter opens a trace for the view and listener, the matching Exit closes it and
// hands the action's name and duration to the agent.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

import com.networkbench.agent.impl.NBSAgent;

import java.util.ArrayDeque;

public class NBSEventTraceEngine {

	private static final int MAX_OPEN = 32;

	private static final ThreadLocal<ArrayDeque<Trace>> traces = new ThreadLocal<ArrayDeque<Trace>>() {
		@Override
		protected ArrayDeque<Trace> initialValue() {
			return new ArrayDeque<Trace>();
		}
	};

	private static final class Trace {
		final String name;
		final long start;

		Trace(String name) {
			this.name = name;
			this.start = System.nanoTime();
		}
	}

	public static void onClickEventEnter(View view, Object listener) {
		enter("onClick", view, -1, listener);
	}

	public static void onClickEventExit() {
		exit();
	}

	public static void onItemClickEnter(View view, int position, Object listener) {
		enter("onItemClick", view, position, listener);
	}

	public static void onItemClickExit() {
		exit();
	}

	public static void onItemSelectedEnter(View view, int position, Object listener) {
		enter("onItemSelected", view, position, listener);
	}

	public static void onItemSelectedExit() {
		exit();
	}

	public static void onPageSelectedEnter(int position, Object listener) {
		enter("onPageSelected", null, position, listener);
	}

	public static void onPageSelectedExit() {
		exit();
	}

	private static void enter(String event, View view, int position, Object listener) {
		StringBuilder name = new StringBuilder(event).append('#')
				.append(listener == null ? "null" : listener.getClass().getName());
		if (view != null) {
			name.append(" view=").append(view.getClass().getSimpleName());
			if (view.getId() != View.NO_ID) {
				name.append('#').append(Integer.toHexString(view.getId()));
			}
		}
		if (position >= 0) {
			name.append(" position=").append(position);
		}
		ArrayDeque<Trace> stack = traces.get();
		// Handlers that leave without calling Exit would otherwise pile up here.
		while (stack.size() >= MAX_OPEN) {
			stack.removeLast();
		}
		stack.push(new Trace(name.toString()));
	}

	private static void exit() {
		ArrayDeque<Trace> stack = traces.get();
		// An Exit without its Enter (a handler that returned early on another path) has nothing to close.
		if (stack.isEmpty()) {
			return;
		}
		Trace trace = stack.pop();
		long micros = (System.nanoTime() - trace.start) / 1000;
		NBSAgent.record("action " + trace.name + " " + micros + "us");
	}
}
