package net.belritec.t.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.datasource.NewTopicDataSource;
import net.belritec.t.datasource.NoticeDataSource;
import net.belritec.t.utils.Constants;

/**
 * 最新微博ID定时器和焦点通知
 * 
 * 
 * 
 */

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

	public void onCreate() {
		super.onCreate();

		thread = new MyThread();
	}

	public void onDestroy() {
		isAlive = false;

		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// isAlive is static, so a repeated start while the loop runs does not start the thread
		// again, which a Thread would refuse.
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
			// The loop runs at least once and checks isAlive only after sleeping, so a stop can
			// take up to 45 seconds to apply.
			do {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(NoticeService.this);
				boolean isOpenNotice =sp.getBoolean("notice", true);
				// Counts are fetched only when the app is known to be in front and notices are on;
				// a null APP_IS_BACK skips the fetch.
				if (Constants.APP_IS_BACK != null && !Constants.APP_IS_BACK &&  isOpenNotice ) {

					NoticeDataSource ds = Controller.getInstance(
							NoticeService.this).getNoticeDataSource();

					// Counts change only on code 200; otherwise the previous values stay and the
					// broadcast below still goes out.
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
					/**
					 * 未读微博数
					 */
					NewTopicDataSource ds_NewTopic = Controller.getInstance(
							NoticeService.this).getNewTopicDataSource(0);
					if(ds_NewTopic.code == 200){
						NoticeNumber.new_topic = ds_NewTopic.newTopic.total;
						System.out.println("未读微博数---------->"+NoticeNumber.new_topic);
					}
					
					 Intent topnotice_intent = new Intent(
					 "net.belritec.t.action.NOTICE");
					 topnotice_intent.putExtra("dowhat", "do_nothing");
					 sendBroadcast(topnotice_intent);
				}

				/**
				 * 环形
				 */
				try {
					System.out.println("c---------->"+Constants.AJAX_TIME);
					// The poll period is fixed at 45 seconds; AJAX_TIME is only printed.
					sleep(45000L);
					System.out.println("休眠好了吗---------》");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (isAlive);
		}
	}

}
