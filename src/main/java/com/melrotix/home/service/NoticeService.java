package com.melrotix.home.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.NoticeNumber;
import com.melrotix.home.datasource.NewTopicDataSource;
import com.melrotix.home.datasource.NoticeDataSource;
import com.melrotix.home.utils.Constants;

public class NoticeService extends Service {

	public static boolean isAlive = false;

	public MyThread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void finishService() {
		isAlive = false;
		super.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new MyThread();
	}

	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// isAlive is static, so it is shared by every instance. A Thread can be started only once,
		// and this guard stops a repeated onStart from throwing.
		if (!isAlive) {
			isAlive = true;
			thread.start();
		}
	}

	public class MyThread extends Thread {

		@Override
		public void start() {

			super.start();
		}

		@Override
		public void run() {
			do {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NoticeService.this);
				boolean isCommentNotifyEntable = preferences.getBoolean("notice", true);

				// APP_IS_BACK is a Boolean that stays null until AppStatusService first sets it.
				// Null counts as not in the foreground here, so nothing is fetched before the
				// first check.
				if (Constants.APP_IS_BACK != null && !Constants.APP_IS_BACK && isCommentNotifyEntable) {
					NoticeDataSource data = Controller.getInstance(NoticeService.this).getNoticeDataSource();
					if (data.code == 200) {
						NoticeNumber.dig_new = data.notice.dig_new;
						NoticeNumber.channel_new = data.notice.channel_new;
						NoticeNumber.qun_new = data.notice.qun_new;
						NoticeNumber.topic_new = data.notice.topic_new;
						NoticeNumber.at_new = data.notice.at_new;
						NoticeNumber.comment_new = data.notice.comment_new;
						NoticeNumber.fans_new = data.notice.fans_new;
						NoticeNumber.newpm = data.notice.newpm;
					}

					NewTopicDataSource newTopicDataSource = Controller.getInstance(NoticeService.this)
							.getNewTopicDataSource(0);
					if (newTopicDataSource.code == 200) {
						NoticeNumber.new_topic = newTopicDataSource.newTopic.total;
						System.out.println("未读微博数---------->" + NoticeNumber.new_topic);
					}
					Intent intent = new Intent("com.melrotix.home.action.NOTICE");
					intent.putExtra("dowhat", "do_nothing");
					NoticeService.this.sendBroadcast(intent);
				}

				try {
					System.out.println("c---------->" + Constants.AJAX_TIME);
					// Polls every 45 s. AJAX_TIME is only printed and does not set the interval.
					sleep(45000 * 1);
					System.out.println("休眠好了吗---------》");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (isAlive);
		}
	}
}
