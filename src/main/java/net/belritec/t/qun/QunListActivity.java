/*
 * Shows a pull-to-refresh list of groups, fetched page by page in a background task. Loads start
 * through `loadQunList`, whose `taskQunListFree` guard allows one request at a time. `QunListTask`
 * fetches off the UI thread, then merges or replaces `qunList` and hands it to the adapter.
 * `finishLoadQunList` resets the loading indicators and frees the guard. The `type` field picks
 * which list is requested and must be set before a load starts.
 */
package net.belritec.t.qun;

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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.BaseActivity;
import net.belritec.t.R;
import net.belritec.t.adapter.QunListAdapter;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.QunListDataSource;
import net.belritec.t.models.Qun;
import net.belritec.t.models.QunList;
import net.belritec.t.models.QunListType;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QunListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public PullToRefreshListView m_lvMain;
	public boolean isRefresh = false;
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	public ProgressBar m_pbMoreWait;
	public View vFooter;
	private boolean isRefreshRight = true;

	public boolean taskQunListFree = true;
	public QunList qunList;
	public QunListTask qunListTask;
	public QunListAdapter qunListAdapter;
	public boolean isFirstLoading = true;
	public String uid;
	public int type = -1;
	/**
	 * The handler is given to the adapter but ignores every message it receives.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.topic_list);

		// `qunList` is still null here, so the adapter starts empty until the first task succeeds.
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
		// The first load starts before the footer view exists. That works because the footer is
		// only needed in `onPostExecute`, which runs later on the UI thread.
		loadQunList();

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vFooter = vi.inflate(R.layout.list_view_footer_tips, null);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setOtherParams(NameValuePair param) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(param);
	}

	public void loadQunList(boolean isRefresh, List<NameValuePair> params) {
		// A call made while a task is running is dropped without queuing, so a pull or tap during
		// a load has no effect.
		if (taskQunListFree) {
			this.isRefresh = isRefresh;
			qunListTask = new QunListTask(this);

			// A fresh list is built on every call, so per-call params such as `page` never leak
			// into `otherParams`. The fixed params go first.
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(otherParams);
			if (params != null) {
				getParams.addAll(params);
			}
			qunListTask.execute(getParams);
		}
	}

	public void loadQunList() {
		loadQunList(false, null);
	}

	public void reloadQunList() {
		loadQunList(true, null);
	}

	public void loadMoreQunList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Assumes `qunList` is non-null. This holds because the footer click that triggers it
		// requires at least one group.
		params.add(new BasicNameValuePair("page", qunList.page_next + ""));
		loadQunList(false, params);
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

		// Cleared by `finishLoadQunList`, which both `onPostExecute` and `onCancelled` call, so
		// the guard is always released.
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

		// Only a pull or reload sets `isRefresh`, so only then does the list's refresh header need
		// closing.
		if (isRefresh) {
			m_lvMain.onRefreshComplete();
		}

		isRefresh = false;
		taskQunListFree = true;

		closeMoreWaitProgress();
	}

	/**
	 * Hides the footer spinner that `onItemClick` revealed for a load-more, then drops the
	 * reference so a later call does nothing.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	protected void reload() {
		// Shows the refresh header and scrolls to the top before reloading. `isRefresh` is then
		// true, so `finishLoadQunList` closes that header.
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadQunList();
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		// Event 1 closes the screen and event 0 reloads; other ids are ignored.
		if (eventId == 1) {
			finish();
		} else if (eventId == 0) {
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (qunListAdapter.getQunListCount() >= 1) {
			if (adapterView == m_lvMain) {
				// Row 0 of the list is not a group, so list positions run one ahead of the group
				// index. With 3 groups, position 1 opens group 0 and position 4 (index 3, equal to
				// the count) is the footer.
				position = position - 1;
				if (position == qunListAdapter.getQunListCount()) {
					// footer item: load the next page
					loadMoreQunList();
					m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
					m_pbMoreWait.setVisibility(View.VISIBLE);
				} else if (position >= 0) {
					Qun q = qunList.quns.get(position);
					Utils.showQunMBlogList(this, q);
				}
			}
		}
	}

	class QunListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private Context c;
		private QunListDataSource loaded;

		public QunListTask(Context context) {
			c = context;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			QunListDataSource dataSource = null;
			// Only `TYPE_ONE_QUNLIST` and `TYPE_MY_QUNLIST` select a source.
			if (type == QunListType.TYPE_ONE_QUNLIST) {
				dataSource = Controller.getInstance(c).getOneQunList(getData);
			}

			if (type == QunListType.TYPE_MY_QUNLIST) {
				dataSource = Controller.getInstance(c).getMyQunList(getData);
			}

			int code = dataSource.code;
			loaded = dataSource;
			return code;
		}

		@Override
		protected void onCancelled() {
			finishLoadQunList();
		}

		@Override
		protected void onPostExecute(Integer result) {
			int code = result.intValue();
			if (code == 200) {
				// A successful page is appended only when groups are already shown and this is not
				// a refresh. Otherwise the loaded list replaces them, so a refresh discards
				// earlier pages.
				if (qunList != null && qunList.quns.size() >= 1 && !isRefresh) {
					qunList.quns.addAll(loaded.list.quns);
					qunList.page = loaded.list.page;
					qunList.page_next = loaded.list.page_next;
				} else {
					qunList = null;
					qunList = loaded.list;
				}
			} else if (code == 400) {
				// A failed load-more keeps the shown list, while a failed refresh clears it.
				if (isRefresh) {
					qunList = null;
				}
			} else if (code == 600) {
				if (isRefresh) {
					qunList = null;
				}
			}
			// The footer is removed before the status is handled, so adding it again below never
			// stacks two copies.
			m_lvMain.removeFooterView(vFooter);

			// A successful but empty result takes the 400 path, so the "no groups" tip appears
			// instead of a blank list.
			if (code == 200 && qunList.quns.size() < 1) {
				code = 400;
			}

			if (code == 200) {
				qunListAdapter.setQunList(qunList);
				qunListAdapter.notifyDataSetChanged();
			} else if (code == 400) {
				// During a load-more, a 400 leaves the list and footer as they are.
				if (isRefresh || isFirstLoading) {
					qunListAdapter.setQunList(qunList);
					qunListAdapter.notifyDataSetChanged();
					TextView tvTips = (TextView) vFooter.findViewById(R.id.tvTips);
					int resId = R.string.tips_no_quns;
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}

			} else if (code == 600) {
				qunListAdapter.setQunList(qunList);
				qunListAdapter.notifyDataSetChanged();
				Utils.showToast(QunListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}

			finishLoadQunList();
		}

		@Override
		protected void onPreExecute() {
			startLoadQunList();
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

}
