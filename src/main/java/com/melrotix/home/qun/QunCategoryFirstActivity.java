/*
 * Shows top-level group categories as a flat list and opens OneQunListActivity for the tapped one.
 * An inner AsyncTask fetches categories through Controller in the background and keeps them in the
 * shared qunCategory field. On the UI thread it passes the whole result to the adapter, or shows a
 * toast for codes 400 and 600. startLoadQunCategory and finishLoadQunCategory bracket every task.
 * They toggle taskQunCategoryFree, which makes overlapping load requests no-ops, and they swap the
 * title bar button for a progress indicator.
 */
package com.melrotix.home.qun;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.BaseActivity;
import com.melrotix.home.R;
import com.melrotix.home.adapter.QunCategoryFirstAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.QunCategoryDataSource;
import com.melrotix.home.models.QunCategory;
import com.melrotix.home.models.QunListType;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class QunCategoryFirstActivity extends BaseActivity {

	public ListView m_lvMain;// 定义显示列表
	public QunCategoryFirstAdapter qunCategoryAdapter;
	public QunCategory qunCategory;
	public QunCategoryTask qunCategoryTask;
	/**
	 * Extra request parameters; each load copies them ahead of any per-call parameters.
	 */
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	public ProgressBar m_pbMoreWait; // 此参数显示正在加载的标志
	/**
	 * Cleared while a task runs; loadQunCategory starts nothing unless it is true.
	 */
	public boolean taskQunCategoryFree = true;
	/**
	 * Marks the current load as a refresh, which replaces or clears the stored data; reset after
	 * every task.
	 */
	public boolean isRefresh = false;
	
	/**
	 * Never changed in this class, so every load toggles the right title button and progress
	 * button.
	 */
	private boolean isRefreshRight = true;
	
	/**
	 * First-load marker; it enables the wait tip and the empty toast, and is cleared when the
	 * first task ends.
	 */
	public boolean isFirstLoading = true;
	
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
			// Uses the first list passed to execute, or null if none was passed.
			List<NameValuePair> p = null;
			if (params.length > 0) {
				p = params[0];
			}
			QunCategoryDataSource qunCategoryDataSource = Controller.getInstance(c)
					.getQunCategory(p); // 调用控制层获取微群分类
			int retVal = qunCategoryDataSource.code;
			if (retVal == 200) { //成功
				// A successful fetch replaces stored data only when there is none, it is empty, or
				// this is a refresh; otherwise earlier data stays.
				if ((QunCategoryFirstActivity.this.qunCategory == null)
						|| (QunCategoryFirstActivity.this.qunCategory.frist.size() < 1) || isRefresh) {
					QunCategoryFirstActivity.this.qunCategory = null;
					QunCategoryFirstActivity.this.qunCategory = qunCategoryDataSource.qunCategory;
				}
			} else if (retVal == 400) { // 没有结果
				// A failed plain load keeps the current data; only a refresh clears it.
				if (isRefresh) {
					QunCategoryFirstActivity.this.qunCategory = null;
				}
			} else if (retVal == 600) { // 服务器异常
				if (isRefresh) {
					QunCategoryFirstActivity.this.qunCategory = null;
				}
			}
			return retVal;
		}

		@Override
		protected void onCancelled() {
			// Cancelling still frees the task flag and restores the title bar.
			finishLoadQunCategory(); // 取消执行
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A 200 with no top-level entries is handled like 400.
			if (result == 200 && QunCategoryFirstActivity.this.qunCategory.frist.size() < 1) {
				result = 400;
			}
			if (result == 200) {
				// The adapter receives the whole category result, not a split group list.
				qunCategoryAdapter.addDate(qunCategory);
				qunCategoryAdapter.notifyDataSetChanged();
			} else if (result == 400) { // 没有结果
				// The empty-result toast shows only on the first load or a refresh.
				if (isRefresh || isFirstLoading) {
					// 初次加载
					Toast.makeText(QunCategoryFirstActivity.this, "没有任何微群分类", Toast.LENGTH_SHORT).show();
				}
			} else if (result == 600) { // 错误提示
				Utils.showToast(QunCategoryFirstActivity.this,
						R.string.error_600, Toast.LENGTH_SHORT);
			}
			// Always reached after the result is handled, so a later load can start.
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
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		// Set on the UI thread before doInBackground, closing the window for a second task to
		// start.
		taskQunCategoryFree = false;
	};

	/**
	 * 加载结束时关闭等待提示，并将任务标志置为true
	 */
	protected void finishLoadQunCategory() {
		if (isFirstLoading) {// 初次加载
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefreshRight) {
			cancelWaitTips();
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}
		// Refresh mode lasts for a single task.
		isRefresh = false;
		taskQunCategoryFree = true;
		closeMoreWaitProgress();
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		// Dropping the reference means the spinner is hidden once, until something assigns it
		// again.
		m_pbMoreWait = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.qun_category_first_activity);
		m_lvMain = (ListView) findViewById(R.id.lv_qunCategoryFirst);
		qunCategoryAdapter = new QunCategoryFirstAdapter(this);
		m_lvMain.setAdapter(qunCategoryAdapter);
		super.setTitleBar(1, this.getString(R.string.imageviewer_back), this.getString(R.string.title_qun_category), this.getString(R.string.main_reload));
		// The first load starts before the click listener is attached; both happen within onCreate
		// on the UI thread.
		loadQunCategory();
		m_lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tapped row's id and name and sends them, with the single-category
				// type, under the keys OneQunListActivity reads.
				String catIDStr = qunCategoryAdapter.getCatID(position);
				String catNameStr = qunCategoryAdapter.getCatName(position);
				Intent intent = new Intent(QunCategoryFirstActivity.this, OneQunListActivity.class);
				Bundle b = new Bundle();
				b.putString("cat_id", catIDStr);
				b.putString("cat_name", catNameStr);
				b.putInt("type", QunListType.TYPE_ONE_QUNLIST);
				intent.putExtras(b);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void setOtherParams(NameValuePair otherParams) {
		// Recreates the public list if it was set to null before adding.
		if (this.otherParams == null) {
			this.otherParams = new ArrayList<NameValuePair>();
		}
		this.otherParams.add(otherParams);
	}
	
	public void loadQunCategory(boolean isRefresh, List<NameValuePair> params) {
		// Calls made while a task runs are ignored, including refreshes.
		if (taskQunCategoryFree) { //此控件上次请求已经结束时

			this.isRefresh = isRefresh;
			// 执行另一个线程来更新
			qunCategoryTask = new QunCategoryTask(this);
			List<NameValuePair> mTaskParams = new ArrayList<NameValuePair>();
			// A fresh list per task keeps later setOtherParams calls from changing a running
			// request.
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
		// Passes an empty list, so the request matches a plain load.
		loadQunCategory(false, new ArrayList<NameValuePair>());
	}
	
	protected void reload() {
		reloadQunCategory();
	}

	@Override
	protected void handleTitleBarEvent(int rightBtnTypeTag) {
		// Tag 1 closes the screen, tag 0 refreshes, and other tags do nothing.
		if (rightBtnTypeTag == 1) {
			finish();
		} else if (rightBtnTypeTag == 0) {
			reload();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}
