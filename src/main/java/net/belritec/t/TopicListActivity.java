/*
 * Shows a pull-to-refresh list of the topics tied to a user id and loads it page by page on a
 * background task. onCreate picks the uid, stores it as a base request parameter and starts the
 * first load. Every load goes through loadTopicList, which runs only when no task is in flight. It
 * merges the base parameters with any per-call ones and hands them to TopicListTask. That task's
 * result either replaces topicList or appends the next page to it. The adapter reads topicList
 * directly and adds a trailing "more" row; tapping that row requests page_next. isRefresh and
 * isFirstLoading steer the spinners and the empty-list footer, and finishLoadTopicList resets
 * them.
 */
package net.belritec.t;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.TopicListDataSource;
import net.belritec.t.models.Topic;
import net.belritec.t.models.TopicList;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	public PullToRefreshListView m_lvMain;
	public TopicListAdapter adapterTopicList;
	public TopicList topicList;
	public boolean isRefresh = false;
	public ProgressBar m_pbMoreWait;
	public View vFooter;
	/**
	 * Base parameters sent with every request. setOtherParams only appends, so calling it twice
	 * with the same name sends both pairs.
	 */
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	public String uid;//通过uid获取这个人关注的话题列表
	public TopicListTask topicListTask;
	/**
	 * Set to false by startLoadTopicList and back to true by finishLoadTopicList. While it is
	 * false, loadTopicList drops new requests instead of queueing them.
	 */
	public boolean taskTopicListFree = true;
	public boolean isFirstLoading = true; //标志是否第一次加载

	/*刷新数据*/
	protected void reload() {
		// Shows the refresh header and scrolls to the top before running a refresh load, so the
		// result replaces the list.
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadTopicList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.topic_list);
		
		uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		// iUid stays 0 when the extra is null or not numeric, because parseInt throws
		// NumberFormatException for both. For example, "abc" or "-3" both fall back to the
		// signed-in account's uid.
		int iUid = 0;
		try {
			iUid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
		}
		if(uid == null || TextUtils.isEmpty(uid) || iUid <= 0)
			uid = AccountUtils.get(this).uid;
		// Kept in otherParams, so later refresh and load-more requests also carry this uid.
		setOtherParams(new BasicNameValuePair("uid", uid));
		
		adapterTopicList = new TopicListAdapter(this);
		m_lvMain = (PullToRefreshListView) findViewById(R.id.lvTopicList);
		m_lvMain.setAdapter(adapterTopicList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				reloadTopicList();
			}
		});
		loadTopicList();
		
		super.setTitleBar(1, getString(R.string.imageviewer_back),getString(R.string.title_topic) , getString(R.string.main_home));
		// Inflated but not attached. onPostExecute adds it only for an empty result, and it runs
		// on the main thread after onCreate returns, so vFooter is set by then.
		vFooter = ((LayoutInflater) TopicListActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_view_footer_tips, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * List position 0 is treated as a header row. With 20 topics, position 21 maps to 20, which is
	 * the "more" row, and position 0 maps to -1, which is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (this.getTopicListCount() >= 1) {
			if (parent == m_lvMain) {
				position = position - 1;
				if (position == this.getTopicListCount()) {
					/***开始加载更多**/
					loadMoreTopicList();
					// The spinner in the tapped row is kept so closeMoreWaitProgress can hide it
					// when the load ends.
					m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
					m_pbMoreWait.setVisibility(View.VISIBLE);
				} else if (position >= 0) {
					/***Item响应事件**/
					Topic topic = topicList.topics.get((int) position);
					Utils.showTopicMBlogList(this, topic);
				}
			}
		}
		
	}


	@Override
	protected void handleTitleBarEvent(int buttonId)
	{
		// Button 1 only closes the screen. Button 0 goes to the home screen and then closes this
		// one.
		if(buttonId == 1)
		{
			finish();
		}
		else if(buttonId == 0){
			Utils.goBackHome(this);
			finish();
		}
		
	}
	
	public void setOtherParams(NameValuePair ohterParam) {
		if (otherParams == null)
			otherParams = new ArrayList<NameValuePair>();
		otherParams.add(ohterParam);
	}

	public int getTopicListCount() {
		// Counts only topics, never the extra "more" row the adapter may add.
		return topicList != null ? topicList.topics.size() : 0;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void loadTopicList(boolean isRefresh, List<NameValuePair> params) {
		if (taskTopicListFree) {
			this.isRefresh = isRefresh;
			topicListTask = new TopicListTask(this);
			// A new list is built on each call, so the per-call parameters never leak into
			// otherParams. Base parameters come first, then the per-call ones.
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(otherParams);
			if (params != null)
				getParams.addAll(params);
			topicListTask.execute(getParams);
		}
	}

	public void loadTopicList() {
		loadTopicList(false, null);
	}

	public void reloadTopicList() {
		loadTopicList(true, null);
	}

	public void loadMoreTopicList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Reached only from the "more" row, which the adapter shows only when topicList holds
		// topics. The page number is the server's page_next, sent as text.
		params.add(new BasicNameValuePair("page", new StringBuilder()
				.append(topicList.page_next).toString()));
		loadTopicList(false, params);
	}
	
	class TopicListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context context;
		private TopicListDataSource dataSource;

		public TopicListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			startLoadTopicList();
		}

		@Override
		protected void onCancelled() {
			finishLoadTopicList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int code;
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			// Runs on the worker thread. The result is kept in dataSource so onPostExecute can
			// read its list on the main thread.
			dataSource = Controller.getInstance(context)
					.getTopicList(getData);
			code = dataSource.code;
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			int code = result.intValue();
			switch (code) {
			case 200:
				// Replaces the list when none exists, when it is empty or when this is a refresh;
				// otherwise it appends. For example, 20 topics on page 1 with page_next 2,
				// followed by a load-more, give 40 topics with page 2 and the server's new
				// page_next.
				if (topicList == null || topicList.topics.size() < 1
						|| isRefresh) {
					topicList = null;
					topicList = dataSource.list;
				} else {
					topicList.page_next = dataSource.list.page_next;
					topicList.page = dataSource.list.page;
					topicList.iTotalNum = dataSource.list.iTotalNum;
					topicList.topics.addAll(dataSource.list.topics);
				}
				break;
			// For codes 400 and 600, a refresh clears the list, but a failed load-more keeps the
			// pages already shown.
			case 400:
				if (isRefresh)
					topicList = null;
				break;
			case 600:
				if (isRefresh)
					topicList = null;
				break;
			}
			// Removed before each decision so the footer is never attached twice.
			m_lvMain.removeFooterView(vFooter);
			// A 200 result with no topics is handled as 400, so the "no topics" footer appears.
			if (code == 200
					&& topicList.topics.size() < 1)
				code = 400;
			switch (code) {
			case 200:
				adapterTopicList.notifyDataSetChanged();
				
				break;
			case 400:
				// The footer appears only for a refresh or the first load. An empty load-more
				// leaves the list as it is.
				if (isRefresh || isFirstLoading) {
					adapterTopicList.notifyDataSetChanged();
					((TextView) vFooter.findViewById(R.id.tvTips))
					.setText(R.string.tips_no_topics);
					m_lvMain.addFooterView(vFooter);
				}
				break;
			case 600:
				if (isRefresh)
					adapterTopicList.notifyDataSetChanged();
				Utils.showToast(TopicListActivity.this, R.string.error_600, 0);
				break;
			}
			// Must run on every outcome. Otherwise taskTopicListFree stays false and no later load
			// can start.
			finishLoadTopicList();
		}

	}

	protected void startLoadTopicList() {
		// The wait dialog is used only for the first load. Later loads show progress in the pull
		// header or the "more" row.
		if(isFirstLoading)
			showWaitTips(R.string.loading);
		taskTopicListFree = false;
	}

	protected void finishLoadTopicList() {
		if(isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefresh){
			m_lvMain.onRefreshComplete();
		}
		isRefresh = false;
		taskTopicListFree = true;
		closeMoreWaitProgress();
	}
	
	protected void closeMoreWaitProgress() {
		 if(m_pbMoreWait !=null){
			 m_pbMoreWait.setVisibility(View.GONE);
		 }
		 // Cleared so a later load does not touch a row that the list may have recycled.
		 m_pbMoreWait = null;
	}


	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, this.getString(R.string.menu_home));
		menu.add(1, 2, 2, this.getString(R.string.menu_refresh));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Item ids match those added in onCreateOptionsMenu: 1 goes home, 2 reloads.
		case 1:
			Utils.goBackHome(this);
			break;

		case 2:
			this.reload();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class TopicListAdapter extends BaseAdapter {
		private final int TYPE_FRIEND_ITEM = 0;
		private final int TYPE_MORE_ITEM = 1;
		private final int VIEW_TYPE = 2;
		private Context mc;

		public TopicListAdapter(Context context) {
			mc = context;
		}

		/**
		 * Adds one row for loading more while page_next is greater than page. For example, 20
		 * topics with page 1 and page_next 2 give 21 rows, and the last is the "more" row.
		 */
		public int getCount() {
			int count = 0;
			if (topicList != null) {
				count = topicList.topics.size();
				if (count > 0 && topicList.page_next > topicList.page)
					count = count + 1;
			}
			return count;
		}

		public Topic getItem(int position) {
			Topic item = null;
			if (position < getTopicListCount()) {
				item = (Topic) topicList.topics.get(position);
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			int type = TYPE_FRIEND_ITEM;
			int tCount = getTopicListCount();
			// Only the position just past the last topic is the "more" row.
			if (position == tCount)
				type = TYPE_MORE_ITEM;
			return type;
		}

		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = this.getItemViewType(position);
			View disView = convertView;
			
			// Inflates a new row only when there is no convertView. With two view types, a
			// recycled view already matches this position's type.
			if (disView == null) {
				LayoutInflater inflater = null;
				switch (viewType) {
				case TYPE_FRIEND_ITEM:
					inflater = (LayoutInflater) mc
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					disView = inflater.inflate(R.layout.topic_item_view,null);
					TopicViewHolder friendViewHolder = new TopicViewHolder();
					friendViewHolder.tvTopic = (TextView) disView
							.findViewById(R.id.tvTopic);
					disView.setTag(friendViewHolder);
					break;
				case TYPE_MORE_ITEM:
					inflater = (LayoutInflater) mc
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					disView = inflater.inflate(R.layout.more_list_item_view,
							null);
					MoreItemViewHolder mih = new MoreItemViewHolder();
					mih.tvMore = (TextView) disView.findViewById(R.id.tvMore);
					mih.pbMoreWait = (ProgressBar) disView
							.findViewById(R.id.pbMoreWait);
					disView.setTag(mih);
					// A newly inflated "more" row returns here with the spinner visibility from
					// its layout. A recycled one has its spinner hidden below.
					return disView;
				}
			}
			switch (viewType) {
			case TYPE_FRIEND_ITEM:
				TopicViewHolder fih = (TopicViewHolder) disView.getTag();
				Topic topic = this.getItem(position);
				fih.tvTopic.setText(topic.topicName);
				
				break;
			case TYPE_MORE_ITEM:
				MoreItemViewHolder mih = (MoreItemViewHolder) disView.getTag();
				mih.pbMoreWait.setVisibility(View.GONE);
				break;
			}
			return disView;
		}
	}

	public class TopicViewHolder {
		TextView tvTopic;
	}
	
	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}
}
