/*
 * Fetches the group category data in a background task and shows its first-level categories in a
 * flat list, and tapping a row opens OneQunListActivity for that category. Each load goes through
 * loadQunCategory, then the task's onPreExecute, doInBackground and onPostExecute, and ends in
 * finishLoadQunCategory. taskQunCategoryFree lets only one task run at a time, and isRefresh
 * decides whether fetched data replaces the held qunCategory, which is handed whole to the
 * adapter.
 */
package net.belritec.t.qun;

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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.BaseActivity;
import net.belritec.t.R;
import net.belritec.t.adapter.QunCategoryFirstAdapter;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.QunCategoryDataSource;
import net.belritec.t.models.QunCategory;
import net.belritec.t.models.QunListType;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;

public class QunCategoryFirstActivity extends BaseActivity{
	
	public ListView m_lvMain;
	public ProgressBar m_pbMoreWait;
	public QunCategoryFirstAdapter qunCategoryAdapter;
	public QunCategoryTask qunCategoryTask;
	/**
	 * Parameters sent with every load; setOtherParams appends to this list.
	 */
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	
	public QunCategory qunCategory;
	public boolean taskQunCategoryFree = true;
	/**
	 * Set when a load starts and cleared in finishLoadQunCategory; the background task reads it to
	 * decide whether to replace or clear data.
	 */
	public boolean isRefresh = false;
	
	private boolean isRefreshRight = true;
	public boolean isFirstLoading = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.qun_category_first_activity);
		m_lvMain = (ListView) findViewById(R.id.lv_qunCategoryFirst);
		qunCategoryAdapter = new QunCategoryFirstAdapter(this);
		m_lvMain.setAdapter(qunCategoryAdapter);
		
		super.setTitleBar(1,this.getString(R.string.imageviewer_back), getString(R.string.title_qun_category), this.getString(R.string.main_reload));
		
		loadQunCategory();
		m_lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which the adapter maps to that category's id
				// and name.
				String  cat_id = qunCategoryAdapter.getCatID(arg2);
				String cat_name = qunCategoryAdapter.getCatName(arg2);
				
				Intent intent = new Intent(QunCategoryFirstActivity.this, OneQunListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cat_id", cat_id);
				bundle.putString("cat_name", cat_name);
				bundle.putInt("type", QunListType.TYPE_ONE_QUNLIST);
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void setOtherParams(NameValuePair pair) {
    	if (this.otherParams == null)
    		this.otherParams = new ArrayList<NameValuePair>();
    	otherParams.add(pair);
    }
	
	/**
	 * Sends otherParams followed by params in a new list. If a task is already running, the call
	 * is ignored, along with its isRefresh value.
	 */
	public void loadQunCategory(boolean isRefresh, List<NameValuePair> params) {
		if (taskQunCategoryFree) {
			this.isRefresh = isRefresh;
			qunCategoryTask = new QunCategoryTask(this);
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(this.otherParams);
			if (params != null)
				getParams.addAll(params);
			qunCategoryTask.execute(getParams);
		
		}
	}
	public void loadQunCategory() {
		loadQunCategory(false, null);
	}
	public void reloadQunCategory() {
		loadQunCategory(true, null);
	}
	/**
	 * The extra list is empty, so this sends the same request as loadQunCategory.
	 */
	public void loadMoreQunCategory() {
		List<NameValuePair> mPararms = new ArrayList<NameValuePair>();

		this.loadQunCategory(false, mPararms);
	}
	
	protected void startLoadQunCategory() {
		if (this.isFirstLoading)
			showWaitTips(R.string.loading);
		// With isRefreshRight set, the right title button is hidden behind a progress indicator
		// for the length of the load.
		if(this.isRefreshRight){
			showWaitTips(R.string.loading);
    		ly.rightButton.setVisibility(View.GONE);
    		ly.progressButton.setVisibility(View.VISIBLE);
    	}
		taskQunCategoryFree = false;
	}
	/**
	 * Reached from both onPostExecute and onCancelled, so a cancelled task still frees the loader
	 * and restores the title bar.
	 */
	protected void finishLoadQunCategory() {
		if (this.isFirstLoading) {
			this.isFirstLoading = false;
			cancelWaitTips();
		}
		if(this.isRefreshRight){
			cancelWaitTips();
    		ly.rightButton.setVisibility(View.VISIBLE);
    		ly.progressButton.setVisibility(View.GONE);
    	}
		isRefresh = false;
		taskQunCategoryFree = true;
		closeMoreWaitProgress();
	}
	protected void closeMoreWaitProgress() {
		if (null != m_pbMoreWait)
			m_pbMoreWait.setVisibility(View.GONE);
		m_pbMoreWait = null;
	}
	
	protected void reload() {
		this.reloadQunCategory();
	}
	@Override
    protected void handleTitleBarEvent(int buttonId) {
    	if(buttonId == 1){
    		this.finish();
    	}else if(buttonId == 0){
    		this.reload();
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
	
	
	class QunCategoryTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context context;

		public QunCategoryTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			QunCategoryDataSource mQunCategoryDataSource = Controller.getInstance(context).getQunCategory(getData);
			int code = mQunCategoryDataSource.code;

			if (200 == code) {
				if (qunCategory == null || qunCategory.frist.size() < 1|| isRefresh) {
					qunCategory = null;
					qunCategory = mQunCategoryDataSource.qunCategory;
				} 
			}else if(400 == code){
				if(isRefresh){
					qunCategory = null;
				}
			}else if (600 == code) {
				if(isRefresh){
					qunCategory = null;
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			QunCategoryFirstActivity.this.finishLoadQunCategory();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			int code = ret.intValue();
			// An empty first-level list is treated as 400, so the adapter is not filled with
			// nothing.
			if (200 == code && qunCategory.frist.size() < 1) {
				code = 400;
			}

			if (code == 200) {
				qunCategoryAdapter.addDate(qunCategory);
						
				
				qunCategoryAdapter.notifyDataSetChanged();
			} else if (code == 400) {
				// Shown only on a refresh or the first load, so later empty loads stay silent.
				if (isRefresh || isFirstLoading) {
					Toast.makeText(QunCategoryFirstActivity.this, "没有任何微群分类",
							Toast.LENGTH_SHORT).show();
				}
			} else if (code == 600) {
				// A 600 code shows the error_600 string on every load, whatever isRefresh is.
				Utils.showToast(QunCategoryFirstActivity.this,
						R.string.error_600, Toast.LENGTH_SHORT);
			}
			QunCategoryFirstActivity.this.finishLoadQunCategory();
		}

		@Override
		protected void onPreExecute() {
			QunCategoryFirstActivity.this.startLoadQunCategory();
		}
	}
	
}
