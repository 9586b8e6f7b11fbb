/*
 * Shows a pull-to-refresh microblog feed next to a sliding side menu of channels, and lets the
 * user switch feeds, change sort order and act on single posts. onCreate builds both views through
 * init and initPopupWindow, registers two broadcast receivers, takes the uid from the stored
 * account, then starts the first loadMBlogList. Each load runs one MBlogListTask at a time,
 * guarded by taskMBlogListFree. The task reads the cache on the first load, otherwise asks
 * Controller, and either replaces mblogs or appends the next page. Menu clicks write the static
 * ScrollHomeSelectType.homeType, and getScrollView then switches listType and otherParams and
 * reloads. Long-press and delete both depend on itemPosition.
 */
package net.belritec.t.scroll;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.MainTabActivity;
import net.belritec.t.R;
import net.belritec.t.SettingBrowseModeActivity;
import net.belritec.t.SwitchUserActivity;
import net.belritec.t.adapter.ChannelCategoryFirstAdapter;
import net.belritec.t.adapter.MBlogListAdapter;
import net.belritec.t.cache.DataCache;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.data.param.MblogListToMblogDetail;
import net.belritec.t.data.param.ScrollHomeSelectType;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.models.Account;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主页滑动
 */
public class HomeMblogScrollActivity extends ActivityGroup implements OnItemClickListener, OnItemLongClickListener,
		OnScrollListener, OnClickListener {
	public static final int DIALOG_MBLOG_OPERATION = 101; // 微博操作对话框
	private View vFooter;
	private MBlogListTask mblogListTask;
	/**
	 * True while no list task is running. loadMBlogList ignores calls while it is false.
	 * startLoadMBlogList clears it in onPreExecute and finishLoadMBlogList sets it again, so a
	 * task that never finishes would block every later load.
	 */
	private boolean taskMBlogListFree = true;
	/** mblogs：首页微博数据，page_next：下页页码，page：当前页码 */
	public MBlogList mblogs = null;// 微博列表
	/**
	 * Built in init with mblogs as it is at that moment. Later lists reach it only through
	 * setMBlogList in onPostExecute.
	 */
	private MBlogListAdapter adapterMBlogList;// 首页微博列表适配器
	public PullToRefreshListView m_lvMain;// 首页微博列表控件

	/**
	 * Decides which Controller list call is made and which cache name getCacheName returns.
	 * getScrollView changes it when the menu selection changes.
	 */
	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeHome;// 首页微博列表类型

	/**
	 * Filled in onCreate from the stored account when empty or not a positive number. Sent as the
	 * "uid" parameter when not empty, and compared with a post's uid to pick the long-press menu.
	 */
	private String uid = "";
	/**
	 * Extra request parameters for the current feed, such as channel id and orderby. They go into
	 * every load and are cleared whenever the feed type switches.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	/**
	 * Stays true until the first finishLoadMBlogList. While true, the task tries the cache before
	 * the network and the middle waiting view is shown.
	 */
	protected boolean isFirstLoading = true;
	/**
	 * Set on every load. True means the result replaces the list instead of being appended, and
	 * finishLoadMBlogList then completes the pull gesture and saves the cache.
	 */
	private boolean isRefresh = false;
	/**
	 * Index into mblogs.listMBlog, with the list header already removed, of the last long-pressed
	 * post. The dialog listener reads it, and so does DeleteMBlogTask when it removes the row.
	 */
	public int itemPosition = 0;
	/**
	 * When true, the top-bar refresh icon is swapped for a progress bar while a load runs.
	 */
	private boolean isRefreshRight = true;

	/** 是否自动加载更多 */
	private boolean isAutoLoadMore = false;

	/** 是否自动登录 */
	private boolean isAutoLogin = true;

	/**
	 * Passed to the list adapter. It ignores every message it gets.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Button menuBtn;
	private Button btnScrollTop;

	/** 主页三个功能的标识 **/
	public String type = "home";
	private ImageView iv_refresh;
	/**
	 * Page that holds the top bar and the feed list. It is placed as the second child of the
	 * horizontal scroll view, after a transparent placeholder.
	 */
	private View acbuwaPage;
	private TextView tv_topbar_nick;

	/** 滑动菜单TextView **/
	public TextView tv_menuHeadNick;
	public LinearLayout ll_menuHeadRecommend, ll_menuHeadMyChannel, ll_menuHeadMyHome;
	public LinearLayout ll_menuHeadWaiting;
	private LinearLayout ll_middle_waiting;
	private ProgressBar pb_waiting;
	private RelativeLayout rl_topbar;
	public ChannelCategoryFirstAdapter menuListAdapter;
	/** 排序 **/
	public LinearLayout ll_orderbyDig, ll_orderbyNew, ll_orderbyRec;
	/**
	 * Sort-order popup opened from the title. Its three rows pick dig, new or rec for channel
	 * feeds.
	 */
	public PopupWindow mPopupWindow;
	private final static int OP_FAV_ADD = 101;
	private final static int FROM_MBLOG_LIST = 201;

	/** 滑动菜单里的菜单list **/
	private ListView menuList;
	public View menuListHead;
	private ImageView iv_publishMblog;
	private LinearLayout ll_deleteMbloging;
	/**
	 * Set only through setScrollView. init calls initViews on it, so the setter must run before
	 * onCreate reaches init.
	 */
	private MenuHorizontalScrollView scrollView;
	/** 频道分类广播接收 **/
	public ChannelFirstBroadcastReceiver channelbroadBroadcastReceiver;
	/** 评论/转发广播接收 **/
	public NumChangeBroadcastReceiver numChangeBroadcastReceiver;

	@Override
	protected void onDestroy() {

		// Both receivers are registered in onCreate, so each is unregistered once here, before the
		// superclass tears down.
		unregisterReceiver(channelbroadBroadcastReceiver);
		unregisterReceiver(numChangeBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent on every creation of this activity. Its receivers are elsewhere.
		Intent it = new Intent("net.belritec.t.action.AFTER_KILLED");
		sendBroadcast(it);
		// init reads this field to inflate the feed page, which is why it is assigned first.
		inflater = LayoutInflater.from(this); // 要在findViewById之前初始化
		setContentView(inflater.inflate(R.layout.menu_scroll_view, null));
		// init creates the views that the rest of onCreate sets text and listeners on, so it must
		// come before them.
		init();
		initPopupWindow();

		// 频道分类广播初始化
		if (channelbroadBroadcastReceiver == null) {
			channelbroadBroadcastReceiver = new ChannelFirstBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("net.belritec.t.action.CHANNEL_CATEGORY");
			registerReceiver(channelbroadBroadcastReceiver, intentFilter);
		}
		// 评论/转发广播初始化
		if (numChangeBroadcastReceiver == null) {
			numChangeBroadcastReceiver = new NumChangeBroadcastReceiver();
			IntentFilter intentFilternum = new IntentFilter();
			intentFilternum.addAction("net.belritec.t.action.COMMENT_NUM_CHANGEED");
			intentFilternum.addAction("net.belritec.t.action.FORWORD_NUM_CHANGEED");
			registerReceiver(numChangeBroadcastReceiver, intentFilternum);
		}
		// A uid that is not numeric leaves iUid at 0. For example, "" throws NumberFormatException
		// and falls through to the account lookup below.
		int iUid = 0;
		try {
			iUid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {

		}
		if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
			// isAutoLogin is passed on, so a subclass can turn it off through setAutoLogin before
			// onCreate.
			Account account = AccountUtils.get(this, isAutoLogin);
			if (account != null) {
				uid = account.uid;
			}
		}
		tv_topbar_nick.setText(AccountUtils.get(this).nick);
		// The home feed has no sort choices, so the title stays unclickable until a channel or
		// recommendation feed is picked.
		setTopBarTextEnable(false);
		tv_menuHeadNick.setText(AccountUtils.get(this).nick);
		ll_menuHeadMyHome.setBackgroundResource(R.drawable.menu_item_bg_sel);
		// The pull gesture calls reloadMBlogList, which replaces the list instead of appending to
		// it.
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadMBlogList();
			}
		});
		// isFirstLoading is still true here, so this load tries the cache first.
		loadMBlogList();

	}

	/**
	 * Builds the side menu list with its header row, inflates the feed page, and hands a
	 * transparent placeholder and the page to the scroll view as its two children. The
	 * "noticecenter" intent extra, 0 by default, goes to initViews unchanged.
	 */
	public void init() {
		menuListHead = getLayoutInflater().inflate(R.layout.menu_scroll_listview_head, null);
		tv_menuHeadNick = (TextView) menuListHead.findViewById(R.id.tv_menuNick);
		ll_menuHeadRecommend = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadRecommend);
		ll_menuHeadRecommend.setOnClickListener(this);
		ll_menuHeadMyChannel = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadMyChannel);
		ll_menuHeadMyChannel.setOnClickListener(this);
		ll_menuHeadMyHome = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadMyHome);
		ll_menuHeadMyHome.setOnClickListener(this);
		ll_menuHeadWaiting = (LinearLayout) menuListHead.findViewById(R.id.ll_menu_head_waiting);
		menuListAdapter = new ChannelCategoryFirstAdapter(this);
		menuList = (ListView) findViewById(R.id.menuList);
		// The header takes position 0 of the menu list, which is why onItemClick subtracts 1 for
		// channel rows.
		menuList.addHeaderView(menuListHead);
		menuList.setAdapter(menuListAdapter);
		menuList.setOnItemClickListener(this);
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
		// The menu button uses its own listener, which only opens or closes the menu and never
		// switches the feed.
		menuBtn.setOnClickListener(onClickListener);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] { leftView, acbuwaPage };
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn), menuList, getIntent().getIntExtra(
				"noticecenter", 0));
		scrollView.setMenuBtn(menuBtn);

		btnScrollTop = (Button) acbuwaPage.findViewById(R.id.btnScrollTop);
		btnScrollTop.setOnClickListener(this);

		adapterMBlogList = new MBlogListAdapter(this, handler, mblogs, listType);
		// moreResId is read only here, so setMoreResId has effect only when it is called before
		// init.
		adapterMBlogList.setMoreResId(moreResId);
		m_lvMain = (PullToRefreshListView) acbuwaPage.findViewById(R.id.homeScrollmblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer that shows the empty-list tip. onPostExecute removes it on every load and adds it
		// back only for an empty result.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);
	}

	public void initPopupWindow() {
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.channel_orderby_item, null);
		// The last argument makes the popup focusable, so it takes touches while shown. The
		// background drawable is what lets a touch outside it dismiss the popup.
		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		ll_orderbyDig = (LinearLayout) layout.findViewById(R.id.ll_channnelOrderby_dig);
		ll_orderbyDig.setOnClickListener(this);
		ll_orderbyNew = (LinearLayout) layout.findViewById(R.id.ll_channnelOrderby_new);
		ll_orderbyNew.setOnClickListener(this);
		ll_orderbyRec = (LinearLayout) layout.findViewById(R.id.ll_channnelOrderby_rec);
		ll_orderbyRec.setOnClickListener(this);
	}

	/**
	 * 设置标题是否可点击
	 * 
	 * @param isEnable
	 */
	private void setTopBarTextEnable(boolean isEnable) {
		tv_topbar_nick.setEnabled(isEnable);
	}

	/**
	 * Only drops this activity's reference. The adapter keeps the old list until setMBlogList is
	 * called.
	 */
	public void clearData() {
		mblogs = null;
	}

	/** 滑动菜单按钮点击监听 **/
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			scrollView.clickMenuBtn();
		}
	};

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the stored fields, so each listener must be
		// attached to the same instance that is held here.
		if (v == btnScrollTop) {
			// Row 0 is the list header, so selecting 1 jumps to the first post. The button hides
			// again until the next scroll state change.
			m_lvMain.setSelection(1);
			btnScrollTop.setVisibility(View.GONE);
		} else if (v == iv_publishMblog) {
			ChannelEdit.isCanSelectChannel = true;
			if (ChannelCategoryGlobal.currentChannelId != null) {
				ChannelEdit.isFromChannel = true;
			}
			Utils.publishNewBlog(this, false, null);
		} else if (v == tv_topbar_nick) {
			// Shows the popup 75 pixels below the top, centred, then highlights the row that
			// matches the stored sort order.
			mPopupWindow.showAtLocation(tv_topbar_nick, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 75);
			if (ChannelCategoryGlobal.currentChannelOderby.equals("dig")) {
				setOrderbyBackground(1);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("new")) {
				setOrderbyBackground(2);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("rec")) {
				setOrderbyBackground(3);
			}
		} else if (v == iv_refresh) {
			reload();
		} else if (v == ll_menuHeadRecommend) {
			// The three fixed menu entries clear the channel highlight with -1 and set homeType.
			// getScrollView then reloads only if the type changed, and the menu is closed through
			// clickMenuBtn on the returned view.
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "hot_recommend";
			getScrollView().clickMenuBtn();
			mPopupWindow.dismiss();
			setTopBarTextEnable(true);
		} else if (v == ll_menuHeadMyChannel) {
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "my_channel";
			getScrollView().clickMenuBtn();
			mPopupWindow.dismiss();
			setTopBarTextEnable(true);
		} else if (v == ll_menuHeadMyHome) {
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "home";
			getScrollView().clickMenuBtn();
			mPopupWindow.dismiss();
			setTopBarTextEnable(false);
		} else if (v == ll_orderbyDig) {
			// clickOrderbyLL rebuilds the parameters from homeType and reloads. The stored sort
			// order is written afterwards and read only when the popup next opens.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is raised elsewhere after an account change. During the first load nothing is
		// reloaded, because onCreate already started a load.
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			tv_menuHeadNick.setText(AccountUtils.get(this).nick);
			tv_topbar_nick.setText(AccountUtils.get(this).nick);
			ChannelCategoryGlobal.isNeedGetData = true;
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			// After the first load, the old list is dropped, uid is set to the current account and
			// the feed reloads as a refresh.
			if (!isFirstLoading) {
				clearData();
				setUid((AccountUtils.get(this)).uid);
				reload();
			}
		}

		// Settings are read on every resume, so changes made in the settings screens take effect
		// on return. The defaults are fast scroll off, auto load more off, sound on, browse mode 1
		// and font size 15.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean faseScroll = sp.getBoolean("fast_scroll", false);
		m_lvMain.setFastScrollEnabled(faseScroll);
		m_lvMain.setFocusable(faseScroll);
		isAutoLoadMore = sp.getBoolean("auto_load_more", false);
		Constants.OPERATION_SOUND = sp.getBoolean("sound", true);
		int browseMode = sp.getInt("browse_mode", 1);
		adapterMBlogList.setBrowseMode(browseMode);
		float fontSize = sp.getFloat("mblog_font_size", 15);
		adapterMBlogList.setContentFontSize(fontSize);
		adapterMBlogList.notifyDataSetChanged();
	}

	protected void setAutoLogin(boolean autoLogin) {
		isAutoLogin = autoLogin;
	}

	/**
	 * Only four list types have a cache name. Any other type, for example
	 * MBlogListTypeHotRecommend, returns null, and loadCache and saveCache then do nothing.
	 */
	protected String getCacheName() {
		String cacheName = null;
		if (listType == ApiUtils.MBlogListType.MBlogListTypeHome) {
			cacheName = "home";
		} else if (listType == ApiUtils.MBlogListType.MBlogListTypeCommentMy) {
			cacheName = "comment_my";
		} else if (listType == ApiUtils.MBlogListType.MBlogListTypeAtMy) {
			cacheName = "at_my";
		} else if (listType == ApiUtils.MBlogListType.MBlogListTypeMyFavorite) {
			cacheName = "fav";
		}
		return cacheName;
	}

	protected void loadCache() {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			// The cache entry is assumed to be an MBlogList. It may be null, which the task treats
			// as a cache miss.
			mblogs = (MBlogList) DataCache.getInstance(this).load(cacheName);
		}
	}

	protected void saveCache(boolean ref) {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			// ref is false when saving after the first load and true after a pull or reload
			// refresh.
			DataCache.getInstance(this).save(cacheName, mblogs, ref);
		}
	}

	private int moreResId = R.layout.more_list_item_view;

	public void setMoreResId(int resId) {
		moreResId = resId;
	}

	/**
	 * Counts posts only, without the header or the "more" row, and is 0 while mblogs is null.
	 */
	public int getMBlogListCount() {
		int count = 0;
		if (mblogs != null) {
			count = mblogs.listMBlog.size();
		}
		return count;
	}

	public void setMBlogListType(ApiUtils.MBlogListType type) {
		listType = type;
	}

	public void setRefreshRight(boolean ref) {
		isRefreshRight = ref;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Appends without replacing an entry of the same name, which is why getScrollView clears the
	 * list before adding a new set.
	 */
	public void setOtherParams(NameValuePair p) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(p);
	}

	/**
	 * Replaces the whole parameter list. p must not be null.
	 */
	public void resetOtherParams(List<NameValuePair> p) {
		otherParams.clear();
		otherParams.addAll(p);
	}

	/**
	 * Parameters are built in a fixed order: stored otherParams, then p, then uid. For example, a
	 * channel feed asking for page 2 sends id, orderby=dig, page=2 and uid. A call made while a
	 * task is running is dropped, including its isRefresh value.
	 */
	public void loadMBlogList(boolean isRefresh, List<NameValuePair> p) {
		if (taskMBlogListFree) {
			this.isRefresh = isRefresh;
			mblogListTask = new MBlogListTask();
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			if (otherParams != null && otherParams.size() > 0) {
				getParams.addAll(otherParams);
			}
			if (p != null) {
				getParams.addAll(p);
			}
			if (uid != null && !TextUtils.isEmpty(uid)) {
				getParams.add(new BasicNameValuePair("uid", uid));
			}
			mblogListTask.execute(getParams);
			// Hook that runs right after the task is started. It does nothing here.
			doOther();
		}
	}

	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	public void reloadMBlogList() {
		loadMBlogList(true, null);
	}

	/**
	 * Requires mblogs to be non-null, since the page number comes from its page_next.
	 */
	public void loadMoreMBlogList() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(mblogs.page_next)).toString()));
		loadMBlogList(false, p);
	}

	protected void doOther() {
	}

	/**
	 * Runs on the UI thread from onPreExecute, before the background work, and marks the loader
	 * busy.
	 */
	protected void startLoadMBlogList() {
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
	 * Clearing isFirstLoading here means later loads skip the cache. A first load that is also a
	 * refresh saves the cache twice, first with false and then with true.
	 */
	protected void finishLoadMBlogList() {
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
		isRefresh = false;
		taskMBlogListFree = true;
		closeMoreWaitProgress();
	}

	/**
	 * Hides the spinner on the "more" row and drops the reference, so a later load does not touch
	 * a recycled row.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Shows the refreshing header and scrolls to the top before asking for a refresh load.
	 */
	protected void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	private ProgressBar m_pbMoreWait;

	/**
	 * view is the tapped "more" row. Its spinner stays visible until finishLoadMBlogList calls
	 * closeMoreWaitProgress.
	 */
	public void loadMore(View view) {
		loadMoreMBlogList();
		if (view != null) {
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches one list in the background and returns the server status code. A follow-on page is
	 * kept in moreMblogs so that it can be merged on the UI thread in onPostExecute.
	 */
	class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private MBlogList moreMblogs = null;

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int code = 0;
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			boolean isLock = false;
			// The cache is tried only on the first load while no list is held. A cache with at
			// least one post skips the network and counts as code 200.
			if (isFirstLoading) {
				if (mblogs == null) {
					loadCache();
					if (mblogs != null && mblogs.listMBlog.size() > 0) {
						isLock = true;
						code = 200;
					}
				}
			}
			if (isLock == false) {
				MBlogListDataSource dataSource = Controller.getInstance(HomeMblogScrollActivity.this)
						.getMBlogList(listType, getData);
				code = dataSource.code;
				if (code == 200) {
					// A non-refresh result is appended when a list with posts already exists.
					// Otherwise it replaces the list, asks Controller for page 1 of the new-topic
					// data and broadcasts the NOTICE action with "release_shouye_number".
					if (mblogs != null && mblogs.listMBlog.size() >= 1 && !isRefresh) {
						moreMblogs = dataSource.mblogs;
					} else {
						clearData();
						mblogs = dataSource.mblogs;
						Controller.getInstance(HomeMblogScrollActivity.this).getNewTopicDataSource(1);
						Intent intent = new Intent("net.belritec.t.action.NOTICE");
						intent.putExtra("dowhat", "release_shouye_number");
						sendBroadcast(intent);
					}
				} else if (code == 400) {
					if (isRefresh) {
						mblogs = null;
					}
				} else if (code == 600) {
					if (isRefresh) {
						mblogs = null;
					}
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			// Resets the busy flag and the spinners, so a cancelled task does not block later
			// loads.
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			int code = ret;
			// Merging takes page_next, page and iTotalNum from the new page, appends its posts and
			// adds its parent posts to the existing map.
			if (moreMblogs != null && mblogs != null) {
				mblogs.page_next = moreMblogs.page_next;
				mblogs.page = moreMblogs.page;
				mblogs.iTotalNum = moreMblogs.iTotalNum;
				mblogs.listMBlog.addAll(moreMblogs.listMBlog);
				mblogs.listParentMBlog.putAll(moreMblogs.listParentMBlog);
			}
			m_lvMain.removeFooterView(vFooter);
			// A 200 with no posts is handled as 400, the empty case.
			if (code == 200 && mblogs.listMBlog.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();
			} else if (code == 400) {
				// The empty tip is shown only for a refresh or the first load. An empty follow-on
				// page just leaves the list as it is.
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();
					TextView tvTips = (TextView) vFooter.findViewById(R.id.tvTips);
					int resId = R.string.tips_no_mblog;
					// The tip depends on the list type: comment lists get tips_no_comment, search
					// lists get tips_mblog_search_empty, and every other type gets tips_no_mblog.
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						resId = R.string.tips_no_comment;
					} else if (listType == ApiUtils.MBlogListType.MBlogListTypeSearch) {
						resId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {
				Utils.showToast(HomeMblogScrollActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			} else if (code == 12) {
				Utils.showToast(HomeMblogScrollActivity.this, R.string.ip_is_invalid, Toast.LENGTH_LONG);
			} else if (code == 13) {
				// Code 13 sends the user to SwitchUserActivity and finishes this activity, and
				// finishLoadMBlogList is then skipped.
				Utils.showToast(HomeMblogScrollActivity.this, R.string.token_failure, Toast.LENGTH_SHORT);
				Intent intent = new Intent(HomeMblogScrollActivity.this, SwitchUserActivity.class);
				HomeMblogScrollActivity.this.startActivity(intent);
				finish();
			}
			if (code != 13) {
				finishLoadMBlogList();
			}
		}

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows of the feed are offset by one for the header. A click equal to the post count is
		// the "more" row. For example, with 20 posts, a click at 21 becomes 20 and loads the next
		// page.
		if (adapterView == m_lvMain) {
			if (getMBlogListCount() >= 1) {
				position--;// 减去list头
				if (position == getMBlogListCount()) {
					loadMore(view);
				} else if (position >= 0) {
					MBlog mblog = (MBlog) mblogs.listMBlog.get(position);
					MBlog mblogParent = null;
					String roottid = mblog.roottid;
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						roottid = mblog.parent_id;
					}
					if (mblog.root_topic != null) {
						mblogParent = mblog.root_topic;
					}
					// Static field that records the clicked index for the detail screen.
					MblogListToMblogDetail.whichPosition = position;
					Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, mblogParent), false, null);
				}
			}
		} else if (adapterView == menuList) {

			// Position 0 is the menu header and is ignored. Row k selects channel k-1 from the
			// parallel global name and id lists. The channel name becomes homeType, so
			// getScrollView takes its channel branch unless the name matches one of the fixed type
			// keys.
			if (position != 0) {
				menuListAdapter.setSelectItem(position - 1);
				menuListAdapter.notifyDataSetChanged();
				menuChangeState(0);
				ScrollHomeSelectType.homeType = ChannelCategoryGlobal.firstCh_Name.get(position - 1);
				ChannelCategoryGlobal.currentChannelName = ChannelCategoryGlobal.firstCh_Name.get(position - 1);
				ChannelCategoryGlobal.currentChannelId = ChannelCategoryGlobal.firstCh_Id.get(position - 1);
				getScrollView().clickMenuBtn();
				mPopupWindow.dismiss();
				setTopBarTextEnable(true);
			}
		}
	}

	/**
	 * Always returns true while no posts are loaded, whichever list was pressed. On the feed, only
	 * rows 1 to the post count open the dialog. The header and the "more" row fall through and
	 * return false.
	 */
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean ret = false;
		if (getMBlogListCount() < 1) {
			ret = true;
		} else if (adapterView == m_lvMain) {
			// 位置0是列表头，不对应微博
			if (position >= 1 && position <= getMBlogListCount()) {
				ret = true;
				itemPosition = position - 1;
				String currentUid = mblogs.listMBlog.get(itemPosition).uid;

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeMblogScrollActivity.this);
				builder.setTitle(R.string.menu_weibo_operation);
				// Own posts, and every post when the role is "admin", get the my_mblog_choose item
				// array. Each index in the listener below maps to whatever item sits at that
				// position in the array that was chosen.
				if (currentUid.equals(uid) || Constants.ROLE_TYPE.equals("admin")) {
					builder.setItems(R.array.my_mblog_choose, listener);
				} else {
					builder.setItems(R.array.mblog_choose, listener);
				}
				builder.show();
			}
		}

		return ret;
	}

	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Reads itemPosition when the item is tapped, so the post is the one that was last
			// long-pressed.
			MBlog mblog = mblogs.listMBlog.get(itemPosition);
			switch (which) {
			case 0:
				// 回复
				boolean isHuiFu = false;
				// isHuiFu is true only when the post has a root id that is not empty and not "0".
				if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid) && !mblog.roottid.equals("0")) {
					isHuiFu = true;
				}
				CommentParam cp = new CommentParam(HomeMblogScrollActivity.this, mblog.roottid, mblog.tid, isHuiFu);
				Utils.comment(HomeMblogScrollActivity.this, cp, false, null);
				break;
			case 1:
				// 转发
				Utils.forward(HomeMblogScrollActivity.this, mblog.tid, false, null);
				break;
			case 2:
				// 收藏
				MblogFavoriteTask task = new MblogFavoriteTask(HomeMblogScrollActivity.this, OP_FAV_ADD, FROM_MBLOG_LIST);
				task.execute(mblog.tid);
				break;
			case 3:
				// 个人信息查看
				Utils.showUserInfo(HomeMblogScrollActivity.this, mblog.uid);
				break;
			case 4:
				// 浏览模式设置（流畅优先、极致体验）
				Intent intent = new Intent(HomeMblogScrollActivity.this, SettingBrowseModeActivity.class);
				startActivity(intent);
				break;
			case 5:
				// 删除微薄
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeMblogScrollActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after this confirmation. The cancel button only
						// closes the dialog.
						DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
						deleteMBlogTask.execute(mblog.tid);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Auto load fires when the setting is on, there are more than 20 rows and the last row is
		// visible. For example, 25 rows with the first at 20 and 5 visible gives 25 - 25 = 0. It
		// keeps firing while the list sits at the bottom, and taskMBlogListFree drops the repeated
		// calls.
		if (isAutoLoadMore) {
			if (totalItemCount > 20) {
				if (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
					View v = adapterMBlogList.viewMore;
					loadMore(v);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change shows the back-to-top button again if it is hidden.
		if (!btnScrollTop.isShown()) {
			btnScrollTop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据切换的滑动菜单改变首页微博数据
	 */
	public MenuHorizontalScrollView getScrollView() {

		if (!type.equals(ScrollHomeSelectType.homeType)) {
			type = ScrollHomeSelectType.homeType;
			otherParams.clear();
			if (type.equals("hot_recommend")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotRecommend);
				tv_topbar_nick.setText(getString(R.string.hot_Recommend) + getString(R.string.can_pull));
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(1);
				ChannelCategoryGlobal.currentChannelOderby = "dig";
			} else if (type.equals("my_channel")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeMyChannel);
				NameValuePair nameValuePair = new BasicNameValuePair("orderby", "dig");
				setOtherParams(nameValuePair);
				tv_topbar_nick.setText(getString(R.string.my_channel) + getString(R.string.can_pull));
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(2);
				ChannelCategoryGlobal.currentChannelOderby = "dig";
			} else if (type.equals("home")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHome);
				tv_topbar_nick.setText(AccountUtils.get(this).nick);
				ll_menuHeadMyHome.setBackgroundColor(R.drawable.menu_item_bg_sel);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(3);
			} else if (type.equals("lookaround")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeNew);
			} else if (type.equals("hot_comments")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotComments);
			} else if (type.equals("hot_forwards")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotForwards);
			} else {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
				tv_topbar_nick.setText(ChannelCategoryGlobal.currentChannelName + getString(R.string.can_pull));
				NameValuePair np1 = new BasicNameValuePair("id", ChannelCategoryGlobal.currentChannelId);
				NameValuePair np2 = new BasicNameValuePair("orderby", "dig");
				setOtherParams(np1);
				setOtherParams(np2);
				ChannelCategoryGlobal.currentChannelOderby = "dig";
			}
			reload();
		}

		return scrollView;
	}

	/** 滑动菜单的子视图 **/
	private View[] children;
	private LayoutInflater inflater;

	/**
	 * Must be called before onCreate runs init, which uses the field at once.
	 */
	public void setScrollView(MenuHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/**
	 * 滑动菜单选中效果
	 */
	public void menuChangeState(int i) {
		switch (i) {
		case 0:
			ll_menuHeadRecommend.setBackgroundResource(0);
			ll_menuHeadMyChannel.setBackgroundColor(Color.TRANSPARENT);
			ll_menuHeadMyHome.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 1:
			ll_menuHeadRecommend.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			ll_menuHeadMyChannel.setBackgroundColor(Color.TRANSPARENT);
			ll_menuHeadMyHome.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			ll_menuHeadRecommend.setBackgroundColor(Color.TRANSPARENT);
			ll_menuHeadMyChannel.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			ll_menuHeadMyHome.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			ll_menuHeadRecommend.setBackgroundColor(Color.TRANSPARENT);
			ll_menuHeadMyChannel.setBackgroundColor(Color.TRANSPARENT);
			ll_menuHeadMyHome.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			break;

		default:
			break;
		}
	}

	/**
	 * Back closes the menu when it is open, according to the static menuOut, and otherwise shows
	 * the close-app dialog. It is consumed either way.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MenuHorizontalScrollView.menuOut) {
				scrollView.clickMenuBtn();
			} else {
				Utils.showAlertDialog_CloseApp(this);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 滑动菜单的广播接收者 **/
	public class ChannelFirstBroadcastReceiver extends BroadcastReceiver {
		public ChannelFirstBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Adds the categories held in the static global to the menu, hides the menu's waiting
			// row and stops the service that fetched them.
			if (intent.getAction().equals("net.belritec.t.action.CHANNEL_CATEGORY")) {
				ll_menuHeadWaiting.setVisibility(View.GONE);
				menuListAdapter.addDate(ChannelCategoryGlobal.channelCategory);
				menuListAdapter.notifyDataSetChanged();
				// 获取频道列表列表
				Intent intent2 = new Intent(HomeMblogScrollActivity.this, GetChannelCategoryService.class);
				stopService(intent2);
			}

		}

	}

	/** 转发/评论后即时数据变化的广播接收者 **/
	public class NumChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// totid names the post whose count changed. If it is not in the current list, no count
			// changes but the list is still redrawn and the follow-on broadcast is still sent.
			String action = intent.getAction();
			String totid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(totid);

			if (action.equals("net.belritec.t.action.COMMENT_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.replys++;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);

			} else if (action.equals("net.belritec.t.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.forwards++;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);
			}
		}
	}

	/**
	 * Linear search over the loaded posts. Returns null when nothing is loaded or no post has that
	 * tid.
	 */
	public MBlog getMBlogById(String tid) {
		MBlog mblog = null;
		if (mblogs == null) {
			return mblog;
		}
		for (MBlog b : mblogs.listMBlog) {
			if (b.tid.equals(tid)) {
				return b;
			}
		}

		return mblog;
	}

	/** 设置排序选中背景项 **/
	public void setOrderbyBackground(int position) {
		switch (position) {
		case 1:
			ll_orderbyDig.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyNew.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyRec.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			ll_orderbyDig.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyNew.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyRec.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			ll_orderbyDig.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyNew.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyRec.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			break;
		default:
			break;
		}
	}

	/**
	 * hot_recommend keeps its current parameters but still reloads. my_channel sends orderby
	 * alone. Any other type sends the current channel id and the order, for example
	 * [id=currentChannelId, orderby=new]. The popup is dismissed after the reload starts.
	 */
	public void clickOrderbyLL(String orderby) {
		if (ScrollHomeSelectType.homeType.equals("hot_recommend")) {
		} else if (ScrollHomeSelectType.homeType.equals("my_channel")) {
			NameValuePair np = new BasicNameValuePair("orderby", orderby);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(np);
			resetOtherParams(list);
		} else {
			NameValuePair np1 = new BasicNameValuePair("id", ChannelCategoryGlobal.currentChannelId);
			NameValuePair np2 = new BasicNameValuePair("orderby", orderby);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(np1);
			list.add(np2);
			resetOtherParams(list);
		}
		reload();
		mPopupWindow.dismiss();
	}

	/**
	 * Deletes one post by tid in the background. On 200 it removes the row at itemPosition from
	 * the adapter, and an overlay covers the list while the call runs.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];

			int code = Controller.getInstance(HomeMblogScrollActivity.this).deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret == 200) {
				Utils.showToast(HomeMblogScrollActivity.this, R.string.delete_mblog_success, Toast.LENGTH_SHORT);
				adapterMBlogList.deleteItem(itemPosition);
				adapterMBlogList.notifyDataSetChanged();
			} else {
				Utils.showToast(HomeMblogScrollActivity.this, R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call to MobclickAgent, so the analytics session for this screen
		// is opened and closed.
		MobclickAgent.onPause(this);
	}
}
