/*
 * Common base for the app's support-library fragments; adds no behavior.
 */
package com.qz.liang.toumaps.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public BaseFragment() {
		super();
	}

}
