/*
 * Shows a channel feed of posts in a pull-to-refresh list, with three popups that pick the
 * channel, the sort order and an action. Changing the channel, the sort order or refreshing
 * updates listType and otherParams, then calls reload(). That flows into loadMBlogList and an
 * MBlogListTask, which reads the disk cache on first load or fetches from Controller. The result
 * is then replaced, appended or flagged as empty, and handed to the MBlogListAdapter. Channel
 * selection is shared through static fields in ChannelCategoryGlobal and ScrollHomeSelectType. A
 * busy flag, taskMBlogListFree, lets only one list task run at a time.
 */
package net.belritec.t;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.adapter.MBlogListAdapter;
import net.belritec.t.adapter.MyFloatListAdapter;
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
import net.belritec.t.models.Channel;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;
import net.belritec.t.view.PullToRefreshListView.OnRefreshListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance handles item clicks, long clicks and scrolling on the main list, and clicks on the
 * tab buttons and popup entries.
 */
public class ChannelTabActivity extends Activity implements OnItemClickListener,
		OnItemLongClickListener, OnScrollListener, OnClickListener {
	private ChannelNumChangeBroadcastReceiver channelnumChangeBroadcastReceiver;

	/**
	 * Passed with OP_FAV_ADD to MblogFavoriteTask when a post is favorited from the long-press
	 * menu.
	 */
	private static final int FROM_MBLOG_LIST = 201;

	public static final String Goodhereheight = "net.belritec.t.Goodhereheight";

	/**
	 * Reloaded from the "auto_load_more" preference on every onResume; when true, onScroll fetches
	 * the next page as soon as the last row becomes visible.
	 */
	private boolean isAutoLoadMore = false;

	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeMyChannel;

	/**
	 * Loaded posts. It is null until the first load finishes, replaced on the first load or a
	 * refresh, and extended in place when a further page arrives.
	 */
	public MBlogList mblogs = null;

	private boolean isAutoLogin = true;

	/**
	 * Set by loadMBlogList before each task starts. The background step reads it to choose between
	 * replacing the list and appending to it, and finishLoadMBlogList clears it.
	 */
	private boolean isRefresh = false;

	/**
	 * Busy flag: startLoadMBlogList clears it and finishLoadMBlogList sets it again; loadMBlogList
	 * ignores requests while it is false.
	 */
	private boolean taskMBlogListFree = true;

	/**
	 * Starts empty so onCreate fills it from the stored account. Each request sends it as "uid",
	 * and the long-press menu compares it with a post's author.
	 */
	private String uid = "";

	/**
	 * Extra request parameters, such as channel "id" and "orderby", added ahead of the per-call
	 * parameters on every list request.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	/**
	 * True until the first list task finishes; while true, the task tries the cache first and the
	 * centre waiting view is shown.
	 */
	protected boolean isFirstLoading = true;

	public static final int DIALOG_MBLOG_OPERATION = 101;

	private static final int OP_FAV_ADD = 101;
	public PullToRefreshListView m_lvMain;
	/**
	 * Index into mblogs.listMBlog of the last long-pressed post, already shifted down by one for
	 * the list header row; the menu listener and DeleteMBlogTask read it.
	 */
	public int itemPosition = 0;
	/**
	 * Last value of ScrollHomeSelectType.homeType that getScrollView applied; it runs only when
	 * the shared value differs from this.
	 */
	public String type = "home";
	/**
	 * Parallel to arrSecondChannel: index i holds the label shown for the channel at index i in
	 * the right-hand popup list.
	 */
	private ArrayList<String> arrSecondName = new ArrayList<String>();
	private ArrayList<Channel> arrSecondChannel = new ArrayList<Channel>();

	private ListView listViewR;

	/**
	 * Progress bar inside the "more" row that was tapped; closeMoreWaitProgress hides it and drops
	 * the reference once the load finishes.
	 */
	private ProgressBar m_pbMoreWait;
	private MBlogListTask mblogListTask;
	private Button btnScrollTop;
	private LinearLayout ll_middle_waiting;
	private LinearLayout ll_deleteMbloging;
	/**
	 * Top of the visible window frame, which is the status bar height, recomputed on every click
	 * to place the popups.
	 */
	private int state_height;
	private LinearLayout llfirstchannel;

	private Button btnSelect, btnSort, btnHandle;
	// 所有的选择弹出页面
	private PopupWindow selectPopupWindow;
	// 排序弹出页面
	private PopupWindow orderPopupWindow;
	// 操作弹出页面
	private PopupWindow handlePopupWindow;
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};

	};
	private RelativeLayout channelrltabBar;

	private LayoutInflater inflater;
	private LinearLayout rlchannelTabbar;
	private Display d;
	private TextView newdig, newpublish, hotdig, groom, myChannel, publish_mblob, refresh;
	private RelativeLayout myrl;
	private View vFooter;
	private MBlogListAdapter adapterMBlogList;

	@Override
	protected void onDestroy() {
		// Pairs with the single registration in onCreate.
		unregisterReceiver(channelnumChangeBroadcastReceiver);
		super.onDestroy();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_tab_activity);

		init();
		initPopupWindow();
		if (channelnumChangeBroadcastReceiver == null) {
			channelnumChangeBroadcastReceiver = new ChannelNumChangeBroadcastReceiver();
			IntentFilter intentFilternum = new IntentFilter();
			intentFilternum.addAction("net.belritec.t.action.COMMENT_NUM_CHANGEED");
			intentFilternum.addAction("net.belritec.t.action.FORWORD_NUM_CHANGEED");
			registerReceiver(channelnumChangeBroadcastReceiver, intentFilternum);
		}

		// uid starts as "", so parsing fails and iUid stays 0, which leads to the account lookup;
		// values like "0" or "-3" take the same path.
		int iUid = 0;
		try {
			iUid = Integer.parseInt(uid);
		} catch (NumberFormatException ex) {
		}
		if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
			Account account = AccountUtils.get(this, isAutoLogin);
			if (account != null) {
				uid = account.uid;
			}
		}
		// Pulling the list down reloads it with isRefresh true, replacing the current posts.
		m_lvMain.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadMBlogList();

			}
		});

		// First load: isFirstLoading is still true, so the task shows the cached list if there is
		// one and skips the network.
		loadMBlogList();
	}

	public void initPopupWindow() {
		// 获取LayoutInflater实例
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 选择的弹出
		View layout = inflater.inflate(R.layout.activity_goodwhere, null);
		// 获取屏幕的宽度和高度
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		d = wm.getDefaultDisplay();
		// Sized relative to the screen; for example a 720x1280 display gives a 648x640 popup.
		selectPopupWindow = new PopupWindow(layout, (int) (d.getWidth() * 0.9),
				(int) (d.getHeight() * 0.5), true);

		// 点击返回时和点击其他位置都会关闭popupwindow
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(true);
		
		// Undoes the 0x77000000 dimming that onClick applies to the tab bar before showing the
		// popup.
		selectPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(0x00000000);
				
			}
		});
		// 弹出时的进场动画
		selectPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Uses the inflater field assigned at the start of this method.
		initSelectPop(layout);

		// 排序的弹出
		View layout1 = inflater.inflate(R.layout.activity_order_menu, null);
		// Sort menu; each entry's click goes to onClick, which calls clickOrderbyLL with the
		// matching orderby value.
		orderPopupWindow = new PopupWindow(layout1, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		orderPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		orderPopupWindow.setFocusable(true);
		orderPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		orderPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(0x00000000);
			}
		});
		// 初始化控件
		newdig = (TextView) layout1.findViewById(R.id.order_newdig);
		newdig.setOnClickListener(this);
		newpublish = (TextView) layout1.findViewById(R.id.order_newpublish);
		newpublish.setOnClickListener(this);
		hotdig = (TextView) layout1.findViewById(R.id.order_hotdig);
		hotdig.setOnClickListener(this);
		groom = (TextView) layout1.findViewById(R.id.order_groom);
		groom.setOnClickListener(this);

		// 操作的弹出
		View layout2 = inflater.inflate(R.layout.activity_handle_menu, null);
		// Action menu with "publish" and "refresh" entries, both handled in onClick.
		handlePopupWindow = new PopupWindow(layout2,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		handlePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		handlePopupWindow.setFocusable(true);
		handlePopupWindow.setAnimationStyle(R.style.PopupAnimation);
		handlePopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				channelrltabBar.setBackgroundColor(0x00000000);
			}
		});
		publish_mblob = (TextView) layout2.findViewById(R.id.handle_publishmblog);
		publish_mblob.setOnClickListener(this);
		refresh = (TextView) layout2.findViewById(R.id.handle_refresh);
		refresh.setOnClickListener(this);

	}

	// 当选中的类型改变时，切换列表类型并刷新
	public void getScrollView() {
		// Acts only when the shared homeType differs from the last applied type. Known keys map to
		// fixed list types. Any other value is treated as a channel name from the selection popup,
		// and its channel id is sent as "id".
		if (!type.equals(ScrollHomeSelectType.homeType)) {
			type = ScrollHomeSelectType.homeType;
			// Cleared first so parameters from the previous channel are not sent with the new
			// list.
			otherParams.clear();
			if (type.equals("hot_recommend")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotRecommend);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				ChannelCategoryGlobal.currentChannelOderby = "dig";// 默认排序方式

			} else if (type.equals("my_channel")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeMyChannel);
				NameValuePair nameValuePair = new BasicNameValuePair("orderby",
						"dig");
				setOtherParams(nameValuePair);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				ChannelCategoryGlobal.currentChannelOderby = "dig";

			} else if (type.equals("home")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHome);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
			} else if (type
					.equals("lookaround")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeNew);
			} else if (type.equals("hot_comments")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotComments);
			} else if (type.equals("hot_forwards")) {
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotForwards);
			} else {
				// Reached for channel names set by the right-hand list; the id comes from
				// ChannelCategoryGlobal.currentChannelId, which that click sets just before.
				setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
				NameValuePair np1 = new BasicNameValuePair("id",
						ChannelCategoryGlobal.currentChannelId);
				setOtherParams(np1);
			}
			// 开始刷新
			reload();
		}
	}

	// 所有选择弹出自动中里面填充数值都在这个方法内
	private void initSelectPop(View layout) {
		// Builds the left column from first-level channels and the right column from the
		// second-level channels of whichever left row is picked. "My channels" is shown first.
		llfirstchannel = (LinearLayout) layout
				.findViewById(R.id.llfirstchannel);
		myChannel = (TextView) layout.findViewById(R.id.my_attention);
		myrl = (RelativeLayout) layout.findViewById(R.id.my_channel_rl);
		RelativeLayout goodwhererltopbar = (RelativeLayout) layout
				.findViewById(R.id.goodwhererltopbar);
		goodwhererltopbar.setVisibility(View.GONE);

		// Relies on channelFirstNum matching the sizes of firstCh_Name and firstChannel, which are
		// read by the same index.
		for (int i = 0; i < ChannelCategoryGlobal.channelFirstNum; i++) {
			RelativeLayout channelrl = (RelativeLayout) inflater.inflate(
					R.layout.firstchannel_item, null);
			TextView tv = (TextView) channelrl.findViewById(R.id.first_attention);
			tv.setText(ChannelCategoryGlobal.firstCh_Name.get(i));
			channelrl.setTag(ChannelCategoryGlobal.firstChannel.get(i));
			// The row's tag holds its Channel. A click rebuilds the right list as a "全部" entry
			// backed by the first-level channel itself, followed by each second-level channel
			// whose parent_id equals that channel's ch_id.
			channelrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					arrSecondName.clear();
					arrSecondChannel.clear();
					arrSecondName.add("全部");
					arrSecondChannel.add((Channel) v.getTag());
					for (int i = 0; i < ChannelCategoryGlobal.channelSecondNum; i++) {
						if (ChannelCategoryGlobal.secondChannel.get(i).parent_id
								.equals(((Channel) v.getTag()).ch_id)) {
							if (ChannelCategoryGlobal.secondCh_Name.get(i)
									.contains("-")) {
								// For names like "A-B", only the part after the first dash is
								// shown; the full name stays in the Channel for later use.
								arrSecondName.add(ChannelCategoryGlobal.secondCh_Name
										.get(i).split("-")[1]);
								arrSecondChannel
										.add((Channel) ChannelCategoryGlobal.secondChannel
												.get(i));
							} else {
								arrSecondName
										.add(ChannelCategoryGlobal.secondCh_Name
												.get(i));
								arrSecondChannel
										.add((Channel) ChannelCategoryGlobal.secondChannel
												.get(i));
							}
						}

					}

					listViewR.setAdapter(new MyFloatListAdapter(
							ChannelTabActivity.this, arrSecondName,
							arrSecondChannel, 1));
					// Resets every RelativeLayout child of the left column to white, then greys
					// the tapped row, so only one row looks selected.
					for (int i = 0; i < llfirstchannel.getChildCount(); i++) {
						if (llfirstchannel.getChildAt(i).getClass()
								.equals(RelativeLayout.class)) {
							llfirstchannel.getChildAt(i).setBackgroundColor(
									Color.parseColor("#ffffff"));
						}
					}
					v.setBackgroundColor(Color.parseColor("#cccccc"));

				}
			});
			llfirstchannel.addView(channelrl);
		}
		listViewR = (ListView) layout.findViewById(R.id.list_right);

		// Initial right list is "my channels": an "all" placeholder with id "all", then one
		// Channel per entry in myCh_Id and myCh_Name.
		arrSecondName.add("全部");
		Channel ch1 = new Channel();
		ch1.ch_id = "all";
		ch1.ch_name = "我关注的频道-全部";
		arrSecondChannel.add(ch1);

		for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
			arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
			Channel channel = new Channel();
			channel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
			channel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
			channel.purview = "";
			arrSecondChannel.add(channel);
		}

		// Mode 2 is used for the "my channels" list and mode 1 for second-level lists.
		listViewR.setAdapter(new MyFloatListAdapter(ChannelTabActivity.this,
				arrSecondName, arrSecondChannel, 2));
		// Rebuilds the same "my channels" list as the initial setup, and greys the "my channels"
		// row instead of a first-level row.
		myChannel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				arrSecondName.clear();
				arrSecondChannel.clear();
				arrSecondName.add("全部");
				Channel ch = new Channel();
				ch.ch_id = "all";
				ch.ch_name = "我关注的频道-全部";
				arrSecondChannel.add(ch);

				for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
					arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
					Channel channel = new Channel();
					channel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
					channel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
					channel.purview = "";
					arrSecondChannel.add(channel);
				}
				listViewR.setAdapter(new MyFloatListAdapter(
						ChannelTabActivity.this, arrSecondName,
						arrSecondChannel, 2));
				for (int i = 0; i < llfirstchannel.getChildCount(); i++) {
					if (llfirstchannel.getChildAt(i).getClass()
							.equals(RelativeLayout.class)) {
						llfirstchannel.getChildAt(i).setBackgroundColor(
								Color.parseColor("#ffffff"));
					}
				}
				myrl.setBackgroundColor(Color.parseColor("#cccccc"));

			}
		});
		listViewR.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "all" entry sets listType directly and leaves homeType unchanged. Any other
				// entry stores its full name in homeType so getScrollView takes its channel
				// branch.
				if (arrSecondChannel.get(position).ch_id.equals("all")) {// 如果id为all，为我关注的频道，下面的全部
					listType = ApiUtils.MBlogListType.MBlogListTypeMyChannel;
					ChannelCategoryGlobal.currentChannelName = "我关注的频道";
					ChannelCategoryGlobal.currentChannelId = null;
				} else {
					ScrollHomeSelectType.homeType = arrSecondChannel
							.get(position).ch_name;
					ChannelCategoryGlobal.currentChannelName = arrSecondChannel
							.get(position).ch_name;
					ChannelCategoryGlobal.currentChannelId = arrSecondChannel
							.get(position).ch_id;
				}

				// The button label is limited to 12 bytes of the name part. When the text is
				// longer, trimGBK gives a character count and the label keeps num - 1 characters
				// plus "...".
				if (arrSecondChannel.get(position).ch_name.contains("-")) {
					if (arrSecondChannel.get(position).ch_name.split("-")[1]
							.getBytes().length > 12) {
						// The byte length was just checked to exceed 12, so trimGBK can read 12
						// bytes.
						int num = trimGBK(
								arrSecondChannel.get(position).ch_name
										.split("-")[1].getBytes(), 12);
						btnSelect
								.setText(arrSecondChannel.get(position).ch_name
										.split("-")[1].substring(0, num - 1)
										+ "...");
					} else {
						btnSelect.setText(arrSecondChannel.get(position).ch_name.split("-")[1]);
					}
					// For "我关注的频道-全部" the part after the dash is "全部", so the label falls back to
					// the part before the dash, "我关注的频道".
					if (btnSelect.getText().toString().equals("全部")) {
						btnSelect.setText(arrSecondChannel.get(position).ch_name.split("-")[0]);
					}

				} else {
					if (arrSecondChannel.get(position).ch_name.getBytes().length > 12) {
						int num = trimGBK(arrSecondChannel.get(position).ch_name.getBytes(), 12);
						btnSelect.setText(arrSecondChannel.get(position).ch_name
								.substring(0, num - 1) + "...");
					} else {
						btnSelect.setText(arrSecondChannel.get(position).ch_name);
					}
				
				}

				// A null parent_id marks a channel not taken from secondChannel, so the list is
				// redrawn in "my channels" mode 2; otherwise mode 1.
				if (arrSecondChannel.get(position).parent_id == null) {
					listViewR.setAdapter(new MyFloatListAdapter(ChannelTabActivity.this,
									arrSecondName, arrSecondChannel, 2));

				} else {
					listViewR.setAdapter(new MyFloatListAdapter(ChannelTabActivity.this,
									arrSecondName, arrSecondChannel, 1));
				}

				// getScrollView reloads only when the type changed; the following reload() then
				// runs too, but a second request is dropped while taskMBlogListFree is false.
				getScrollView();
				reload();
				selectPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Counts characters in the first n bytes, treating a negative byte as the first half of a
	 * two-byte pair. Other bytes, including a pair's second byte, add one. For {97, 98, -1, -2,
	 * -3, -4} with n = 6 it returns 4. buf must hold at least n bytes.
	 */
	public static int trimGBK(byte[] buf, int n) {
		int num = 0;
		boolean bChineseFirstHalf = false;
		for (int i = 0; i < n; i++) {
			if (buf[i] < 0 && !bChineseFirstHalf) {
				bChineseFirstHalf = true;
			} else {
				num++;
				bChineseFirstHalf = false;
			}
		}
		return num;
	}

	/**
	 * Adds 0.5 before truncating so the result rounds; 46 dp at density 2.0 gives 92.5, which
	 * becomes 92.
	 */
	private int dp2px(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is consumed here. On the first resume onCreate has already started a load, so
		// only later resumes clear the list and reload.
		if (MainTabActivity.RELOAD_HOME_MBLOG_LIST) {
			ChannelCategoryGlobal.isNeedGetData = true;
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			// 跳过最先进入
			if (!isFirstLoading) {
				clearData();
				setUid(AccountUtils.get(this).uid);
				reload();
			}
		}

		// Preferences are read on every resume, so changes made in the settings screens apply on
		// return.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// 更新设置
		boolean faseScroll = sp.getBoolean("fast_scroll", false);
		m_lvMain.setFastScrollEnabled(faseScroll);
		m_lvMain.setFocusable(faseScroll);
		isAutoLoadMore = sp.getBoolean("auto_load_more", false);
		Constants.OPERATION_SOUND = sp.getBoolean("sound", true);
		int browseMode = sp.getInt("browse_mode", 1);
		// Browse mode defaults to 1 and font size to 15 when unset; notifyDataSetChanged redraws
		// the rows with them.
		adapterMBlogList.setBrowseMode(browseMode);
		float fontSize = sp.getFloat("mblog_font_size", 15.0f);
		adapterMBlogList.setContentFontSize(fontSize);
		adapterMBlogList.notifyDataSetChanged();
	}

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
		ll_deleteMbloging = (LinearLayout) findViewById(R.id.ll_channeltab_deleteMblog_middle_waiting);
		btnScrollTop.setOnClickListener(this);
		// Created with mblogs still null; MBlogListTask later supplies the list through
		// setMBlogList.
		adapterMBlogList = new MBlogListAdapter(this, handler, mblogs, listType);
		adapterMBlogList.setMoreResId(moreResId);
		m_lvMain = (PullToRefreshListView) findViewById(R.id.channeltab_mblogListView);
		m_lvMain.setOnScrollListener(this);
		m_lvMain.setAdapter(adapterMBlogList);
		m_lvMain.setOnItemClickListener(this);
		m_lvMain.setOnItemLongClickListener(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and attached only when a first load or refresh comes back empty; each task
		// removes it again.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);

	}

	public void clearData() {
		mblogs = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the scroll-to-top button on any scroll state change; tapping it hides the button
		// again.
		if (!btnScrollTop.isShown()) {
			btnScrollTop.setVisibility(Button.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 22 rows with first visible 15 and 7 visible gives 22 - 22 = 0, so the next page
		// is requested. Repeat calls while a task runs are ignored by loadMBlogList.
		if (isAutoLoadMore && totalItemCount > 20) {
			int currentItemCount = firstVisibleItem + visibleItemCount;
			if (totalItemCount - currentItemCount == 0) {
				View v = adapterMBlogList.viewMore;
				loadMore(v);
			}
		}
	}

	protected void setAutoLogin(boolean autoLogin) {
		isAutoLogin = autoLogin;
	}

	/**
	 * Only five list types have a cache name; for any other type this returns null and loadCache
	 * and saveCache do nothing.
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
		} else if (listType == ApiUtils.MBlogListType.MBlogListTypeMyChannel) {
			cacheName = "my_channel";
		}
		return cacheName;
	}

	protected void loadCache() {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			// Called from MBlogListTask.doInBackground, so the cached list is assigned off the UI
			// thread.
			mblogs = (MBlogList) DataCache.getInstance(this).load(cacheName);
		}
	}

	protected void saveCache(boolean ref) {
		String cacheName = getCacheName();
		if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
			// ref is false after the first load and true after a refresh, as passed by
			// finishLoadMBlogList.
			DataCache.getInstance(this).save(cacheName, mblogs, ref);
		}
	}

	/**
	 * Field initializers run at construction, so init() reads this value. A setMoreResId call made
	 * afterwards changes only this field, not the adapter.
	 */
	private int moreResId = R.layout.more_list_item_view;

	public void setMoreResId(int resId) {
		moreResId = resId;
	}

	/**
	 * Counts posts only; the header and footer rows of m_lvMain are not included.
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

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Appends, so repeated calls accumulate parameters until resetOtherParams or clear replaces
	 * them.
	 */
	public void setOtherParams(NameValuePair p) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(p);
	}

	public void resetOtherParams(List<NameValuePair> p) {
		otherParams.clear();
		otherParams.addAll(p);
	}

	/**
	 * Does nothing while a task is running. Otherwise parameters are sent in this order:
	 * otherParams, then p, then "uid" when uid is non-empty.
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
			// execute() runs onPreExecute on the calling thread before returning, so the busy flag
			// is already cleared when this method returns.
			mblogListTask.execute(getParams);

			// Hook for subclasses; it does nothing here.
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
	 * Requires mblogs to be non-null, since the next page number comes from its page_next.
	 */
	public void loadMoreMBlogList() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("page", "" + mblogs.page_next));
		loadMBlogList(false, p);
	}

	protected void doOther() {
	}

	/**
	 * Called from onPreExecute; the centre waiting view appears only for the first load.
	 */
	protected void startLoadMBlogList() {
		if (isFirstLoading) {
			ll_middle_waiting.setVisibility(View.VISIBLE);

		}
		taskMBlogListFree = false;
	}

	/**
	 * The order matters: the cache is saved with ref false on the first load and with ref true on
	 * a refresh. isRefresh is cleared before the busy flag is released, so the next load starts
	 * from a clean state.
	 */
	protected void finishLoadMBlogList() {
		// After the first load, hide the waiting view and save the list to the cache
		if (isFirstLoading) {
			isFirstLoading = false;
			ll_middle_waiting.setVisibility(View.GONE);
			saveCache(false);
		}
		if (isRefresh) {
			m_lvMain.onRefreshComplete();// 刷新完成
			// Save the successfully refreshed list to the cache
			saveCache(true);
		}
		isRefresh = false;
		taskMBlogListFree = true;
		closeMoreWaitProgress();

	}

	/**
	 * Hides the progress bar set by loadMore and drops the reference.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Shows the pull header, jumps to the top, then starts a refresh load that replaces the list.
	 */
	protected void reload() {
		m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		reloadMBlogList();
	}

	/**
	 * view is the tapped "more" row; its progress bar stays visible until finishLoadMBlogList.
	 * With a null view only the load starts.
	 */
	public void loadMore(View view) {

		loadMoreMBlogList();
		if (view != null) {
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Linear search of the loaded posts by tid; it returns null when nothing is loaded or nothing
	 * matches, including for a null id.
	 */
	public MBlog getMBlogById(String id) {
		if (mblogs == null) {
			return null;
		}
		for (MBlog mblog : mblogs.listMBlog) {
			if (mblog.tid.equals(id)) {
				return mblog;

			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// frame.top is the height of the status bar, used to place each popup just below the 46 dp
		// tab bar.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		state_height = frame.top;
		if (v == btnScrollTop) {
			// scroll到0，有个标题bar，标题占去了第0个
			m_lvMain.setSelection(1);
			// Hidden until the next scroll state change shows it again.
			btnScrollTop.setVisibility(View.GONE);
		} else if (v == btnSelect) {
			channelrltabBar.setBackgroundColor(0x77000000);
			// Anchored to the window top and centred, 46 dp plus the status bar down; the tab bar
			// is dimmed until the popup is dismissed.
			selectPopupWindow.showAtLocation(btnSort, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					dp2px(46) + state_height);

		} else if (v == btnSort) {

			channelrltabBar.setBackgroundColor(0x77000000);
			// Placed one button width plus 10 dp from the left edge, so it opens beside the sort
			// button.
			orderPopupWindow.showAtLocation(btnSort, Gravity.LEFT  | Gravity.TOP, btnSort.getWidth()+dp2px(10),
					dp2px(46) + state_height);
			

		} else if (v == btnHandle) {
			channelrltabBar.setBackgroundColor(0x77000000);

			handlePopupWindow.showAtLocation(btnHandle, Gravity.RIGHT | Gravity.TOP, 0,
					dp2px(46) + state_height);

		} else if (v == newdig) {// 最新回复排序
			// Each sort entry reloads through clickOrderbyLL, records the order globally for other
			// screens, and sets the button label.
			clickOrderbyLL("dig");
			ChannelCategoryGlobal.currentChannelOderby = "dig";
			btnSort.setText(getString(R.string.new_dig));
			channelrltabBar.setBackgroundColor(0x00000000);
		} else if (v == newpublish) {// 最新发表排序
			clickOrderbyLL("new");
			btnSort.setText(getString(R.string.channel_new));
			ChannelCategoryGlobal.currentChannelOderby = "new";
			channelrltabBar.setBackgroundColor(0x00000000);
		} else if (v == hotdig) {// 最热排序
			clickOrderbyLL("hot_dig");
			ChannelCategoryGlobal.currentChannelOderby = "hot_dig";
			channelrltabBar.setBackgroundColor(0x00000000);
			btnSort.setText(getString(R.string.hot_Dig));
		} else if (v == groom) {// 系统推荐
			clickOrderbyLL("rec");
			ChannelCategoryGlobal.currentChannelOderby = "rec";
			btnSort.setText(getString(R.string.channel_rec));
			channelrltabBar.setBackgroundColor(0xffffff);
		} else if (v == publish_mblob) {// 发表微博
			// Lets the publish screen pick a channel, and marks it as started from a channel when
			// one is currently selected.
			ChannelEdit.isCanSelectChannel = true;
			if (ChannelCategoryGlobal.currentChannelId != null) {
				ChannelEdit.isFromChannel = true;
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

	/**
	 * hot_recommend lists keep their current parameters. my_channel sends only "orderby". Any
	 * other type sends the current channel "id" plus "orderby". Each case then reloads.
	 */
	public void clickOrderbyLL(String orderby) {
		if (!ScrollHomeSelectType.homeType.equals("hot_recommend")) {
			if (ScrollHomeSelectType.homeType.equals("my_channel")) {
				NameValuePair np = new BasicNameValuePair("orderby", orderby);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(np);
				resetOtherParams(list);
			} else {
				NameValuePair np1 = new BasicNameValuePair("id",
						ChannelCategoryGlobal.currentChannelId);
				NameValuePair np2 = new BasicNameValuePair("orderby", orderby);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(np1);
				list.add(np2);
				resetOtherParams(list);
			}
		}

		reload();
		orderPopupWindow.dismiss();
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	// 长按弹出对话框
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Consumes the long press when the list is empty. For the header or footer row it returns
		// false so the press passes on.
		boolean hdl = false;
		if (getMBlogListCount() < 1) {
			hdl = true;
		} else if (parent == m_lvMain) {
			// Row 0 is the pull-to-refresh header, so rows 1..count map to indexes 0..count-1.
			if (position >= 1 && position <= getMBlogListCount()) {
				itemPosition = position - 1;
				String currentUid = mblogs.listMBlog.get(itemPosition).uid;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.menu_weibo_operation);

				// The list that allows deleting is used for the user's own posts, or for any post
				// when the role is "admin".
				if (currentUid.equals(uid)
						|| Constants.ROLE_TYPE.equals("admin")) {
					builder.setItems(R.array.my_mblog_choose, listener);
				} else {
					builder.setItems(R.array.mblog_choose, listener);
				}

				builder.show();
				hdl = true;
			} else {
				hdl = false;
			}
		}
		return hdl;
	}

	// 点击弹出框的方法
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the post chosen by the last long press. The cases follow the order of the menu
			// array items; index 5 asks for confirmation before deleting.
			final MBlog mblog = mblogs.listMBlog.get(itemPosition);

			switch (which) {
			case 0: {// 回复
				// A non-empty roottid other than "0" marks the post as itself a reply, and that
				// flag goes to the comment screen.
				boolean isHuifu = false;
				if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid)
						&& !mblog.roottid.equals("0")) {
					isHuifu = true;

				}
				CommentParam cp = new CommentParam(ChannelTabActivity.this,
						mblog.roottid, mblog.tid, isHuifu);
				Utils.comment(ChannelTabActivity.this, cp, false, null);

				break;
			}
			case 1: {// 转播
				Utils.forward(ChannelTabActivity.this, mblog.tid, false, null);
				break;
			}
			case 2: {// 收藏
				// Adds the post to favorites; both constants tell MblogFavoriteTask which
				// operation to run and where it was started from.
				MblogFavoriteTask task = new MblogFavoriteTask(
						ChannelTabActivity.this, OP_FAV_ADD, FROM_MBLOG_LIST);
				task.execute(mblog.tid);
				break;
			}
			case 3: {// 用户信息
				Utils.showUserInfo(ChannelTabActivity.this, mblog.uid);
				break;
			}
			case 4: {// 设置浏览方式
				Intent intent = new Intent(ChannelTabActivity.this,
						SettingBrowseModeActivity.class);
				startActivity(intent);
				break;
			}
			case 5: {// 删除自己微博
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChannelTabActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only after the user confirms; the tid is captured from the
								// long-pressed post.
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

	/**
	 * Deletes a post on the server. Only a 200 code removes it from the list: the row at
	 * itemPosition is removed when the task finishes, and the waiting view is hidden in every
	 * case.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			int code = Controller.getInstance(ChannelTabActivity.this)
					.deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret.intValue() == 200) {
				Utils.showToast(ChannelTabActivity.this,
						R.string.delete_mblog_success, Toast.LENGTH_SHORT);
				adapterMBlogList.deleteItem(itemPosition);
				adapterMBlogList.notifyDataSetChanged();
			} else {
				Utils.showToast(ChannelTabActivity.this,
						R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			// 显示等待提示
			ll_deleteMbloging.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,

	long id) {
		// Positions are shifted by one for the header row. Index count is the "more" row, which
		// loads the next page; indexes below zero are the header and are ignored.
		if (parent == m_lvMain && getMBlogListCount() >= 1) {
			int i = position - 1;
			if (i == getMBlogListCount()) {
				loadMore(view);
			} else {
				if (i >= 0) {

					MBlog mblog = mblogs.listMBlog.get(i);
					MBlog mblogParent = null;
					String roottid = mblog.roottid;
					String parent_id;
					switch (listType) {
					case MBlogListTypeComment:
						parent_id = mblog.parent_id;
						break;

					default:
						break;
					}
					// Reposts carry their original post in root_topic, and it is passed to the
					// detail screen together with the repost.
					if (mblog.root_topic != null) {
						mblogParent = mblog.root_topic;
					}
					// Records the index in a shared static field before opening the detail screen.
					MblogListToMblogDetail.whichPosition = i;

					Utils.showMBlogDetail(this, new MBlogDetailParam(mblog,
							mblogParent), false, null);

				}
			}
		}
	}

	private void exit() {
		// Asks before quitting; only the positive button stops the services and exits the app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);

		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.stopAllService(ChannelTabActivity.this);
						Utils.exit(ChannelTabActivity.this);

					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;

		// Back shows the exit confirmation instead of closing only this screen; other keys get the
		// default handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: {

			exit();
			res = true;

			break;
		}

		default: {
			res = super.onKeyDown(keyCode, event);

			break;
		}
		}
		return res;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 刷新微博列表页面的广播接收器
	public class ChannelNumChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String totid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(totid);
			if (action.equals("net.belritec.t.action.COMMENT_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.replys += 1;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);// 发送广播，微博的评论数量改变了
			} else if (action.equals("net.belritec.t.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.forwards += 1;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);

			}

		}
	}

	/**
	 * Loads one page of posts. The network or cache work runs in doInBackground. Merging, empty
	 * handling and error display happen in onPostExecute, which then releases the busy flag
	 * through finishLoadMBlogList.
	 */
	class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		/**
		 * Set only when a further page is fetched for a non-empty list without a refresh;
		 * onPostExecute appends it to mblogs.
		 */
		private MBlogList moreMBlogs = null;

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			int code = 0;
			boolean isLock = false;
			// If the cached list has data, use it instead of requesting
			// the list from the network
			if (isFirstLoading && mblogs == null) {
				// A non-empty cached list is returned as code 200 and the network request is
				// skipped. An empty or missing cache falls through to the request.
				loadCache();
				if (mblogs != null && mblogs.listMBlog.size() > 0) {
					isLock = true;
					code = 200;
				}

			}
			if (!isLock) {
				MBlogListDataSource dataSource = Controller.getInstance(
						ChannelTabActivity.this).getMBlogList(listType,
						getData);
				code = dataSource.code;
				if (code == 200) {
					// Keeping the existing list and storing the new page apart lets onPostExecute
					// append on the UI thread. A refresh or an empty list replaces mblogs here
					// instead.
					if (mblogs != null && mblogs.listMBlog.size() >= 1
							&& !isRefresh) {
						moreMBlogs = dataSource.mblogs;
					} else {
						clearData();
						mblogs = dataSource.mblogs;
						// After a replacing load, the new-topic count is requested and a NOTICE
						// broadcast with "release_shouye_number" is sent.
						Controller.getInstance(ChannelTabActivity.this).getNewTopicDataSource(1);
						Intent intent = new Intent("net.belritec.t.action.NOTICE");
						intent.putExtra("dowhat", "release_shouye_number");
						sendBroadcast(intent); 
					}
				} else if (code == 400) {
					// empty
					if (isRefresh) {
						mblogs = null;
					}

				} else if (code == 600) {
					// error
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
		protected void onPostExecute(Integer ret) {
			int code = ret.intValue();
			// Removed first so an earlier "no posts" tip does not stay under new results; it is
			// added again only for an empty result.
			m_lvMain.removeFooterView(vFooter);
			// Copies paging fields from the new page and appends its posts and parent posts to the
			// current list.
			if (code == 200 && moreMBlogs != null) {
				mblogs.page_next = moreMBlogs.page_next;
				mblogs.page = moreMBlogs.page;
				mblogs.iTotalNum = moreMBlogs.iTotalNum;
				mblogs.listMBlog.addAll(moreMBlogs.listMBlog);

				mblogs.listParentMBlog
						.putAll(moreMBlogs.listParentMBlog);
			}
			if (code == 200) {
				// A 200 with zero posts is handled as empty (400).
				if (mblogs.listMBlog.size() < 1) {
					code = 400;
				}
			}
			if (code == 200) {
				adapterMBlogList.setMBlogList(mblogs);
				adapterMBlogList.notifyDataSetChanged();
			} else if (code == 400) {
				// empty
				if (isRefresh || isFirstLoading) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();

					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);

					// The tip text depends on the list type: no comments, no search results, or no
					// posts by default.
					int resId = R.string.tips_no_mblog;
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						resId = R.string.tips_no_comment;
					} else if (listType == ApiUtils.MBlogListType.MBlogListTypeSearch) {
						resId = R.string.tips_mblog_search_empty;
					}
					tvTips.setText(resId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {
				// error
				if (isRefresh) {
					adapterMBlogList.setMBlogList(mblogs);
					adapterMBlogList.notifyDataSetChanged();
				}

				// The error toast shows for both refresh and page loads; only a refresh also
				// redraws the list.
				Utils.showToast(ChannelTabActivity.this, R.string.error_600,
						Toast.LENGTH_SHORT);
			} else if (code == 12) {
				// Code 12 and code 13 only show a toast here; for code 13 a user switch follows.
				Utils.showToast(ChannelTabActivity.this,
						R.string.ip_is_invalid, Toast.LENGTH_LONG);
			} else if (code == 13) {
				Utils.showToast(ChannelTabActivity.this,
						R.string.token_failure, Toast.LENGTH_SHORT);

				// An invalid token opens the user switch screen and finishes this activity.
				// finishLoadMBlogList is skipped for this code, so the busy flag stays set while
				// the activity closes.
				Intent intent = new Intent(ChannelTabActivity.this,
						SwitchUserActivity.class);

				startActivity(intent);
				ChannelTabActivity.this.finish();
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

	// 刷新微博列表页面的广播接收器
	public class NumChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String totid = intent.getStringExtra("totid");
			MBlog mblog = getMBlogById(totid);
			if (action.equals("net.belritec.t.action.COMMENT_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.replys += 1;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);// 发送广播，微博的评论数量改变了
			} else if (action.equals("net.belritec.t.action.FORWORD_NUM_CHANGEED")) {
				if (mblog != null) {
					mblog.forwards += 1;
				}
				adapterMBlogList.notifyDataSetChanged();
				Intent it = new Intent("net.belritec.t.action.FORWORD_DATA_CHANGEED");
				sendBroadcast(it);

			}
		}
	}

}
