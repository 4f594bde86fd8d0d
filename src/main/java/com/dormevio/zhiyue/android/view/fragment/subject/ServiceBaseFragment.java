package com.dormevio.zhiyue.android.view.fragment.subject;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A page of the service centre (ServiceProviderActivity).
 */
public abstract class ServiceBaseFragment extends Fragment {

	/**
	 * The hosting activity.
	 */
	public Context getContext() {
		// Returns null while the fragment is not attached.
		return getActivity();
	}
}
