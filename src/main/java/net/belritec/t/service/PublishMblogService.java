package net.belritec.t.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import desire.FileUtil;

import java.io.File;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.utils.Utils;

/**
 * 后台发布(1.发布微博2.转发微博3.发布评论4.意见反馈)
 * 
 * 
 */

@SuppressWarnings("unused")
public class PublishMblogService extends Service {
	private SoundPool sp;
	private int music;
	String type;
	String totid;
	String forwardTid;
	String image_path;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void finishService() {
		super.stopSelf();
	}

	public void onCreate() {
		super.onCreate();

		// Up to 10 simultaneous streams; the sound loads once per service creation and plays after
		// a successful publish.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.newblogtoast, 1);

	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent publishes nothing.
		if (intent == null) {
			return;
		}
		MBlogParam mp = null;
		type = intent.getStringExtra("type");
		totid = intent.getStringExtra("totid");
		forwardTid = intent.getStringExtra("forwardTid");

		// type must be one of COMMENT, FORWARD, FEEDBACK or OTHERS.
		if (type.equals("COMMENT")) {
			String content = intent.getStringExtra("content");
			boolean m_bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");

			mp = new MBlogParam(this, content, m_bothCheck, totid);
			mp.image_path = image_path;

			String qid = intent.getStringExtra("qid");
			if (qid != null) {
				mp.item = "qun";
				mp.item_id = qid;
			}
		} else if (type.equals("FORWARD")) {
			String content = intent.getStringExtra("content");
			boolean m_bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");

			mp = new MBlogParam(this, content, forwardTid, m_bothCheck);
			mp.image_path = image_path;
			String qid = intent.getStringExtra("qid");
			if (qid != null) {
				mp.item = "qun";
				mp.item_id = qid;
			}
		} else if (type.equals("FEEDBACK")) {
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			mp = new MBlogParam(this, content, image_path);
		} else if (type.equals("OTHERS")) {
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			mp = new MBlogParam(this, content, image_path);
			String qid = intent.getStringExtra("qid");
			// A group id takes precedence over the selected channel; with neither, the post goes
			// out without an item.
			if (qid != null) {
				mp.type = "qun";
				mp.item = "qun";
				mp.item_id = qid;
			} else if (ChannelEdit.publishToWhichChannel_ID != null) {
				mp.type = "channel";
				mp.item = "channel";
				mp.item_id = ChannelEdit.publishToWhichChannel_ID;
			}

		}

		PublishTask pt = new PublishTask();
		pt.execute(mp);
	}

	private void deleteSDCardTempFile(String image_path) {
		if (image_path != null) {
			File file = new File(image_path);
			if (file.exists()) {
				FileUtil.deleteDependon(file);
			}
		}
	}

	public class PublishTask extends AsyncTask<MBlogParam, Void, Integer> {
		/**
		 * Fields are copied when the task is created, so a later start that overwrites the service
		 * fields does not change what this task reports or deletes.
		 */
		private final String type = PublishMblogService.this.type;
		private final String totid = PublishMblogService.this.totid;
		private final String forwardTid = PublishMblogService.this.forwardTid;
		private final String image_path = PublishMblogService.this.image_path;
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.v("Send PM", "" + result);
			String strPublishTips;
			int code = result.intValue();
			// Only on success: broadcast the new count so list and detail views stay in sync, play
			// the sound, show a toast and delete the temp image; on any failure the image file is
			// kept.
			if (code == 200) {
				/**
				 * 广播评论在详细界面和列表中同步
				 */
				if (type.equals("COMMENT")) {
					Intent it = new Intent("net.belritec.t.action.COMMENT_NUM_CHANGEED");
					it.putExtra("totid", totid);
					sendBroadcast(it);
				} else if (type.equals("FORWARD")) {
					Intent it = new Intent("net.belritec.t.action.FORWORD_NUM_CHANGEED");
					// The forward count is keyed by the forwarded post's id but sent under the
					// totid key.
					it.putExtra("totid", forwardTid);
					sendBroadcast(it);
				}

				int resId = 0;

				if (type.equals("COMMENT")) {
					resId = R.string.publish_comment_success;
				} else if (type.equals("FORWARD")) {
					resId = R.string.publish_forward_success;
				} else if (type.equals("FEEDBACK")) {
					resId = R.string.publish_success;
				} else if (type.equals("OTHERS")) {
					resId = R.string.publish_new_blog_success;
				}

				strPublishTips = getApplicationContext().getString(resId);

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(PublishMblogService.this);
				boolean isOpenSound = settings.getBoolean("sound", true);
				if (isOpenSound) {
					// Full volume on both channels, priority 0, no loop, normal rate.
					sp.play(music, 1, 1, 0, 0, 1);
				}
				Utils.showToast(getApplicationContext(), strPublishTips,
						Toast.LENGTH_SHORT);
				deleteSDCardTempFile(image_path);

			} else if (code == 300) {
				strPublishTips = getApplicationContext().getString(R.string.error_300);
				Utils.showToast(getApplicationContext(), strPublishTips,
						Toast.LENGTH_LONG);
			} else if (code == 420) {
				strPublishTips = getApplicationContext().getString(R.string.publish_content_not_emtpy);
				Utils.showToast(getApplicationContext(), strPublishTips,
						Toast.LENGTH_LONG);
			} else {
				strPublishTips = getApplicationContext().getString(
						R.string.publish_fail);
				Utils.showToast(getApplicationContext(), strPublishTips,
						Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(MBlogParam... params) {
			MBlogParam p = params[0];

			// Runs off the main thread; the returned status code drives onPostExecute.
			return Controller.getInstance(getApplicationContext())
					.publishMBlog(p);
		}
	}
}
