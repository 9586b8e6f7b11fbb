/*
 * Shows a paged list of users tied to a uid, loaded in the background through Controller and shown
 * either in a pull-to-refresh list or in a gallery that shares the same data. onCreate resolves
 * the uid and list kind from the intent, wires both adapters and starts the first load. Every load
 * goes through loadMemberList, which runs MemberListTask only while taskMemberListFree is true.
 * The task brackets its work with startLoadMemberList and finishLoadMemberList, which drive the
 * wait tips, the refresh indicator and the busy flag. Title-bar event 0 rotates the visible view,
 * and MyThread then posts to handler2 to swap list and gallery.
 */
package net.belritec.t;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.adapter.FriendListAdapter;
import net.belritec.t.animation.Rotate3dAnimation;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.FriendListDataSource;
import net.belritec.t.gallery.GalleryFlow;
import net.belritec.t.models.Friend;
import net.belritec.t.models.FriendList;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemberListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView m_lvMain;
	private View vFooter;

	/**
	 * Stays null until a load returns code 200; both adapters and onItemClick read this one list.
	 */
	private FriendList friendList;

	private FriendListAdapter friendListAdapter;
	private FriendListAdapter friendListAdapterGallery;

	private MemberListTask memberListTask;
	private ProgressBar m_pbMoreWait;
	private String uid;
	/**
	 * Set by loadMemberList and read in onPostExecute to replace the list instead of appending a
	 * page; reset in finishLoadMemberList.
	 */
	private boolean isRefresh = false;
	/**
	 * Cleared in startLoadMemberList and set again in finishLoadMemberList, so a load asked for
	 * while one runs is dropped, not queued.
	 */
	private boolean taskMemberListFree = true;// true为允许执行，false为不允许执行
	/**
	 * True until the first finishLoadMemberList; it decides whether the wait tips show and whether
	 * an empty result shows the footer tip.
	 */
	private boolean isFirstLoading = true;
	private ApiUtils.FriendListType listType = ApiUtils.FriendListType.FriendListTypeFollow;
	public GalleryFlow gallery;
	/**
	 * Flipped only in handler2; handleTitleBarEvent and MyThread read it to pick which view to
	 * rotate and which way to swap.
	 */
	public boolean isList = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.member_list);
		uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		ApiUtils.FriendListType tmpListType = (ApiUtils.FriendListType) getIntent()
				.getSerializableExtra(
						"net.belritec.t.intent.extra.LAUCH_MODE");
		if (tmpListType != null) {
			listType = tmpListType;
		}
		// A missing, empty, non-numeric or non-positive uid falls back to the account's uid; for
		// example "abc" fails to parse, iUid stays 0 and the fallback is used.
		int iUid = 0;
		try {
			iUid = Integer.parseInt(uid);
		} catch (NumberFormatException e) {

		}
		if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
			uid = AccountUtils.get(MemberListActivity.this).uid;
		}
		// loadMemberList copies otherParams into each request list.
		super.setOtherParams(new BasicNameValuePair("uid", uid));

		// friendList is still null here; onPostExecute hands the loaded list to both adapters
		// through setFriendList.
		friendListAdapter = new FriendListAdapter(this, handler, friendList,
				listType);
		friendListAdapterGallery = new FriendListAdapter(this, handler,
				friendList, ApiUtils.FriendListType.FriendListTypeGallery);
		m_lvMain = (PullToRefreshListView) this.findViewById(R.id.memberListView);
		gallery = (GalleryFlow) this.findViewById(R.id.gallery);
		gallery.setAdapter(friendListAdapterGallery);
		gallery.setFadingEdgeLength(0);
		gallery.setOnItemClickListener(this);

		m_lvMain.setAdapter(friendListAdapter);

		m_lvMain.setOnItemClickListener(this);
		m_lvMain
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						reloadMemberList();
					}
				});

		// First load, with no page parameter and isRefresh false.
		this.loadMemberList();

		String title = getString(R.string.follow);
		if (listType == ApiUtils.FriendListType.FriendListTypeBlack) {
			title = getString(R.string.title_blacklist);
		} else if (listType == ApiUtils.FriendListType.FriendListTypeFans) {
			title = getString(R.string.fans);
		}

		super.setTitleBar(1, getString(R.string.imageviewer_back), title,
				getString(R.string.main_lvchange));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is attached only when a refresh or first load comes back empty, and is
		// removed before each result is handled.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);
	}

	@Override
	protected void onDestroy() {
		friendListAdapter.releaseAuthorCache();
		super.onDestroy();
	}

	/**
	 * Returns 0 before any list is loaded, which makes onItemClick ignore clicks.
	 */
	public int getMemberListCount() {
		int count = 0;
		if (this.friendList != null) {
			count = this.friendList.listFriend.size();
		}
		return count;
	}

	public void setMemberListType(ApiUtils.FriendListType listType) {
		this.listType = listType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Builds a new list each call, otherParams first and then p, so the stored parameters are
	 * never changed; when busy the whole call, including its isRefresh, is ignored.
	 */
	public void loadMemberList(boolean isRefresh, final List<NameValuePair> p) {
		if (taskMemberListFree) {
			this.isRefresh = isRefresh;
			this.memberListTask = new MemberListTask(this);
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(this.otherParams);
			if (p != null) {
				getParams.addAll(p);
			}
			this.memberListTask.execute(getParams);
		}
	}

	public void loadMemberList() {
		this.loadMemberList(false, null);
	}

	public void reloadMemberList() {
		this.loadMemberList(true, null);
	}

	/**
	 * Asks for page_next of the current list; only reached from onItemClick once at least one
	 * friend is loaded, so friendList is not null.
	 */
	public void loadMoreMemberList() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("page", this.friendList.page_next + ""));
		this.loadMemberList(false, p);
	}

	protected void startLoadMemberList() {
		if (isFirstLoading) {
			// 显示正在获取数据对话框
			this.showWaitTips(R.string.loading);
		}
		taskMemberListFree = false;
	}

	protected void finishLoadMemberList() {
		if (isFirstLoading) {
			isFirstLoading = false;
			// 消除获取数据对话框
			this.cancelWaitTips();
		}
		if (isRefresh) {
			m_lvMain.onRefreshComplete();
		}
		isRefresh = false;
		taskMemberListFree = true;
		// Hides the spinner that onItemClick showed on the load-more row and drops the reference,
		// whatever the load's outcome.
		this.closeMoreWaitProgress();
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	@Override
	protected void handleTitleBarEvent(int paramInt) {
		// Event 1 closes the screen; event 0 toggles between list and gallery.
		if (paramInt == 1) {
			this.finish();
		} else if (paramInt == 0) {
			if (isList) {
				// Rotates 0 to 180 degrees over 1000 ms around the view's centre, e.g. width 480
				// gives centerX 240; MyThread swaps the views after 800 ms.
				float centerX = m_lvMain.getWidth() / 2.0f;
				float centerY = m_lvMain.getHeight() / 2.0f;
				Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180,
						centerX, centerY);
				rotation.setDuration(1000);
				m_lvMain.startAnimation(rotation);
				MyThread mythread = new MyThread();
				mythread.start();
			} else {
				float centerX2 = gallery.getWidth() / 2.0f;
				float centerY2 = gallery.getHeight() / 2.0f;
				Rotate3dAnimation rotation2 = new Rotate3dAnimation(0, 180,
						centerX2, centerY2);
				rotation2.setDuration(1000);
				gallery.startAnimation(rotation2);
				MyThread mythread = new MyThread();
				mythread.start();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {// 用listview获取item点击事件的处理器
		// 没有数据时不处理点击
		if (this.getMemberListCount() >= 1) {
			if (adapterView == m_lvMain) {
				// m_lvMain positions run one above friend indexes, while gallery positions map
				// straight. With 10 friends, list position 11 becomes 10, equal to the count, so
				// more are loaded; list position 0 becomes -1 and is ignored.
				position -= 1;
			}
			if (position == this.getMemberListCount()) {// 加载更多数据
				this.loadMoreMemberList();
				// The clicked row is expected to hold the pbMoreWait spinner.
				m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
				m_pbMoreWait.setVisibility(View.VISIBLE);
			} else if (position >= 0) {
				Friend fri = this.friendList.listFriend.get(position);
				Utils.showUserInfo(this, fri.uid);
			}
		}

	}

	/**
	 * Shows the refresh indicator, scrolls to the top and reloads from the first page.
	 */
	protected void reload() {
		this.m_lvMain.setRefreshing();
		m_lvMain.setSelection(0);
		this.reloadMemberList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		int base = Menu.FIRST;
		menu.add(base, Menu.FIRST, Menu.FIRST, getString(R.string.menu_home));
		menu.add(base, Menu.FIRST + 1, Menu.FIRST + 1,
				getString(R.string.menu_refresh));
		// base为分组号，后两个参数为菜单项ID和组内排序
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case Menu.FIRST:
			Utils.goBackHome(this);
			break;
		case Menu.FIRST + 1:
			this.reload();
			break;
		}
		// Always passes the item on to the base class after handling it.
		return super.onOptionsItemSelected(item);
	}

	class MemberListTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context c;
		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread.
		 */
		private FriendListDataSource result;

		public MemberListTask(Context c) {
			this.c = c;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			// listType is read when the task runs, so setMemberListType affects later loads.
			FriendListDataSource ds = Controller.getInstance(c).getFriendList(
					listType, getData);
			int code = ds.code;
			System.out.println("AA--------" + code);
			result = ds;
			return code;
		}

		@Override
		protected void onPreExecute() {
			MemberListActivity.this.startLoadMemberList();
		}

		@Override
		protected void onCancelled() {
			MemberListActivity.this.finishLoadMemberList();
		}

		@Override
		protected void onPostExecute(Integer code) {
			FriendListDataSource ds = result;
			if (code == 200) {// 获取数据成功
				// An empty or missing list, or a refresh, replaces the list; otherwise the page is
				// appended. E.g. 20 friends plus a 20-friend page gives 40, with page fields taken
				// from the new page.
				if (friendList == null
						|| friendList.listFriend.size() < 1
						|| isRefresh) {
					friendList = null;
					friendList = ds.friendList;
				} else {
					friendList.page_next = ds.friendList.page_next;
					friendList.page = ds.friendList.page;
					friendList.iTotalNum = ds.friendList.iTotalNum;
					friendList.listFriend.addAll(ds.friendList.listFriend);
				}
			} else if (code == 400) {// 没有数据
				if (isRefresh) {
					friendList = null;
				}
			} else if (code == 600) {
				if (isRefresh){
					friendList = null;
				}
			}
			m_lvMain.removeFooterView(vFooter);
			// A 200 answer that leaves no friends is handled as 400, the empty case.
			if (code == 200
					&& friendList.listFriend.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				// 数据列表有变化
				friendListAdapter.setFriendList(friendList);
				friendListAdapter.notifyDataSetChanged();
				friendListAdapterGallery.setFriendList(friendList);
				friendListAdapterGallery.notifyDataSetChanged();

			} else if (code == 400) {// 没有更多数据行，显示为空数据
				// An empty page on load-more changes nothing; only a refresh or first load shows
				// the per-type empty tip.
				if (isRefresh || isFirstLoading) {
					friendListAdapter.setFriendList(friendList);
					friendListAdapter.notifyDataSetChanged();
					friendListAdapterGallery.setFriendList(friendList);
					friendListAdapterGallery.notifyDataSetChanged();

					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					int tipsId = R.string.tips_no_data;
					if (listType == ApiUtils.FriendListType.FriendListTypeFans) {
						tipsId = R.string.tips_no_fans;
					} else if (listType == ApiUtils.FriendListType.FriendListTypeFollow) {
						tipsId = R.string.tips_no_forwards;
					} else if (listType == ApiUtils.FriendListType.FriendListTypeBlack) {
						tipsId = R.string.tips_no_blacklists;
					}else if(listType == ApiUtils.FriendListType.FriendListTypeSearch){
						tipsId = R.string.tips_user_search_empty;
					}
					tvTips.setText(tipsId);
					m_lvMain.addFooterView(vFooter);
				}
			} else if (code == 600) {// 加载失败
				Utils.showToast(MemberListActivity.this, R.string.error_600,
						Toast.LENGTH_SHORT);
			}
			// Runs for every code so the busy flag, refresh indicator and spinner are always
			// reset.
			finishLoadMemberList();
		}

	}
	
	/**
	 * Waits 800 ms off the UI thread, then asks handler2 to swap based on isList at that moment.
	 */
	public class MyThread extends Thread{
		public void start() {
			super.start();
		}
		public void run(){
			try {
				sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(isList){
				handlersend(handler2, 0);
			}else{
				handlersend(handler2, 1);
			}
		}
	}
	
	/**
	 * Passed to both adapters; it ignores every message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Created on the UI thread with the activity, so the view swap runs there rather than in
	 * MyThread.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 用来把listview变成gallery
				// Carries the current item across so the newly shown view opens at the same
				// friend.
				gallery.setSelection(friendListAdapter.getCurrentPosition());
				m_lvMain.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				isList = false;

				break;
			case 1:// 用来把gallery变成listview
				m_lvMain.setSelection(friendListAdapterGallery
						.getCurrentPosition());
				m_lvMain.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
				isList = true;

				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Sends an empty message with only what set to the given handler.
	 */
	public void handlersend(Handler handler,int what){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
