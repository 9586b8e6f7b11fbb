/*
 * Shows a paged, pull-to-refresh list of micro-blog posts of one list type, and lets the user
 * open, comment on, forward, favorite or delete a post. onCreate falls back to the stored account
 * when no numeric uid is set, wires the list view and adapter, then starts the first load. Every
 * load runs through MBlogListTask: onPreExecute marks the loader busy via startLoadMBlogList, and
 * onPostExecute hands the result to the adapter and frees the loader via finishLoadMBlogList. The
 * shared field mblogs holds everything loaded so far; a refresh replaces it and a "more" load
 * appends the next page.
 */
package com.melrotix.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.MBlogListAdapter;
import com.melrotix.home.cache.DataCache;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.data.param.MblogListToMblogDetail;
import com.melrotix.home.data.param.NoticeNumber;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.models.Account;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils.MBlogListType;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博列表类
 */
public class MBlogListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	public static final int DIALOG_MBLOG_OPERATION = 101;
	public static final int FROM_MBLOG_LIST = 201;
    public final static int OP_FAV_ADD = 0x65;
	/**
	 * Busy flag for loading: false from startLoadMBlogList until finishLoadMBlogList, so
	 * loadMBlogList silently drops requests made while a load is running.
	 */
	private boolean taskMBlogListFree = true;
	public MBlogList mblogs = null;
	protected MBlogListType listType=MBlogListType.MBlogListTypeHome;
	private String uid = "";		
	private String token = null;
	/**
	 * Stays true until the first load finishes; while true, loads show the wait tips and may take
	 * posts from the cache instead of the network.
	 */
	protected boolean isFirstLoading = true;	
	private boolean isRefresh = false;
	public PullToRefreshListView m_lvMain;
	/**
	 * Index into mblogs.listMBlog (list position minus the header row) of the last long-pressed
	 * post; read by the operation dialog listener and by DeleteMBlogTask.
	 */
	public int itemPosition = 0;
	private MBlogListAdapter adapterMBlogList;	
	private View vFooter;
	private MBlogListTask mblogListTask;
	private ProgressBar m_pbMoreWait;	
	private boolean isAutoLoadMore = false;
	private Button btnScrollTop;
	private boolean isAutoLogin=true;
	/**
	 * Handler with an empty body, given only to the adapter.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	//弹出框,选择对微博的操作
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
	{ 
		public void onClick(DialogInterface dialog, int which) { 
			// Uses the post chosen by onItemLongClick; which is the index of the tapped entry in
			// the item array passed to setItems.
			MBlog mblog = mblogs.listMBlog.get(itemPosition);
			switch (which) {
			case 0://评论
				// True only when roottid is non-null, non-empty and not "0", so the comment
				// targets a post with a separate root.
				boolean isMoreRoot = !(mblog.roottid == null
						|| TextUtils.isEmpty(mblog.roottid)
						|| mblog.roottid.equals("0"))
						? true : false;
				CommentParam param=new CommentParam(MBlogListActivity.this,mblog.roottid, mblog.tid, isMoreRoot);
				Utils.comment(MBlogListActivity.this, param, false, null);
				break;
			case 1://转发
				Utils.forward(MBlogListActivity.this, mblog.tid, false, null);
				break;
			case 2://收藏
				new MblogFavoriteTask(MBlogListActivity.this,
						OP_FAV_ADD, FROM_MBLOG_LIST).execute(mblog.tid);
				break;
			case 3://查看用户详细信息
				Utils.showUserInfo(MBlogListActivity.this, mblog.uid);
				break;
			case 4://设置浏览模式
				Intent intent = new Intent(MBlogListActivity.this,
						SettingBrowseModeActivity.class);
				startActivity(intent);
				break;
			case 5://删除自己的云记,在自己的微博列表里可以显示
				AlertDialog.Builder CMBuilder = new AlertDialog.Builder(
						 MBlogListActivity.this);
				CMBuilder.setTitle(R.string.attention);
				CMBuilder.setMessage(R.string.is_want_delete_mblog);
				CMBuilder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion runs only after confirmation; DeleteMBlogTask removes
								// the row at itemPosition when its result arrives.
								new DeleteMBlogTask().execute(mblog.tid);
							}
						});
				CMBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				CMBuilder.show();
				break;
			default:
				break;
			}
		} 
		}; 
 	private LinearLayout ll_deleteMbloging;
	private boolean isRefreshRight=true;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setLayout();		
		// A uid that is not a positive number counts as 0. For example, uid "" throws
		// NumberFormatException, becomes 0, and the stored account's uid and token are used
		// instead.
		int iuid = 0;
		try {
			iuid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			iuid = 0;
		}
		if (uid == null || TextUtils.isEmpty(uid) || iuid <= 0) {
			Account account = AccountUtils.get(this,isAutoLogin);
			if (account != null) {
				uid = account.uid;
				token = account.token;
			}
		}
		ll_deleteMbloging = (LinearLayout) findViewById(R.id.ll_mblogList_middle_waiting);
		btnScrollTop = (Button) findViewById(R.id.btnScrollTop);
		btnScrollTop.setOnClickListener(this);		
		// mblogs may still be null here; the loaded list reaches the adapter later through
		// setMBlogList in onPostExecute.
		adapterMBlogList = new MBlogListAdapter(this, handler,
				mblogs, listType);
		// setMoreResId only takes effect if it is called before onCreate reaches this line.
		adapterMBlogList.setMoreResId(moreResId);		
		m_lvMain = (PullToRefreshListView)findViewById(R.id.mblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);
		
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				reloadMBlogList();
			}
		});
		
		// The footer is inflated after the load starts, which works because it is first used in
		// onPostExecute, a later step on the UI thread.
		loadMBlogList();		
		vFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_footer_tips, null);
	}

	public void clearData(){
		if(mblogs!=null){
			mblogs = null;
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnScrollTop) {
			// Selects position 1 rather than 0 because position 0 is the pull-to-refresh header
			// row, as the position-- in onItemClick reflects.
			m_lvMain.setSelection(1);
			btnScrollTop.setVisibility(View.GONE);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onResume() {		
		super.onResume();		
		MobclickAgent.onResume(this);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);		
		// 快速滚动是通过fastScrollEnabled和focusable两个属性来共同控制是否可以使用快速滚动的。
		boolean bFastScroll = pref.getBoolean("fast_scroll", false);
		m_lvMain.setFastScrollEnabled(bFastScroll);
		m_lvMain.setFocusable(bFastScroll);
		// Preferences are re-read on every resume, so changes made in the settings screens apply
		// when the user returns.
		isAutoLoadMore = pref.getBoolean("auto_load_more", false);
		Constants.OPERATION_SOUND = pref.getBoolean("sound", true);		
		int browseMode = pref.getInt("browse_mode", 1);
		adapterMBlogList.setBrowseMode(browseMode);
		float contentFontSize = pref.getFloat("mblog_font_size", 15);
		adapterMBlogList.setContentFontSize(contentFontSize);
		adapterMBlogList.notifyDataSetChanged();
	}
	
	/**
	 * Logged in means a uid that is non-null, non-empty and not "0".
	 */
	protected boolean isLogin(){
		return !(uid == null || TextUtils.isEmpty(uid) || uid.equals("0"));
	}
	protected void setAutoLogin(boolean b){
		isAutoLogin=b;
	}
	/**
	 * Returns null for every other list type, so loadCache and saveCache do nothing for them.
	 */
	protected String getCacheName() {
		String cacheName = null;
		if (listType == MBlogListType.MBlogListTypeHome) {
			cacheName = "home";
		} else if (listType == MBlogListType.MBlogListTypeCommentMy) {
			cacheName = "comment_my";
		} else if (listType == MBlogListType.MBlogListTypeAtMy) {
			cacheName = "at_my";
		} else if (listType == MBlogListType.MBlogListTypeMyFavorite) {
			cacheName = "fav";
		}
		return cacheName;
	}

	/**
	 * 加载缓存
	 */
	protected void loadCache() {
		String cacheName = getCacheName();		
		if (cacheName == null || TextUtils.isEmpty(cacheName)) {
			return;
		}
		// Runs on the background thread during the first load and replaces mblogs with whatever
		// the cache returns.
		mblogs = (MBlogList) DataCache.getInstance(this).load(cacheName);		
	}

	/**
	 * 保存缓存
	 * 
	 * @param flag
	 *            真保存否
	 */
	protected void saveCache(boolean flag) {
		String cacheName = getCacheName();
		if (cacheName == null || TextUtils.isEmpty(cacheName)) {
			return;
		}
		// The flag is passed straight to DataCache.save: finishLoadMBlogList passes false after
		// the first load and true after a refresh.
		DataCache.getInstance(this).save(cacheName, mblogs, flag);		
	}
	private int moreResId=R.layout.more_list_item_view;
	public void setMoreResId(int moreResId){
		this.moreResId=moreResId;
	}
	protected void setLayout() {
		super.setView(R.layout.mblog_list);
	}	

	public int getMBlogListCount() {
		int count = 0;
		if (mblogs != null) {
			count = mblogs.listMBlog.size();
		}
		return count;
	}	
	public void setMBlogListType(MBlogListType type) {
		this.listType = type;
	}
	public void setRefreshRight(boolean b){
		this.isRefreshRight=b;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {		
		this.token = token;
	}

	/**
	 * Request parameters are joined in order: the instance's otherParams list, then the caller's
	 * list, then uid when set. isRefresh is stored before the task starts because the background
	 * step reads it.
	 */
	public void loadMBlogList(boolean isRefresh, List<NameValuePair> otherParams) {
		if (!taskMBlogListFree) {//如果线程有任务执行，则不进行下列代码块操作
			return;
		}
		this.isRefresh = isRefresh;	
		mblogListTask = new MBlogListTask();
		List<NameValuePair> taskParams = new ArrayList<NameValuePair>();
		if (this.otherParams != null && this.otherParams.size() > 0) {
			taskParams.addAll(this.otherParams);
		}
		if (otherParams != null) {
			taskParams.addAll(otherParams);
		}
		if (uid != null && !TextUtils.isEmpty(uid)) {
			taskParams.add(new BasicNameValuePair("uid", uid));
		}
		mblogListTask.execute(taskParams);
		// doOther runs right after the task is scheduled, not after the load completes.
		doOther();
	}

	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	public void reloadMBlogList() {
		loadMBlogList(true, null);
	}

	public void loadMoreMBlogList() {
		List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
		// Requests the page the previous response named as next. For example, page_next 3 sends
		// page=3, and because this is not a refresh the task appends the result.
		otherParams.add(new BasicNameValuePair("page", "" + mblogs.page_next));
		loadMBlogList(false, otherParams);
	}

	protected void doOther() {
	}

	/**
	 * Called from onPreExecute on the UI thread, before the background step runs.
	 */
	protected void startLoadMBlogList() {
		if (isFirstLoading) {
		showWaitTips(R.string.loading);
		}
		if(isRefreshRight){
		ly.rightButton.setVisibility(View.GONE);
		ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskMBlogListFree = false;
	}

	/**
	 * The first load saves the cache with flag false and a refresh saves it with flag true. The
	 * busy flag is cleared last, so new loads are accepted again.
	 */
	protected void finishLoadMBlogList() {      
		if (isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
			saveCache(false);
		}
		if(isRefreshRight){
		ly.rightButton.setVisibility(View.VISIBLE);
		ly.progressButton.setVisibility(View.GONE);
		}
		if (isRefresh) {
			m_lvMain.onRefreshComplete();   //update refresh time
			saveCache(true);
		}
		isRefresh = false;
		taskMBlogListFree = true;
		closeMoreWaitProgress();
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null)
			m_pbMoreWait.setVisibility(View.GONE);
		// Cleared so that the next loadMore looks up the progress bar of the row it was given.
		m_pbMoreWait = null;
	}

	protected void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	@Override
	protected void handleTitleBarEvent(int which) {
		// Title-bar button 1 opens the compose screen; any other button reloads the list.
		if (which == 1) {
			Utils.publishNewBlog(MBlogListActivity.this, false, null);
		} else {
			reload();
		}
	}

	public void loadMore(View view) {
		loadMoreMBlogList();
		if (view != null) {
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no posts loaded, clicks are ignored, including clicks on the "more" row.
		if (getMBlogListCount() < 1) {
			return;
		}
		if (parent == m_lvMain) {
			// Shifts past the header row. A position equal to the post count is the trailing
			// "more" row: with 20 posts, list position 21 becomes 20 and loads the next page.
			position--;
			if (position == getMBlogListCount()) {
				loadMore(view);
			} else if (position >= 0) {
				// When logged out, only the hot-comments, hot-forwards and new lists show the
				// login toast; the other list types ignore the tap.
				if(!isLogin()){					
					if(listType==MBlogListType.MBlogListTypeHotComments||listType==MBlogListType.MBlogListTypeHotForwards||listType==MBlogListType.MBlogListTypeNew){
						Utils.showToast(this, R.string.no_login, 0);
					}
				}else{				
				MBlog mblog = mblogs.listMBlog.get(position);
				String rtid = mblog.roottid;
				if (listType == MBlogListType.MBlogListTypeComment) {
					rtid = mblog.parent_id;
				}
				MBlog retweet = null;
				if (mblog.root_topic != null) {
					retweet = mblog.root_topic;
				}
				// Records the tapped index in a static field that the detail screen can read.
				MblogListToMblogDetail.whichPosition=position;				
				Utils.showMBlogDetail(MBlogListActivity.this, new MBlogDetailParam(mblog,retweet),false,null);
			}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consumed = false;
		if(!isLogin()){					
			if(listType==MBlogListType.MBlogListTypeHotComments||listType==MBlogListType.MBlogListTypeHotForwards||listType==MBlogListType.MBlogListTypeNew){
				Utils.showToast(this, R.string.no_login, 0);
			}
			consumed=true;
		}else if (getMBlogListCount() < 1) {
			consumed = true;
		} else if (parent == m_lvMain && position >= 1 && position <= getMBlogListCount()) {
			itemPosition = position - 1;
			String uid = mblogs.listMBlog.get(itemPosition).uid;			
			// When this activity is hosted inside a parent activity, the parent is used as the
			// dialog context.
			Activity mContext = this.getParent() != null ? this.getParent()
					: this;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.menu_weibo_operation);
			// The user's own posts, and any post when the role is admin, get the my_mblog_choose
			// items; the listener maps item indexes 0 to 5 to its actions.
			if (uid.equals(this.uid) || Constants.ROLE_TYPE.equals("admin")) {
				builder.setItems(R.array.my_mblog_choose, this.listener);
			} else {
				builder.setItems(R.array.mblog_choose, this.listener);
			}
			builder.show();
			consumed = true;			
		}
		return consumed;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {	
		if(isAutoLoadMore){
		// Auto-load fires only when there are more than 20 rows and the last row is visible. For
		// example, first 15 + visible 6 = 21 against a total of 21 gives over 0, so the next page
		// loads; the busy flag prevents repeated calls.
		if (totalItemCount > 20) {
			int last = firstVisibleItem + visibleItemCount;
			int over = totalItemCount - last;
			if (over == 0) {
				loadMore(adapterMBlogList.viewMore);
			}
		}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state shows the scroll-to-top button, and tapping it hides the
		// button again.
		if (!btnScrollTop.isShown()) {
			btnScrollTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MBlogListTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int code = 0;
			List<NameValuePair> otherParams = null;
			boolean runBackGround = false;
			if (params.length > 0) {
				otherParams = params[0];
			}
			// On a first load with nothing in memory, only the @ and comment lists read the cache,
			// and only when their new-notice count is zero. A non-empty cached list is reported as
			// code 200 without a network request.
			if (isFirstLoading && mblogs == null) {		
				if (listType == MBlogListType.MBlogListTypeAtMy) {
					if (NoticeNumber.at_new <= 0) {
						loadCache();
					}else{
						runBackGround=true;
					}
				}else if(listType==MBlogListType.MBlogListTypeCommentMy){
					if(NoticeNumber.comment_new<=0){
						loadCache();
					}else{
						runBackGround=true;
					}
				}
				if (mblogs != null && mblogs.listMBlog.size() > 0) {
			 		runBackGround = true;
					code = 200;
				}
			}
			// finish job in background
			synchronized (this) {
				if (!runBackGround) {
					MBlogListDataSource mblogListDataSource = Controller
							.getInstance(MBlogListActivity.this).getMBlogList(
									listType, otherParams);					
					code = mblogListDataSource.code;					
					if (code == 200) {
						// An empty list or a refresh replaces mblogs with the fetched page and
						// resets the matching new-notice counter, then broadcasts the reset.
						if (mblogs == null
								|| mblogs.listMBlog.size() < 1
								|| isRefresh) {
							mblogs = null;
							mblogs = mblogListDataSource.mblogs;
							Intent intent = new Intent("com.melrotix.home.action.NOTICE");
							if(listType == MBlogListType.MBlogListTypeAtMy) {
								NoticeNumber.at_new = 0;
								intent.putExtra("dowhat", "release_atmy_number");
								MBlogListActivity.this.sendBroadcast(intent);
							}else if (listType == MBlogListType.MBlogListTypeCommentMy) {
							     NoticeNumber.comment_new = 0;
							     intent.putExtra("dowhat", "release_commentmy_number");
							     MBlogListActivity.this.sendBroadcast(intent);
							}
						} else {						
							// Any other successful load appends: the page numbers and total come
							// from the new page, and its posts and parent posts are added to what
							// is already held.
							mblogs.page_next = mblogListDataSource.mblogs.page_next;
							mblogs.page = mblogListDataSource.mblogs.page;
							mblogs.iTotalNum = mblogListDataSource.mblogs.iTotalNum;
							mblogs.listMBlog
									.addAll(mblogListDataSource.mblogs.listMBlog);
							mblogs.listParentMBlog
									.putAll(mblogListDataSource.mblogs.listParentMBlog);
						}
					} else if (code == 400) {
						// On a 400 or 600 result during a refresh, the held list is dropped.
						if (isRefresh) {
							mblogs = null;
						}
						} else if (code == 600) {
						if (isRefresh) {
							mblogs = null;
						}
					}
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still frees the busy flag and restores the title-bar buttons.
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer result) {
			int code = result;
			// The empty-list footer is removed on every result before it may be added again, so it
			// never appears twice.
			m_lvMain.removeFooterView(vFooter);
			// A success that holds no posts is handled as 400, the no-data case.
			if (code == 200 && mblogs.listMBlog.size() < 1) {
				code = 400;
			}
			Log.i("info", "code" + code);
			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();
			} else if (code == 400) {
				// The empty tip appears only on a refresh or the first load; an empty "more" page
				// leaves the list as it was.
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);// not show blackface
															// when no data
					adapterMBlogList.notifyDataSetChanged();
					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					// The tip text depends on the list type: comment lists and search results have
					// their own messages, and every other type uses the generic one.
					int resId = R.string.tips_no_mblog;
					if (listType == MBlogListType.MBlogListTypeComment) {
						resId = R.string.tips_no_comment;
					} else if (listType == MBlogListType.MBlogListTypeSearch) {
						resId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {
				Utils.showToast(MBlogListActivity.this, R.string.error_600, 0);
			}else if (code == 12) {
					Utils.showToast(MBlogListActivity.this, R.string.ip_is_invalid, 1);
			}else if (code == 13) {
					Utils.showToast(MBlogListActivity.this, R.string.token_failure, 0);
					Intent intent = new Intent(MBlogListActivity.this,
							SwitchUserActivity.class);
					startActivity(intent);
					MBlogListActivity.this.finish();
			}
			// Code 13 finishes the activity after opening the account switch screen, so the
			// busy-state reset is skipped only for that code.
			if(code!=13){
			finishLoadMBlogList();
			}
		}

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}

	}

    class DeleteMBlogTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			// Returns the delete call's status code; onPostExecute treats only 200 as success.
			return Controller.getInstance(MBlogListActivity.this).deleteMBlog(tid);
		}

		@Override
		protected void onPostExecute(Integer result) {
			ll_deleteMbloging.setVisibility(View.GONE);
            if(result == 200) {
				Utils.showToast(MBlogListActivity.this, R.string.delete_mblog_success, 0);			
				// Removes the post at itemPosition, the row chosen by the last long press.
				adapterMBlogList.deleteItem(itemPosition);
	            adapterMBlogList.notifyDataSetChanged();
            }else {				
				Utils.showToast(MBlogListActivity.this, R.string.delete_mblog_fail, 0);
			}

		}
    }

}
