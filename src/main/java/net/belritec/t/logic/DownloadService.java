/*
 * Downloads one apk from the "download_url" intent extra to the download folder on the SD card,
 * shows progress in an ongoing notification, and starts installation when the file is complete.
 * onStart shows the notification first, then runs DownloadThread, which calls downLoadFile off the
 * main thread. downLoadFile streams the response inside a NetUtil callback and reports only
 * through Handler messages. Notification updates, the install request and the failure toast
 * therefore run on the thread that created the service. m_Notification must exist before any
 * progress message arrives, because the handler edits its contentView in place.
 */
package net.belritec.t.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import desire.FileUtil;
import desire.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import net.belritec.t.R;
import net.belritec.t.net.NetUtil;
import net.belritec.t.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Download Service.
 * 
 */
public class DownloadService extends Service {
	private static final int REQUEST_CODE_DOWNLOAD = 1;
	private static final int NOTIFY_ID = 1;
	private static final String DOWNLOAD_DIR = "/download/";

	private static final String ACTION_DOWNLOAD_SUCCESS = "net.belritec.t.action.download_success";
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;

	/** download progress message */
	private static final int MSG_DOWNLOAD_PROGRESS = 1;
	private static final int MSG_INSTALL = 2;
	private static final int MSG_DOWNLOAD_FAIL = 3;
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the service, and
	 * messages sent from the download thread are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_DOWNLOAD_PROGRESS: {
				// obj is the percentage as a string such as "40.96"; the bar gets its truncated
				// int value 40 out of 100, and the text gets "40.96%" inserted into the tips
				// format.
				String point = msg.obj.toString();
				m_Notification.contentView.setProgressBar(R.id.pgbNotify, 100,
						new Double(point).intValue(), false);
				String pVal = DownloadService.this
						.getString(R.string.upgrage_download_tips);
				pVal = String.format(pVal, point + "%");
				m_Notification.contentView.setTextViewText(R.id.progress_val,
						pVal);
				m_NotificationManager.notify(NOTIFY_ID, m_Notification);

			}
				break;
			case MSG_INSTALL: {
				File file = (File) msg.obj;
				Utils.install(DownloadService.this, file);
				// Installation is requested before the notification is cancelled and the service
				// stopped.
				finishService();
			}
				break;
			case MSG_DOWNLOAD_FAIL:
				// Failure only shows a toast; the service stops through the finishService call
				// made after NetUtil.get returns.
				Toast.makeText(DownloadService.this,
						R.string.download_fail, Toast.LENGTH_SHORT).show();

				break;
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}

	public void finishService() {
		// cancel notify;
		m_NotificationManager.cancel(NOTIFY_ID);
		super.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent yields no URL; the notification is still shown but no download thread
		// starts.
		final String url = intent == null ? null : intent.getStringExtra("download_url");
		Log.v("debug downlaod", String.valueOf(url));

		downloadNotify();

		if (!TextUtils.isEmpty(url)) {
			new Thread(new DownloadThread(url)).start();
		}

	}

	public class DownloadThread implements Runnable {

		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {

			DownloadService.this.downLoadFile(url);

		}

	}

	/**
	 * Downloads the apk to the SD card, reporting progress through the
	 * handler, and asks for installation when done.
	 * 
	 * @param desUrl
	 */
	protected void downLoadFile(final String desUrl) {
		HttpUtil.onResponse res = new HttpUtil.onResponse() {

			@Override
			public String handleResponse(HttpResponse response) {
				String filePath = new StringBuilder(String.valueOf(Utils
						.printSDCardRoot())).append(DOWNLOAD_DIR).append(
						"belritec.apk").toString();

				FileUtil.makesureParentExist(filePath);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Header lenHeader = response.getFirstHeader("Content-Length");
					// Without a Content-Length header ilen is -1, which turns off progress
					// messages but not the download.
					double ilen = lenHeader != null ? new Double(
							lenHeader.getValue()) : -1;
					HttpEntity entity = response.getEntity();

					try {
						InputStream is = entity.getContent();

						int readNum;
						byte[] buffer = new byte[512];
						File file = new File(filePath);
						FileOutputStream fos = new FileOutputStream(file);
						int downloadLen = 0;
						int num = 0;
						while ((readNum = is.read(buffer)) > 0) {
							downloadLen += readNum;
							num++;
							// 512 byte per time;
							// 1024B*100 -> 100KB per handle message
							if (ilen > 0 && (((num * 512) % (1024 * 100) == 0)
									|| downloadLen == ilen)) {

								// Progress is reported when the read count times 512 is a multiple
								// of 102400, that is every 200 reads, and on the read that reaches
								// ilen. Example: ilen 250000 and downloadLen 102400 give
								// 102400*100/250000 = 40.96, kept at two decimals with HALF_UP
								// rounding.
								BigDecimal b = new BigDecimal(downloadLen * 100
										/ ilen);
								double f2 = b.setScale(2,
										BigDecimal.ROUND_HALF_UP)
										.doubleValue();

								Message msg = handler.obtainMessage();
								msg.what = MSG_DOWNLOAD_PROGRESS;
								msg.obj = new Double(f2).toString();
								handler.sendMessage(msg);

							}

							fos.write(buffer, 0, readNum);
						}
						fos.flush();
						fos.close();
						// MSG_INSTALL is sent only after the stream is flushed and closed, so the
						// installer gets the complete file.
						Message msg = handler.obtainMessage();
						msg.what = MSG_INSTALL;
						msg.obj = file;
						handler.sendMessage(msg);
					} catch (IOException e) {
						// An I/O error stops the service without the failure toast.
						finishService();

						e.printStackTrace();

					}

				} else {
					Message msg = handler.obtainMessage();
					msg.what = MSG_DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}
				return null;
			}

		};
		NetUtil.get(desUrl, null, res);

		// Runs once NetUtil.get returns and stops the service, removing the notification, whatever
		// the response was.
		finishService();

	}

	private void downloadNotify() {
		// 创建notification
		int icon = R.drawable.app_download_task;
		CharSequence tickerText = getString(R.string.upgrade_notify_tips);
		long when = System.currentTimeMillis();
		m_Notification = new Notification(icon, tickerText, when);
		// FLAG_ONGOING_EVENT keeps the user from clearing the notification while the download
		// runs.
		m_Notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_progress);
		contentView.setTextViewText(R.id.pgbText,
				getString(R.string.upgrade_notify_tips));
		m_Notification.contentView = contentView;

		// 创建pendingIntent
		Intent intnt = new Intent();
		// The content intent wraps an empty Intent with no target.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intnt,
				PendingIntent.FLAG_UPDATE_CURRENT);
		m_Notification.contentIntent = contentIntent;

		m_NotificationManager.notify(NOTIFY_ID, m_Notification);

	}

	@Override
	public void onDestroy() {
		// Cancels the notification even when the service is stopped without finishService.
		m_NotificationManager.cancel(NOTIFY_ID);
		super.onDestroy();
	}
}
