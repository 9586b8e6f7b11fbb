package net.belritec.t.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import net.belritec.t.MainTabActivity;
import net.belritec.t.R;
import net.belritec.t.TopMblogListActivity;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.datasource.NoticeDataSource;
import net.belritec.t.utils.Constants;

/**
 * 最新微博ID定时器和焦点通知
 * 
 * 
 * 
 */
@SuppressWarnings("deprecation")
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

	public void onCreate() {
		super.onCreate();

		// autoLogin runs once per service creation, before the polling thread exists.
		Controller.getInstance(NotificationCenterService.this).autoLogin();

		thread = new MyThread();
	}

	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!isAlive) {
			isAlive = true;
			thread.start();
		}
	}

	public class MyThread extends Thread {
		public void start() {
			super.start();
		}

		public void run() {

			do {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(NotificationCenterService.this);
				boolean isOpenNotice = sp.getBoolean("new_notice", true);
				if (isOpenNotice) {

					/**
					 * 仅在程序处于后台或状态未知(Constants.APP_IS_BACK=null)时请求并通知
					 */
				
				if (Constants.APP_IS_BACK == null || Constants.APP_IS_BACK) {
					NoticeDataSource ds = Controller.getInstance(
								NotificationCenterService.this)
								.getNoticeDataSource();
						// On a failed fetch the previous counts remain and can produce the same
						// notification again.
						if (ds.code == 200) {
							NoticeNumber.dig_new = ds.notice.dig_new;
							NoticeNumber.channel_new = ds.notice.channel_new;
							NoticeNumber.qun_new = ds.notice.qun_new;
							NoticeNumber.topic_new = ds.notice.topic_new;
							NoticeNumber.at_new = ds.notice.at_new;
							NoticeNumber.comment_new = ds.notice.comment_new;
							NoticeNumber.fans_new = ds.notice.fans_new;
							NoticeNumber.newpm = ds.notice.newpm;
						}
						// Each nonzero count is listed, e.g. at_new=2, newpm=1 gives
						// "2条@我,1条私信,请点击查看.".
						StringBuilder sb = new StringBuilder();
						
						if(NoticeNumber.at_new!=0){
							sb.append(NoticeNumber.at_new+"条@我,");
						}
						if(NoticeNumber.comment_new!=0){
							sb.append(NoticeNumber.comment_new+"条评论,");
							
						}
						if(NoticeNumber.newpm!=0){
							sb.append(NoticeNumber.newpm+"条私信,");
						}
						
						sb.append("请点击查看.");
						// The first nonzero kind picks the target, in the order @, comment,
						// private message; with all three at zero the text is built but nothing is
						// posted.
						if (NoticeNumber.at_new != 0) {
							putNotification(sb.toString(), 300); // 状态栏通知(有通知消息)
						} else if (NoticeNumber.comment_new != 0) {
							putNotification(sb.toString(), 301); // 状态栏通知(有通知消息)
						} else if(NoticeNumber.newpm!=0){
							putNotification(sb.toString(), 302); // 状态栏通知(有通知消息)
						}	
				}
				}

				/**
				 * 环形
				 */
				try {
					System.out.println("c---------->"+Constants.AJAX_TIME);
					// 900000 ms is 15 minutes between polls.
					sleep(900000L);
					System.out.println("休眠好了吗---------》");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (isAlive);
		}
	}

	/**
	 * 在状态栏中通知
	 */
	@SuppressWarnings("deprecation")
	private void putNotification(String strMess, int intent_num) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = strMess;
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, TopMblogListActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		// Each case uses its own request code (0, 1, 2) so PendingIntents for different targets do
		// not collide; the one built before the switch is only a fallback.
		switch (intent_num) {
		case 300:
			Intent intent300 = new Intent(this, MainTabActivity.class);
			// APP_IS_START is set only once the foreground state is known.
			if(Constants.APP_IS_BACK!=null){
				Constants.APP_IS_START = 300;
			}
			intent300.putExtra("noticecenter", 300);
			contentIntent = PendingIntent.getActivity(this, 0, intent300,
					PendingIntent.FLAG_ONE_SHOT);
			break;
		case 301:
			Intent intent301 = new Intent(this, MainTabActivity.class);
			if(Constants.APP_IS_BACK!=null){
				Constants.APP_IS_START = 301;
			}
			intent301.putExtra("noticecenter", 301);
			contentIntent = PendingIntent.getActivity(this, 1, intent301,
					PendingIntent.FLAG_ONE_SHOT);
			break;
		case 302:
			Intent intent302 = new Intent(this, MainTabActivity.class);
			if(Constants.APP_IS_BACK!=null){
				Constants.APP_IS_START = 302;
			}
			intent302.putExtra("noticecenter", 302);
			contentIntent = PendingIntent.getActivity(this, 2, intent302,
					PendingIntent.FLAG_ONE_SHOT);
			break;
		}
		
		notification.setLatestEventInfo(this, strMess,
				"来自  " + getResources().getString(R.string.app_name),
				contentIntent);
		// A fixed id of 0 makes each new notification replace the previous one instead of
		// stacking.
		notificationManager.notify(0, notification);
	}

}
