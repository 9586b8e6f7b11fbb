/*
 * Shows a paged list of private messages in a pull-to-refresh list and loads each page with an
 * AsyncTask. On the very first load the task tries the "pm" cache. Otherwise it fetches a page
 * through the controller and parks the result in newList (replace) or morePage (append), and
 * onPostExecute merges it into the shared pmList on the UI thread. The flags taskListFree,
 * isRefresh and isFirstLoading are shared by the activity and the task, so startLoadList and
 * finishLoadList must bracket every run. The adapter reads pmList directly and appends one
 * trailing "more" row; tapping that row requests the next page.
 */
package net.belritec.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.cache.DataCache;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ImageDownloadParam;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.datasource.PMListDataSource;
import net.belritec.t.models.PM;
import net.belritec.t.models.PMList;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.AsynImageLoader;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PMListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String uid;
	
	private ProgressBar m_pbMoreWait;

	private PullToRefreshListView m_lvMain;
	private PMListAdapter adapterPMList;
	private View vFooter; 

	/**
	 * Set by loadList for each run and cleared in finishLoadList; it decides whether a result
	 * replaces the list and whether the refresh header is closed and the cache saved as a refresh.
	 */
	private boolean isRefresh = false;
	/**
	 * Single-task guard: cleared in startLoadList and set again in finishLoadList, so loadList
	 * calls made while a task runs are dropped.
	 */
	private boolean taskListFree = true;
	/**
	 * Stays true until the first task finishes or is cancelled; only then may the cache be used
	 * and the loading tip shown.
	 */
	private boolean isFirstLoading = true;
	private static final int DIALOG_PM_OPERATION = 101;
	
	/**
	 * Added to every request ahead of the per-call parameters.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	/**
	 * Shared list read by the adapter on the UI thread; written from doInBackground (cache load,
	 * reset on 400/600 refresh) and from onPostExecute.
	 */
	private PMList pmList;
	private PMListTask pmListTask;
	
	private CommentMyMBlogReciver commentMyMBlogReciver;

	/**
	 * One instance per loadList call; newList and morePage carry the fetched page from the
	 * background thread to onPostExecute.
	 */
	class PMListTask extends  AsyncTask<List<NameValuePair>, Void, Integer>{
		private Context c;
		private PMList newList;
		private PMList morePage;
		public PMListTask(Context context) {
			this.c = context;
		}
		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			Integer ret = 200;
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}

			boolean isLock = false;
			// Cache is consulted only on the first load with nothing in memory; a cache holding at
			// least one message skips the network and reports 200.
			if (isFirstLoading && pmList == null) {
				loadCache();
				if (pmList != null && pmList.pms.size() > 0) {
					isLock = true;
					ret = 200;
				}
			}
			
			if (!isLock) {
				PMListDataSource dataSource = Controller.getInstance(c).getPMList(getData);
				ret = dataSource.code;
				if (ret == 200) {
					// An empty list or a refresh means the page replaces everything. With 20
					// messages shown and no refresh, the page is kept as morePage and appended
					// instead.
					if (pmList == null || pmList.pms.size() < 1 || isRefresh) {
						newList = dataSource.pmList;
						
						// A fresh first page resets NoticeNumber.newpm to 0 and broadcasts
						// "release_pm_number" so listeners can clear their unread count.
						Intent intent = new Intent("net.belritec.t.action.NOTICE");
						NoticeNumber.newpm = 0;
						intent.putExtra("dowhat","release_pm_number");
						sendBroadcast(intent);
					} else {
						morePage = dataSource.pmList;
					}
				} else if (ret == 400) {
					// On a failed refresh the list is dropped, so the adapter's count becomes 0.
					if (isRefresh) {
						pmList = null;
					}
				} else if (ret == 600) {
					if (isRefresh) {
						pmList = null;
					}
				}
			}
			
			return ret;
		}

		@Override
		protected void onCancelled() {
			finishLoadList();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// The tip footer is removed on every run and added back only when the list ends up
			// empty on a first load or refresh.
			m_lvMain.removeFooterView(vFooter);
			if (newList != null) {
				pmList = null;
				System.gc();
				pmList = newList;
			} else if (morePage != null) {
				pmList.currentPage = morePage.currentPage;
				pmList.pageCount = morePage.pageCount;
				pmList.pms.addAll(morePage.pms);
			}
			// A successful but empty result is treated like 400 so the "no messages" tip appears.
			if (ret == 200 && pmList.pms.size() < 1) {
				ret = 400;
			}
			
			if (ret == 200) {
				adapterPMList.notifyDataSetChanged();
			} else if (ret == 400) {
				// An empty "more" page leaves the visible list as it was, with no tip.
				if (isRefresh || isFirstLoading) {
					adapterPMList.notifyDataSetChanged();
					((TextView) vFooter.findViewById(R.id.tvTips)).setText(R.string.tips_no_pmessage);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (ret == 600) {
				Utils.showToast(PMListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
			// Runs last on every path, so the guard is released even on errors.
			finishLoadList();
		}
		
		@Override
		protected void onPreExecute() {
			startLoadList();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.pm_list);
		super.showTitleBar(false);
		
		// Read again in onResume.
		uid = AccountUtils.get(this).uid;
		
		// 把listview和Adapter绑定
		adapterPMList = new PMListAdapter(this, handler);
		m_lvMain = (PullToRefreshListView) findViewById(R.id.pmListView);
		m_lvMain.setAdapter(adapterPMList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);
		
		// 下拉刷新监听
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				reloadList();
			}
		});
		
		// The footer is inflated after the task starts; onPostExecute runs on the main thread only
		// after onCreate returns, so vFooter is set by the time it is used.
		loadList();
		vFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_view_footer_tips, null);

		// 新私信广播接收
		commentMyMBlogReciver = new CommentMyMBlogReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.belritec.t.action.ACTION_PM_NEW");
		registerReceiver(commentMyMBlogReciver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		uid = AccountUtils.get(this).uid;
		// The static flag is consumed once; while the first load is still pending, the reload is
		// skipped.
		if (MainTabActivity.RELOAD_PM) {
			MainTabActivity.RELOAD_PM = false;
			if (!isFirstLoading) {
				m_lvMain.setRefreshing();
				m_lvMain.setSelection(0);
				reloadList();
			}
		}
	}
	
	protected String getCacheName() {
		return "pm";
	}

	/**
	 * Called from doInBackground, so the cache read happens off the UI thread.
	 */
	protected void loadCache() {
		String cacheName = getCacheName();

		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			pmList = (PMList) (DataCache.getInstance(this).load(cacheName));
		}
	}

	/**
	 * finishLoadList passes false after the first load and true after a refresh.
	 */
	protected void saveCache(boolean ref) {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			DataCache.getInstance(this).save(cacheName, pmList, ref);
		}
	}
	
	@Override
	public void setOtherParams(NameValuePair p) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(p);
	}

	public int getListCount() {
		int ret = 0;
		if (pmList != null) {
			ret = pmList.pms.size();
		}
		return ret;
	}
	
	/**
	 * The request is built as otherParams followed by p; the call does nothing while a task is
	 * running.
	 */
	public void loadList(boolean isRefresh, List<NameValuePair> p) {
		if (taskListFree) {
			this.isRefresh = isRefresh;
			pmListTask = new PMListTask(this);
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(otherParams);
			if (p != null) {
				getParams.addAll(p);
			}
			if (uid != null && !TextUtils.isEmpty(uid)) {
			}
			pmListTask.execute(getParams);
		}
	}
	
	public void loadList() {
		loadList(false, null);
	}

	// 刷新数据
	public void reloadList() {
		loadList(true, null);
	}
	
	// 更多数据
	public void loadMoreList() {
		// Asks for currentPage + 1. For example, page 2 of 5 sends page=3; on the last page no
		// task starts. This requires pmList to be non-null.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		if (pmList.currentPage < pmList.pageCount) {
			int nextPage = pmList.currentPage + 1;
			p.add(new BasicNameValuePair("page", nextPage + ""));
			loadList(false, p);
		}
	}
	
	// List开始加载，显示相关提示
	protected void startLoadList() {
		// Runs from onPreExecute on the UI thread, before doInBackground can read the flags.
		if (isFirstLoading) {
			showWaitTips(R.string.loading);
		}
		taskListFree = false;
	}

	// List加载完成，取消相关提示
	protected void finishLoadList() {
		if (isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
			saveCache(false);
		}
		// Closes the pull-down header only for refresh runs, then saves the cache with the refresh
		// flag.
		if (isRefresh){
			m_lvMain.onRefreshComplete();
			saveCache(true);
			
		}
		isRefresh = false;
		taskListFree = true;
		closeMoreWaitProgress();
	}
	
	/**
	 * Hides the spinner that onItemClick showed on the "more" row and drops the reference to it.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void onDestroy() {
		// Recycles the adapter's bitmaps and unregisters the receiver registered in onCreate.
		adapterPMList.releaseAuthorCache();
		unregisterReceiver(commentMyMBlogReciver);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// When hosted inside a parent activity, the dialog is built on the parent.
		Activity activity = getParent() != null ? getParent() : this;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		CharSequence[] menusAry;

		switch (id) {
		case DIALOG_PM_OPERATION:
			builder.setTitle(R.string.menu_weibo_operation);
			menusAry = new CharSequence[1];

			menusAry[0] = this.getString(R.string.op_delete_all_pm);
			builder.setItems(menusAry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					}

				}
			});
			dialog = builder.create();
			break;

		}

		return dialog;
	}

	@Override
	protected void handleTitleBarEvent(int index) {
		
		
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class CommentMyMBlogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new-message broadcast takes the same path as a pull-down refresh.
			if (action.equals("net.belritec.t.action.ACTION_PM_NEW")) {
				m_lvMain.setRefreshing();
				m_lvMain.setSelection(0);
				reloadList();
			}
		}
	}

	/**
	 * Maps pmList to message rows plus one trailing "more" row; the two row types are recycled
	 * separately.
	 */
	public class PMListAdapter extends BaseAdapter {
		private Context context;
		private Handler handler;

		private AsynImageLoader authorAsynLoader;

		private Bitmap bitmapDefaultAuthor;

		private final int TYPE_FRIEND_ITEM = 0;
		private final int TYPE_MORE_ITEM = 1;
		private final int VIEW_TYPE = 2;

		public PMListAdapter(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;

			authorAsynLoader = new AsynImageLoader(handler);

			// The default portrait is decoded once and shared as the placeholder for every avatar
			// until releaseAuthorCache recycles it.
			bitmapDefaultAuthor = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.portrait);

		}

		public void releaseAuthorCache() {
			bitmapDefaultAuthor.recycle();
			authorAsynLoader.releaseBitmapCache();
		}

		/**
		 * Returns the message count plus one "more" row, or 0 when there are no messages. For
		 * example, 20 messages give 21 rows.
		 */
		public int getCount() {
			int ret = 0;
			if (pmList != null) {
				int m_listCount = pmList.pms.size();
				if(m_listCount > 0){
					ret = m_listCount + 1;
				}
			}

			return ret;
		}

		/**
		 * Returns null for the "more" row position.
		 */
		public PM getItem(int position) {
			PM item = null;
			if (position < getListCount()) {
				item = pmList.pms.get(position);
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int type = TYPE_FRIEND_ITEM;
			// The row just past the last message (index equals the message count) is the "more"
			// row.
			if(position == getListCount()){
				type = TYPE_MORE_ITEM;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_FRIEND_ITEM:
					convertView = ((LayoutInflater) context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pm_item_view, 
							null);
					PMViewHolder pmViewHolder = new PMViewHolder();
					
					pmViewHolder.include_faceAndVip = (View) convertView.findViewById(R.id.include_pmlist);
					pmViewHolder.ivAuthor = (ImageView) pmViewHolder.include_faceAndVip.findViewById(R.id.ivAuthor);
					pmViewHolder.ivVipPic = (ImageView) pmViewHolder.include_faceAndVip.findViewById(R.id.ivVipPic);
					pmViewHolder.tvNick = (TextView) convertView.findViewById(R.id.tvNick);
					pmViewHolder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
					pmViewHolder.tvPMArrow = (ImageView) convertView.findViewById(R.id.ivPMArrow);
					pmViewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
					pmViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

					convertView.setTag(pmViewHolder);
					break;
				case TYPE_MORE_ITEM:
					convertView = ((LayoutInflater) context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.more_list_item_view, null);
					MoreItemViewHolder moreItemViewHolder = new MoreItemViewHolder();
					moreItemViewHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
					moreItemViewHolder.pbMoreWait = (ProgressBar) convertView.findViewById(R.id.pbMoreWait);

					convertView.setTag(moreItemViewHolder);
					// A newly inflated "more" row is returned as inflated, without the visibility
					// step below.
					return convertView;
				}
			}

			switch (type) {
			case TYPE_FRIEND_ITEM:
				PMViewHolder pmViewHolder = (PMViewHolder) convertView.getTag();
				
				PM pm = getItem(position);
				
				String savePath = AppDirHelper.getNetInstance(context).getAuthorPath(pm.uid, 101);
				ImageDownloadParam imageDownloadParam = new ImageDownloadParam(pm.face, savePath, pm.uid,
						259200L);
				authorAsynLoader.loadBitmap(imageDownloadParam, pmViewHolder.ivAuthor, bitmapDefaultAuthor);

				// 显示用户昵称
				pmViewHolder.tvNick.setText(pm.nickname);
				pmViewHolder.tvTime.setText(Utils.formatDate(pm.dateline, context));
				pmViewHolder.tvMessage.setText(Html.fromHtml(pm.message));
				
				// 判断是自己发送消息还是别人发送消息
				if(pm.isSend){
					pmViewHolder.tvPMArrow.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.pm_arrow_left));
				}else{
					pmViewHolder.tvPMArrow.setImageBitmap(BitmapFactory.decodeResource(
							context.getResources(), R.drawable.pm_arrow_right));
				}
				break;
			case TYPE_MORE_ITEM:
				MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder) convertView.getTag();
				// A recycled "more" row has its spinner hidden.
				moreItemViewHolder.pbMoreWait.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

		public class PMViewHolder {
			// 头像和Vip
			View include_faceAndVip;
			ImageView ivAuthor;
			ImageView ivVipPic;
			TextView tvNick;
			TextView tvArea;
			ImageView tvPMArrow;
			TextView tvMessage;
			TextView tvTime;
		}

		public class MoreItemViewHolder {
			TextView tvMore;
			ProgressBar pbMoreWait;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long clicks are consumed when the list is empty, and otherwise for positions up to the
		// message count.
		if(getListCount() < 1){
			return true;
		}
		return parent == m_lvMain && position <= getListCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getListCount() < 1){
			return ;
		}
		if(parent == m_lvMain){
			// List position 1 is treated as message 0. With 20 messages, position 21 gives 20,
			// which equals the count and is the "more" row.
			int positionInt = position - 1;
			if(positionInt == getListCount()){
				if (pmList.currentPage < pmList.pageCount) {
					loadMoreList();
					// Kept so finishLoadList can hide this spinner once the page arrives.
					m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
					m_pbMoreWait.setVisibility(View.VISIBLE);
				} else {
					Utils.showToast(PMListActivity.this, R.string.tips_last_page, Toast.LENGTH_SHORT);
				}
			}else{
				if(positionInt >= 0){
					PM pm = pmList.pms.get(positionInt);
					// Opens the conversation, using the message's nickname and uid.
					Utils.showPmDetailList(PMListActivity.this, pm.nickname, pm.uid);
				}
			}
		}
		
	}
	
}
