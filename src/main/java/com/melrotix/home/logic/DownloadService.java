package com.melrotix.home.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melrotix.home.R;
import com.melrotix.home.net.NetUtil;
import com.melrotix.home.utils.Utils;

import desire.FileUtil;
import desire.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Downloads one file named by the "download_url" extra to the SD card, shows progress in a
 * notification, then hands the file to Utils.install.
 */
public class DownloadService extends Service {
    /**
     * The same id is used for every notify and cancel, so one notification is updated in place.
     */
    private static final int NOTIFY_ID = 1;
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_INSTALL = 2;
    private static final int MSG_DOWNLOAD_FAIL = 3;
    private static final int REQUEST_CODE_DOWNLOAD = 1;
    private static final String ACTION_DOWNLOAD_SUCCESS = "com.melrotix.home.action.download_success";
    private static final String DOWNLOAD_DIR = "/download/";
    private Notification m_Notification;
    private NotificationManager m_NotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void finishService() {
        m_NotificationManager.cancel(NOTIFY_ID);
        super.stopSelf();
    }

    public void onCreate() {
        super.onCreate();
        m_NotificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent gives a null url. The notification is still shown, but nothing is
        // downloaded.
        String downloadUrl = intent == null ? null : intent.getStringExtra("download_url");

        Log.v("debug downlaod", String.valueOf(downloadUrl));
        downloadNotify();
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The download runs off the main thread. Notification and install work reach the main
            // thread through handler.
            new Thread(new DownloadThread(downloadUrl)).start();
        }
    }

    public class DownloadThread implements Runnable {

        private String url;

        public DownloadThread(String url1) {
            url = url1;
        }

        @Override
        public void run() {
            downLoadFile(url);
        }
    }

    /**
     * Runs on the download thread. finishService is called once NetUtil.get returns, and also
     * inside the callback on an IOException.
     */
    protected void downLoadFile(String url) {
        NetUtil.get(url, null, new HttpUtil.onResponse() {

            @Override
            public String handleResponse(HttpResponse response) {
                // The file name is fixed, so each download overwrites the previous file.
                String savePath = Utils.printSDCardRoot() + DOWNLOAD_DIR + "belritec.apk";
                FileUtil.makesureParentExist(savePath);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strLength = response.getFirstHeader("Content-Length") != null
                            ? response.getFirstHeader("Content-Length").getValue() : null;
                    // Without a Content-Length header, length is -1 and no progress messages are
                    // sent.
                    double length = strLength != null ? new Double(strLength) : -1;
                    final HttpEntity entity = response.getEntity();
                    try {
                        InputStream content = entity.getContent();

                        int tempLen = 0;
                        byte[] tempbuf = new byte[512];
                        File file = new File(savePath);
                        FileOutputStream fos = new FileOutputStream(file);

                        int tempCount = 0;
                        int loop = 0;
                        while ((tempLen = content.read(tempbuf)) >= 1) {
                            tempCount += tempLen;
                            loop++;
                            // 每读取100KB或读取完毕时更新一次进度
                            if (length > 0 && (loop * 512 % (512 * 200) == 0 || tempCount == length)) {
                                double aaa = (double) (tempCount * 100 / length);
                                // The percent is rounded to two places. For example, 1000 of 3000
                                // bytes gives 33.33, and 51200 of 204800 gives 25.0.
                                BigDecimal b   =   new   BigDecimal(tempCount * 100.0 / length);
                                double   d   =   b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()   ;
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_DOWNLOAD_PROGRESS;
                                msg.obj = new Double(d).toString();
                                handler.sendMessage(msg);
                            }
                            fos.write(tempbuf, 0, tempLen);
                        }
                        fos.flush();
                        fos.close();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_INSTALL;
                        msg.obj = file;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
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
        });
        finishService();
    }

    /**
     * Progress, install and failure messages from the download thread are handled on the thread
     * that created the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS:
                    String progress = msg.obj.toString();
                    // The progress string is parsed back and truncated for the bar, so "33.33"
                    // shows as 33.
                    m_Notification.contentView.setProgressBar(R.id.pgbNotify, 100, (new Double(progress)).intValue(),
                            false);
                    String progressText = String.format(getString(R.string.upgrage_download_tips), progress + "%");
                    m_Notification.contentView.setTextViewText(R.id.progress_val, progressText);
                    m_NotificationManager.notify(NOTIFY_ID, m_Notification);
                    break;
                case MSG_INSTALL:
                    File file = (File) msg.obj;
                    Utils.install(DownloadService.this, file);
                    finishService();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // Only a toast is shown here. The notification stays until it is cancelled.
                    Toast.makeText(DownloadService.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void downloadNotify() {
        String tickerText = getString(R.string.upgrade_notify_tips);

        long when = System.currentTimeMillis();

        m_Notification = new Notification(R.drawable.app_download_task, tickerText, when);
        // With FLAG_NO_CLEAR the user cannot dismiss the notification; only cancel removes it.
        m_Notification.flags = Notification.FLAG_NO_CLEAR;
        RemoteViews contentView = new RemoteViews(
        // 包名
                getPackageName(),
                // 对应布局
                R.layout.notify_progress);
        contentView.setTextViewText(R.id.pgbText, getString(R.string.upgrade_notify_tips));
        m_Notification.contentView = contentView;
        Intent notifyIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        m_Notification.contentIntent = contentIntent;
        m_NotificationManager.notify(NOTIFY_ID, m_Notification);
    }

    @Override
    public void onDestroy() {
        // Also removes the notification when the service is stopped from outside.
        m_NotificationManager.cancel(NOTIFY_ID);
        super.onDestroy();
    }
}
