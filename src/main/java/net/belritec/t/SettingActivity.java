/*
 * Preference screen that shows the app directory's size as the summary of the clear-cache entry.
 * Clicking that entry clears the cache on a background AsyncTask while a non-cancelable progress
 * dialog is shown. The task's pre- and post-execution callbacks open and close the dialog and
 * reset a busy flag. That flag stops a second click from starting another task while a clear is
 * still running.
 */
package net.belritec.t;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import desire.FileUtil;

import java.io.File;

import net.belritec.t.cache.Cache;
import net.belritec.t.utils.AppDirHelper;

public class SettingActivity extends PreferenceActivity {

    Preference cache;
    String cacheSize;
    private ClearCacheTask clearCacheTask = null;
    private boolean m_taskClearCacheFree = true;

    private ProgressDialog m_dlgProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);

        // The size is measured only once, here. A zero-byte directory keeps the "0KB" text instead
        // of being formatted.
        long fileSize = 0;
        cacheSize = "0KB";
        File filesDir = AppDirHelper.getNetInstance(this).getAppDir();
        fileSize += FileUtil.getDirSize(filesDir);
        if (fileSize > 0)
            cacheSize = FileUtil.formatFileSize(fileSize);
        cache = findPreference("clear_cache");
        cache.setSummary(cacheSize);
    }

    public void clearCache() {
        // The flag is set back to true only by endClearCache, which is called from onPostExecute
        // or onCancelled.
        if (m_taskClearCacheFree) {
            m_taskClearCacheFree = false;
            clearCacheTask = new ClearCacheTask(this);
            clearCacheTask.execute();
        }
    }

    private void showProgressDialog(int resId) {
        String strTips = this.getString(resId);
        m_dlgProgress = ProgressDialog.show(this, null, strTips);
        // The dialog cannot be cancelled, so it stays until the task closes it.
        m_dlgProgress.setCancelable(false);
    }

    private void closeProgressDialog() {
        m_dlgProgress.dismiss();
    }

    private void startClearCache() {
        showProgressDialog(R.string.tips_clear_cache);
    }

    /**
     * 结束清除缓存
     */
    private void endClearCache() {
        closeProgressDialog();
        m_taskClearCacheFree = true;
    }

    /**
     * 清除缓存数据任务
     *
     */
    class ClearCacheTask extends AsyncTask<Void,Void,Boolean> {
        public Context c;

        public ClearCacheTask(Context context) {
            c = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This runs on the worker thread. The other task callbacks run on the UI thread, which
            // is why all dialog handling is done there.
            Cache.getInstance(c).clear();
            return true;
        }

        @Override
        protected void onCancelled() {
            endClearCache();
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            endClearCache();
        }

        @Override
        protected void onPreExecute() {
            startClearCache();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals("clear_cache")) {
            // The summary is reset to "0KB" right away instead of measuring the directory again
            // after the clear.
            cache.setSummary("0KB");
            clearCache();
        }
        // Returning false leaves the click to the default preference handling.
        return false;
    }
}
