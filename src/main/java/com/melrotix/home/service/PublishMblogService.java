package com.melrotix.home.service;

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

import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.data.param.MBlogParam;
import com.melrotix.home.utils.Utils;

import desire.FileUtil;

import java.io.File;

public class PublishMblogService extends Service {
	String type;
	String totid;
	String forwardTid;
	String image_path;
	
	private SoundPool sp;
	private int music;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override  
    public void onDestroy() {  
		super.onDestroy();
    }  
	
	public void finishService() {
		super.stopSelf();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		// The pool plays up to 10 streams on the system stream. load is asynchronous, so a play
		// call made before loading finishes may make no sound.
		sp = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);   
		music = sp.load(this, R.raw.newblogtoast, 1);   
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A system restart of a sticky service delivers a null intent, and there is nothing to
		// publish then.
		if (intent == null) {
			return;
		}
		
		MBlogParam param = null;
		type = intent.getStringExtra("type");
		totid = intent.getStringExtra("totid");
		forwardTid = intent.getStringExtra("forwardTid");
		// The "type" extra must be present. It selects which MBlogParam constructor to use and
		// which follow-up steps run in onPostExecute.
		if(type.equals("COMMENT")){
			String content = intent.getStringExtra("content");
			boolean bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");
			
			param = new MBlogParam(this, content, bothCheck, totid);
			param.image_path = image_path;
			
			String qid = intent.getStringExtra("qid");
			if(qid!=null){
				param.item = "qun";
				param.item_id = qid;
			}
		} else if(type.equals("FORWARD")){
			String content = intent.getStringExtra("content");
			boolean bothCheck = intent.getBooleanExtra("bothCheck", false);
			image_path = intent.getStringExtra("image_path");
			
			param = new MBlogParam(this, content, forwardTid, bothCheck);
			param.image_path = image_path;
			
			String qid = intent.getStringExtra("qid");
			if(qid!=null){
				param.item = "qun";
				param.item_id = qid;
			}
		} else if(type.equals("FEEDBACK")){
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			param = new MBlogParam(this, content, image_path);
		} else if(type.equals("OTHERS")){
			String content = intent.getStringExtra("content");
			image_path = intent.getStringExtra("image_path");
			param = new MBlogParam(this, content, image_path);
			
			String qid = intent.getStringExtra("qid");
			if(qid!=null){
				param.type = "qun";
				param.item = "qun";
				param.item_id = qid;
			}
			
			// This runs after the qid check, so a selected channel overrides the qun target.
			if(ChannelEdit.publishToWhichChannel_ID != null){
				param.type = "channel";
				param.item = "channel";
				param.item_id = ChannelEdit.publishToWhichChannel_ID;
			}
		}
		
		new PublishTask().execute(param);
	}

	public class PublishTask extends AsyncTask<MBlogParam, Void, Integer> {
		/**
		 * The task copies the service fields when it is created, because a later onStart
		 * overwrites them before onPostExecute runs.
		 */
		String type = PublishMblogService.this.type;
		String totid = PublishMblogService.this.totid;
		String forwardTid = PublishMblogService.this.forwardTid;
		String image_path = PublishMblogService.this.image_path;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(MBlogParam... params) {
			Integer result = 250;

			// This runs off the main thread. 200 means success; 300 and 420 get their own
			// messages, and any other code is a general failure.
			result = Controller.getInstance(getApplicationContext()).publishMBlog(params[0]);

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String msg = null;
			Log.v("Send PM", "" + result);

			if (result == 200) {
				if(type.equals("COMMENT")){
					Intent intent = new Intent("com.melrotix.home.action.COMMENT_NUM_CHANGEED");
					intent.putExtra("totid", totid);
					PublishMblogService.this.sendBroadcast(intent);
				}
				else if(type.equals("FORWARD")){
					Intent intent = new Intent("com.melrotix.home.action.FORWORD_NUM_CHANGEED");
					intent.putExtra("totid", forwardTid);
					PublishMblogService.this.sendBroadcast(intent);
				}
				
				int resId = type.equals("COMMENT") ? R.string.publish_comment_success :
					type.equals("FORWARD") ? R.string.publish_forward_success :
						type.equals("FEEDBACK") ? R.string.publish_success : 
							type.equals("OTHERS") ? R.string.publish_new_blog_success : 0;
				msg = getApplicationContext().getString(resId);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PublishMblogService.this);
				// Sound is on unless the "sound" preference has been turned off.
				boolean isSoundOpen = preferences.getBoolean("sound", true);
				if (isSoundOpen) {
					sp.play(music, 1, 1, 0, 0, 1);
				}
				
				Utils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				
				// deleteSDCardTempFile reads the service field, so it is reset to this task's
				// path. That way this post's image is deleted, not one from a newer request.
				PublishMblogService.this.image_path = image_path;
				deleteSDCardTempFile();
			} else {
				if (result == 300) {
					msg = getApplicationContext().getString(R.string.error_300);
				} else if (result == 420) {
					msg = getApplicationContext().getString(R.string.publish_content_not_emtpy);
				} else {
					msg = getApplicationContext().getString(R.string.publish_fail);
				}
				
				Utils.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
	
	private void deleteSDCardTempFile(){
		if(image_path!=null){
			File file = new File(image_path);
			if(file.exists()){
				FileUtil.deleteDependon(file);
			}
		}
	}
}
