/*
 * Polls the top-post list on a background thread and posts a status-bar notification when the
 * newest entry is newer than the last one seen. onStart starts the single worker thread once,
 * guarded by the static isAlive flag. Each round fetches the list, compares the first item's
 * rec_time with the value kept under "rec_time" in default shared preferences, notifies and saves
 * the new time, then sleeps for Constants.NOTIFICATION_TIME. Clearing isAlive in finishService or
 * onDestroy ends the loop, but only after the current sleep.
 */
package net.belritec.t.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.List;

import net.belritec.t.R;
import net.belritec.t.TopMblogListActivity;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.models.MBlog;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Constants;

public class TopNotificationService extends Service {
	
	public MyThread thread;
	/**
	 * Static and shared with the worker loop; it also keeps onStart from calling start() again on
	 * a running thread, which Thread would reject with IllegalThreadStateException.
	 */
	public static boolean isAlive = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void finishService(){
		isAlive = false;
		super.stopSelf();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// One thread object per service instance; it is started later, in onStart.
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
		if(isAlive == false){
			isAlive = true;
			thread.start();
		}
	}
	
	public class MyThread extends Thread {
		public void start() {
			super.start();
		}

		public void run() {
			do{
				MBlogListDataSource dataSource = Controller.getInstance(TopNotificationService.this).getMBlogList(ApiUtils.MBlogListType.MBlogListTypeTop, null);
				// Any code other than 200 is ignored, and the loop simply waits for the next
				// round.
				if( dataSource.code == 200 ){
					List<MBlog> lists = dataSource.mblogs.listMBlog;
					int len = lists.size();
					if(len > 0){
						MBlog mblog = lists.get(0);
						long newRecTime = mblog.rec_time;
						SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(TopNotificationService.this); 
						// The default of 0 means the first successful poll notifies for any
						// positive time: stored 0 and new 1500 notifies and stores 1500, so the
						// next poll returning 1500 stays silent.
						long oldRecTime = preferences.getLong("rec_time", 0);
						//如果接受到的微博时间大于已经保存的时间，则提示有新微博！
						if( newRecTime > oldRecTime ){
							putNotification(mblog.title);
							// Saving after notifying keeps the same item from being announced
							// again on later rounds.
							freshTopMblogTid(newRecTime);
						}
					}
				}
				try {
					sleep(Constants.NOTIFICATION_TIME);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop still continues while
					// isAlive is true.
					e.printStackTrace();
				}
			}while(isAlive);
		}
	}
	
	private void putNotification(String title) {
		 NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);   
		  //定义Notification信息
		  Notification  mNotification = new  Notification();
		  //用来为Notification指定一个icon
		  mNotification.icon = R.drawable.logo;
		  //用来为Notification指定一个文字提示
		  mNotification.tickerText = "有新消息，点击查看"; 
		  mNotification.flags = Notification.FLAG_AUTO_CANCEL ;
		  Intent intentNotice = new Intent(TopNotificationService.this,TopMblogListActivity.class);   
		  PendingIntent contentIntent =PendingIntent.getActivity(TopNotificationService.this, 0 , intentNotice, PendingIntent.FLAG_ONE_SHOT);
		  mNotification.setLatestEventInfo(TopNotificationService.this,"内容提示：" ,title, contentIntent);
		  // The fixed id 1 makes each new notice replace the previous one instead of stacking.
		  notificationManager.notify(1, mNotification); 
	}
	
	private void freshTopMblogTid(long rec_time){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TopNotificationService.this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("rec_time", rec_time);
		editor.commit(); 
	}
}
