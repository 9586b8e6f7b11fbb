/*
 * Shows group categories as a two-level expandable list, where top-level entries become groups and
 * each second-level entry sits under the group whose cat_id equals its parent_id. A load runs an
 * inner AsyncTask that fetches categories through Controller off the UI thread and stores them in
 * the shared qunCategory field. Back on the UI thread it fills the adapter, or shows a toast for
 * codes 400 and 600. The taskQunCategoryFree flag is cleared when a task starts and set again when
 * it ends or is cancelled, so a load requested while one runs does nothing. Tapping a child opens
 * OneQunListActivity for that category.
 */
package com.melrotix.home.qun;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.BaseActivity;
import com.melrotix.home.R;
import com.melrotix.home.adapter.QunCategoryAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.QunCategoryDataSource;
import com.melrotix.home.models.QunCategory;
import com.melrotix.home.models.QunCategoryChild;
import com.melrotix.home.models.QunListType;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class QunCategoryActivity extends BaseActivity implements ExpandableListView.OnChildClickListener{

	public ExpandableListView m_lvMain;// 定义显示列表
	public QunCategoryAdapter qunCategoryAdapter;
	public QunCategory qunCategory;
	public QunCategoryTask qunCategoryTask;
	/**
	 * Parameters added through setOtherParams; every load copies these first into its own list,
	 * then appends any per-call parameters.
	 */
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	/**
	 * Optional spinner hidden and dropped by closeMoreWaitProgress after each load; nothing in
	 * this class assigns it.
	 */
	public ProgressBar m_pbMoreWait; // 此参数显示正在加载的标志
	/**
	 * True while no category task is running; loadQunCategory ignores requests while it is false.
	 */
	public boolean taskQunCategoryFree = true;
	/**
	 * True until the first load finishes; the first load gets the wait tip and the empty-result
	 * toast.
	 */
	public boolean isFirstLoading = true;
	/**
	 * Refresh mode of the current load: a successful fetch replaces existing data and a 400 or 600
	 * clears it; finishLoadQunCategory resets it.
	 */
	public boolean isRefresh = false;
	
	/**
	 * Index-aligned with childs: childs.get(i) holds the second-level entries under groups.get(i).
	 */
	public List<QunCategoryChild> groups = null;
	private List<List<QunCategoryChild>> childs = null;
	
	/**
	 * Never changed in this class, so each load swaps the title bar's right button for a progress
	 * indicator and back.
	 */
	private boolean isRefreshRight = true;
	
	class QunCategoryTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context c;

		public QunCategoryTask(Context c) {
			this.c = c;
		}
		
		@Override
		protected void onPreExecute() {
			startLoadQunCategory(); // 开始更新
		}

		/**
		 * 正在更新的方法
		 */
		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			// Uses the first list given to execute, or null if none was given.
			List<NameValuePair> p = null;
			if (params.length > 0) {
				p = params[0];
			}
			QunCategoryDataSource qunCategoryDataSource = Controller.getInstance(c)
					.getQunCategory(p); // 调用控制层获取微群分类
			int retVal = qunCategoryDataSource.code;
			if (retVal == 200) { //成功
				// Stored data is replaced only if there is none yet, it has no top-level entries,
				// or this is a refresh; otherwise the earlier categories are kept.
				if ((QunCategoryActivity.this.qunCategory == null)
						|| (QunCategoryActivity.this.qunCategory.frist.size() < 1) || isRefresh) {
					QunCategoryActivity.this.qunCategory = null;
					QunCategoryActivity.this.qunCategory = qunCategoryDataSource.qunCategory;
				}
			} else if (retVal == 400) { // 没有结果
				// On 400 or 600 the old data is cleared only for a refresh, so a plain load leaves
				// the current list in place.
				if (isRefresh) {
					QunCategoryActivity.this.qunCategory = null;
				}
			} else if (retVal == 600) { // 服务器异常
				if (isRefresh) {
					QunCategoryActivity.this.qunCategory = null;
				}
			}
			return retVal;
		}

		@Override
		protected void onCancelled() {
			// Cancellation also frees the task flag and restores the title bar.
			finishLoadQunCategory(); // 取消执行
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A 200 that yields no top-level categories is handled as no result.
			if (result == 200 && QunCategoryActivity.this.qunCategory.frist.size() < 1) {
				result = 400;
			}
			if (result == 200) {
				// Rebuilds the group and child lists from the stored categories and gives both to
				// the adapter together.
				groups = getFirstDate(qunCategory);
				childs = getChildByFirstName(qunCategory);
				qunCategoryAdapter.addDate(groups, childs);
				qunCategoryAdapter.notifyDataSetChanged();
			} else if (result == 400) { // 没有结果
				// The empty-result toast appears only on the first load or a refresh.
				if (isRefresh || isFirstLoading) {
					// 初次加载
					Toast.makeText(QunCategoryActivity.this, "没有任何微群分类", Toast.LENGTH_SHORT).show();
				}
			} else if (result == 600) { // 错误提示
				Utils.showToast(QunCategoryActivity.this,
						R.string.error_600, Toast.LENGTH_SHORT);
			}
			// Runs for every result code, so the task flag is always released after a finished
			// task.
			finishLoadQunCategory(); // 结束更新
		}
	}

	/**
	 * 开始加载时显示等待提示，并将任务标志置为false
	 */
	protected void startLoadQunCategory() {
		if (isFirstLoading) {// 初次加载
			showWaitTips(R.string.loading);
		}
		if (isRefreshRight) {
			showWaitTips(R.string.loading);
			// Hides the right title button and shows the progress button while loading;
			// finishLoadQunCategory reverses this.
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		// onPreExecute runs on the UI thread right after execute, so the flag is cleared before
		// the background work starts.
		taskQunCategoryFree = false;
	};

	/**
	 * 加载结束时关闭等待提示，并将任务标志置为true
	 */
	protected void finishLoadQunCategory() {
		if (isFirstLoading) {// 初次加载
			// Cleared here so only the first completed or cancelled run gets first-load handling.
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefreshRight) {
			cancelWaitTips();
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}
		isRefresh = false;
		taskQunCategoryFree = true;
		closeMoreWaitProgress();
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.qun_category_activity);
		m_lvMain = (ExpandableListView) findViewById(R.id.expandableListView);
		qunCategoryAdapter = new QunCategoryAdapter(this);
		m_lvMain.setAdapter(qunCategoryAdapter);
		m_lvMain.setOnChildClickListener(this);
		super.setTitleBar(1, this.getString(R.string.imageviewer_back), this.getString(R.string.title_qun_category), this.getString(R.string.main_reload));
		// Starts the first, non-refresh load once the list and adapter are wired up.
		loadQunCategory();
	}

	/**
	 * 取出一级分类，作为列表的分组数据
	 */
	public List<QunCategoryChild> getFirstDate(QunCategory qunCategory){
		return qunCategory.frist;
	}
	
	/**
	 * 配对子数据和父数据，得出每个父目录的子目录的集合
	 */
	public List<List<QunCategoryChild>> getChildByFirstName(QunCategory qunCategory) {
		// For each top-level entry in order, collects the second-level entries whose parent_id
		// equals its cat_id, keeping their order. For example, tops A(cat_id 1) and B(2) with
		// seconds x(parent 2), y(1) and z(2) give [[y],[x,z]]. A top with no match gets an empty
		// list, and seconds matching no top are dropped.
		List<List<QunCategoryChild>> child = new ArrayList<List<QunCategoryChild>>();
		int firstName = qunCategory.frist.size();
		int secondName = qunCategory.second.size();
		for(int i = 0; i < firstName; i++) {
			List<QunCategoryChild> cTemp = new ArrayList<QunCategoryChild>();
			String pId = qunCategory.frist.get(i).cat_id;
			for(int j = 0; j < secondName; j++) {
				if(qunCategory.second.get(j).parent_id.equals(pId)) {
					cTemp.add(qunCategory.second.get(j));
				}
			}
			child.add(cTemp);
		}
		return child;
	}
	
	@Override
	public void setOtherParams(NameValuePair otherParams) {
		// The field is public and may have been set to null, so it is recreated before adding.
		if (this.otherParams == null) {
			this.otherParams = new ArrayList<NameValuePair>();
		}
		this.otherParams.add(otherParams);
	}
	
	public void loadQunCategory(boolean isRefresh, List<NameValuePair> params) {
		// A request made while a task runs is dropped, including a refresh.
		if (taskQunCategoryFree) { //此控件上次请求已经结束时

			this.isRefresh = isRefresh;
			// 执行另一个线程来更新
			qunCategoryTask = new QunCategoryTask(this);
			List<NameValuePair> mTaskParams = new ArrayList<NameValuePair>();
			// Building a fresh list means later setOtherParams calls do not change the parameters
			// of a task already running.
			mTaskParams.addAll(this.otherParams);
			if (params != null) {
				mTaskParams.addAll(params);
			}
			qunCategoryTask.execute(mTaskParams);
		}
	};

	/**
	 * 初次加载，或者外部调用的加载接口
	 */
	public void loadQunCategory() {
		loadQunCategory(false, null);
	}

	/**
	 * 刷新加载微群分类
	 */
	public void reloadQunCategory() {
		loadQunCategory(true, null);
	}

	/**
	 * 加载更多微群分类
	 */
	public void loadMoreQunCategory() {
		// The list is empty, so this sends the same parameters as a plain load.
		loadQunCategory(false, new ArrayList<NameValuePair>());
	}
	
	protected void reload() {
		reloadQunCategory();
	}

	@Override
	protected void handleTitleBarEvent(int rightBtnTypeTag) {
		// Tag 1 closes the screen and tag 0 forces a refresh; other tags are ignored.
		if (rightBtnTypeTag == 1) {
			finish();
		} else if (rightBtnTypeTag == 0) {
			reload();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Passes the tapped child's id and name, with the single-category type, under the extras
		// keys that OneQunListActivity reads.
		String catIDStr = qunCategoryAdapter.getChildID(groupPosition, childPosition);
		String catNameStr = qunCategoryAdapter.getChildName(groupPosition, childPosition);
		Intent intent = new Intent(QunCategoryActivity.this, OneQunListActivity.class);
		Bundle b = new Bundle();
		b.putString("cat_id", catIDStr);
		b.putString("cat_name", catNameStr);
		b.putInt("type", QunListType.TYPE_ONE_QUNLIST);
		intent.putExtras(b);
		startActivity(intent);
		// Returning false reports the click as not consumed.
		return false;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
