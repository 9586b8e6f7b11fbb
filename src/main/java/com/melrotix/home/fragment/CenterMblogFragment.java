/*
 * Shows a pull-to-refresh list of microblog posts and keeps the current data in the field mblogs,
 * which the adapter, the click handlers and the broadcast receiver all read. onCreateView builds
 * the views, takes the uid from the account when none usable was set, and starts the first load.
 * MBlogListTask reads the cache on that first load or calls the controller, then merges or
 * replaces mblogs in onPostExecute on the UI thread. Only one load runs at a time:
 * startLoadMBlogList clears taskMBlogListFree and finishLoadMBlogList sets it again. Item clicks
 * open a post or fetch the next page, long clicks open an action dialog, and a popup changes the
 * sort order and reloads with new query pairs.
 */
package com.melrotix.home.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotix.home.MainTabActivity;
import com.melrotix.home.R;
import com.melrotix.home.SettingBrowseModeActivity;
import com.melrotix.home.SwitchUserActivity;
import com.melrotix.home.adapter.MBlogListAdapter;
import com.melrotix.home.cache.DataCache;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelCategoryGlobal;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.data.param.MblogListToMblogDetail;
import com.melrotix.home.data.param.ScrollHomeSelectType;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.models.Account;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博列表Fragment
 *
 */
public class CenterMblogFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Passed to the adapter in onCreateView; its handleMessage ignores every message.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Button menuBtn;

	/** 查看用户 */
	private String uid = "";
	private RelativeLayout rl_topbar;
	private Button btnScrollTop;
	private PullToRefreshListView m_lvMain;
	/** 数据适配器 */
	private MBlogListAdapter adapterMBlogList;
	/**
	 * Inflated once and reused: onPostExecute removes this same view before each result and adds
	 * it back only when an empty first load or refresh needs the tip.
	 */
	private View vFooter;
	/**
	 * Spinner inside the "more" row; loadMore sets and shows it, and closeMoreWaitProgress hides
	 * and drops it when a load ends.
	 */
	private ProgressBar m_pbMoreWait;
	/** 微博类型 */
	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeHome;

	/** 数据列表 */
	public MBlogList mblogs = null;
	/** 是否自动登录 */
	private boolean isAutoLogin = true;
	/** 刷新时是否在标题栏显示进度 */
	private boolean isRefreshRight = true;
	private ProgressBar pb_waiting;
	private LinearLayout ll_middle_waiting;
	private LinearLayout ll_deleteMbloging;
	private ImageView iv_publishMblog;
	private ImageView iv_refresh;
	private LayoutInflater inflater;
	/** 是否允许任务开启 */
	private boolean taskMBlogListFree = true;
	/** 是否刷新数据 */
	private boolean isRefresh = false;
	/**
	 * True until the first load finishes; it decides whether the task reads the cache and whether
	 * the middle waiting panel shows, and it keeps onResume from starting a second load before
	 * then.
	 */
	protected boolean isFirstLoading = true;
	/** 是否自动加载更多 */
	private boolean isAutoLoadMore = false;
	/**
	 * Index into mblogs.listMBlog of the last long-pressed row, that is the list position minus
	 * one; both the dialog listener and DeleteMBlogTask read it.
	 */
	public int itemPosition = 0;
	TextView tv_topbar_nick;
	private View acbuwaPage;
	/**
	 * Handed to the adapter only in onCreateView, so setMoreResId changes the layout only when
	 * called before the view is created.
	 */
	private int moreResId = R.layout.more_list_item_view;// 更多按钮布局
	// 排序方式的布局
	PopupWindow mPopupWindow;
	private LinearLayout ll_orderbyDig, ll_orderbyNew, ll_orderbyRec;
	/**
	 * These two codes are passed to MblogFavoriteTask when a post is added to favorites from this
	 * list.
	 */
	private static final int FROM_MBLOG_LIST = 201;
	private static final int OP_FAV_ADD = 101;
	/**
	 * Extra query pairs sent with every load; setOtherParams appends one pair, while
	 * resetOtherParams replaces them all.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so initPopupWindow can inflate the sort popup layout.
		this.inflater = inflater;
		acbuwaPage = inflater.inflate(R.layout.home_scroll_mblog_list, null);
		rl_topbar = (RelativeLayout) acbuwaPage.findViewById(R.id.rl_top_bar);
		iv_publishMblog = (ImageView) acbuwaPage.findViewById(R.id.iv_topbar_publishMblog);
		iv_publishMblog.setOnClickListener(this);
		iv_refresh = (ImageView) acbuwaPage.findViewById(R.id.iv_topbar_refresh);
		iv_refresh.setOnClickListener(this);
		pb_waiting = (ProgressBar) acbuwaPage.findViewById(R.id.pb_topbar);
		ll_middle_waiting = (LinearLayout) acbuwaPage.findViewById(R.id.ll_middle_waiting);
		ll_deleteMbloging = (LinearLayout) acbuwaPage.findViewById(R.id.ll_homeScroll_deleteMblog_middle_waiting);

		tv_topbar_nick = (TextView) acbuwaPage.findViewById(R.id.tv_topbar_nick);
		tv_topbar_nick.setOnClickListener(this);

		menuBtn = (Button) acbuwaPage.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(this);
		((HomeMblogFragmentActivity) getActivity()).setMenuBtn(menuBtn);

		btnScrollTop = (Button) acbuwaPage.findViewById(R.id.btnScrollTop);
		btnScrollTop.setOnClickListener(this);

		// 微博列表
		adapterMBlogList = new MBlogListAdapter(getActivity(), handler, mblogs, listType);
		adapterMBlogList.setMoreResId(moreResId);
		m_lvMain = (PullToRefreshListView) acbuwaPage.findViewById(R.id.homeScrollmblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);
		((HomeMblogFragmentActivity) getActivity()).setMenuBtn(m_lvMain);
		// Built here, but only attached as a footer by onPostExecute when there is an empty-list
		// tip to show.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);

		initPopupWindow();
		//接收所有变化的转发或者评论
		if(numChangeBroadcastReceiver==null){
			// Registered only when no receiver exists yet, so recreating the view does not
			// register a second one; onDestroy unregisters it.
			numChangeBroadcastReceiver=new NumChangeBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.melrotix.home.action.COMMENT_NUM_CHANGEED");
			filter.addAction("com.melrotix.home.action.FORWORD_NUM_CHANGEED");
			getActivity().registerReceiver(numChangeBroadcastReceiver, filter);
		}
		
		// uid may hold text that is not a number; a parse failure leaves tempUid at 0, so the
		// account uid is used. For example "" gives 0 and is replaced, while "57" is kept.
		int tempUid = 0;
		try {
			tempUid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
		}

		if (uid == null || TextUtils.isEmpty(uid) || tempUid <= 0) {
			Account act = AccountUtils.get(getActivity(), isAutoLogin);
			if (act != null) {
				uid = act.uid;
			}
		}

		tv_topbar_nick.setText(AccountUtils.get(getActivity()).nick);
		// A disabled view gets no clicks, so tapping the nick does not open the sort popup unless
		// setTopBarTextEnable(true) is called later.
		setTopBarTextEnable(false);

		// 下拉刷新事件绑定
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// A pull-down calls the refresh path, which replaces the list instead of appending to
			// it.
			public void onRefresh() {
				reloadMBlogList();
			}
		});

		// On this first call isFirstLoading is true and mblogs is usually null, so the task tries
		// the cache before the network.
		loadMBlogList();

		return acbuwaPage;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the shared flag is set, the title and uid are taken from the current account and
		// the flag is reset so this runs once per request; before the first load has finished, no
		// reload is started here.
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			tv_topbar_nick.setText(AccountUtils.get(getActivity()).nick);
			ChannelCategoryGlobal.isNeedGetData = true;
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			if (!isFirstLoading) {
				clearData();
				setUid(AccountUtils.get(getActivity()).uid);
				reload();
			}
		}
		// Display preferences are read again on every resume so changes made on settings screens
		// take effect; the defaults are fast scroll off, auto load off, sound on, browse mode 1
		// and font size 15.
		SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isFastScroll = prefers.getBoolean("fast_scroll", false);
		m_lvMain.setFastScrollEnabled(isFastScroll);
		m_lvMain.setFocusable(isFastScroll);
		isAutoLoadMore = prefers.getBoolean("auto_load_more", false);

		Constants.OPERATION_SOUND = prefers.getBoolean("sound", true);
		int browseMode = prefers.getInt("browse_mode", 1);
		adapterMBlogList.setBrowseMode(browseMode);
		float currentSize = prefers.getFloat("mblog_font_size", 15);
		adapterMBlogList.setContentFontSize(currentSize);
		// Redraws the rows so the new browse mode and font size apply to posts already shown.
		adapterMBlogList.notifyDataSetChanged();
	}

	/** 初始化排序信息 */
	public void initPopupWindow() {
		// The popup holds three sort rows whose clicks go to onClick; it is built once per view
		// and shown from the title nick.
		View orderbyView = inflater.inflate(R.layout.channel_orderby_item, null);
		mPopupWindow = new PopupWindow(orderbyView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// Giving the focusable popup a background lets it close on a touch outside it or on the
		// back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		ll_orderbyDig = (LinearLayout) orderbyView.findViewById(R.id.ll_channnelOrderby_dig);
		ll_orderbyDig.setOnClickListener(this);
		ll_orderbyNew = (LinearLayout) orderbyView.findViewById(R.id.ll_channnelOrderby_new);
		ll_orderbyNew.setOnClickListener(this);
		ll_orderbyRec = (LinearLayout) orderbyView.findViewById(R.id.ll_channnelOrderby_rec);
		ll_orderbyRec.setOnClickListener(this);

	}

	void setTopBarTextEnable(boolean enabled) {
		tv_topbar_nick.setEnabled(enabled);
	}

	/**
	 * Drops only this reference; the adapter keeps showing its own list until setMBlogList is
	 * called.
	 */
	public void clearData() {
		mblogs = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	/**
	 * Maps the list type to a cache key; any other type gives null, and then loadCache and
	 * saveCache do nothing.
	 */
	protected String getCacheName() {
		String cacheName = null;
		if (this.listType == ApiUtils.MBlogListType.MBlogListTypeHome) {
			cacheName = "home";
		} else if (this.listType == ApiUtils.MBlogListType.MBlogListTypeCommentMy) {
			cacheName = "comment_my";
		} else if (this.listType == ApiUtils.MBlogListType.MBlogListTypeAtMy) {
			cacheName = "at_my";
		} else if (this.listType == ApiUtils.MBlogListType.MBlogListTypeMyFavorite) {
			cacheName = "fav";
		}

		return cacheName;
	}

	/**
	 * Overwrites mblogs with whatever the cache returns, which may be null.
	 */
	protected void loadCache() {
		String cacheName = getCacheName();
		if (cacheName == null || TextUtils.isEmpty(cacheName)) {
			return;
		}
		mblogs = (MBlogList) DataCache.getInstance(getActivity()).load(cacheName);
	}

	/**
	 * The flag goes straight to DataCache: finishLoadMBlogList passes false after the first load
	 * and true after a refresh.
	 */
	protected void saveCache(boolean isClear) {
		String cacheName = getCacheName();
		if (cacheName == null || TextUtils.isEmpty(cacheName)) {
			return;
		}
		DataCache.getInstance(getActivity()).save(cacheName, mblogs, isClear);
	}

	/**
	 * 设置更多布局资源ID
	 * 
	 * @param resId
	 */
	public void setMoreResId(int resId) {
		moreResId = resId;
	}

	/**
	 * 获取微博列表总条数
	 * 
	 * @return
	 */
	public int getMBlogListCount() {
		// Returns 0 while no list is loaded, so callers can check for emptiness without a null
		// test.
		int nCount = 0;
		if (mblogs != null) {
			nCount = mblogs.listMBlog.size();
		}
		return nCount;
	}

	/**
	 * 设置列表类型
	 * 
	 * @param type
	 *            MBlogListTypeHome=首页，MBlogListTypePublic=随便看看
	 *            MBlogListTypeUser=个人微博, MBlogListTypeCommentMy=评论我的,
	 *            MBlogListTypeAtMy=@我的, MBlogListTypeMyTopic=微话题,
	 *            MBlogListTypeComment=单条微博评论列表,
	 *            MBlogListTypeRT=单条微博转发列表,
	 *            MBlogListTypeMyFavorite=我的收藏
	 */
	public void setMBlogListType(ApiUtils.MBlogListType type) {
		listType = type;
	}

	/**
	 * 设置标题栏刷新状态
	 * 
	 * @param isGiven
	 *            加载时是否在标题栏显示进度
	 */
	public void setRefreshRight(boolean isGiven) {
		isRefreshRight = isGiven;
	}

	/**
	 * To affect the first load, this must be called before onCreateView; an empty or non-positive
	 * value is replaced there by the account uid.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setOtherParams(NameValuePair nameValues) {
		// Recreates the list if it is null so the append cannot fail.
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(nameValues);
	}

	public void resetOtherParams(List<NameValuePair> nameValuePairs) {
		// Clears the existing list in place and fills it again, so later loads send only the new
		// pairs.
		otherParams.clear();
		otherParams.addAll(nameValuePairs);
	}

	/**
	 * 加载微博列表
	 */
	public void loadMBlogList(boolean refresh, List<NameValuePair> params) {
		// While a load is running, the call is dropped, not queued. Pairs are sent in this order:
		// other params, call params, uid; for example, a next-page load with page_next 3 after
		// choosing "new" sends orderby=new, page=3, uid=….
		if (taskMBlogListFree) {
			this.isRefresh = refresh;
			// A new task is made for each load because an AsyncTask instance can be executed only
			// once.
			mblogListTask = new MBlogListTask();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (otherParams != null && otherParams.size() > 0) {
				nameValuePairs.addAll(otherParams);
			}
			if (params != null) {
				nameValuePairs.addAll(params);
			}
			if (uid != null && !TextUtils.isEmpty(uid)) {
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
			}
			mblogListTask.execute(nameValuePairs);
			// Empty hook run right after the task starts, for subclasses to add work.
			doOther();
		}
	}

	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	/**
	 * 刷新微博列表
	 */
	public void reloadMBlogList() {
		loadMBlogList(true, null);
	}

	/**
	 * Needs mblogs to be non-null, because the page number comes from page_next of the last loaded
	 * response.
	 */
	public void loadMoreMBlogList() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("page", mblogs.page_next
				+ ""));
		loadMBlogList(false, nameValuePairs);
	}

	protected void doOther() {
	}

	/**
	 * 设置开始加载状态
	 */
	protected void startLoadMBlogList() {
		// Runs from onPreExecute on the UI thread; it clears the free flag, which blocks any other
		// load until finishLoadMBlogList.
		if (isFirstLoading) {
			ll_middle_waiting.setVisibility(View.VISIBLE);
		}
		if (isRefreshRight) {
			iv_refresh.setVisibility(View.GONE);
			pb_waiting.setVisibility(View.VISIBLE);
		}
		taskMBlogListFree = false;
	}

	/**
	 * 设置加载完毕状态
	 */
	protected void finishLoadMBlogList() {
		// The first completed load saves the cache without clearing it; a refresh ends the pull
		// animation and saves with clearing.
		if (isFirstLoading) {
			isFirstLoading = false;
			ll_middle_waiting.setVisibility(View.GONE);
			saveCache(false);
		}
		if (isRefreshRight) {
			iv_refresh.setVisibility(View.VISIBLE);
			pb_waiting.setVisibility(View.GONE);
		}
		if (isRefresh) {
			m_lvMain.onRefreshComplete();
			saveCache(true);
		}
		// Resetting both flags here lets the next scroll, click or pull start a new load.
		isRefresh = false;
		taskMBlogListFree = true;
		closeMoreWaitProgress();
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		// Dropped so that a later load only hides the spinner of the row that asked for it.
		m_pbMoreWait = null;
	}

	/**
	 * Shows the pull header as refreshing and jumps to the top before starting a refresh load.
	 */
	public void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	/**
	 * The spinner is shown even when the load request is dropped because one is already running;
	 * it is then hidden when that running load finishes.
	 */
	public void loadMore(View v) {
		loadMoreMBlogList();
		if (v != null) {
			m_pbMoreWait = (ProgressBar) v.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnScrollTop) {
			// Position 1 is the first post, because list positions are offset by one header row,
			// as onItemClick also assumes.
			m_lvMain.setSelection(1);
			btnScrollTop.setVisibility(View.GONE);

		} else if (v == menuBtn) {
			((HomeMblogFragmentActivity) getActivity()).showLeft();
		} else if (v == iv_publishMblog) {// 发布微博
			// Marks that a channel may be chosen when publishing, and that the post comes from a
			// channel when a current channel id is set.
			ChannelEdit.isCanSelectChannel = true;
			if(ChannelCategoryGlobal.currentChannelId!=null){
				ChannelEdit.isFromChannel = true;
			}
			Utils.publishNewBlog(getActivity(),false,null);
		} else if (v == tv_topbar_nick) {// 频道排序
			// Shows the popup at top centre, 75 pixels down, then highlights the row that matches
			// the stored order.
			mPopupWindow.showAtLocation(tv_topbar_nick, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 75);
			if (ChannelCategoryGlobal.currentChannelOderby.equals("dig")) {// 热门
				setOrderbyBackground(1);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("new")) {// 最新
				setOrderbyBackground(2);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("rec")) {// 推荐
				setOrderbyBackground(3);
			}
		} else if (v == iv_refresh) {// 刷新
			reload();

		} else if (v == ll_orderbyDig) {
			setOrderbyBackground(1);
			clickOrderbyLL("dig");
			ChannelCategoryGlobal.currentChannelOderby = "dig";
		} else if (v == ll_orderbyNew) {
			setOrderbyBackground(2);
			clickOrderbyLL("new");
			ChannelCategoryGlobal.currentChannelOderby = "new";
		} else if (v == ll_orderbyRec) {
			setOrderbyBackground(3);
			clickOrderbyLL("rec");
			ChannelCategoryGlobal.currentChannelOderby = "rec";
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// With no posts the long click is consumed and nothing opens; positions outside 1..count,
		// the header and the more row, return false.
		boolean result = false;
		if (getMBlogListCount() < 1) {
			result = true;
		} else if (parent == m_lvMain) {
			if (position >= 1 && position <= getMBlogListCount()) {
				itemPosition = position - 1;
				final String itemuid = mblogs.listMBlog.get(itemPosition).uid;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.menu_weibo_operation);
				// 自己的微博或管理员可删除
				if (itemuid.equals(uid) || Constants.ROLE_TYPE.equals("admin")) {
					// The post's own author or an admin gets the item array that includes delete;
					// everyone else gets the shorter array.
					builder.setItems(R.array.my_mblog_choose, listener);
				} else {
					builder.setItems(R.array.mblog_choose, listener);
				}

				builder.show();
				result = true;
			}
		}
		return result;
	}

	// 点长按弹出的item事件监听
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which indexes the item array chosen in onItemLongClick; cases 0 to 5 are handled,
			// and case 5 is the delete confirmation.
			final MBlog mblog = mblogs.listMBlog.get(itemPosition);
			switch (which) {
			case 0:// 评论
				boolean isComment = false;
				// isComment is true only when roottid is non-empty and not "0"; for example,
				// roottid "0" gives false and "12" gives true.
				if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid)
						&& !mblog.roottid.equals("0")) {
					isComment = true;
				}
				CommentParam commentParam = new CommentParam(getActivity(),
						mblog.roottid, mblog.tid, isComment);
				Utils.comment(getActivity(), commentParam, false, null);
				break;
			case 1:// 转发
				Utils.forward(getActivity(), mblog.tid, false, null);
				break;
			case 2:// 收藏
				new MblogFavoriteTask(getActivity(), OP_FAV_ADD, FROM_MBLOG_LIST)
						.execute(mblog.tid);
				break;
			case 3:// 查看用户信息
				Utils.showUserInfo(getActivity(), mblog.uid);
				break;
			case 4:// 浏览设置
				Intent settingPreferencesIntent = new Intent(getActivity(),
						SettingBrowseModeActivity.class);
				getActivity().startActivity(settingPreferencesIntent);
				break;
			case 5:// 删除
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts the delete; DeleteMBlogTask then removes the row at
						// itemPosition on success.
						new DeleteMBlogTask().execute(mblog.tid);

					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				builder.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
		// Positions are shifted by one header row: with 20 posts, clickedPosition 1 opens index 0,
		// 21 maps to 20, which equals the count and loads more, and 0 maps to -1, which is
		// ignored.
		if (parent == m_lvMain) {
			if (getMBlogListCount() < 1) {
				return;
			}
			int position = clickedPosition - 1;
			if (position == getMBlogListCount()) {
				loadMore(view);
			} else if (position >= 0) {
				MBlog mblog = mblogs.listMBlog.get(position);
				MBlog mblogRoot = null;
				String roottid = mblog.roottid;
				String parentId = null;
				if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
					// 单条微博评论列表（这条微博是其它人的微博）
					parentId = mblog.parent_id;
				}
				if (mblog.root_topic != null) {// 最顶层的一条微博，在根微博顺嵌套中用到的。
					mblogRoot = mblog.root_topic;
				}
				// The static position lets the detail screen move up and down through this list
				// from the tapped post.
				MblogListToMblogDetail.whichPosition = position;//用于上下滑动查看微博的position定位
				MBlogDetailParam mBlogDetailParam = new MBlogDetailParam(mblog, mblogRoot);
				Utils.showMBlogDetail(getActivity(), mBlogDetailParam, false, null);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The scroll-to-top button appears on any change of scroll state and is hidden again only
		// when it is tapped.
		if (!btnScrollTop.isShown()) {
			btnScrollTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads more when the last row is visible and more than 20 rows exist; for example, first
		// 15, visible 7 and total 22 gives 22 - 22 = 0. onScroll fires often, and repeats are
		// dropped while a load runs.
		if (isAutoLoadMore) {
			if (totalItemCount > 20
					&& (totalItemCount - (firstVisibleItem + visibleItemCount)) == 0) {
				loadMore(adapterMBlogList.viewMore);
			}
		}

	}

	private MBlogListTask mblogListTask;

	/**
	 * Loads one page in the background: the first load may come from the cache, later loads from
	 * the controller, and onPostExecute applies the result and updates the footer and toasts.
	 */
	class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		/**
		 * The background step records its decision in these fields: append merges loaded into
		 * mblogs, and replace swaps mblogs for loaded. onPostExecute applies them on the UI
		 * thread.
		 */
		private MBlogList loaded = null;
		private boolean append = false;
		private boolean replace = false;

		@SuppressWarnings("unused")
		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> filters = params.length > 0 ? params[0] : null;
			int code = 0;
			boolean isFromCache = false;
			// 首次加载先尝试读取缓存
			if (isFirstLoading && mblogs == null) {
				// If the cache holds at least one post, the network is skipped, the result counts
				// as 200, and both append and replace stay false, so the cached mblogs is shown as
				// it is.
				loadCache();
				if (mblogs != null && mblogs
						.listMBlog.size() > 0) {
					code = 200;
					isFromCache = true;
				}
			}
			if (!isFromCache) {
				Controller controller = Controller.getInstance(getActivity());
				MBlogListDataSource datasource = controller.getMBlogList(listType,
						filters);
				code = datasource.code;
				if (code == 200) {
					// A new page is appended only when posts already exist and this is not a
					// refresh; otherwise the result replaces the list.
					if (mblogs != null && mblogs.listMBlog.size() >= 1 && !isRefresh) {
						append = true;
						loaded = datasource.mblogs;
					} else {
						replace = true;
						loaded = datasource.mblogs;
					
			            // On a replace it also calls getNewTopicDataSource(1) and sends a NOTICE
			            // broadcast whose dowhat is release_shouye_number.
			            Controller.getInstance(getActivity()).getNewTopicDataSource(1);

			            Intent intent = new Intent("com.melrotix.home.action.NOTICE");
			            intent.putExtra("dowhat", "release_shouye_number");
			            getActivity().sendBroadcast(intent);

					}
				} else if (code == 400) {
					// On a refresh that fails with 400 or 600, replace is set while loaded is
					// still null, so onPostExecute sets mblogs to null.
					if (isRefresh) {
						replace = true;
					}
				} else if (code == 600) {// HTTP code错误
					if (isRefresh) {
						replace = true;
					}
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			// Resets the loading UI and flags so that a later load can start after a cancel.
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Append copies the paging fields from the new page and adds its posts and parent
			// entries to the existing list.
			if (append) {
				mblogs.page_next = loaded.page_next;
				mblogs.page = loaded.page;
				mblogs.iTotalNum = loaded.iTotalNum;
				mblogs.listMBlog.addAll(loaded.listMBlog);
				mblogs.listParentMBlog.putAll(loaded.listParentMBlog);
			} else if (replace) {
				clearData();
				mblogs = loaded;
			}
			m_lvMain.removeFooterView(vFooter);
			// A 200 with no posts is handled as 400 so the empty tip can appear.
			if (code == 200 && mblogs.listMBlog.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();
			} else if (code == 400) {
				// The tip is shown only on a first load or a refresh; an empty next page leaves
				// the current rows alone.
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();

					TextView tvTips = (TextView) vFooter.findViewById(R.id.tvTips);
					int resId = R.string.tips_no_mblog;
					// The tip text depends on the list type: comment lists and search lists have
					// their own messages, and other types use the no-posts text.
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						resId = R.string.tips_no_comment;
					} else if (listType == ApiUtils.MBlogListType.MBlogListTypeSearch) {
						resId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {// HTTP code错误
				Utils.showToast(getActivity(), R.string.error_600, Toast.LENGTH_SHORT);
			} else if (code == 12) {// ip被封
				Utils.showToast(getActivity(), R.string.ip_is_invalid, Toast.LENGTH_LONG);
			} else if (code == 13) {// 令牌失效
				Utils.showToast(getActivity(), R.string.token_failure, Toast.LENGTH_SHORT);
				// The user is sent to SwitchUserActivity and this activity finishes.
				Intent intent = new Intent(getActivity(), SwitchUserActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			// Skipped on code 13 because the activity is closing; the free flag then stays false.
			if (code != 13) {// token失效
				finishLoadMBlogList();
			}
		}

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}
	}

	/**
	 * Listens for the two count-change actions registered in onCreateView and bumps the matching
	 * post's reply or forward count.
	 */
	public class NumChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The post is found by the totid extra; when it is not in the current list no count
			// changes, but the list is still redrawn and the data-changed broadcast is still sent.
			String action = intent.getAction();
			String tid = intent.getStringExtra("totid");
			MBlog mblog=getMBlogById(tid);
			if (action.equals("com.melrotix.home.action.COMMENT_NUM_CHANGEED")) {
				if(mblog!=null){
					mblog.replys++;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent dataChangeIntent = new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				getActivity().sendBroadcast(dataChangeIntent);
			} else if (action.equals("com.melrotix.home.action.FORWORD_NUM_CHANGEED")) {
				if(mblog!=null){
					mblog.forwards++;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent dataChangeIntent = new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				getActivity().sendBroadcast(dataChangeIntent);
			}

		}

	}

	private NumChangeBroadcastReceiver numChangeBroadcastReceiver;
	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreateView registered on the same activity.
		getActivity().unregisterReceiver(numChangeBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Deletes one post by tid in the background, with the deleting panel shown from onPreExecute
	 * until onPostExecute.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// The only parameter is the tid; only code 200 counts as success.
			String tid = params[0];
			Controller controller = Controller.getInstance(getActivity());
			int code = controller.deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {
			// On success the adapter removes the row at itemPosition, the post that was
			// long-pressed.
			if (code == 200) {
				Utils.showToast(getActivity(), R.string.delete_mblog_success, Toast.LENGTH_SHORT);
				adapterMBlogList.deleteItem(itemPosition);
				adapterMBlogList.notifyDataSetChanged();
			} else {
				Utils.showToast(getActivity(), R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}
	}

	public MBlog getMBlogById(String tid) {
		// Linear search that returns the first post whose tid matches, or null when no list is
		// loaded or nothing matches.
		MBlog mBlog = null;
		if (mblogs == null) {
			return mBlog;
		}
		for (MBlog mblog : mblogs.listMBlog) {
			if (mblog.tid.equals(tid)) {
				mBlog = mblog;
				break;
			}
		}
		return mBlog;
	}

	public void setOrderbyBackground(int orderbyChanged) {
		// 1 is dig, 2 is new and 3 is rec; the chosen row gets the pressed drawable and the others
		// get colour 0, which is transparent. Other values change nothing.
		switch (orderbyChanged) {
		case 1:
			ll_orderbyDig.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyNew.setBackgroundColor(0);
			ll_orderbyRec.setBackgroundColor(0);
			break;
		case 2:
			ll_orderbyDig.setBackgroundColor(0);
			ll_orderbyNew.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyRec.setBackgroundColor(0);
			break;
		case 3:
			ll_orderbyDig.setBackgroundColor(0);
			ll_orderbyNew.setBackgroundColor(0);
			ll_orderbyRec.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			break;
		default:
			break;
		}

	}
	public void clickOrderbyLL(String orderby) {
		// For homeType "hot_recommend" the query pairs stay as they are and only a reload happens;
		// "my_channel" sends orderby only; any other type also sends id set to the current channel
		// id.
		if (!ScrollHomeSelectType.homeType.equals("hot_recommend")) {
			if (ScrollHomeSelectType.homeType.equals("my_channel")) {
				BasicNameValuePair orderbyParam = new BasicNameValuePair(
						"orderby", orderby);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(orderbyParam);
				resetOtherParams(nameValuePairs);
			} else {

				BasicNameValuePair channelIdParam = new BasicNameValuePair(
						"id", ChannelCategoryGlobal.currentChannelId);
				BasicNameValuePair orderbyParam = new BasicNameValuePair(
						"orderby", orderby);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(channelIdParam);
				nameValuePairs.add(orderbyParam);
				resetOtherParams(nameValuePairs);
			}

		}
		reload();
		mPopupWindow.dismiss();

	}
}
