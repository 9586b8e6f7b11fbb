/*
 * Shows a pull-to-refresh list of microblog posts for one user id, fetched on a background task
 * and either replaced or extended page by page. A call to loadMBlogList merges the base
 * parameters, any extra ones and the uid, then starts MBlogListTask. On the first load the task
 * tries the disk cache before the Controller. onPostExecute merges the result into mblogs, hands
 * it to the adapter and reacts to the status code. The taskMBlogListFree flag lets only one load
 * run at a time: startLoadMBlogList clears it and finishLoadMBlogList sets it again. The sort
 * popup and the long-press menu change the parameters or act on one post, and a broadcast receiver
 * bumps reply and forward counts in place.
 */
package net.belritec.t.fragment;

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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.MainTabActivity;
import net.belritec.t.R;
import net.belritec.t.SettingBrowseModeActivity;
import net.belritec.t.SwitchUserActivity;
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
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CenterMblogFragment extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Reads mblogs through setMBlogList after each successful or empty load and redraws on
	 * notifyDataSetChanged.
	 */
	private MBlogListAdapter adapterMBlogList;

	/**
	 * An empty, non-numeric or non-positive value is replaced by the logged-in account's uid in
	 * onCreateView. It is sent as the "uid" parameter only when non-empty.
	 */
	private String uid = "";
	/**
	 * Stays null until the first load or after clearData. It is replaced wholesale on a refresh or
	 * when empty, and extended on load-more.
	 */
	public MBlogList mblogs = null;

	/**
	 * Passed to AccountUtils.get when uid has to be resolved from the account.
	 */
	private boolean isAutoLogin = true;
	/**
	 * When true, each load swaps the top-bar refresh icon for a spinner and back.
	 */
	private boolean isRefreshRight = true;
	/**
	 * Guard that makes loadMBlogList a no-op while a task runs.
	 */
	private boolean taskMBlogListFree = true;

	private PullToRefreshListView m_lvMain;

	private View vFooter;
	private ProgressBar m_pbMoreWait;

	private MBlogListTask mblogListTask;

	/**
	 * Set per load and read by the task to choose replace or append. finishLoadMBlogList resets it
	 * to false.
	 */
	private boolean isRefresh = false;
	/**
	 * True until the first finishLoadMBlogList. It enables the cache shortcut, the middle waiting
	 * view and the first cache save.
	 */
	protected boolean isFirstLoading = true;
	/**
	 * Read from the "auto_load_more" preference on every resume. It gates the scroll-triggered
	 * load-more in onScroll.
	 */
	private boolean isAutoLoadMore = false;

	/**
	 * Zero-based post index from the last long press. The dialog listener and DeleteMBlogTask both
	 * read it.
	 */
	public int itemPosition = 0;

	/**
	 * Base query parameters sent with every load. Sort changes replace the whole list.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	/**
	 * Selects both the cache name and the kind of list requested from the Controller.
	 */
	protected MBlogListType listType = MBlogListType.MBlogListTypeHome;

	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	private LinearLayout ll_middle_waiting;
	private Button menuBtn;
	private Button btnScrollTop;
	private RelativeLayout rl_topbar;
	private LinearLayout ll_orderbyDig;
	private LinearLayout ll_orderbyNew;
	private LinearLayout ll_orderbyRec;
	private LinearLayout ll_deleteMbloging;
	private ImageView iv_publishMblog;
	private ImageView iv_refresh;
	private ProgressBar pb_waiting;
	private View acbuwaPage;
	private LayoutInflater inflater;

	/**
	 * Request codes passed to MblogFavoriteTask when a post is favorited from this list.
	 */
	private static final int FROM_MBLOG_LIST = 201;
	private static final int OP_FAV_ADD = 101;
	TextView tv_topbar_nick;
	PopupWindow mPopupWindow;
	/**
	 * Created and registered once in onCreateView and unregistered in onDestroy.
	 */
	private NumChangeBroadcastReceiver numChangeBroadcastReceiver;

	@Override
	public void onDestroy() {
		// Unregisters before the activity goes away, so the receiver stops touching this
		// fragment's adapter.
		getActivity().unregisterReceiver(numChangeBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		acbuwaPage = inflater.inflate(R.layout.home_scroll_mblog_list, null);

		rl_topbar = (RelativeLayout) acbuwaPage.findViewById(R.id.rl_top_bar);

		iv_publishMblog = (ImageView) acbuwaPage
				.findViewById(R.id.iv_topbar_publishMblog);
		iv_publishMblog.setOnClickListener(this);

		iv_refresh = (ImageView) acbuwaPage.findViewById(R.id.iv_topbar_refresh);
		iv_refresh.setOnClickListener(this);
		pb_waiting = (ProgressBar) acbuwaPage.findViewById(R.id.pb_topbar);

		ll_middle_waiting = (LinearLayout) acbuwaPage
				.findViewById(R.id.ll_middle_waiting);

		ll_deleteMbloging = (LinearLayout) acbuwaPage
				.findViewById(R.id.ll_homeScroll_deleteMblog_middle_waiting);

		tv_topbar_nick = (TextView) acbuwaPage
				.findViewById(R.id.tv_topbar_nick);
		tv_topbar_nick.setOnClickListener(this);

		menuBtn = (Button) acbuwaPage.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(this);
		((HomeMblogFragmentActivity) getActivity()).setMenuBtn(menuBtn);

		btnScrollTop = (Button) acbuwaPage.findViewById(R.id.btnScrollTop);
		btnScrollTop.setOnClickListener(this);

		
		// mblogs may still be null here. moreResId must be set before onCreateView to reach the
		// adapter.
		adapterMBlogList = new MBlogListAdapter(getActivity(), handler, mblogs, listType);
		adapterMBlogList.setMoreResId(moreResId);

		m_lvMain = (PullToRefreshListView) acbuwaPage
				.findViewById(R.id.homeScrollmblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);
		((HomeMblogFragmentActivity) getActivity()).setMenuBtn(m_lvMain);

		// Inflated once and reused. It is added to the list only for the empty-result tip and
		// removed again on every load result.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);

		initPopupWindow();

		// 注册广播
		if (numChangeBroadcastReceiver == null) {
			// The null check keeps the receiver from being registered twice if the view is
			// recreated.
			numChangeBroadcastReceiver = new NumChangeBroadcastReceiver();
			IntentFilter intentFilternum = new IntentFilter();
			intentFilternum
					.addAction("net.belritec.t.action.COMMENT_NUM_CHANGEED");
			intentFilternum
					.addAction("net.belritec.t.action.FORWORD_NUM_CHANGEED");
			getActivity().registerReceiver(numChangeBroadcastReceiver,
					intentFilternum);
		}

		// A failed parse leaves iUid at 0, so "" or "abc" both fall into the account lookup below.
		// A value such as "-5" parses but is still rejected by the <= 0 test.
		int iUid = 0;
		try {
			iUid = Integer.parseInt(uid);

		} catch (NumberFormatException nfe) {

		}
		if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
			// If no account is returned, uid stays unchanged and may be left out of the request.
			Account account = AccountUtils.get(getActivity(), isAutoLogin);
			if (account != null) {
				uid = account.uid;
			}
		}

		tv_topbar_nick.setText(AccountUtils.get(getActivity()).nick);

		// A disabled view delivers no clicks, so the sort popup cannot open from the nick until
		// setTopBarTextEnable(true) is called.
		setTopBarTextEnable(false);

		// A pull gesture runs a refresh-mode load, so the returned page replaces the list instead
		// of being appended.
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadMBlogList();
			}
		});
		// The first load; in the task it is served from the cache when a non-empty copy exists.
		loadMBlogList();

		return acbuwaPage;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The static flag is cleared here, so one request triggers one reload. If the first load
		// has not finished, only the nick is updated and the pending load carries on.
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			tv_topbar_nick.setText(AccountUtils.get(getActivity()).nick);
			ChannelCategoryGlobal.isNeedGetData = true;

			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			if (!isFirstLoading) {
				// Drops the old posts and switches to the current account's uid before a
				// refresh-mode reload.
				clearData();
				setUid(AccountUtils.get(getActivity()).uid);
				reload();
			}
		}

		// Preferences are reread on each resume, so changes made on the settings screens apply on
		// return.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		boolean faseScroll = sp.getBoolean("fast_scroll", false);
		m_lvMain.setFastScrollEnabled(faseScroll);
		m_lvMain.setFocusable(faseScroll);

		isAutoLoadMore = sp.getBoolean("auto_load_more", false);
		Constants.OPERATION_SOUND = sp.getBoolean("sound", true);

		// The browse mode defaults to 1 and the font size to 15 when the preferences are unset.
		int browseMode = sp.getInt("browse_mode", 1);
		adapterMBlogList.setBrowseMode(browseMode);

		float fontSize = sp.getFloat("mblog_font_size", 15.0f);
		adapterMBlogList.setContentFontSize(fontSize);

		// Redraws the rows with the browse mode and font size just applied.
		adapterMBlogList.notifyDataSetChanged();
	}

	/**
	 * Uses the inflater saved in onCreateView, so it must run after that point. Each of the three
	 * order rows routes its clicks to onClick.
	 */
	public void initPopupWindow() {

		View layout = inflater.inflate(R.layout.channel_orderby_item, null);
		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, // 指定大小
				LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets a PopupWindow dismiss on outside touches on older platform
		// versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mPopupWindow.setFocusable(true);
		// 设置弹出窗体动画
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		ll_orderbyDig = (LinearLayout) layout
				.findViewById(R.id.ll_channnelOrderby_dig);
		ll_orderbyDig.setOnClickListener(this);
		ll_orderbyNew = (LinearLayout) layout
				.findViewById(R.id.ll_channnelOrderby_new);
		ll_orderbyNew.setOnClickListener(this);
		ll_orderbyRec = (LinearLayout) layout
				.findViewById(R.id.ll_channnelOrderby_rec);
		ll_orderbyRec.setOnClickListener(this);
	}

	void setTopBarTextEnable(boolean isEnable) {
		tv_topbar_nick.setEnabled(isEnable);
	}

	public void clearData() {
		mblogs = null;
	}

	protected void setAutoLogin(boolean autoLogin) {
		this.isAutoLogin = autoLogin;
	}

	/**
	 * Only the home, comment-mine, at-mine and favorite lists have a cache name. Any other type
	 * returns null, so loading and saving the cache are skipped.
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
	 * Runs on the task's background thread. It overwrites mblogs with whatever is stored, which
	 * may be null.
	 */
	protected void loadCache() {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			mblogs = (MBlogList) DataCache.getInstance(getActivity()).load(
					cacheName);
		}
	}

	/**
	 * The flag is forwarded to DataCache.save unchanged: false after the first load, true after a
	 * refresh.
	 */
	protected void saveCache(boolean ref) {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			DataCache.getInstance(getActivity()).save(cacheName, mblogs, ref);
		}
	}

	/**
	 * Layout of the trailing "more" row, applied to the adapter in onCreateView.
	 */
	private int moreResId = R.layout.more_list_item_view;

	public void setMoreResId(int resId) {
		this.moreResId = resId;
	}

	/**
	 * Returns 0 when nothing is loaded. Because list position 0 is the pull header, the post count
	 * is also the adapter index of the "more" row.
	 */
	public int getMBlogListCount() {
		int count = 0;
		if (mblogs != null) {
			count = mblogs.listMBlog.size();
		}

		return count;
	}

	public void setMBlogListType(MBlogListType mblogListType) {
		listType = mblogListType;
	}

	public void setRefreshRight(boolean ref) {
		isRefreshRight = ref;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Appends without checking for duplicates. The entries stay for all later loads until
	 * resetOtherParams replaces them.
	 */
	public void setOtherParams(NameValuePair param) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(param);
	}

	public void resetOtherParams(List<NameValuePair> params) {
		otherParams.clear();
		otherParams.addAll(params);
	}

	/**
	 * Requests made while a task runs are dropped, not queued. Parameters are added in order:
	 * base, extra, uid. For example, after choosing "new" in my_channel with uid "42", load-more
	 * sends orderby=new, page=<page_next>, uid=42.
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
			// onPreExecute runs on this thread before execute returns, so the busy flag is already
			// cleared when doOther runs.
			mblogListTask.execute(getParams);

			// An empty hook that subclasses can override to act after each started load.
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
	 * Needs mblogs to be non-null. It asks for page_next as a decimal string, and the result is
	 * appended because isRefresh is false.
	 */
	public void loadMoreMBlogList() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(
				this.mblogs.page_next)).toString()));
		loadMBlogList(false, p);
	}

	protected void doOther() {

	}

	/**
	 * Shows the middle waiting view only on the first load. Clearing taskMBlogListFree blocks
	 * further loads until finishLoadMBlogList.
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
	 * The first load saves the cache with false and a refresh saves it with true. When the first
	 * load was itself a refresh, both saves happen in one call.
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
	 * Hides the spinner in the "more" row, if one was shown, and forgets it so the next loadMore
	 * can attach its own.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Fetches one page off the UI thread and then merges it into mblogs on the UI thread.
	 */
	class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		/**
		 * Set only on a 200 network fetch. It stays null when the cache is served or the fetch
		 * fails.
		 */
		private MBlogListDataSource loaded;
		/**
		 * True when onPostExecute should discard mblogs instead of appending to it.
		 */
		private boolean replaceList = false;

		@Override
		protected void onPreExecute() {
			CenterMblogFragment.this.startLoadMBlogList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			int code = 0;

			boolean isLock = false;
			// Cache shortcut: on the first load with no list, a non-empty cached list yields code
			// 200 without a network call. loaded stays null, so onPostExecute keeps the cached
			// mblogs as they are.
			if (isFirstLoading && mblogs == null) {
				loadCache();
				if (mblogs != null && mblogs.listMBlog.size() > 0) {
					isLock = true;
					code = 200;
				}
			}
			if (!isLock) {
				MBlogListDataSource dataSource = Controller.getInstance(
						getActivity()).getMBlogList(listType, getData);
				code = dataSource.code;

				if (code == 200) {
					loaded = dataSource;
					// Replaces when nothing usable is loaded or on a refresh. It then fetches
					// new-topic data and broadcasts a NOTICE to reset the home count.
					if (mblogs == null || mblogs.listMBlog.size() < 1
							|| CenterMblogFragment.this.isRefresh) {
						replaceList = true;
						
						Controller.getInstance(getActivity())
								.getNewTopicDataSource(1);// 及时更新
						// 首页新转的消息通知
						Intent intent = new Intent("net.belritec.t.action.NOTICE");
						intent.putExtra("dowhat", "release_shouye_number");
						getActivity().sendBroadcast(intent);
					}
				} else if (code == 400) {
					if (CenterMblogFragment.this.isRefresh) {
						replaceList = true;
					}
				} else if (code == 600) {
					if (CenterMblogFragment.this.isRefresh) {
						replaceList = true;
					}
				}
			}

			return code;
		}

		@Override
		protected void onCancelled() {
			// Re-opens the guard and restores the top-bar and waiting views when the task is
			// cancelled.
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			int code = ret;

			if (replaceList) {
				clearData();
				if (loaded != null) {
					mblogs = loaded.mblogs;
				}
			} else if (loaded != null) {
				mblogs.page_next = loaded.mblogs.page_next;
				mblogs.page = loaded.mblogs.page;
				mblogs.iTotalNum = loaded.mblogs.iTotalNum;

				mblogs.listMBlog.addAll(loaded.mblogs.listMBlog);
				mblogs.listParentMBlog
						.putAll(loaded.mblogs.listParentMBlog);
			}

			// Removed on every result, so the tip footer is never added twice.
			m_lvMain.removeFooterView(vFooter);

			// A 200 with no posts is treated as empty. For example, a refresh returning zero posts
			// replaces the list and then shows the empty tip.
			if (code == 200 && mblogs.listMBlog.size() < 1) {
				code = 400;
			}

			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();

			} else if (code == 400) {
				// The tip is shown only on a refresh or the first load. An empty load-more page
				// changes nothing but the spinner.
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();

					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					int resId = R.string.tips_no_mblog;
					// Comment and search lists get their own empty text; every other type uses the
					// generic one.
					if (listType == MBlogListType.MBlogListTypeComment) {
						resId = R.string.tips_no_comment;
					} else if (listType == MBlogListType.MBlogListTypeSearch) {
						resId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {
				Utils.showToast(getActivity(), R.string.error_600,
						Toast.LENGTH_SHORT);
			} else if (code == 12) {
				Utils.showToast(getActivity(), R.string.ip_is_invalid,
						Toast.LENGTH_LONG);
			} else if (code == 13) {
				Utils.showToast(getActivity(), R.string.token_failure,
						Toast.LENGTH_SHORT);
				Intent intent = new Intent(getActivity(),
						SwitchUserActivity.class);
				startActivity(intent);
				getActivity().finish();
			}

			// On 13 the activity is finishing, so the finish step and its guard reset are skipped.
			if (code != 13) {
				finishLoadMBlogList();
			}
		}
	}

	/**
	 * Scrolls to the top and shows the refreshing header before starting a refresh-mode load.
	 */
	public void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	/**
	 * Starts the next page, then shows the spinner inside the given "more" row. A null view simply
	 * shows no spinner.
	 */
	public void loadMore(View view) {
		loadMoreMBlogList();
		if (view != null) {
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Deletes a post by tid. On 200 it removes the adapter row at itemPosition as it stands when
	 * the task finishes.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			int code = Controller.getInstance(getActivity()).deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret == 200) {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Utils.showToast(getActivity(), R.string.delete_mblog_success, 0);
				adapterMBlogList.deleteItem(itemPosition);
				adapterMBlogList.notifyDataSetChanged();
			} else {
				Utils.showToast(getActivity(), R.string.delete_mblog_fail, 0);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Selection 1 is the first post, because position 0 is the pull header.
		if (v == btnScrollTop) {
			m_lvMain.setSelection(1);
			btnScrollTop.setVisibility(View.GONE);
		} else if (v == menuBtn) {
			((HomeMblogFragmentActivity) getActivity()).showLeft();
		} else if (v == iv_publishMblog) { // 发布微博
			// Marks channel selection as allowed, and as coming from a channel when a channel id
			// is set, before opening the editor.
			ChannelEdit.isCanSelectChannel = true;
			if (ChannelCategoryGlobal.currentChannelId != null) {
				ChannelEdit.isFromChannel = true;
			}
			Utils.publishNewBlog(getActivity(), false, null);
		} else if (v == tv_topbar_nick) {
			// Shows the sort popup centred under the top of the screen, offset 75 pixels down.
			mPopupWindow.showAtLocation(tv_topbar_nick, Gravity.CENTER
					| Gravity.TOP, 0, 75);

			// 设置排序背景
			if (ChannelCategoryGlobal.currentChannelOderby.equals("dig")) {
				// Highlights the current order. An order other than dig, new or rec leaves the
				// backgrounds as they are.
				setOrderbyBackground(1);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("new")) {
				setOrderbyBackground(2);
			} else if (ChannelCategoryGlobal.currentChannelOderby.equals("rec")) {
				setOrderbyBackground(3);
			}
		} else if (v == iv_refresh) {
			reload();
		} else if (v == ll_orderbyDig) {
			// Highlights the row and reloads with the new order. The global order is stored only
			// after the reload has started.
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
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the header and position count+1 is the "more" row. Both fall through and
		// return false, so only posts 1..count open the menu. An empty list consumes the press
		// without showing a menu.
		boolean boolRet = false;
		if (getMBlogListCount() < 1) {
			boolRet = true;
		} else if (parent == m_lvMain && position >= 1
				&& position <= getMBlogListCount()) {
			this.itemPosition = position - 1;

			String currentUid = mblogs.listMBlog.get(itemPosition).uid;

			// 长按之后在弹出一个对话框让选择转换信=换什么，回复。。。。。
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.menu_weibo_operation);
			// The own-post menu is used for the user's own posts and for the admin role; other
			// posts get the general menu. The listener acts by item index 0 to 5.
			if (!currentUid.equals(uid)
					&& !Constants.ROLE_TYPE.equals("admin")) {
				builder.setItems(R.array.mblog_choose, listener);
			} else {
				builder.setItems(R.array.my_mblog_choose, listener);
			}

			builder.show();

			boolRet = true;
		}
		return boolRet;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// i equal to the post count is the "more" row. For example, with 10 posts, position 11
		// gives i = 10 and loads more, while position 0 gives i = -1 and is ignored.
		if (parent == m_lvMain) {
			if (getMBlogListCount() < 1) {

			} else {// 当mblogListCount——————>总条数》0时 点击事件中的position————>从1 开始

				int i = position - 1;
				if (i == getMBlogListCount()) {
					loadMore(view);
				} else if (i >= 0) {
					MBlog mblog = mblogs.listMBlog.get(i);
					MBlog mblogParent = null;

					String roottid = mblog.roottid;
					if (listType == MBlogListType.MBlogListTypeComment) {
						String parent_id = mblog.parent_id;
					}
					if (mblog.root_topic != null) {
						mblogParent = mblog.root_topic;
					}

					// 往本地时存储信息
					MblogListToMblogDetail.whichPosition = i;

					// The root topic is passed as the parent when the post has one.
					Utils.showMBlogDetail(getActivity(), new MBlogDetailParam(
							mblog, mblogParent), false, null);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 返回顶部 代码
		if (!btnScrollTop.isShown()) {
			// Any scroll state change shows the button. Only tapping it hides it again.
			btnScrollTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more once over 20 rows exist and the last row is visible. For example, first 15,
		// visible 8 and total 23 give 23 - 23 = 0, so a load starts. Repeat calls while at the
		// bottom are ignored by the busy guard.
		if (isAutoLoadMore && totalItemCount > 20) {
			int currentItemCount = firstVisibleItem + visibleItemCount;
			if (totalItemCount - currentItemCount == 0) {
				// The adapter's "more" row may be null. loadMore then starts the load without a
				// spinner.
				View v = adapterMBlogList.viewMore;
				loadMore(v);
			}
		}
	}

	/**
	 * Linear search returning the first post whose tid matches. It returns null when no list is
	 * loaded or nothing matches.
	 */
	public MBlog getMBlogById(String id) {
		MBlog mblog = null;
		if (mblogs == null) {
			return mblog;
		}
		int count = mblogs.listMBlog.size();
		for (int i = 0; i < count; i++) {
			MBlog temp = mblogs.listMBlog.get(i);
			if (temp.tid.equals(id)) {
				mblog = temp;
				break;
			}
		}
		return mblog;
	}

	public class NumChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String totid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(totid); // 根据tid在列表里中获取对应的 mblog

			// Increments the count only if the post is in this list, but always redraws and
			// rebroadcasts FORWORD_DATA_CHANGEED to other lists.
			if (action.equals("net.belritec.t.action.COMMENT_NUM_CHANGEED")) {
				// 评论数改变只改变头部数量
				if (mblog != null)
					mblog.replys++;

				adapterMBlogList.notifyDataSetChanged();

				// '并发'广播至首页
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				getActivity().sendBroadcast(it);

			} else if (action
					.equals("net.belritec.t.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null)
					mblog.forwards++;
				adapterMBlogList.notifyDataSetChanged();

				// 若其他地方有转发列表，都够得到改变
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				getActivity().sendBroadcast(it);
			}
		}
	}

	/**
	 * 1 highlights dig, 2 new and 3 rec, clearing the other two. Any other value changes nothing.
	 */
	public void setOrderbyBackground(int position) {
		switch (position) {
		case 1:
			ll_orderbyDig
					.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyNew.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyRec.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			ll_orderbyDig.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyNew
					.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			ll_orderbyRec.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			ll_orderbyDig.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyNew.setBackgroundColor(Color.TRANSPARENT);
			ll_orderbyRec
					.setBackgroundResource(R.drawable.msg_center_pop_item_bg_press);
			break;

		default:
			break;
		}
	}

	/**
	 * For hot_recommend the parameters stay as they are, but the list is still reloaded.
	 * my_channel sends only orderby. Other types send the current channel id plus orderby. Both
	 * replace everything set through setOtherParams.
	 */
	public void clickOrderbyLL(String orderby) {
		if (!ScrollHomeSelectType.homeType.equals("hot_recommend")) {
			if (ScrollHomeSelectType.homeType.equals("my_channel")) {
				NameValuePair np = new BasicNameValuePair(
						"orderby", orderby);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(np);
				resetOtherParams(list);
			} else {
				// 当前频道及排序参数
				NameValuePair np1 = new BasicNameValuePair("id",
						ChannelCategoryGlobal.currentChannelId);
				NameValuePair np2 = new BasicNameValuePair("orderby",
						orderby);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(np1);
				list.add(np2);
				resetOtherParams(list);
			}

		}
		reload();
		mPopupWindow.dismiss();
	}

	/**
	 * Reads the post at itemPosition set by the last long press. The item index maps to reply,
	 * forward, favorite, profile, browse mode and delete.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MBlog mblog = mblogs.listMBlog.get(itemPosition);
			switch (which) {
			case 0: // 回复
				boolean isHuifu = false;
				// Passed as true only when roottid is non-null, non-empty and not "0".
				if (mblog.roottid != null
						&& !TextUtils.isEmpty(mblog.roottid)
						&& !mblog.roottid.equals("0")) {
					isHuifu = true;
				}
				CommentParam cp = new CommentParam(getActivity(),
						mblog.roottid, mblog.tid, isHuifu);

				Utils.comment(getActivity(), cp, false, null);
				break;
			case 1: // 转发
				Utils.forward(getActivity(), mblog.tid, false, null);
				break;
			case 2: // 收藏
				// The favorite is added on its own task using the add operation and this list's
				// origin code.
				MblogFavoriteTask task = new MblogFavoriteTask(
						getActivity(), OP_FAV_ADD, FROM_MBLOG_LIST);
				task.execute(mblog.tid);
				break;
			case 3: // 查看TA 的资料详情
				Utils.showUserInfo(getActivity(), mblog.uid);
				break;
			case 4: {

				Intent intent = new Intent(getActivity(),
						SettingBrowseModeActivity.class);
				getActivity().startActivity(intent);

				break;
			}

			// Deletes only after confirmation. The cancel button does nothing beyond closing the
			// dialog.
			case 5: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
								deleteMBlogTask.execute(mblog.tid);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
				break;
			}
			}
		}
	};
}
