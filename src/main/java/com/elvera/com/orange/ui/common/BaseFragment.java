package com.elvera.com.orange.ui.common;

import android.app.Fragment;

/**
 * Base of the home tabs: loading and retry go through the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

	/**
	 * Does nothing when the host is not a BaseActivity, including when the fragment is detached.
	 */
	public void showLoading() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoading();
		}
	}

	public void hideLoading() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideLoading();
		}
	}

	public void showRetry() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showRetry();
		}
	}

	/**
	 * Whether the fragment handled back; false lets the activity go back.
	 */
	public boolean onBackPressed() {
		// By default back is not consumed.
		return false;
	}
}
