package com.dormevio.zhiyue.android.view.activity.mommy;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;

/**
 * Home screen of a MOMMY app: like the app square, a portal to the apps it hosts (searched,
 * bookmarked, opened by QR code), headed with the app's own name.
 */
public class MommyActivity extends AppSquareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// header_title is looked up after super.onCreate, which has to run first. The square's
		// title is replaced with the app's own name.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.header_title)).setText(((ZhiyueApplication) getApplication()).getAppChName());
	}
}
