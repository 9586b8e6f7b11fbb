/*
 * Fetches version information in the background and broadcasts NEW_VERSION with the result code
 * and version fields as extras. In "manual" mode a dialog that cannot be cancelled is shown in
 * onPreExecute and dismissed when the task finishes or is cancelled; other modes run without any
 * dialog. The mode is also passed in the broadcast.
 */
package net.belritec.t.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.VersionDataSource;

/**
 * 版本提示任务
 * 
 *
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {

	private Context c;

	private ProgressDialog m_progressDialog;

	private VersionDataSource dataSource;
	
	private String checkMode;

	public CheckVersionTask(Context context,String checkMode) {
		c = context;
		this.checkMode = checkMode ;
	}

	private void showProgressDialog() {
		String tips = c.getString(R.string.check_version_now);
		m_progressDialog = ProgressDialog.show(c, null, tips);
		m_progressDialog.setCancelable(false);
	}

	@Override
	protected void onCancelled() {
		// The dialog exists only in manual mode, so it is dismissed only then.
		if (checkMode.equals("manual")) {
			m_progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Integer ret) {
		if (checkMode.equals("manual")) {
			m_progressDialog.dismiss();
		}
		
		Intent intent = new Intent("net.belritec.t.action.NEW_VERSION");
		// The extras are copied from dataSource.v whatever the code, and the CODE extra lets the
		// receiver decide how to use them.
		intent.putExtra("net.belritec.t.intent.extra.CODE", dataSource.code);
		intent.putExtra("net.belritec.t.intent.extra.VERSION", dataSource.v.version);
		intent.putExtra("net.belritec.t.intent.extra.UPGRADE_TIPS",dataSource.v.upgradeTips);
		intent.putExtra("net.belritec.t.intent.extra.DOWNLOAD_URL",dataSource.v.downloadUrl);
		intent.putExtra("net.belritec.t.intent.extra.MUST_UPGRADE",dataSource.v.mustUpgrade);
		intent.putExtra("net.belritec.t.intent.extra.MODE", checkMode);
		c.sendBroadcast(intent);

	}

	@Override
	protected void onPreExecute() {
		if (checkMode.equals("manual")) {
			showProgressDialog();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		dataSource = Controller.getInstance(c).checkVersion();
		// The returned value is unused; the result is kept in the dataSource field for
		// onPostExecute.
		return 0;
	}
}
