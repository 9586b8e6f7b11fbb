/*
 * Starts ChannelAsyncTask with the requested category type and keeps running until another
 * component stops it, since it never calls stopSelf.
 */
package net.belritec.t.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.belritec.t.task.ChannelAsyncTask;

/**
 * 获取频道分类的服务，结果由ChannelAsyncTask广播，收到后由界面停止本服务
 */
public class GetChannelCategoryService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String categoryType = intent == null ? null : intent.getStringExtra("categoryType");
		if (categoryType == null) {
			// A missing intent or extra falls back to "all".
			categoryType = "all";
		}
		new ChannelAsyncTask(this).execute(categoryType);
		return START_NOT_STICKY;
	}
}
