/*
 * Shows the blog list for one topic by setting up MBlogListActivity as a tag list before its
 * onCreate runs, and adds a follow toggle and a compose button. The topic id and name come from
 * intent extras; the URL-encoded name becomes the "tag" parameter. doOther starts a follow-state
 * check. Each follow action runs a TopicFavoriteThread, which calls Controller off the main
 * thread. The thread then posts the outcome through the inherited handler to update isFav, the
 * button and any toast.
 */
package net.belritec.t;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.net.URLEncoder;

import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.models.Topic;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class TopicMBlogListActivity extends MBlogListActivity {
	private Topic topic;
	private Button btnAttend;
	private Button btnComment;
	private boolean isFav;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.topic = new Topic();
		this.topic.id = this.getIntent().getStringExtra("net.belritec.t.intent.extra.TOPIC_ID");
		this.topic.topicName = this.getIntent().getStringExtra("net.belritec.t.intent.extra.TOPIC_NAME");
		this.isFav = false;
		
		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeTag);
		// These setters run before super.onCreate so the tag type, tag parameter and "more" row
		// layout are in place when the base class sets up.
		super.setOtherParams(new BasicNameValuePair("tag",URLEncoder.encode(topic.topicName)));
		super.setMoreResId(R.layout.more_list_item_h_view);
		super.onCreate(savedInstanceState);
		
		super.setTitleBar(1, this.getString(R.string.imageviewer_back), topic.topicName, this.getString(R.string.main_reload));
		
		btnAttend = (Button) findViewById(R.id.topic_toolbar_attend);
		btnAttend.setOnClickListener(this);
		// Stays disabled until the first favorite operation reports back, normally the check
		// started from doOther.
		btnAttend.setEnabled(false);
		btnComment = (Button) findViewById(R.id.topic_toolbar_comment);
		btnComment.setOnClickListener(this);
	}

	@Override
	protected void doOther() {
		this.checkTopicFav();
	}



	@Override
	protected void setLayout() {
		super.setView(R.layout.topic_mblog_list);
	}

	private void doTopicFav(int op)
	{
		// Starts a new thread on every call, passing the topic name rather than its id.
		new Thread(new TopicFavoriteThread(TopicMBlogListActivity.this, handler, op ,topic.topicName)).start();
	}
	
	private void checkTopicFav()
	{
		doTopicFav(TopicFavoriteThread.FAV_CHECK);
	}
	
	private void addTopicFav()
	{
		doTopicFav(TopicFavoriteThread.FAV_ADD);
	}
	
	private void deleteTopicFav()
	{
		doTopicFav(TopicFavoriteThread.FAV_DEL);
	}
	
	@Override
	protected void handleTitleBarEvent(int btn)
	{
		if(btn == 1)
		{
			finish();
		}
		else
		{
			super.handleTitleBarEvent(btn);
		}
			
	}
	
	public void onClick(View v) {
		if (v == btnAttend) {
			if(isFav)
				this.deleteTopicFav();
			else
				this.addTopicFav();
		}
		else if(v == btnComment){
			// Prefills the new post with the topic wrapped in '#' plus a space, for example
			// "#news# ".
			String initText = "#" +topic.topicName+ "# ";
			Utils.publishNewBlog(this, initText, false, null);
		}
		else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, this.getString(R.string.menu_home));
		menu.add(1, 2, 2, this.getString(R.string.menu_refresh));
	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Utils.goBackHome(this);
			break;

		case 2:
			this.reload();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class TopicFavoriteThread implements Runnable {
		public static final int FAV_ADD = 101;
		public static final int FAV_DEL = 102;
		public static final int FAV_CHECK = 103;
		private Context m_c;
		private String m_topic;
		private Handler m_handler;
		private int m_op;
		private int code;
		private OperationDataSource operationDataSource;

		public TopicFavoriteThread(Context context, Handler handler, int op,
				String topic) {
			m_topic = topic;
			m_c = context;
			m_handler = handler;
			m_op = op;
		}

		public void run() {
			switch(m_op){
			case FAV_ADD:
				operationDataSource = Controller.getInstance(m_c).addTopicFavorite(m_topic);
				code = operationDataSource.code;
				
				break;
			case FAV_DEL:
				code = Controller.getInstance(m_c).deleteTopicFavorite(m_topic);
				break;
			case FAV_CHECK:
				operationDataSource = Controller.getInstance(m_c).checkTopicFavorite(m_topic);
				code = operationDataSource.code;
				break;
			}

			// The result is posted back because the button, toasts and isFav are changed on the
			// thread that owns the handler.
			m_handler.post(new Runnable() {
				public void run() {
					if(code == 200){
						int resId = 0;
						switch(m_op){
						case FAV_ADD:
							isFav = true;
							resId = R.string.attention_topic_success;
							break;
						case FAV_DEL:
							isFav = false;
							resId = R.string.del_attention_topic_success;
							break;
						case FAV_CHECK:
							
							// Any check result other than the text "false" counts as followed. A
							// check never sets isFav back to false.
							if(!operationDataSource.result.equals("false"))
								isFav = true;
							
							break;
						}
			
						// The button shows the action the next tap will perform: the unfollow icon
						// and text while the topic is followed.
						if(isFav){
							btnAttend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_unfav_icon, 0, 0);
							btnAttend.setText(R.string.del_attention_topic);
						}
						else{
							btnAttend.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_fav_icon, 0, 0);
							btnAttend.setText(R.string.attention_topic);
						}
						
						// The check runs silently; only add and delete show a success toast.
						if(m_op != FAV_CHECK && resId > 0){
							Utils.showToast(m_c, resId, 0);
						}
					}
					else {
						if(m_op != FAV_CHECK) {
							int resId = R.string.error_403;
							switch(m_op) {
							case FAV_ADD:
								resId = R.string.attention_topic_fail;
								break;
							case FAV_DEL:
								resId = R.string.del_attention_topic_fail;
								break;
							}
							Utils.showToast(m_c, resId, 0);
						}
					}
					// Re-enabled after every outcome, including failures.
					btnAttend.setEnabled(true);
				}
			});
		}
	}
}
