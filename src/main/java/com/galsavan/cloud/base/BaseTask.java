/*
 * AsyncTask base that turns an optional loading view on before running and returns null from the
 * background step. It holds a parameter map and an optional dialog, which cancelTask tears down.
 */
package com.galsavan.cloud.base;

import android.app.Dialog;
import android.os.AsyncTask;

import com.galsavan.cloud.views.LoadingViewManager;

import java.util.Map;

public class BaseTask extends AsyncTask<Object, Object, Object> {

	public LoadingViewManager loadingView;
	protected String cancelMessage = "操作取消";
	public Dialog dialog;
	protected Map<String, String> params;

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The loading view is optional; without one, nothing is shown.
		if (loadingView != null) {
			loadingView.setLoading(true);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

	}

	/**
	 * Dismisses the dialog, cancels and stops the loading view, then empties and drops the
	 * parameter map.
	 */
	public void cancelTask() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (loadingView != null) {
			loadingView.cancel();
			loadingView.setLoading(false);
		}
		if (params != null) {
			params.clear();
		}
		params = null;
	}

	public void onUserCancel() {

	}

}
