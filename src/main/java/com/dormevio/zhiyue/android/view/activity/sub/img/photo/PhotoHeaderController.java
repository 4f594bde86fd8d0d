/*
 * Wires the picker header: sets the title to the album name, makes the back button call the
 * activity's finish, and passes OK taps to the Jumper supplied by the owning screen.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class PhotoHeaderController {

	private final Activity activity;

	private final View back;

	private final View ok;

	private final Jumper jumper;

	public PhotoHeaderController(Activity activity, String albumName,
			Jumper jumper) {
		this.activity = activity;
		this.back = activity.findViewById(R.id.btn_back);
		this.ok = activity.findViewById(R.id.btn_ok);
		((TextView) activity.findViewById(R.id.header_title)).setText(albumName);
		this.jumper = jumper;
		bind();
	}

	private void bind() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// In PhotoActivity this finish is overridden to return the selection with
				// RESULT_OK.
				activity.finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				jumper.to();
				NBSEventTraceEngine.onClickEventExit();
			}

		});
	}

	/**
	 * Run when OK is tapped; PhotoActivity uses it to close with its JUMP result code.
	 */
	public interface Jumper {
		void to();
	}
}
