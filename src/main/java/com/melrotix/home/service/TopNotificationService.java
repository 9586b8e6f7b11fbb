/*
 * Polls the server for the top microblog list on a worker thread, waiting
 * Constants.NOTIFICATION_TIME milliseconds between polls. When the first entry's rec_time is newer
 * than the value saved under "rec_time" in the default SharedPreferences, it posts a status-bar
 * notification and saves the new value. The static isAlive flag links the service lifecycle to the
 * loop. onStart sets it and starts the thread once. onDestroy and finishService clear it, and the
 * loop sees this after its current sleep.
 */
package com.melrotix.home.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melrotix.home.R;
import com.melrotix.home.TopMblogListActivity;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Constants;

import java.util.List;

import org.apache.http.HttpStatus;

//普通服务
public class TopNotificationService extends Service  {
	// 线程
	public MyThread thread;

	// 能否继续运行（控制线程）
	public static boolean isAlive = false;

	// 服务绑定
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	// 结束服务
	public void finishService() {
		isAlive = false;
		// isAlive is cleared before stopSelf so the worker loop exits at its next check even
		// before onDestroy runs.
		super.stopSelf();
	}

	// 服务创建时初始化线程
	public void onCreate() {
		super.onCreate();

		// 初始化线程
		thread = new MyThread();

	}

	// 服务销毁时，停止线程
	public void onDestroy() {
		// The worker is not interrupted, so it finishes its current sleep before it reads the flag
		// and breaks, which takes up to one NOTIFICATION_TIME interval.
		isAlive = false;
		super.onDestroy();
	}

	// 服务启动时，启动线程
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The guard keeps repeated start commands from calling start a second time on the thread
		// while it is running.
		if (isAlive == false) {
			isAlive = true;
			thread.start();
		}
	}

	public class MyThread extends Thread {

		public MyThread() {

		}

		// 实现run方法，线程跑起来
		public void start() {
			super.start();
		}

		// 堵塞式跑起来重写就行了
		public void run() {
			// Each pass polls, sleeps and only then checks isAlive, so a pass that has begun
			// always runs to the end.
			while (true) {
				MBlogListDataSource dataSource =Controller.getInstance(TopNotificationService.this)
				.getMBlogList(ApiUtils.MBlogListType.MBlogListTypeTop, null);
				
				// A non-200 response is skipped silently and polled again on the next pass.
				if(dataSource.code == HttpStatus.SC_OK){
					List<MBlog> mblogs = dataSource.mblogs.listMBlog;
					if(mblogs.size() > 0){
						MBlog topMBlog = mblogs.get(0);
						long refreshTid = topMBlog.rec_time;
						// The default of 0 makes the first positive rec_time trigger a
						// notification. Example: saved 100, fetched 120 gives a notification and
						// saves 120, and a later fetch of 120 does nothing.
						long currentTop = PreferenceManager.getDefaultSharedPreferences(TopNotificationService.this).getLong("rec_time", 0);
						if(refreshTid > currentTop){
							putNotification(topMBlog.title);
							freshTopMblogTid(refreshTid);
						}
					}
				}
				
			
				try {
					sleep(Constants.NOTIFICATION_TIME);// 线程暂停，单位毫秒
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop goes on to the isAlive check.
					e.printStackTrace();
				}
				// 跳出循环的条件
				if (isAlive == false) {
					break;
				}
			}
		}
	}

	// 声明一个方法用于实现跟新
	private void putNotification(String content) {
		// 定义Notification的各种属性
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.logo; // 设置滚动提示的小图标
		notification.tickerText = "有新消息，点击查看"; // 设置滚动提示
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 设置通知的点击模式
		Intent notification_intent = new Intent(this, TopMblogListActivity.class);
		// FLAG_ONE_SHOT lets this PendingIntent be used only once, and FLAG_AUTO_CANCEL removes
		// the notification when it is tapped.
		PendingIntent content_intent = PendingIntent
				.getActivity(this, 0, notification_intent,
						PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(this, "内容提示：", content, content_intent); // 设置通知的标题和内容
		// Because the id is always 1, a newer top post replaces the earlier notification rather
		// than adding a second one.
		nm.notify(1, notification); // 设置通知ID（不能和其它通知的ID相同）
	}

	private void freshTopMblogTid(long tid){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TopNotificationService.this).edit();
		editor.putLong("rec_time", tid);
		// commit writes synchronously, which happens on the worker thread because this is called
		// from run.
		editor.commit();
	}
}
