/*
 * Preference screen built from R.xml.setting. It shows the app directory's size as the summary of
 * the clear_cache entry and clears the cache in the background when that entry is tapped. A tap
 * resets the summary to "0KB" and starts a ClearCacheTask. The task's onPreExecute shows a
 * progress dialog that cannot be cancelled, doInBackground clears Cache, and onPostExecute or
 * onCancelled closes the dialog and frees the flag. Taps made while a clear is running do nothing.
 */
package com.melrotix.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.melrotix.home.cache.Cache;
import com.melrotix.home.utils.AppDirHelper;

import desire.FileUtil;

public class SettingActivity extends PreferenceActivity {
	private ClearCacheTask clearCacheTask = null;// 清缓存任务
	private ProgressDialog m_dlgProgress;
	/**
	 * True while no clear is running; clearCache sets it false and only endClearCache sets it back
	 * to true.
	 */
	private boolean m_taskClearCacheFree = true;
	String cacheSize;
	Preference cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		cacheSize = "0KB";
		long size = 0;
		size += FileUtil.getDirSize(AppDirHelper.getNetInstance(this).getAppDir());
		// A size of 0 keeps the fixed "0KB" text instead of a formatted value.
		if (size > 0) {
			cacheSize = FileUtil.formatFileSize(size);
		}
		cache = (Preference) findPreference("clear_cache");
		cache.setSummary(cacheSize);
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		if (m_taskClearCacheFree) {
			m_taskClearCacheFree = false;
			clearCacheTask = new ClearCacheTask(this);
			clearCacheTask.execute();
		}
	}

	private void showProgressDialog(int resId) {
		m_dlgProgress = ProgressDialog.show(this, null, getString(resId));
		m_dlgProgress.setCancelable(false);
	}

	private void closeProgressDialog() {
		m_dlgProgress.dismiss();
	}

	private void startClearCache() {
		showProgressDialog(R.string.tips_clear_cache);
	}

	private void endClearCache() {
		closeProgressDialog();
		m_taskClearCacheFree = true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (key.equals("clear_cache")) {
			cache.setSummary("0KB");
			clearCache();
		}
		// Returning false lets the framework continue its own handling of the click.
		return false;
	}

	class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

		public Context c;

		public ClearCacheTask(Context c) {
			this.c = c;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Cache.getInstance(c).clear();
			return true;
		}

		@Override
		protected void onCancelled() {
			endClearCache();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			endClearCache();
		}

		@Override
		protected void onPreExecute() {
			startClearCache();
		}

	}

}
