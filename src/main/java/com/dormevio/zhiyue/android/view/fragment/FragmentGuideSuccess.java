package com.dormevio.zhiyue.android.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;

/**
 * The last page of the first-run guide; its button closes the guide.
 */
public class FragmentGuideSuccess extends Fragment {

	public FragmentGuideSuccess() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_guide_success, container, false);
		view.findViewById(R.id.f_guide_done).setOnClickListener(new FragmentGuideSuccessClosure(this));
		return view;
	}
}
