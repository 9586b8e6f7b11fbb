package com.melrotix.home.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melrotix.home.utils.Constants;

import java.util.List;

public class AppStatusService extends Service {
	private ActivityManager activityManager;
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();

		// Polls once a second and publishes the result in Constants.APP_IS_BACK, which the notice
		// services read to decide whether to fetch. Each call to onStartCommand starts its own
		// thread.
		new Thread() {
			public void run() {
				try {
					while (true) {
						sleep(1 * 1000);
						if (AppStatusService.this.isAppOnForeground()) {
							Constants.APP_IS_BACK = false;
						} else {
							Constants.APP_IS_BACK = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 判断程序是否在前台运行
	 */
	private boolean isAppOnForeground() {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only a process whose name equals the package name counts, so processes named with a
			// ":suffix" never mark the app as in the foreground.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
