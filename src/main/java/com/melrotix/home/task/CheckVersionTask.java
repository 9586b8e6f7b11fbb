/*
 * Requests the latest app version in the background and broadcasts NEW_VERSION with the response
 * code, the version details and the check mode. In "manual" mode, onPreExecute shows a blocking
 * progress dialog, which onPostExecute or onCancelled dismisses. Other modes run with no UI.
 * Receivers must read the CODE extra, because doInBackground always returns 0.
 */
package com.melrotix.home.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.VersionDataSource;

public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private String checkMode;
	private VersionDataSource dataSource;
	private ProgressDialog m_progressDialog;

	public CheckVersionTask(Context context, String checkMode) {
		this.context = context;
		this.checkMode = checkMode;
	}

	private void showProgressDialog() {
		String title = null;
		String message = context.getString(R.string.check_version_now);
		m_progressDialog = ProgressDialog.show(context, title, message);
		// Making the dialog non-cancelable stops the back key from hiding it while the check is
		// still running.
		m_progressDialog.setCancelable(false);
	}

	@Override
	protected void onCancelled() {
		// The dialog exists only in manual mode, so dismissal uses the same mode test as
		// showProgressDialog.
		if (checkMode.equals("manual")) {
			m_progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (checkMode.equals("manual")) {
			m_progressDialog.dismiss();
		}
		
		Intent intent = new Intent("com.melrotix.home.action.NEW_VERSION");
		// dataSource is filled in by doInBackground, and its code and the fields of dataSource.v
		// are copied into extras one by one.
		intent.putExtra("com.melrotix.home.intent.extra.CODE", dataSource.code);
		intent.putExtra("com.melrotix.home.intent.extra.VERSION", dataSource.v.version);
		intent.putExtra("com.melrotix.home.intent.extra.UPGRADE_TIPS", dataSource.v.upgradeTips);
		intent.putExtra("com.melrotix.home.intent.extra.DOWNLOAD_URL", dataSource.v.downloadUrl);
		intent.putExtra("com.melrotix.home.intent.extra.MUST_UPGRADE", dataSource.v.mustUpgrade);
		intent.putExtra("com.melrotix.home.intent.extra.MODE", checkMode);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPreExecute() {
		if (checkMode.equals("manual")) {
			showProgressDialog();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		dataSource = Controller.getInstance(context).checkVersion();
		// The constant return value is not read by onPostExecute, which uses dataSource instead.
		return 0;
	}

}
