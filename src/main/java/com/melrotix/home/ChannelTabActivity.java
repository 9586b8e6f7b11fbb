/*
 * Shows a pull-to-refresh list of posts for the channel picked in a drop-down, and lets the user
 * change the sort order, publish, refresh, open a post or act on it from a long-press menu. A
 * channel choice or sort choice updates ScrollHomeSelectType and ChannelCategoryGlobal, rewrites
 * the request parameters in otherParams, then calls reload(). reload() goes through
 * loadMBlogList(), which starts a MBlogListTask only when taskMBlogListFree is true. The task
 * fetches a page in the background, either replacing mblogs or merging the page on the UI thread,
 * then clears the flag again in finishLoadMBlogList(). Broadcasts about comment and forward counts
 * update matching posts in place.
 */
package com.melrotix.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.MBlogListAdapter;
import com.melrotix.home.adapter.MyFloatListAdapter;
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
import com.melrotix.home.models.Channel;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the list's item, long-press and scroll listener and as the click listener
 * for the tab-bar buttons and the popup menu entries, so the click callbacks tell sources apart by
 * comparing the view.
 */
public class ChannelTabActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,View.OnClickListener {
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the null check in onCreate
	 * keeps a second registration from happening on the same instance.
	 */
	private ChannelNumChangeBroadcastReceiver channelnumChangeBroadcastReceiver;
	private Button btnScrollTop;
	public static final int DIALOG_MBLOG_OPERATION = 101;
	private static final int FROM_MBLOG_LIST = 201;
	public static final String Goodhereheight = "com.melrotix.home.Goodhereheight";
	/**
	 * Passed with FROM_MBLOG_LIST to MblogFavoriteTask when the long-press menu's favorite entry
	 * is chosen.
	 */
	private static final int OP_FAV_ADD = 101;
	
	/**
	 * Read from the "auto_load_more" preference on every onResume; when true, onScroll fetches the
	 * next page once the list bottom is reached.
	 */
	private boolean isAutoLoadMore = false;
	/**
	 * Selects the server list to fetch and the cache file name; changed by getScrollView and the
	 * channel list click before a reload.
	 */
	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeMyChannel;
	/**
	 * Written by the background task in doInBackground and read on the UI thread; stays null until
	 * the first successful load or cache read, so readers check for null or go through
	 * getMBlogListCount.
	 */
	public MBlogList mblogs = null;
	public PullToRefreshListView m_lvMain;
	private LinearLayout ll_middle_waiting;
	private LinearLayout ll_deleteMbloging;
	private ProgressBar m_pbMoreWait;
	private MBlogListAdapter adapterMBlogList;
	private MBlogListTask mblogListTask;

	private boolean isAutoLogin = true;

	private boolean isRefresh = false;
	/**
	 * Cleared in startLoadMBlogList and set again in finishLoadMBlogList; while false, every
	 * loadMBlogList call is ignored, so at most one list task runs.
	 */
	private boolean taskMBlogListFree = true;
	/**
	 * Starts empty, so onCreate always falls back to the stored account's uid; when non-empty it
	 * is sent as the "uid" parameter on every list request.
	 */
	private String uid = "";
	/**
	 * Request parameters kept across loads, such as "id" and "orderby"; copied into each request
	 * before per-call parameters.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	private View vFooter;

	protected boolean isFirstLoading = true;
	/**
	 * Index into mblogs.listMBlog of the post last long-pressed; the menu listener and
	 * DeleteMBlogTask both act on it.
	 */
	public int itemPosition = 0;

	// 选项筛选
	private PopupWindow selectPopupWindow;
	private LayoutInflater inflater;
	private LinearLayout llfirstchannel;
	private RelativeLayout myrl;
	private TextView myChannel;
	private ListView listViewR;
	private Display display;
	// 排序选项
	private PopupWindow orderPopupWindow;
	private TextView newdig, newpublish, hotdig, groom;
	// 处理选项
	private PopupWindow handlePopupWindow;
	private TextView publish_mblob, refresh;
	// 获取选项类型
	public String type = "home";
	// 存储右侧ListView的数据
	private ArrayList<String> arrSecondName = new ArrayList<String>();
	/**
	 * Index-aligned with arrSecondName: entry i of the right-hand list shows arrSecondName[i] and
	 * acts on arrSecondChannel[i]. Entry 0 is always the "全部" row.
	 */
	private ArrayList<Channel> arrSecondChannel = new ArrayList<Channel>();
	private Button btnSelect, btnSort, btnHandle;
	private LinearLayout rlchannelTabbar;
	private RelativeLayout channelrltabBar;
	private int state_height; // 系统状态栏高度

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; no null check is made, so it relies on onCreate
		// having run.
		unregisterReceiver(channelnumChangeBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_tab_activity);
		// init() must run before initPopupWindow() and the code below, since the popup dismiss
		// listeners use channelrltabBar and the refresh listener needs m_lvMain.
		init();

		initPopupWindow();
		if (channelnumChangeBroadcastReceiver == null) {
			channelnumChangeBroadcastReceiver = new ChannelNumChangeBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.melrotix.home.action.COMMENT_NUM_CHANGEED");
			filter.addAction("com.melrotix.home.action.FORWORD_NUM_CHANGEED");
			registerReceiver(channelnumChangeBroadcastReceiver, filter);
		}

		// A uid that does not parse, such as the initial "", leaves uid2 at 0, so the check below
		// then takes the account lookup.
		int uid2 = 0;
		try {
			uid2 = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
		}

		if (uid == null || TextUtils.isEmpty(uid) || uid2 <= 0) {

			// When no account is returned, uid stays empty and later requests carry no "uid"
			// parameter.
			Account account = AccountUtils.get(ChannelTabActivity.this, isAutoLogin);
			if (account != null) {
				uid = account.uid;
			}
		}
		m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadMBlogList();
			}
		});
		// First load; with isFirstLoading true and mblogs null, the task tries the cache before
		// the network.
		loadMBlogList();
	}

	public void initPopupWindow() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化选项popupWindow
		View selectview = inflater.inflate(R.layout.activity_goodwhere, null);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();
		// Sized from the display, for example a 1080x1920 screen gives a 972x960 pixel popup.
		selectPopupWindow = new PopupWindow(selectview,
				(int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.5),
				true);
		// A non-null background lets the popup close on outside touches and on the back key.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(true);
		// Each popup dims the tab bar when shown in onClick, so each dismiss listener resets it to
		// transparent.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		selectPopupWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画
		initSelectPop(selectview);

		// 初始化排序popupWindow
		View orderview = inflater.inflate(R.layout.activity_order_menu, null);
		// -2 is WRAP_CONTENT for both width and height, so the menu sizes to its entries.
		orderPopupWindow = new PopupWindow(orderview, -2, -2, true);
		orderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		orderPopupWindow.setFocusable(true);
		orderPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		orderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		newdig = (TextView) orderview.findViewById(R.id.order_newdig);
		newdig.setOnClickListener(ChannelTabActivity.this);
		newpublish = (TextView) orderview.findViewById(R.id.order_newpublish);
		newpublish.setOnClickListener(ChannelTabActivity.this);
		hotdig = (TextView) orderview.findViewById(R.id.order_hotdig);
		hotdig.setOnClickListener(ChannelTabActivity.this);
		groom = (TextView) orderview.findViewById(R.id.order_groom);
		groom.setOnClickListener(ChannelTabActivity.this);

		// 初始化处理选项popupWindow
		View handleview = inflater.inflate(R.layout.activity_handle_menu, null);
		handlePopupWindow = new PopupWindow(handleview, -2, -2, true);
		handlePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		handlePopupWindow.setFocusable(true);
		handlePopupWindow.setAnimationStyle(R.style.PopupAnimation);
		handlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		publish_mblob = (TextView) handleview
				.findViewById(R.id.handle_publishmblog);
		publish_mblob.setOnClickListener(ChannelTabActivity.this);
		refresh = (TextView) handleview.findViewById(R.id.handle_refresh);
		refresh.setOnClickListener(ChannelTabActivity.this);

	}

	/**
	 * Acts only when ScrollHomeSelectType.homeType differs from the last applied type, so picking
	 * the same selection twice triggers no second reload. Known keywords map to fixed list types;
	 * any other value is treated as a channel name and loads the channel whose id is in
	 * ChannelCategoryGlobal.currentChannelId.
	 */
	public void getScrollView() {
		if (!type.equals(ScrollHomeSelectType.homeType)) {
			type = ScrollHomeSelectType.homeType;
			if (type.equals("hot_recommend")) { // 获取热门推荐
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotRecommend);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				ChannelCategoryGlobal.currentChannelOderby="dig";
			} else if (type.equals("my_channel")) { // 获取我关注的频道
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeMyChannel);
				// This branch appends "orderby" without clearing otherParams first, so any earlier
				// parameters stay in the request.
				setOtherParams(new BasicNameValuePair("orderby", "dig"));
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				ChannelCategoryGlobal.currentChannelOderby="dig";
			} else if (type.equals("home")) { // 获取首页
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHome);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
			} else if (type.equals("lookaround")) { // 获取随便看看
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeNew);
			} else if (type.equals("hot_comments")) { // 获取热门评论
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotComments);
			} else if (type.equals("hot_forwards")) { // 获取热门转发
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotForwards);
			} else {
				// The clear here drops any earlier "id" or "orderby" so only the current channel
				// id is sent.
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
				otherParams.clear();
				setOtherParams(new BasicNameValuePair("id",
						ChannelCategoryGlobal.currentChannelId));
			}

			// Goes through reloadMBlogList, so the request is ignored if a list task is still
			// running.
			reload();
		}
	}

	/**
	 * Builds the channel picker: a left column of first-level channels from ChannelCategoryGlobal
	 * and a right list whose contents depend on the left selection, starting with the user's
	 * followed channels.
	 */
	private void initSelectPop(View view) {
		// 选择频道筛选title
		llfirstchannel = (LinearLayout) view.findViewById(R.id.llfirstchannel);
		myChannel = (TextView) view.findViewById(R.id.my_attention);
		myrl = (RelativeLayout) view.findViewById(R.id.my_channel_rl);

		// 隐藏TextView上方条
		RelativeLayout goodwhererltopbar = (RelativeLayout) view
				.findViewById(R.id.goodwhererltopbar);
		goodwhererltopbar.setVisibility(View.GONE);

		// One row per first-level channel; the row's tag holds its Channel so the click handler
		// can find its children.
		for (int i = 0; i < ChannelCategoryGlobal.channelFirstNum; i++) {
			RelativeLayout itemfirstchannelrl = (RelativeLayout) inflater
					.inflate(R.layout.firstchannel_item, null);
			TextView firstattention = (TextView) itemfirstchannelrl
					.findViewById(R.id.first_attention);
			firstattention.setText(ChannelCategoryGlobal.firstCh_Name.get(i));
			itemfirstchannelrl.setTag(ChannelCategoryGlobal.firstChannel.get(i));
			itemfirstchannelrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds the right list as "全部" for the parent itself plus every
					// second-level channel whose parent_id equals the clicked row's ch_id.
					arrSecondName.clear();
					arrSecondChannel.clear();
					arrSecondName.add("全部");
					arrSecondChannel.add((Channel) v.getTag());

					for (int j = 0; j < ChannelCategoryGlobal.channelSecondNum; j++) {
						if (ChannelCategoryGlobal.secondChannel.get(j).parent_id.equals(((Channel) v.getTag()).ch_id)) {
							// Names of the form "parent-child" show only the part after the first
							// dash, for example "体育-足球" lists as "足球".
							if(ChannelCategoryGlobal.secondCh_Name.get(j).contains("-")){
								arrSecondName.add(ChannelCategoryGlobal.secondCh_Name
										.get(j).split("-")[1]);
								arrSecondChannel.add(ChannelCategoryGlobal.secondChannel.get(j));
							}else{
								arrSecondName.add(ChannelCategoryGlobal.secondCh_Name
										.get(j));
								arrSecondChannel.add(ChannelCategoryGlobal.secondChannel.get(j));
							}
						}
					}

					listViewR.setAdapter(new MyFloatListAdapter(
							ChannelTabActivity.this, arrSecondName, arrSecondChannel, 1));
					// Resets every first-level row to white before marking the clicked one grey,
					// so only one row is highlighted; the class check skips other children of the
					// column.
					for (int j = 0; j < llfirstchannel.getChildCount(); j++) {
						if (llfirstchannel.getChildAt(j).getClass()
								.equals(RelativeLayout.class)) {
							llfirstchannel.getChildAt(j).setBackgroundColor(
									Color.parseColor("#ffffff"));
						}
					}
					v.setBackgroundColor(Color.parseColor("#cccccc"));
				}

			});
			llfirstchannel.addView(itemfirstchannelrl);
		}
		listViewR = (ListView) view.findViewById(R.id.list_right);
		// Default right list: an "all" pseudo-channel followed by each followed channel, built the
		// same way as in the "my channel" click handler below.
		arrSecondName.add("全部");
		Channel channel=new Channel();
		channel.ch_id="all";
		channel.ch_name="我关注的频道-全部";
		arrSecondChannel.add(channel);
		for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
			arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
			Channel secondChannel = new Channel();
			secondChannel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
			secondChannel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
			secondChannel.purview = "";
			arrSecondChannel.add(secondChannel);
		}
		// The last argument is a display mode for MyFloatListAdapter: 2 for the followed-channel
		// list, 1 for children of a first-level channel.
		listViewR.setAdapter(new MyFloatListAdapter(this, arrSecondName, arrSecondChannel,
				2));

		// 点击事件
		// 我的频道点击事件
		myChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the followed-channel list and moves the highlight from the first-level
				// rows to the "my channel" row.
				arrSecondName.clear();
				arrSecondChannel.clear();

				arrSecondName.add("全部");
				Channel channel=new Channel();
				channel.ch_id="all";
				channel.ch_name="我关注的频道-全部";
				arrSecondChannel.add(channel);
				for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
					arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
					Channel secondChannel = new Channel();
					secondChannel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
					secondChannel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
					secondChannel.purview = "";
					arrSecondChannel.add(secondChannel);
				}
				listViewR.setAdapter(new MyFloatListAdapter(ChannelTabActivity.this,
						arrSecondName, arrSecondChannel, 2));
				for (int j = 0; j < llfirstchannel.getChildCount(); j++) {
					if (llfirstchannel.getChildAt(j).getClass()
							.equals(RelativeLayout.class)) {
						llfirstchannel.getChildAt(j).setBackgroundColor(
								Color.parseColor("#ffffff"));
					}
				}
				myrl.setBackgroundColor(Color.parseColor("#cccccc"));
			}
		});
		listViewR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The "all" row switches straight to the followed-channels list without touching
				// homeType; any other row stores its name in homeType, which getScrollView then
				// treats as a channel.
				if(arrSecondChannel.get(position).ch_id.equals("all")){
					listType = ApiUtils.MBlogListType.MBlogListTypeMyChannel;
					ChannelCategoryGlobal.currentChannelName="我关注的频道";
					ChannelCategoryGlobal.currentChannelId=null;
				}else{
					ScrollHomeSelectType.homeType = arrSecondChannel.get(position).ch_name;
					ChannelCategoryGlobal.currentChannelName=arrSecondChannel.get(position).ch_name;
					ChannelCategoryGlobal.currentChannelId=arrSecondChannel.get(position).ch_id;
				}
				// Builds the button label. For "parent-child" names the child part is shown,
				// trimmed when its byte length exceeds 12; if the child is "全部" the parent part is
				// shown instead, so "我关注的频道-全部" displays as "我关注的频道".
				if(arrSecondChannel.get(position).ch_name.contains("-")){
					if(arrSecondChannel.get(position).ch_name.split("-")[1].getBytes().length>12){
						// trimGBK counts whole characters in the first 12 bytes, and the label
						// keeps one character fewer than that count followed by "...".
						int len = trimGBK(arrSecondChannel.get(position).ch_name.split("-")[1].getBytes(), 12);
						btnSelect.setText(arrSecondChannel.get(position).ch_name.split("-")[1].substring(0,len-1)+"...");
					}else{
						btnSelect.setText(arrSecondChannel.get(position).ch_name.split("-")[1]);
					}
					if(btnSelect.getText().toString().equals("全部")){
						btnSelect.setText(arrSecondChannel.get(position).ch_name.split("-")[0]);
					}
				}else{
					if(arrSecondChannel.get(position).ch_name.getBytes().length>12){
						int len = trimGBK(arrSecondChannel.get(position).ch_name.getBytes(), 12);
						btnSelect.setText(arrSecondChannel.get(position).ch_name.substring(0,len-1)+"...");
					}else{
						btnSelect.setText(arrSecondChannel.get(position).ch_name);
					}
				}
				// Entries with no parent_id, such as the "all" row and the followed channels built
				// here, use mode 2; children of a first-level channel use mode 1.
				if (arrSecondChannel.get(position).parent_id == null) {
					listViewR.setAdapter(new MyFloatListAdapter(
							ChannelTabActivity.this, arrSecondName, arrSecondChannel, 2));
				} else {
					listViewR.setAdapter(new MyFloatListAdapter(
							ChannelTabActivity.this, arrSecondName, arrSecondChannel, 1));
				}
				// getScrollView may already start a reload; AsyncTask.execute runs onPreExecute at
				// once and clears taskMBlogListFree, so the fetch inside the second reload() is
				// skipped while the list still scrolls to the top.
				getScrollView();
				reload();
				selectPopupWindow.dismiss();
			}
		});

	}
	
	/**
	 * Counts characters in the first n bytes of buf, treating a negative byte as the first half of
	 * a two-byte character and the byte after it as its second half. For bytes {0x41, -60, -29,
	 * 0x42} with n 4 the result is 3. buf must hold at least n bytes.
	 */
	public static int trimGBK(byte[] buf, int n)  { 
        int num = 0;                            // 记录扫描过的字符数：  
        boolean bChineseFirstHalf = false;      // 上次扫描的字节是否是中文的前半个字节：  
        for (int i = 0; i < n; ++ i) {  
            if (buf[i] < 0 && !bChineseFirstHalf) {  
                bChineseFirstHalf = true;  
            }else{  
                num++;  
                bChineseFirstHalf = false;  
            }  
        }  
        return num;  
    }  

	/**
	 * Rounds to the nearest pixel, for example 46 dp at density 1.5 gives 69.5, which truncates to
	 * 69.
	 */
	private int dp2px(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Consumes the global reload flag; the flag is cleared even when this activity is still on
		// its first load, since that load will fetch fresh data anyway.
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			ChannelCategoryGlobal.isNeedGetData=true;
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			if (!isFirstLoading) {
				// Dropping mblogs makes the next successful load replace the list instead of
				// merging into it.
				clearData();
				setUid(AccountUtils.get(this).uid);
				reload();
			}
		}

		// Display settings are reread on each resume so changes made in a settings screen take
		// effect when the user comes back.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isFastScroll = preferences.getBoolean(
				"fast_scroll", false);
		m_lvMain.setFastScrollEnabled(isFastScroll);
		m_lvMain.setFocusable(isFastScroll);
		isAutoLoadMore = preferences.getBoolean("auto_load_more", false);
		Constants.OPERATION_SOUND = preferences.getBoolean(
				"sound", true);

		int browseMode = preferences.getInt("browse_mode",
				1);
		adapterMBlogList.setBrowseMode(browseMode);
		float contentFontSize = preferences.getFloat(
				"mblog_font_size", 15.0f);
		adapterMBlogList.setContentFontSize(contentFontSize);
		// Redraws the rows with the new browse mode and font size.
		adapterMBlogList.notifyDataSetChanged();
	}

	/**
	 * Binds the tab-bar buttons, loading overlays and list, and wires this activity as listener;
	 * also inflates the empty-list footer, which is only attached when a load reports nothing to
	 * show.
	 */
	private void init() {
		channelrltabBar=(RelativeLayout)findViewById(R.id.channel_rl_tabBar);
		btnSelect = (Button) findViewById(R.id.channel_btn_select);
		btnSelect.setOnClickListener(this);
		btnSort = (Button) findViewById(R.id.channel_btn_sort);
		btnSort.setOnClickListener(this);
		btnHandle = (Button) findViewById(R.id.channel_btn_handle);
		btnHandle.setOnClickListener(this);
		btnScrollTop = (Button) findViewById(R.id.channeltab_btnScrollTop);
		rlchannelTabbar = (LinearLayout) findViewById(R.id.rl_channelTab_bar);
		ll_middle_waiting = (LinearLayout) findViewById(R.id.channel_ll_middle_waiting);
		ll_deleteMbloging=(LinearLayout) findViewById(R.id.ll_channeltab_deleteMblog_middle_waiting);
		btnScrollTop.setOnClickListener(this);

		// The handler field is already built by its initializer when init runs, and mblogs is
		// still null here; the list is handed over later through setMBlogList.
		adapterMBlogList = new MBlogListAdapter(this, handler, mblogs, listType);

		// moreResId is read only here, so setMoreResId must be called before init for it to reach
		// the adapter.
		adapterMBlogList.setMoreResId(moreResId);
		// 列表
		m_lvMain = (PullToRefreshListView) findViewById(R.id.channeltab_mblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);

		vFooter = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_footer_tips, null);

	}

	public void clearData() {
		mblogs = null;
	}

	// lv滚动监听器
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change shows the jump-to-top button again; tapping it hides it in
		// onClick.
		if (!btnScrollTop.isShown()) {
			btnScrollTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only with auto-load on and more than 20 items. For example 25 items
		// with first visible 20 and 5 visible gives last 0 and calls loadMore; repeat calls while
		// loading are dropped by loadMBlogList's flag.
		if (isAutoLoadMore && totalItemCount > 20) {
			int last = totalItemCount - (firstVisibleItem + visibleItemCount);
			if (last == 0) {
				loadMore(adapterMBlogList.viewMore);
			}
		}
	}

	protected void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	/**
	 * Only five list types have a cache file; any other type returns null, which makes loadCache
	 * and saveCache do nothing.
	 */
	protected String getCacheName() {
		String filename = null;
		if (listType == ApiUtils.MBlogListType.MBlogListTypeHome)
			filename = "home";
		else if (listType == ApiUtils.MBlogListType.MBlogListTypeCommentMy)
			filename = "comment_my";
		else if (listType == ApiUtils.MBlogListType.MBlogListTypeAtMy)
			filename = "at_my";
		else if (listType == ApiUtils.MBlogListType.MBlogListTypeMyFavorite)
			filename = "fav";
		else if (listType == ApiUtils.MBlogListType.MBlogListTypeMyChannel)
			filename = "my_channel";
		return filename;
	}

	/**
	 * Replaces mblogs with the cached list, which may be null if nothing is stored.
	 */
	protected void loadCache() {
		String filename = getCacheName();
		if (filename != null && !TextUtils.isEmpty(filename)) {
			mblogs = (MBlogList) DataCache.getInstance(this).load(filename);
		}
	}

	/**
	 * isRefresh is passed through to DataCache.save along with the current mblogs.
	 */
	protected void saveCache(boolean isRefresh) {
		String filename = getCacheName();
		if (filename != null && !TextUtils.isEmpty(filename)) {
			DataCache.getInstance(this).save(filename, mblogs, isRefresh);
		}
	}

	/**
	 * Layout for the list's "more" row, handed to the adapter in init.
	 */
	private int moreResId = R.layout.more_list_item_view;
	/**
	 * Handed to MBlogListAdapter; messages it receives are ignored here.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public void setMoreResId(int resId) {
		moreResId = resId;
	}

	/**
	 * Returns 0 while nothing is loaded, which the click handlers use to ignore taps on an empty
	 * list.
	 */
	public int getMBlogListCount() {
		return mblogs != null ? mblogs.listMBlog.size() : 0;
	}

	public void setMBlogListType(ApiUtils.MBlogListType type) {
		listType = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 *
	 * 设置获取微博参数
	 */
	public void setOtherParams(NameValuePair nameValuePair) {
		// Recreates the list if it was nulled, then appends, so repeated calls accumulate
		// parameters, duplicates included.
		if (otherParams == null)
			otherParams = new ArrayList<NameValuePair>();
		otherParams.add(nameValuePair);
	}

	/**
	 * Replaces the stored parameters wholesale, unlike setOtherParams which appends.
	 */
	public void resetOtherParams(List<NameValuePair> params) {
		otherParams.clear();
		otherParams.addAll(params);
	}

	/**
	 * isRefresh is stored on the activity because the task reads it in the background to decide
	 * between replacing and merging.
	 */
	public void loadMBlogList(boolean isRefresh, List<NameValuePair> params) {
		if (taskMBlogListFree) {
			this.isRefresh = isRefresh;
			mblogListTask = new MBlogListTask();
			// Parameters are sent in the order stored parameters, per-call parameters, then "uid";
			// a fresh list is built so the task never sees later changes to otherParams.
			List<NameValuePair> paramsNew = new ArrayList<NameValuePair>();
			if (otherParams != null && otherParams.size() > 0) {
				paramsNew.addAll(otherParams);
			}
			if (params != null) {
				paramsNew.addAll(params);
			}
			if (this.uid != null && !TextUtils.isEmpty(this.uid)) {
				paramsNew.add(new BasicNameValuePair("uid", uid));
			}
			mblogListTask.execute(paramsNew);
			// Called after execute, so an overriding doOther runs once the task has been queued.
			doOther();
		}
	}

	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	public void reloadMBlogList() {
		loadMBlogList(true, null);
	}

	public void loadMoreMBlogList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Requires mblogs to be non-null, since the next page number comes from the last loaded
		// list.
		params.add(new BasicNameValuePair("page", mblogs.page_next + ""));
		loadMBlogList(false, params);
	}

	/**
	 * Fetches one page off the UI thread. A full list is stored straight into mblogs, while an
	 * extra page is held until onPostExecute merges it on the UI thread.
	 */
	class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		// 加载更多时获取到的数据，在UI线程中合并
		private MBlogList moreMBlogs = null;

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int code = 0;

			List<NameValuePair> paramsNew = (params.length > 0) ? params[0]
					: null;
			// 首次加载，先取缓存
			boolean isCacheDone = false;
			// The cache is tried only on the very first load with no list yet; a non-empty cached
			// list counts as a 200 and the network call is skipped.
			if (isFirstLoading && mblogs == null) {
				loadCache();
				if (mblogs != null && mblogs.listMBlog.size() > 0) {
					isCacheDone = true;
					code = 200;
				}
			}
			if (!isCacheDone) {
				Controller controller = Controller
						.getInstance(ChannelTabActivity.this);
				MBlogListDataSource mblogListDataSource = controller
						.getMBlogList(listType, paramsNew);
				code = mblogListDataSource.code;
				if (code == 200) {
					// The page replaces the list when none is loaded, the list is empty, or the
					// user refreshed; otherwise it is kept as a further page for merging.
					if (mblogs == null || mblogs.listMBlog.size() < 1
							|| isRefresh) {
						clearData();
						mblogs = mblogListDataSource.mblogs;
						// A replaced list also asks the controller for new-topic data and
						// broadcasts a notice with "dowhat" set to "release_shouye_number".
						Controller.getInstance(ChannelTabActivity.this).getNewTopicDataSource(1);
						Intent intent = new Intent("com.melrotix.home.action.NOTICE");
						intent.putExtra("dowhat", "release_shouye_number");
						sendBroadcast(intent);
					} else {
						moreMBlogs = mblogListDataSource.mblogs;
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
			return Integer.valueOf(code);
		}

		@Override
		protected void onCancelled() {
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer result) {
			int code = result.intValue();
			// Appends the extra page and takes over its paging fields, so the next loadMore asks
			// for the page after it.
			if (moreMBlogs != null) {
				mblogs.page_next = moreMBlogs.page_next;
				mblogs.page = moreMBlogs.page;
				mblogs.iTotalNum = moreMBlogs.iTotalNum;
				mblogs.listMBlog.addAll(moreMBlogs.listMBlog);
				mblogs.listParentMBlog.putAll(moreMBlogs.listParentMBlog);
				moreMBlogs = null;
			}
			// The empty-list footer is removed first and re-added below only when there is still
			// nothing to show.
			m_lvMain.removeFooterView(vFooter);
			// A successful reply with no posts is handled like 400, showing the empty tip.
			if (code == 200 && mblogs.listMBlog.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();
			} else if (code == 400) {
				// The empty tip is shown only for refreshes and first loads, so a "load more" that
				// returns nothing leaves the list as it is.
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();
					// 显示无消息提示
					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					int stringId = R.string.tips_no_mblog;
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						stringId = R.string.tips_no_comment;
					} else if (listType == ApiUtils.MBlogListType.MBlogListTypeSearch) {
						stringId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(stringId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {
				Utils.showToast(ChannelTabActivity.this, R.string.error_600, 0);
			} else if (code == 12) { // IP被屏蔽
				Utils.showToast(ChannelTabActivity.this, R.string.ip_is_invalid,
						1);
			} else if (code == 13) { // TOKEN失效
				Utils.showToast(ChannelTabActivity.this,
						R.string.token_failure, 0);
				Intent i = new Intent(ChannelTabActivity.this,
						SwitchUserActivity.class);
				startActivity(i);
				finish();
			}
			// Code 13 finishes the activity after opening the account switcher, so
			// finishLoadMBlogList is skipped and taskMBlogListFree is left false.
			if (code != 13) {
				finishLoadMBlogList();
			}
		}
	}

	/**
	 * Deletes one post by tid while showing the deleting overlay, then removes the row on success.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			Controller controller = Controller
					.getInstance(ChannelTabActivity.this);
			return controller.deleteMBlog(tid);
		}

		@Override
		protected void onPostExecute(Integer result) {
			int code = result.intValue();
			if (code == 200) {
				Utils.showToast(ChannelTabActivity.this,
						R.string.delete_mblog_success, 0);
				// Removes the row at itemPosition as it stands when the task finishes, which is
				// the position set by the latest long press.
				adapterMBlogList.deleteItem(itemPosition);
				adapterMBlogList.notifyDataSetChanged();

			} else {
				Utils.showToast(ChannelTabActivity.this,
						R.string.delete_mblog_fail, 0);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载微博列表时调用，供子类扩展
	 */
	protected void doOther() {
	}

	/**
	 * Runs from onPreExecute on the UI thread before the background work, so the flag is already
	 * cleared when execute returns.
	 */
	protected void startLoadMBlogList() {
		if (isFirstLoading) {
			ll_middle_waiting.setVisibility(View.VISIBLE);
		}
		taskMBlogListFree = false;
	}

	/**
	 * The first load saves the cache without refresh and ends the waiting overlay; a refresh
	 * closes the pull header and saves with refresh. Both can apply to one load, and the flag is
	 * freed last.
	 */
	protected void finishLoadMBlogList() {
		if (isFirstLoading) {
			isFirstLoading = false;
			ll_middle_waiting.setVisibility(View.GONE);
			saveCache(false);
		}
		if (isRefresh) {
			m_lvMain.onRefreshComplete();
			saveCache(true);
		}
		isRefresh = false;
		taskMBlogListFree = true;
		closeMoreWaitProgress();
	}

	// 关闭当前正在显示的更多项隐藏进度条
	protected void closeMoreWaitProgress() {
		// Hides the spinner of the "more" row that started the load and forgets it, so the next
		// loadMore starts clean.
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Shows the pull-down header and jumps to the top before starting a refresh load.
	 */
	protected void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	// 加载更多项
	public void loadMore(View view) {
		loadMoreMBlogList();
		// Only the clicked "more" row has a spinner; automatic loads from onScroll pass the
		// adapter's viewMore.
		if (view != null) {
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	// 取得指定Id的微博对象
	public MBlog getMBlogById(String tid) {
		// Linear search by tid; returns null when no list is loaded or no post matches.
		if (mblogs == null) {
			return null;
		}
		Iterator<MBlog> iterator = mblogs.listMBlog.iterator();
		while (iterator.hasNext()) {
			MBlog mBlog = iterator.next();
			if (mBlog.tid.equals(tid)) {
				return mBlog;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// 获取状态栏高度
		Rect frame = new Rect();
		// The top of the visible frame gives the status bar height, read on each click so popups
		// sit just below the 46 dp tab bar. For example a 75 px status bar at density 3 gives an
		// offset of 75 + 138 = 213 px.
		ChannelTabActivity.this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		state_height = frame.top;

		if (v == btnScrollTop) {
			m_lvMain.setSelection(1);
			btnScrollTop.setVisibility(View.GONE);
		} else if (v == btnSelect) {

			// 0x77000000 is semi-transparent black, dimming the tab bar while a popup is open.
			channelrltabBar.setBackgroundColor(0x77000000);
			selectPopupWindow
					.showAtLocation(btnSort, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							state_height + dp2px(46));

		} else if (v == btnSort) {
			channelrltabBar.setBackgroundColor(0x77000000);
			// The sort menu is shown one button width plus 10 dp from the left edge.
			orderPopupWindow
					.showAtLocation(btnSort, Gravity.TOP | Gravity.LEFT,
							btnSort.getWidth() + dp2px(10), state_height
									+ dp2px(46));

		} else if (v == btnHandle) {
			channelrltabBar.setBackgroundColor(0x77000000);
			handlePopupWindow.showAtLocation(btnHandle,
					Gravity.TOP | Gravity.RIGHT, 0,
					state_height + dp2px(46));

		} else if (v == newdig) {
			// clickOrderbyLL reloads and dismisses the menu before the global sort field below is
			// updated.
			clickOrderbyLL("dig");
			ChannelCategoryGlobal.currentChannelOderby = "dig";
			btnSort.setText(getString(R.string.new_dig));
			channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
		} else if (v == newpublish) {

			clickOrderbyLL("new");
			btnSort.setText(getString(R.string.channel_new));
			ChannelCategoryGlobal.currentChannelOderby = "new";
			channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
		} else if (v == hotdig) {
			clickOrderbyLL("hot_dig");
			ChannelCategoryGlobal.currentChannelOderby = "hot_dig";
			channelrltabBar.setBackgroundColor(Color.TRANSPARENT);
			btnSort.setText(getString(R.string.hot_Dig));
		} else if (v == groom) {
			clickOrderbyLL("rec");
			ChannelCategoryGlobal.currentChannelOderby = "rec";
			btnSort.setText(getString(R.string.channel_rec));
			// 0xffffff has a zero alpha byte, so the bar ends up transparent as with
			// Color.TRANSPARENT.
			channelrltabBar.setBackgroundColor(0xffffff);
		} else if (v == publish_mblob) {
			

			// Lets the publish screen offer a channel choice, and marks it as coming from a
			// channel only when one is selected.
			ChannelEdit.isCanSelectChannel=true;
			if(ChannelCategoryGlobal.currentChannelId!=null){
				ChannelEdit.isFromChannel=true;
			}
			Utils.publishNewBlog(this, false, null);
			handlePopupWindow.dismiss();
			channelrltabBar.setBackgroundColor(0xffffff);
		} else if (v == refresh) {
			reload();
			handlePopupWindow.dismiss();
			channelrltabBar.setBackgroundColor(0xffffff);
		}
	}

	public void clickOrderbyLL(String orderby) {
		// For "hot_recommend" the stored parameters are left as they are and only a reload
		// happens.
		if (!ScrollHomeSelectType.homeType
				.equals("hot_recommend")) {
			if (ScrollHomeSelectType.homeType
					.equals("my_channel")) {

				NameValuePair otherParametr = new BasicNameValuePair("orderby",
						orderby);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(otherParametr);

				// The followed-channels list is sent only the sort order.
				resetOtherParams(params);
			} else {

				// Every other selection is treated as a channel, so its id is sent with the sort
				// order.
				NameValuePair otherParametr = new BasicNameValuePair("id",
						ChannelCategoryGlobal.currentChannelId);

				NameValuePair otherParametr1 = new BasicNameValuePair(
						"orderby", orderby);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(otherParametr);

				params.add(otherParametr1);

				resetOtherParams(params);

			}
		}

		reload();

		orderPopupWindow.dismiss();
	}

	/**
	 * 用于dip和pixel的转换
	 */
	public static int px2dip(Context context, float pxValue) {
		// Multiplies by the screen density and rounds, so 10 at density 2 returns 20.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	// 长按微博对象：显示操作菜单
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean bResult = true;
		// Returns true without showing anything while the list is empty.
		if (getMBlogListCount() < 1) {

		} else if (parent == m_lvMain && position >= 1 && position <= getMBlogListCount()) {
			// List positions are one ahead of mblogs indexes because of the list header, so
			// position 1 is index 0; the range check also excludes the "more" row after the last
			// post.
			itemPosition = position - 1;
			String uid = mblogs.listMBlog.get(itemPosition).uid;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_weibo_operation);
			// The post's author and any "admin" role get the own-post menu array, everyone else
			// the general one.
			if (uid.equals(this.uid)||Constants.ROLE_TYPE.equals("admin")) {
				builder.setItems(R.array.my_mblog_choose, listener);
			} else {
				builder.setItems(R.array.mblog_choose, listener);
			}
			builder.show();
		} else {
			bResult = false;
		}
		return bResult;
	}

	// 点击微博对象：打开微博对象详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After shifting by one, a position equal to the post count is the "more" row and a
		// negative one is the header.
		if (parent == m_lvMain && getMBlogListCount() >= 1) {
			position = position - 1;
			if (position == getMBlogListCount()) { // 点击了“更多项”按钮
				loadMore(view);
			} else if (position >= 0) {
				MBlog mblog = mblogs.listMBlog.get(position);
				String roottid = mblog.roottid;
				String parent_id;

				if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
					// 评论列表
					parent_id = mblog.parent_id;
				}
				MBlog rootMBlog = null;
				if (mblog.root_topic != null) {
					rootMBlog = mblog.root_topic;
				}
				// The detail screen receives the post and its root post, and the clicked index is
				// kept in a shared field.
				MblogListToMblogDetail.whichPosition = position;
				Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, rootMBlog), false, null);

			}
		}
	}

	// 菜单按钮OnClickListener
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// All entries act on the post chosen by the last long press.
			MBlog mblog = mblogs.listMBlog.get(itemPosition);
			switch (which) {
			case 0:// 评论
				// A post is commented as a reply only when roottid is non-empty and not "0".
				boolean isReply = true;
				if (mblog.roottid == null
						|| TextUtils.isEmpty(mblog.roottid)
						|| mblog.roottid.equals("0")) {
					isReply = false;
				}
				CommentParam commentParam = new CommentParam(
						ChannelTabActivity.this, mblog.roottid, mblog.tid, isReply);
				Utils.comment(ChannelTabActivity.this, commentParam, false, null);
				break;
			case 1:
				Utils.forward(ChannelTabActivity.this, mblog.tid, false, null);
				break;
			case 2: // 收藏
				MblogFavoriteTask mftask = new MblogFavoriteTask(
						ChannelTabActivity.this, OP_FAV_ADD, FROM_MBLOG_LIST);
				mftask.execute(new String[] { mblog.tid });
				break;
			case 3:// 用户详情
				Utils.showUserInfo(ChannelTabActivity.this, mblog.uid);
				break;
			case 4:
				Intent intent = new Intent(ChannelTabActivity.this, SettingBrowseModeActivity.class);
				startActivity(intent);
				break;
			// Asks for confirmation first; only the positive button starts the delete task.
			case 5:// 删除
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChannelTabActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DeleteMBlogTask task = new DeleteMBlogTask();
								task.execute(new String[] { mblog.tid });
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
	};

	// 返回键：确认退出
	private void exit() {
		// Confirming stops all services and exits the app; cancelling just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Utils.stopAllService(ChannelTabActivity.this);
				Utils.exit(ChannelTabActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventDown = true;
		// The back key is always consumed here and opens the exit confirmation instead of closing
		// the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			eventDown = super.onKeyDown(keyCode, event);
		}
		return eventDown;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Handles the same two actions in the same way as ChannelNumChangeBroadcastReceiver.
	 */
	public class NumChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String tid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(tid);
			// The matching post's reply count goes up by one; the list is redrawn and
			// FORWORD_DATA_CHANGEED is broadcast even when the post is not in the list.
			if (action.equals("com.melrotix.home.action.COMMENT_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.replys ++ ;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent intentForword=new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(intentForword);
			} else if (action.equals("com.melrotix.home.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.forwards ++ ;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent intentForword=new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(intentForword);
			}

		}

	}

	/**
	 * Registered in onCreate for the comment-count and forward-count actions; the intent's "totid"
	 * extra names the post.
	 */
	public class ChannelNumChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String tid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(tid);
			// A comment action raises the reply count and a forward action raises the forward
			// count of the matching post. Either way the list is redrawn and FORWORD_DATA_CHANGEED
			// is broadcast.
			if (action.equals("com.melrotix.home.action.COMMENT_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.replys ++ ;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent intentForword=new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(intentForword);
			} else if (action.equals("com.melrotix.home.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.forwards ++ ;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent intentForword=new Intent("com.melrotix.home.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(intentForword);
			}

		}

	}

}
