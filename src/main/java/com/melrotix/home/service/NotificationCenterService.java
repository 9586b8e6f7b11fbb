package com.melrotix.home.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melrotix.home.MainTabActivity;
import com.melrotix.home.R;
import com.melrotix.home.TopMblogListActivity;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.NoticeNumber;
import com.melrotix.home.datasource.NoticeDataSource;
import com.melrotix.home.utils.Constants;

public class NotificationCenterService extends Service {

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
		Controller.getInstance(this).autoLogin();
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
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NotificationCenterService.this);
				boolean isCommentNotifyEntable = preferences.getBoolean("new_notice", true);
				if (isCommentNotifyEntable) {
					// This is the opposite of NoticeService: it fetches only when the app is in
					// the background or its state is still unknown (null). This keeps the two
					// services from fetching at the same time.
					if (Constants.APP_IS_BACK == null || Constants.APP_IS_BACK) {
						NoticeDataSource data = Controller.getInstance(NotificationCenterService.this).getNoticeDataSource();
						// On a non-200 reply, NoticeNumber keeps the counts from the previous
						// poll, so the same notification can be posted again.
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

						// Example: at_new=2, comment_new=0, newpm=1 gives "2条@我,1条私信,请点击查看.".
						StringBuilder noticeBuilder = new StringBuilder();
						if(NoticeNumber.at_new !=0){
							noticeBuilder.append(NoticeNumber.at_new +"条@我,");
						}
						if(NoticeNumber.comment_new !=0){
							noticeBuilder.append(NoticeNumber.comment_new +"条评论,");
						}
						if(NoticeNumber.newpm !=0){
							noticeBuilder.append(NoticeNumber.newpm +"条私信,");
						}
						noticeBuilder.append("请点击查看.");

						// The first non-zero count, checked in the order @, comment, then private
						// message, picks the tab to open. When all three are zero, no notification
						// is posted.
						if (NoticeNumber.at_new != 0) {
							putNotification(noticeBuilder.toString(), 300);
						} else if (NoticeNumber.comment_new != 0) {
							putNotification(noticeBuilder.toString(), 301);
						} else if (NoticeNumber.newpm != 0) {
							putNotification(noticeBuilder.toString(), 302);
						}
					}
				}
				try {
					System.out.println("c---------->" + Constants.AJAX_TIME);
					// 900000 ms is 15 minutes between polls.
					sleep(900000 * 1);
					System.out.println("休眠好了吗---------》");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (isAlive);
		}
	}

	private void putNotification(String text, int which) {
		// 获取系统的NotificationManager
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 初始化一个通知
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;// 通知图标
		notification.tickerText = text;// 状态栏通知提示信息
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
		// This activity is the target only when which is not 300–302.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, TopMblogListActivity.class),
				PendingIntent.FLAG_ONE_SHOT);
		switch (which) {
		// at
		case 300:
			Intent intentAt = new Intent(NotificationCenterService.this, MainTabActivity.class);
			// APP_IS_START is recorded only once the foreground state is known (non-null).
			if (Constants.APP_IS_BACK != null) {
				Constants.APP_IS_START = 300;
			}
			intentAt.putExtra("noticecenter", 300);
			pendingIntent = PendingIntent.getActivity(this, 0, intentAt, PendingIntent.FLAG_ONE_SHOT);
			break;
		case 301:// 评论
			Intent intentComment = new Intent(NotificationCenterService.this, MainTabActivity.class);
			if (Constants.APP_IS_BACK != null) {
				Constants.APP_IS_START = 301;
			}
			intentComment.putExtra("noticecenter", 301);
			// PendingIntent matching ignores extras, so request codes 0, 1 and 2 keep the three
			// MainTabActivity intents from replacing each other.
			pendingIntent = PendingIntent.getActivity(this, 1, intentComment, PendingIntent.FLAG_ONE_SHOT);
			break;
		case 302:// 私信
			Intent intentPM = new Intent(NotificationCenterService.this, MainTabActivity.class);
			if (Constants.APP_IS_BACK != null) {
				Constants.APP_IS_START = 302;
			}
			intentPM.putExtra("noticecenter", 302);
			pendingIntent = PendingIntent.getActivity(this, 2, intentPM, PendingIntent.FLAG_ONE_SHOT);
			break;

		default:
			break;
		}
		// 设置指向的intent
		notification.setLatestEventInfo(this, text, "来自  " + getResources().getString(R.string.app_name), pendingIntent);
		// 用NotificationManager来发出通知,id保证通知的唯一性
		manager.notify(0, notification);
	}

}
