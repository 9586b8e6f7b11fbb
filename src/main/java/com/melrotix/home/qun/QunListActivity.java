/*
 * Shows quns in a pull-to-refresh list, filled one page at a time by a background task.
 * loadQunList(boolean, List) merges the stored otherParams with any extra ones and starts a
 * QunListTask only while taskQunListFree is set. The task's onPreExecute calls startLoadQunList,
 * which marks the activity busy and shows progress. doInBackground picks a Controller query by
 * type and then appends to or replaces qunList. onPostExecute hands the list to the adapter or
 * shows an empty-list footer or toast, then finishLoadQunList resets the flags. Tapping the row
 * after the last qun loads the next page.
 */
package com.melrotix.home.qun;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.BaseActivity;
import com.melrotix.home.R;
import com.melrotix.home.adapter.QunListAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.QunListDataSource;
import com.melrotix.home.models.QunList;
import com.melrotix.home.models.QunListType;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QunListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public String uid;
	public QunList qunList;
	public QunListTask qunListTask;
	public QunListAdapter qunListAdapter;
	public PullToRefreshListView m_lvMain;
	public View vFooter;
	/**
	 * Set on each load; when true, a successful result replaces qunList instead of being appended,
	 * and finishLoadQunList ends the pull-to-refresh animation.
	 */
	public boolean isRefresh = false;
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	/**
	 * Cleared in startLoadQunList and set again in finishLoadQunList, so a load requested while a
	 * task runs is dropped, not queued.
	 */
	public boolean taskQunListFree = true;
	public boolean isFirstLoading = true;

	private boolean isRefreshRight = true;
	/**
	 * Compared with QunListType constants in doInBackground to choose which Controller query runs.
	 */
	public int type = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.topic_list);

		// qunList is still null here; the loaded list reaches the adapter later through setQunList
		// in onPostExecute.
		qunListAdapter = new QunListAdapter(this, handler, qunList);
		m_lvMain = (PullToRefreshListView) findViewById(R.id.lvTopicList);
		m_lvMain.setAdapter(qunListAdapter);
		m_lvMain.setOnItemClickListener(this);

		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadQunList();
			}
		});
		// The task's onPostExecute runs on the main thread only after onCreate returns, so
		// vFooter, inflated below, is ready when it is used.
		loadQunList();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);

	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setOtherParams(NameValuePair nameValuePair) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(nameValuePair);
	}

	
	public void loadQunList(boolean isRefresh,
			List<NameValuePair> extraParams) {
		if (taskQunListFree) {
			this.isRefresh = isRefresh;
			qunListTask = new QunListTask(this);
			List<NameValuePair> qunListParams = new ArrayList<NameValuePair>();
			// The stored params go first, then the extras, such as the page param added by
			// loadMoreQunList.
			qunListParams.addAll(otherParams);
			if (extraParams != null) {
				qunListParams.addAll(extraParams);
			}
			qunListTask.execute(qunListParams);
		}
	}

	
	public void loadQunList() {
		loadQunList(false, null);
	}

	
	public void reloadQunList() {
		loadQunList(true, null);
	}

	public void loadMoreQunList() {
		List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
		// Asks for the page the last result named as next; if page_next is 3, this sends page=3.
		extraParams.add(new BasicNameValuePair("page", qunList.page_next + ""));
		loadQunList(false, extraParams);
	}

	protected void startLoadQunList() {
		if (isFirstLoading) {
			showWaitTips(R.string.loading);
		}
		if (isRefreshRight) {
			showWaitTips(R.string.loading);
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskQunListFree = false;
	}

	protected void finishLoadQunList() {

		if (isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefreshRight) {
			cancelWaitTips();
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}

		// Only a pull or reload shows the refresh header, so only those loads close it.
		if (isRefresh) {
			m_lvMain.onRefreshComplete();
		}
		isRefresh = false;
		taskQunListFree = true;

		// Hides the spinner that onItemClick shows in the load-more row.
		closeMoreWaitProgress();
	}
	
	protected void closeMoreWaitProgress(){
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	protected void reload() {
		// Shows the refresh header and scrolls to the top; reloadQunList then sets isRefresh, so
		// the result replaces the list.
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadQunList();
	}

	// title bar button 1 closes the screen, button 0 reloads the list
	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == 1) {
			finish();
		} else if (buttonId == 0) {
			reload();
		}
	}

	public ProgressBar m_pbMoreWait;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (qunListAdapter.getQunListCount() < 1) {
			return;
		}
		
		
		if (parent == m_lvMain) {
			// Positions are shifted by one. With 10 quns, position 1 opens the first qun, and
			// position 11 gives pos 10, the row after the last qun, which requests the next page.
			int pos = position-1;
			if (pos == qunListAdapter.getQunListCount()) {
				loadMoreQunList();
				m_pbMoreWait = (ProgressBar) view
						.findViewById(R.id.pbMoreWait);
				// Stays visible until finishLoadQunList hides it.
				m_pbMoreWait.setVisibility(View.VISIBLE);
			} else if (pos>= 0) {
				Utils.showQunMBlogList(this, qunList.quns.get(pos));
			}
		}
		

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
	 * Passed to the adapter; its handleMessage does nothing with any message.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	class QunListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context context;

		public QunListTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			startLoadQunList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... args) {
			QunListDataSource qdata = null;
			List<NameValuePair> params = null;
			if (args.length > 0) {
				params = args[0];
			}
			if(type == QunListType.TYPE_ONE_QUNLIST){
				qdata = Controller.getInstance(context)
						.getOneQunList(params);
			}
			if (type ==  QunListType.TYPE_MY_QUNLIST) {
				qdata = Controller.getInstance(context)
						.getMyQunList(params);
			}
			
			final int code = qdata.code;
			if (code == 200) {
				// Appends only when a non-empty list already exists and this is not a refresh;
				// otherwise the new page becomes the whole list.
				if (qunList != null && qunList.quns.size() >= 1
						&& !isRefresh) {
					qunList.quns.addAll(qdata.list.quns);
				} else {
					qunList = null;
					qunList = qdata.list;
				}

			} else if (code == 400) {
				// A failed refresh clears the list, while a failed load-more keeps the rows
				// already loaded.
				if (isRefresh) {
					qunList = null;
				}
			} else if (code == 600) {
				if (isRefresh) {
					qunList = null;
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			finishLoadQunList();
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Removed first so the empty-list footer is never added twice.
			m_lvMain.removeFooterView(vFooter);

			// an empty list is shown the same way as a 400 result
			if (code == 200
					&& qunList.quns.size() < 1) {
				code = 400;
			}
			
			if (code == 200) {
				qunListAdapter.setQunList(qunList);
				qunListAdapter.notifyDataSetChanged();
			} else if (code == 400) {
				// isFirstLoading is still true here because finishLoadQunList runs only after this
				// block.
				if (isRefresh || isFirstLoading) {
					qunListAdapter.notifyDataSetChanged();
					TextView tips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					tips.setText(R.string.tips_no_quns);
					m_lvMain.addFooterView(vFooter);
				}

			} else if (code == 600) {
				Utils.showToast(QunListActivity.this,
						R.string.error_600, Toast.LENGTH_SHORT);
			}
			// Runs for every result code, so the busy flag and progress views are always reset.
			finishLoadQunList();

		}
	}

}
