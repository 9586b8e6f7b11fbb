/*
 * Starts GetAppConstansAsyncTask with the isLogin flag from the intent, then stops itself right
 * away while the task does its work on its own thread.
 */
package net.belritec.t.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.belritec.t.task.GetAppConstansAsyncTask;

/**
 * 获取App常量（角色等）的服务，取完即停
 */
public class GetAppConstansService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is read as not logged in.
		boolean isLogin = intent != null && intent.getBooleanExtra("isLogin", false);
		new GetAppConstansAsyncTask(this).execute(isLogin);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
