/*
 * Drives a home feed of posts that sits beside a slide-out channel menu, loading pages in the
 * background and reacting to menu, order and long-press actions. Choosing a menu entry writes
 * ScrollHomeSelectType.homeType; getScrollView notices the change, swaps the list type and the
 * persistent request parameters, then reloads. loadMBlogList joins those parameters with per-call
 * ones and starts MBlogListTask, which may serve the first page from DataCache and otherwise asks
 * Controller. On the UI thread the task merges extra pages and updates the adapter, and
 * finishLoadMBlogList frees the one-task-at-a-time flag. Broadcast receivers patch reply and
 * forward counts and fill the channel menu.
 */
package com.melrotix.home.scroll;

import android.app.ActivityGroup;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.melrotix.home.MainTabActivity;
import com.melrotix.home.R;
import com.melrotix.home.SettingBrowseModeActivity;
import com.melrotix.home.SwitchUserActivity;
import com.melrotix.home.adapter.ChannelCategoryFirstAdapter;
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
import com.melrotix.home.service.GetChannelCategoryService;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils.MBlogListType;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;
import com.melrotix.home.view.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeMblogScrollActivity extends ActivityGroup implements
        OnItemClickListener, OnItemLongClickListener, OnScrollListener,
        OnClickListener {

    public static final int DIALOG_MBLOG_OPERATION = 101;
    /**
     * Source flag handed to MblogFavoriteTask together with OP_FAV_ADD when a post is favourited
     * from the long-press dialog.
     */
    private static final int FROM_MBLOG_LIST = 201;

    private static final int OP_FAV_ADD = 101;
    /**
     * Feed page inflated in init; it becomes the second child of the horizontal scroll view, after
     * a blank placeholder view.
     */
    private View acbuwaPage;
    /**
     * init calls initViews on this field, so it must already be assigned through setScrollView
     * when init runs.
     */
    private MenuHorizontalScrollView scrollView;
    private ListView menuList;
    public View menuListHead;
    public TextView tv_menuHeadNick;
    public LinearLayout ll_menuHeadRecommend, ll_menuHeadMyChannel;
    public LinearLayout ll_menuHeadMyHome, ll_menuHeadWaiting;
    public ChannelCategoryFirstAdapter menuListAdapter;

    private LayoutInflater inflater;
    private Button menuBtn, btnScrollTop;
    private View[] children;
    /**
     * Last applied value of ScrollHomeSelectType.homeType; getScrollView compares the two and
     * switches lists only when they differ. It starts as "home", matching the default listType.
     */
    public String type = "home";
    private RelativeLayout rl_topbar;
    private TextView tv_topbar_nick;
    private ImageView iv_publishMblog, iv_refresh;
    public PullToRefreshListView m_lvMain;
    private MBlogListTask mblogListTask;
    /**
     * Cleared in startLoadMBlogList, which runs in onPreExecute, and set again in
     * finishLoadMBlogList; while it is false, loadMBlogList ignores calls, so at most one list
     * task is in flight.
     */
    private boolean taskMBlogListFree = true;
    private ProgressBar pb_waiting, m_pbMoreWait;
    private LinearLayout ll_middle_waiting, ll_deleteMbloging;
    /**
     * Current feed; null means nothing is loaded. A first page or a refresh replaces it, and later
     * pages are appended in onPostExecute.
     */
    public MBlogList mblogs = null;
    private MBlogListAdapter adapterMBlogList;
    protected MBlogListType listType = MBlogListType.MBlogListTypeHome;
    /**
     * Sent as the "uid" request parameter whenever it is non-empty; onCreate fills it from the
     * account when it is not a positive integer.
     */
    private String uid = "";
    /**
     * Parameters that belong to the current list type, such as a channel "id" and "orderby"; they
     * persist across pages and are cleared when the type changes.
     */
    private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
    /**
     * True until the first finishLoadMBlogList; while it is set, the task may read the cache and
     * the centre spinner is shown.
     */
    protected boolean isFirstLoading = true;
    /**
     * Set by loadMBlogList for the accepted call only; tells the task to replace rather than
     * append, and tells finishLoadMBlogList to end the pull-to-refresh header.
     */
    private boolean isRefresh = false;
    /**
     * Index into mblogs.listMBlog of the long-pressed post; the dialog listener and
     * DeleteMBlogTask both read it.
     */
    public int itemPosition = 0;
    /**
     * When true, the top-bar refresh icon is swapped for a progress bar while a load runs.
     */
    private boolean isRefreshRight = true;
    private boolean isAutoLoadMore = false;
    private boolean isAutoLogin = true;
    /**
     * Empty-list tip row, inflated once and reused; every result removes it, and an empty first
     * load or refresh adds it back.
     */
    private View vFooter;
    public ChannelFirstBroadcastReceiver channelbroadBroadcastReceiver;
    public NumChangeBroadcastReceiver numChangeBroadcastReceiver;

    public PopupWindow mPopupWindow;
    public LinearLayout ll_orderbyDig, ll_orderbyNew, ll_orderbyRec;

    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so both are unregistered
        // here.
        unregisterReceiver(channelbroadBroadcastReceiver);
        unregisterReceiver(numChangeBroadcastReceiver);
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("com.melrotix.home.action.AFTER_KILLED"));
        inflater = LayoutInflater.from(HomeMblogScrollActivity.this);
        // The content view must be set before init, because init finds menuList through the
        // activity's findViewById.
        setContentView(inflater.inflate(R.layout.menu_scroll_view, null));

        init();
        initPopupWindow();
        // In a new instance both receiver fields start null, so both registrations always happen
        // here.
        if (channelbroadBroadcastReceiver == null) {
            channelbroadBroadcastReceiver = new ChannelFirstBroadcastReceiver();
            IntentFilter intent2 = new IntentFilter();
            intent2.addAction("com.melrotix.home.action.CHANNEL_CATEGORY");
            registerReceiver(channelbroadBroadcastReceiver, intent2);
        }
        if (numChangeBroadcastReceiver == null) {
            numChangeBroadcastReceiver = new NumChangeBroadcastReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.melrotix.home.action.COMMENT_NUM_CHANGEED");
            intent.addAction("com.melrotix.home.action.FORWORD_NUM_CHANGEED");
            registerReceiver(numChangeBroadcastReceiver, intent);
        }
        // Fall back to the logged-in account's uid when none is set
        int iUid = 0;
        // parseInt throws for an empty, null or non-numeric uid, which leaves iUid at 0 and
        // triggers the account fallback; for example "" gives 0, so the account's uid is used.
        try {
            iUid = Integer.parseInt(uid);
        } catch (NumberFormatException e) {
        }
        if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
            Account account = AccountUtils
                    .get(HomeMblogScrollActivity.this, isAutoLogin);
            if (account != null) {
                uid = account.uid;
            }
        }

        tv_topbar_nick.setText(AccountUtils.get(this).nick);
        // The top-bar title opens the order-by popup; it is disabled for the home list and enabled
        // for recommended, my-channel and channel lists.
        setTopBarTextEnable(false);

        tv_menuHeadNick.setText(AccountUtils.get(this).nick);
        // Marks the home entry as the initially selected menu item.
        ll_menuHeadMyHome
                .setBackgroundResource(R.drawable.menu_item_bg_sel);

        m_lvMain.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                // 下拉刷新，从服务器器端获取数据
                reloadMBlogList();
            }
        });
        // The first load runs with isFirstLoading still true, so the task may answer from the
        // cache without a network call.
        loadMBlogList();
    }

    // mainView
    public void init() {
        // Builds the menu header, the channel menu list and the feed page, then passes the feed
        // page and menu to the scroll view.
        menuListHead = getLayoutInflater().inflate(
                R.layout.menu_scroll_listview_head, null);
        tv_menuHeadNick = (TextView) menuListHead
                .findViewById(R.id.tv_menuNick);

        ll_menuHeadRecommend = (LinearLayout) menuListHead
                .findViewById(R.id.ll_menuHeadRecommend);
        ll_menuHeadRecommend.setOnClickListener(this);

        ll_menuHeadMyChannel = (LinearLayout) menuListHead
                .findViewById(R.id.ll_menuHeadMyChannel);
        ll_menuHeadMyChannel.setOnClickListener(this);

        ll_menuHeadMyHome = (LinearLayout) menuListHead
                .findViewById(R.id.ll_menuHeadMyHome);
        ll_menuHeadMyHome.setOnClickListener(this);
        ll_menuHeadWaiting = (LinearLayout) menuListHead
                .findViewById(R.id.ll_menu_head_waiting);

        menuListAdapter = new ChannelCategoryFirstAdapter(this);
        menuList = (ListView) findViewById(R.id.menuList);
        // The header is added before setAdapter, which older Android list views require; it takes
        // menu position 0, so channel clicks subtract one.
        menuList.addHeaderView(menuListHead);
        menuList.setAdapter(menuListAdapter);
        menuList.setOnItemClickListener(this);

        acbuwaPage = inflater.inflate(R.layout.home_scroll_mblog_list, null);
        rl_topbar = (RelativeLayout) acbuwaPage.findViewById(R.id.rl_top_bar);

        iv_publishMblog = (ImageView) acbuwaPage
                .findViewById(R.id.iv_topbar_publishMblog);
        iv_publishMblog.setOnClickListener(this);

        iv_refresh = (ImageView) acbuwaPage
                .findViewById(R.id.iv_topbar_refresh);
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
        menuBtn.setOnClickListener(onClickListener);

        View localView = new View(this);
        localView.setBackgroundColor(00000000);

        // Child order matters: a blank view first, then the feed page. initViews also receives the
        // menu button size callback and the "noticecenter" extra, which defaults to 0.
        children = new View[] { localView, acbuwaPage };
        scrollView
                .initViews(
                        children,
                        new SizeCallBackForMenu(menuBtn),
                        menuList,
                        getIntent().getIntExtra("noticecenter", 0));
        scrollView.setMenuBtn(menuBtn);

        btnScrollTop = (Button) acbuwaPage.findViewById(R.id.btnScrollTop);
        btnScrollTop.setOnClickListener(this);

        // mblogs is usually still null here; the adapter gets data later through setMBlogList in
        // onPostExecute.
        adapterMBlogList = new MBlogListAdapter(this, handler, mblogs, listType);
        // moreResId is declared further down, but its field initializer has already run by the
        // time onCreate calls init.
        adapterMBlogList.setMoreResId(moreResId);

        m_lvMain = (PullToRefreshListView) acbuwaPage
                .findViewById(R.id.homeScrollmblogListView);
        // Row 0 of this list is not a post: the click handlers subtract one, and the scroll-top
        // button selects position 1.
        m_lvMain.setOnScrollListener(this);
        m_lvMain.setAdapter(adapterMBlogList);
        m_lvMain.setOnItemClickListener(this);
        m_lvMain.setOnItemLongClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);
    }

    /**
     * Builds the order-by popup with three choices: dig, new and rec.
     */
    public void initPopupWindow() {
        LayoutInflater inflater_pop = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater_pop.inflate(
                R.layout.channel_orderby_item, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable on a focusable PopupWindow lets outside touches and the back key
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        ll_orderbyDig = (LinearLayout) contentView
                .findViewById(R.id.ll_channnelOrderby_dig);
        ll_orderbyDig.setOnClickListener(this);
        ll_orderbyNew = (LinearLayout) contentView
                .findViewById(R.id.ll_channnelOrderby_new);
        ll_orderbyNew.setOnClickListener(this);
        ll_orderbyRec = (LinearLayout) contentView
                .findViewById(R.id.ll_channnelOrderby_rec);
        ll_orderbyRec.setOnClickListener(this);
    }

    private void setTopBarTextEnable(boolean bEnable) {
        tv_topbar_nick.setEnabled(bEnable);
    }

    public void clearData() {
        mblogs = null;
    }

    /**
     * Dispatches by view identity across the top bar, the menu header entries and the popup's
     * order choices.
     */
    public void onClick(View paramView) {
        if (paramView == btnScrollTop) {
            // Position 1 is the first post, because row 0 is a header.
            m_lvMain.setSelection(1);
            btnScrollTop.setVisibility(View.GONE);
        } else if (paramView == iv_publishMblog) {
            // Marks publishing as able to choose a channel, and as coming from a channel when one
            // is currently selected.
            ChannelEdit.isCanSelectChannel = true;
            if (ChannelCategoryGlobal.currentChannelId != null) {
                ChannelEdit.isFromChannel = true;
            }
            Utils.publishNewBlog(HomeMblogScrollActivity.this, false, null);
        } else if (paramView == tv_topbar_nick) {
            // Shows the popup 75 pixels down, centred, then highlights the stored order;
            // currentChannelOderby must be non-null here because equals is called on it.
            mPopupWindow.showAtLocation(tv_topbar_nick, Gravity.TOP
                    | Gravity.CENTER_HORIZONTAL, 0, 75);
            if (ChannelCategoryGlobal.currentChannelOderby.equals("dig")) {
                setOrderbyBackground(1);
            } else if (ChannelCategoryGlobal.currentChannelOderby.equals("new")) {
                setOrderbyBackground(2);
            } else if (ChannelCategoryGlobal.currentChannelOderby.equals("rec")) {
                setOrderbyBackground(3);
            }
        } else if (paramView == iv_refresh) {
            reload();
        } else if (paramView == ll_menuHeadRecommend) {
            // Clears any channel highlight, records the new type, then getScrollView applies the
            // switch and reloads before clickMenuBtn slides the menu.
            menuListAdapter.setSelectItem(-1);
            menuListAdapter.notifyDataSetChanged();
            ScrollHomeSelectType.homeType = "hot_recommend";
            getScrollView().clickMenuBtn();
            mPopupWindow.dismiss();
            setTopBarTextEnable(true);
        } else if (paramView == ll_menuHeadMyChannel) {
            menuListAdapter.setSelectItem(-1);
            menuListAdapter.notifyDataSetChanged();
            ScrollHomeSelectType.homeType = "my_channel";
            getScrollView().clickMenuBtn();
            mPopupWindow.dismiss();
            setTopBarTextEnable(true);
        } else if (paramView == ll_menuHeadMyHome) {
            menuListAdapter.setSelectItem(-1);
            menuListAdapter.notifyDataSetChanged();
            ScrollHomeSelectType.homeType = "home";
            getScrollView().clickMenuBtn();
            mPopupWindow.dismiss();
            setTopBarTextEnable(false);
        } else if (paramView == ll_orderbyDig) {
            // Highlights the chosen order, reloads with it through clickOrderbyLL, then stores it
            // so the popup shows the same choice next time.
            setOrderbyBackground(1);
            clickOrderbyLL("dig");
            ChannelCategoryGlobal.currentChannelOderby = "dig";
        } else if (paramView == ll_orderbyNew) {
            setOrderbyBackground(2);
            clickOrderbyLL("new");
            ChannelCategoryGlobal.currentChannelOderby = "new";
        } else if (paramView == ll_orderbyRec) {
            setOrderbyBackground(3);
            clickOrderbyLL("rec");
            ChannelCategoryGlobal.currentChannelOderby = "rec";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A static flag raised elsewhere asks for a full reload, for example after an account
        // change; the reload is skipped during the first load because that load is still pending.
        if (MainTabActivity.RELOAD_HOME_MBLOG_LIST == true) {
            tv_menuHeadNick.setText(AccountUtils.get(this).nick);
            tv_topbar_nick.setText(AccountUtils.get(this).nick);
            ChannelCategoryGlobal.isNeedGetData = true;
            MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
            if (!isFirstLoading) {
                clearData();
                setUid(AccountUtils.get(this).uid);
                reload();
            }
        }
        // Preferences are read on every resume, so changes made on settings screens apply when the
        // user returns.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean isFastScroll = sp.getBoolean("fast_scroll", false);
        m_lvMain.setFastScrollEnabled(isFastScroll);
        m_lvMain.setFocusable(isFastScroll);

        isAutoLoadMore = sp.getBoolean("auto_load_more", false);
        Constants.OPERATION_SOUND = sp.getBoolean("sound", true);

        // Defaults are browse mode 1 and a 15.0 font size; the adapter is then redrawn with them.
        int browse_mode = sp.getInt("browse_mode", 1);
        adapterMBlogList.setBrowseMode(browse_mode);
        float mblog_font_size = sp.getFloat("mblog_font_size", 15.0f);
        adapterMBlogList.setContentFontSize(mblog_font_size);
        adapterMBlogList.notifyDataSetChanged();

    }

    protected void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    /**
     * Only the home, comment-my, at-my and favourite lists have cache names; every other type
     * returns null, so loadCache and saveCache do nothing for it.
     */
    protected String getCacheName() {
        String cacheName = null;
        if (this.listType == MBlogListType.MBlogListTypeHome) {
            cacheName = "home";
        } else if (this.listType == MBlogListType.MBlogListTypeCommentMy) {
            cacheName = "comment_my";
        } else if (this.listType == MBlogListType.MBlogListTypeAtMy) {
            cacheName = "at_my";
        } else if (this.listType == MBlogListType.MBlogListTypeMyFavorite) {
            cacheName = "fav";
        }
        return cacheName;
    }

    protected void loadCache() {
        String cacheName = getCacheName();
        if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
            mblogs = (MBlogList) DataCache.getInstance(this).load(cacheName);
        }
    }

    /**
     * finishLoadMBlogList passes false after the first load and true after a refresh; DataCache
     * receives that flag with the list.
     */
    protected void saveCache(boolean isFirstPage) {
        String cacheName = getCacheName();
        if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
            DataCache.getInstance(this).save(cacheName, mblogs, isFirstPage);
        }
    }

    public void setMoreResId(int moreResId) {
        this.moreResId = moreResId;
    }

    private int moreResId = R.layout.more_list_item_view;

    /**
     * Counts posts only, not the header or the load-more row.
     */
    public int getMBlogListCount() {
        int count = 0;
        if (mblogs != null) {
            count = mblogs.listMBlog.size();
        }
        return count;
    }

    public void setMBlogListType(MBlogListType type) {
        listType = type;
    }

    public void setRefreshRight(boolean isRefresh) {
        this.isRefreshRight = isRefresh;
    }

    public void setUid(String newUid) {
        this.uid = newUid;
    }

    /**
     * Appends and keeps duplicates; calling it twice with "orderby" sends both pairs.
     * getScrollView clears the list before adding to it.
     */
    public void setOtherParams(NameValuePair param) {
        if (otherParams == null) {
            otherParams = new ArrayList<NameValuePair>();
        }
        otherParams.add(param);
    }

    /**
     * Replaces the persistent parameters wholesale; clickOrderbyLL uses it so that a new order
     * does not stack on the old one.
     */
    public void resetOtherParams(List<NameValuePair> param) {
        otherParams.clear();
        otherParams.addAll(param);
    }

    /**
     * Parameter order is persistent pairs, then per-call pairs, then "uid". A call made while a
     * task is running is dropped entirely, including its isRefresh value.
     */
    public void loadMBlogList(boolean isRefresh, List<NameValuePair> otherParams) {
        if (taskMBlogListFree) {
            this.isRefresh = isRefresh;
            mblogListTask = new MBlogListTask();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (this.otherParams != null && this.otherParams.size() > 0) {
                params.addAll(this.otherParams);
            }
            if (otherParams != null) {
                params.addAll(otherParams);
            }
            if (uid != null && !TextUtils.isEmpty(uid)) {
                params.add(new BasicNameValuePair("uid", uid));
            }
            // execute runs onPreExecute synchronously on this thread, so taskMBlogListFree is
            // already false when doOther runs.
            mblogListTask.execute(params);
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
     * Requests the next page named by the current list; mblogs must be non-null. For example,
     * page_next 3 sends "page"="3" along with the persistent parameters.
     */
    public void loadMoreMBlogList() {
        List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
        otherParams
                .add(new BasicNameValuePair("page", "" + mblogs.page_next));
        loadMBlogList(false, otherParams);

    }

    protected void doOther() {

    }

    /**
     * Runs in onPreExecute; the centre spinner only covers the very first load.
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
     * Undoes startLoadMBlogList, saves the cache after the first load or a refresh, frees the task
     * flag and hides any load-more spinner.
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
     * The field is nulled after hiding, so a later loadMore must supply a fresh view to show
     * progress.
     */
    protected void closeMoreWaitProgress() {
        if (m_pbMoreWait != null) {
            m_pbMoreWait.setVisibility(View.GONE);
        }
        m_pbMoreWait = null;
    }

    // reload data
    protected void reload() {
        // Shows the pull header, jumps to the top, then requests a replacing load.
        m_lvMain.setRefreshing();
        m_lvMain.setSelection(0);
        reloadMBlogList();
    }

    /**
     * The view is the tapped or auto-reached load-more row; its inner progress bar stays visible
     * until finishLoadMBlogList.
     */
    public void loadMore(View view) {
        loadMoreMBlogList();
        if (view != null) {
            m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
            m_pbMoreWait.setVisibility(View.VISIBLE);
        }
    }

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
            int position, long id) {
        // 从微博列表打开水帖详情
        if (paramAdapterView == m_lvMain) {
            if (getMBlogListCount() < 1) {
                return;
            }
            // Subtracts the header row. With 10 posts, position 11 gives realPosition 10, which
            // equals the count and so means the load-more row; position 0 gives -1 and is ignored.
            int realPosition = position - 1;
            // 点击加载更多按钮
            if (realPosition == getMBlogListCount()) {
                loadMore(paramView);
            } else {
                if (realPosition >= 0) {
                    MBlog originMblog = mblogs.listMBlog.get(realPosition);
                    String rootTid = originMblog.roottid;
                    String parent_id = null;
                    if (listType == MBlogListType.MBlogListTypeComment) {
                        parent_id = originMblog.parent_id;
                    }
                    MBlog rootMblog = null;
                    if(originMblog.root_topic!=null){
                        rootMblog = originMblog.root_topic;
                    }
                    MBlogDetailParam mBlogDetailParam = new MBlogDetailParam(
                            originMblog, rootMblog);
                    // Records the opened post's list index in a shared static before showing the
                    // detail screen.
                    MblogListToMblogDetail.whichPosition = realPosition;
                    Utils.showMBlogDetail(this, mBlogDetailParam, false,null);
                }
            }
        }
        // 从菜单打开水帖列表
        else if (paramAdapterView == menuList) {
            // Position 0 is the menu header, which handles its own entries through onClick.
            if (position == 0) {
                return;
            } else {
                menuListAdapter.setSelectItem(position - 1);
                menuListAdapter.notifyDataSetChanged();
                menuChangeState(0);
                // The channel's name becomes homeType, so getScrollView treats it as a change,
                // falls into its channel branch and reloads; tapping the same channel again
                // changes nothing.
                ScrollHomeSelectType.homeType = ChannelCategoryGlobal.firstCh_Name
                        .get(position - 1);
                ChannelCategoryGlobal.currentChannelName = ChannelCategoryGlobal.firstCh_Name
                        .get(position - 1);
                ChannelCategoryGlobal.currentChannelId = ChannelCategoryGlobal.firstCh_Id
                        .get(position - 1);
                getScrollView().clickMenuBtn();
                mPopupWindow.dismiss();
                setTopBarTextEnable(true);

            }
        }
    }

    public boolean onItemLongClick(AdapterView<?> paramAdapterView,
            View paramView, int position, long paramLong) {
        // With an empty list, every long press is swallowed. Only rows 1 through count are posts,
        // so the header and the load-more row fall through and return false.
        boolean isConsume = true;
        // 如果没有微博不响应
        if (getMBlogListCount() < 1) {
            return true;
        } else if (paramAdapterView == m_lvMain && position >= 1
                && position <= getMBlogListCount()) {
            itemPosition = position - 1;
            String uId = mblogs.listMBlog.get(itemPosition).uid;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_weibo_operation);
            // Posts by someone else, for a non-admin role, get the mblog_choose items; the user's
            // own posts and all posts for an admin get my_mblog_choose. The listener's which index
            // follows each array's order.
            if (!uId.equals(uid) && !Constants.ROLE_TYPE.equals("admin")) {
                builder.setItems(R.array.mblog_choose, listener);
            } else {
                builder.setItems(R.array.my_mblog_choose, listener);
            }
            builder.show();
        } else {
            isConsume = false;
        }
        return isConsume;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Auto-loads once more than 20 rows exist and the last row is visible. For example, 25
        // total, first 18 and 7 visible gives 25 - 25 = 0, so a load starts; repeats during a load
        // are dropped by the task flag.
        if (isAutoLoadMore) {
            if (totalItemCount > 20) {
                if (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) {
                    loadMore(adapterMBlogList.viewMore);
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state reveals the scroll-top button, which hides itself again when
        // tapped.
        if (!btnScrollTop.isShown()) {
            btnScrollTop.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The menu button only toggles the menu; it does not pass through getScrollView's type check.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollView.clickMenuBtn();
        }
    };

    /**
     * A getter with side effects: when homeType differs from type, it clears otherParams, sets the
     * list type, title, channel globals, menu highlight and parameters, then reloads. Any homeType
     * other than the six named ones is treated as a channel name.
     */
    public MenuHorizontalScrollView getScrollView() {

        if (!type.equals(ScrollHomeSelectType.homeType)) {
            type = ScrollHomeSelectType.homeType;
            otherParams.clear();

            if (type.equals("hot_recommend")) {
                setMBlogListType(MBlogListType.MBlogListTypeHotRecommend);
                tv_topbar_nick.setText(getString(R.string.hot_Recommend)
                        + getString(R.string.can_pull));
                ChannelCategoryGlobal.currentChannelName = null;
                ChannelCategoryGlobal.currentChannelId = null;
                // Recommended lists send no order parameter here, but the stored order is reset to
                // "dig" for the popup highlight.
                menuChangeState(1);
                ChannelCategoryGlobal.currentChannelOderby = "dig";

            } else if (type.equals("my_channel")) {
                setMBlogListType(MBlogListType.MBlogListTypeMyChannel);
                setOtherParams(new BasicNameValuePair("orderby", "dig"));
                tv_topbar_nick.setText(getString(R.string.my_channel)
                        + getString(R.string.can_pull));
                ChannelCategoryGlobal.currentChannelName = null;
                ChannelCategoryGlobal.currentChannelId = null;
                menuChangeState(2);
                ChannelCategoryGlobal.currentChannelOderby = "dig";
            } else if (type.equals("home")) {
                setMBlogListType(MBlogListType.MBlogListTypeHome);
                tv_topbar_nick.setText(AccountUtils.get(this).nick);
                ll_menuHeadMyHome.setBackgroundColor(R.drawable.menu_item_bg_sel);
                ChannelCategoryGlobal.currentChannelName = null;
                ChannelCategoryGlobal.currentChannelId = null;
                menuChangeState(3);
            } else if (type.equals("lookaround")) {
                setMBlogListType(MBlogListType.MBlogListTypeNew);
            } else if (type.equals("hot_comments")) {
                setMBlogListType(MBlogListType.MBlogListTypeHotComments);
            } else if (type.equals("hot_forwards")) {
                setMBlogListType(MBlogListType.MBlogListTypeHotForwards);
            } else {
                // Channel list: for example, a homeType equal to a channel's name sends
                // "id"=currentChannelId and "orderby"="dig", so the channel globals must be set
                // before homeType changes.
                setMBlogListType(MBlogListType.MBlogListTypeFirstChannel);
                tv_topbar_nick.setText(ChannelCategoryGlobal.currentChannelName
                        + getString(R.string.can_pull));
                NameValuePair param1 = new BasicNameValuePair("id",
                        ChannelCategoryGlobal.currentChannelId);
                NameValuePair param2 = new BasicNameValuePair("orderby", "dig");
                setOtherParams(param1);
                setOtherParams(param2);
                ChannelCategoryGlobal.currentChannelOderby = "dig";
            }
            reload();
        }
        return scrollView;
    }

    public void setScrollView(MenuHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * 0 clears all three header highlights, 1 marks recommended, 2 marks my channel and 3 marks
     * home; other values do nothing.
     */
    public void menuChangeState(int i) {
        switch (i) {
        case 0:
            ll_menuHeadRecommend.setBackgroundResource(0);
            ll_menuHeadMyChannel.setBackgroundColor(0);
            ll_menuHeadMyHome.setBackgroundColor(0);
            break;
        case 1:
            ll_menuHeadRecommend.setBackgroundColor(getResources().getColor(
                    R.color.color_menu_select));
            ll_menuHeadMyChannel.setBackgroundColor(0);
            ll_menuHeadMyHome.setBackgroundColor(0);
            break;
        case 2:
            ll_menuHeadRecommend.setBackgroundColor(0);
            ll_menuHeadMyChannel.setBackgroundColor(getResources().getColor(
                    R.color.color_menu_select));
            ll_menuHeadMyHome.setBackgroundColor(0);
            break;
        case 3:
            ll_menuHeadRecommend.setBackgroundColor(0);
            ll_menuHeadMyChannel.setBackgroundColor(0);
            ll_menuHeadMyHome.setBackgroundColor(getResources().getColor(
                    R.color.color_menu_select));
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open menu, read through the static menuOut; otherwise it asks
            // before closing the app. In both cases the key is consumed.
            if (MenuHorizontalScrollView.menuOut) {
                scrollView.clickMenuBtn();
            } else {
                Utils.showAlertDialog_CloseApp(HomeMblogScrollActivity.this);
            }
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    /**
     * Finds the post named by the "totid" extra and bumps its reply or forward count. The adapter
     * is redrawn and FORWORD_DATA_CHANGEED is sent again even when no post matches.
     */
    public class NumChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            String tid = intent.getStringExtra("totid");
            MBlog mBlog = getMBlogById(tid);
            if (intentAction
                    .equals("com.melrotix.home.action.COMMENT_NUM_CHANGEED")) {
                if (mBlog != null) {
                    mBlog.replys++;
                }
                adapterMBlogList.notifyDataSetChanged();
                Intent intent1 = new Intent(
                        "com.melrotix.home.action.FORWORD_DATA_CHANGEED");
                sendBroadcast(intent1);
            } else if (intentAction
                    .equals("com.melrotix.home.action.FORWORD_NUM_CHANGEED")) {
                if (mBlog != null) {
                    mBlog.forwards++;
                }
                adapterMBlogList.notifyDataSetChanged();
                Intent intent1 = new Intent(
                        "com.melrotix.home.action.FORWORD_DATA_CHANGEED");
                sendBroadcast(intent1);
            }
        }

    }

    /**
     * Linear search that returns the first post whose tid equals the argument, or null when the
     * list is null or has no match; each listed post needs a non-null tid.
     */
    public MBlog getMBlogById(String tid) {
        MBlog mblog = null;
        if (mblogs == null) {
            return mblog;
        }
        Iterator iterator = mblogs.listMBlog.iterator();
        while (iterator.hasNext()) {
            MBlog m = (MBlog) iterator.next();
            if (m.tid.equals(tid)) {
                return m;
            }
        }
        return mblog;
    }

    /**
     * On the category broadcast, hides the menu spinner, hands
     * ChannelCategoryGlobal.channelCategory to the menu adapter and stops the service that fetched
     * it.
     */
    public class ChannelFirstBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.melrotix.home.action.CHANNEL_CATEGORY")) {
                ll_menuHeadWaiting.setVisibility(View.GONE);
                menuListAdapter.addDate(ChannelCategoryGlobal.channelCategory);
                menuListAdapter.notifyDataSetChanged();
                Intent intent2 = new Intent(HomeMblogScrollActivity.this,
                        GetChannelCategoryService.class);
                stopService(intent2);
            }
        }
    }

    class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
        /**
         * Holds a later page fetched in the background so that it can be merged on the UI thread
         * in onPostExecute.
         */
        private MBlogList moreMblogs;

        @Override
        protected Integer doInBackground(List<NameValuePair>... params) {
            int code = 0;
            List<NameValuePair> nvps = params.length > 0 ? params[0] : null;
            boolean isLoadFromCache = false;
            // The cache is tried only on the first load with no list; a non-empty cached list
            // counts as code 200 and skips the network call.
            if (isFirstLoading) {
                if (mblogs == null) {
                    loadCache();
                    if (mblogs != null && mblogs.listMBlog.size() > 0) {
                        code = 200;
                        isLoadFromCache = true;
                    }
                }
            }
            if (!isLoadFromCache) {
                MBlogListDataSource dataSource = Controller.getInstance(
                        HomeMblogScrollActivity.this).getMBlogList(listType,
                        nvps);
                code = dataSource.code;
                if (code == 200) {
                    // An empty list or a refresh replaces mblogs outright; otherwise the result is
                    // treated as a following page and parked in moreMblogs.
                    if (mblogs == null
                            || mblogs.listMBlog.size() < 1
                            || isRefresh) {
                        clearData();
                        mblogs = dataSource.mblogs;
                        // After a replacing load, it also fetches new-topic data and broadcasts a
                        // NOTICE asking to release the home count.
                        Controller.getInstance(HomeMblogScrollActivity.this)
                                .getNewTopicDataSource(1);
                        Intent intent = new Intent("com.melrotix.home.action.NOTICE");
                                intent.putExtra("dowhat", "release_shouye_number");
                        sendBroadcast(intent);
                    } else {
                        moreMblogs = dataSource.mblogs;
                    }
                } else if (code == 400) {
                    // For a refresh, codes 400 and 600 drop the old list; a failed page load keeps
                    // it.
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
            finishLoadMBlogList();
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // The empty tip is removed first and added back below only when the result is still
            // empty.
            m_lvMain.removeFooterView(vFooter);
            if (moreMblogs != null) {
                // Appends the page: paging fields and the total are taken from the new page, posts
                // are added at the end and parent posts are merged by key.
                mblogs.page_next = moreMblogs.page_next;
                mblogs.page = moreMblogs.page;
                mblogs.iTotalNum = moreMblogs.iTotalNum;
                mblogs.listMBlog.addAll(moreMblogs.listMBlog);
                mblogs.listParentMBlog.putAll(moreMblogs.listParentMBlog);
                moreMblogs = null;
            }
            int code = resultCode.intValue();
            if (code == 200) {
                // A 200 result with no posts is handled as 400, so an empty first load still shows
                // the tip.
                if (mblogs.listMBlog.size() < 1) {
                    code = 400;
                }
            }
            if (code == 200) {
                adapterMBlogList.setMBlogList(mblogs);
                adapterMBlogList.notifyDataSetChanged();
            } else if (code == 400) {
                // The empty tip appears only on a refresh or the first load; the text depends on
                // whether the list holds comments, search results or other posts.
                if (isRefresh || isFirstLoading) {
                    adapterMBlogList.setMBlogList(mblogs);
                    adapterMBlogList.notifyDataSetChanged();
                    TextView text_tips = (TextView) vFooter
                            .findViewById(R.id.tvTips);
                    int resStringId = R.string.tips_no_mblog;
                    if (listType == MBlogListType.MBlogListTypeComment) {
                        resStringId = R.string.tips_no_comment;
                    } else if (listType == MBlogListType.MBlogListTypeSearch) {
                        resStringId = R.string.tips_mblog_search_empty;
                    }
                    text_tips.setText(resStringId);
                    m_lvMain.addFooterView(vFooter);
                }
            } else if (code == 600) {
                Utils.showToast(HomeMblogScrollActivity.this,
                        R.string.error_600, Toast.LENGTH_SHORT);
            } else if (code == 12) {
                Utils.showToast(HomeMblogScrollActivity.this,
                        R.string.ip_is_invalid, Toast.LENGTH_LONG);
            }
            // 用户判断是否登录已经过期
            else if (code == 13) {
                Utils.showToast(HomeMblogScrollActivity.this,
                        R.string.token_failure, Toast.LENGTH_SHORT);
                Intent intent = new Intent(HomeMblogScrollActivity.this,
                        SwitchUserActivity.class);
                startActivity(intent);
                finish();
            }
            // Code 13 opens the user switcher and finishes the activity, so finishLoadMBlogList is
            // not called for it.
            if (code != 13) {
                finishLoadMBlogList();
            }
        }

        @Override
        protected void onPreExecute() {
            startLoadMBlogList();
        }

    }

    /**
     * 1 highlights dig, 2 new and 3 rec, clearing the other two; other values change nothing.
     */
    public void setOrderbyBackground(int i) {
        switch (i) {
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
    /**
     * Recommended lists keep their parameters, my-channel lists get only "orderby", and channel
     * lists get "id" plus "orderby"; the list then reloads and the popup closes.
     */
    public void clickOrderbyLL(String orderby) {
        if (!ScrollHomeSelectType.homeType
                .equals("hot_recommend")) {
            if (ScrollHomeSelectType.homeType
                    .equals("my_channel")) {
                NameValuePair param1 = new BasicNameValuePair(
                        "orderby",orderby);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(param1);
                resetOtherParams(param);
            } else {
                NameValuePair param1 = new BasicNameValuePair(
                        "id",
                        ChannelCategoryGlobal.currentChannelId);
                NameValuePair param2 = new BasicNameValuePair(
                        "orderby",orderby);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(param1);
                param.add(param2);
                resetOtherParams(param);
            }
        }
        reload();
        mPopupWindow.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Deletes one post by tid and shows an overlay while the request runs.
     */
    class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String tid = params[0];
            int code = Controller.getInstance(HomeMblogScrollActivity.this)
                    .deleteMBlog(tid);
            return code;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            int code = resultCode.intValue();
            if (code == 200) {
                Utils.showToast(HomeMblogScrollActivity.this,
                        R.string.delete_mblog_success, Toast.LENGTH_SHORT);
                // Removes the adapter row at itemPosition as it stands when the request finishes.
                adapterMBlogList.deleteItem(itemPosition);
                adapterMBlogList.notifyDataSetChanged();
            } else {
                Utils.showToast(HomeMblogScrollActivity.this,
                        R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
            }
            ll_deleteMbloging.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            ll_deleteMbloging.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handler given to the adapter; it handles no messages.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // which indexes the long-press item arrays: 0 reply, 1 forward, 2 favourite, 3
            // profile, 4 browse mode, 5 delete.
            boolean isReply = true;
            MBlog mblog = mblogs.listMBlog.get(itemPosition);
            CommentParam c;
            switch (which) {
            // 回复
            case 0:
                // A null, empty or "0" root id sets isReply to false before CommentParam is built
                // with the root id and the post's tid.
                if (mblog.roottid == null || TextUtils.isEmpty(mblog.roottid)
                        || mblog.roottid.equals("0")) {
                    isReply = false;
                }
                c = new CommentParam(HomeMblogScrollActivity.this,
                               mblog.roottid,mblog.tid, isReply);
                Utils.comment(HomeMblogScrollActivity.this, c,false,null);
                break;
            // 转发水帖
            case 1:
                Utils.forward(HomeMblogScrollActivity.this, mblog.tid,
                        false,null);
                break;
            // 收藏水帖
            case 2:
                MblogFavoriteTask task = new MblogFavoriteTask(
                        HomeMblogScrollActivity.this, OP_FAV_ADD,
                        FROM_MBLOG_LIST);
                task.execute(mblog.tid);
                break;
            // 查看资料
            case 3:
                Utils.showUserInfo(HomeMblogScrollActivity.this, mblog.uid);
                break;
            // 浏览模式
            case 4:
                Intent intent = new Intent(HomeMblogScrollActivity.this,
                        SettingBrowseModeActivity.class);
                startActivity(intent);
                break;
            // 删除水帖
            case 5:
                // Deletion runs only after the user confirms; cancel closes the dialog and does
                // nothing else.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        HomeMblogScrollActivity.this);
                builder.setTitle(R.string.attention);
                builder.setMessage(R.string.is_want_delete_mblog);
                builder.setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                new DeleteMBlogTask().execute(mblog.tid);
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
            default:
                break;
            }
        }
    };

}
