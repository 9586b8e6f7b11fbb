/*
 * Shows a friend-list screen whose list type (most attention, hall of fame, usually @me,
 * interested) comes from an intent flag read on every resume, and each type switch calls reload.
 * reload clears the list and starts a MemberListTask, and finishLoadMemberList ends every load.
 * The task's result codes decide whether the adapter shows the list or a type-specific empty tip
 * in a footer, or whether a toast is shown. The taskMemberListFree flag allows only one load at a
 * time. Tapping the trailing footer row pages in more results, which are appended to the shared
 * friendList.
 */
package net.belritec.t;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.adapter.FriendListAdapter;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.FriendListDataSource;
import net.belritec.t.models.Friend;
import net.belritec.t.models.FriendList;
import net.belritec.t.models.UserInfo;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendTabActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView m_lvMain;

	private FriendListAdapter friendListAdapter;
	private UserInfo userInfo;
	private MemberListTask memberListTask;

	private ProgressBar m_pbMoreWait;

	private FriendList friendList;
	private boolean isRefresh = false;
	private boolean isRefresh_myInfomation = false;
	/**
	 * Cleared in onPreExecute and set again in finishLoadMemberList; a load request made while it
	 * is false is ignored, not queued.
	 */
	private boolean taskMemberListFree = true;// 任务可用状态
	private boolean isFirstLoading = true;
	/**
	 * Sent ahead of any per-call params on every load; usuallyAtmyClick keeps at most one "uid"
	 * entry here.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	private ApiUtils.FriendListType listType = ApiUtils.FriendListType.FriendListTypeUsuallyAtMy;

	private String uid;// 用来接收传过来的UID

	private String nick;

	private View vFooter; // 底部提示语

	public View head;
	public ImageView iv_refresh2;
	public LinearLayout ll_mostAttention, ll_hallOfFame, ll_usuallyAtMy,
			ll_interested;
	public TextView tv_menberType;// 用户类别（最常@我的）
	public View loadingMember;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.friend_tab_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back),
                getString(R.string.search_user), null);

		int u = 0;
		try {
			u = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
		}
		// Integer.parseInt throws NumberFormatException on null as well, so a null, empty,
		// unparsable or non-positive uid leaves u at 0 and falls back to the signed-in account's
		// uid and nick.
		if (uid == null || TextUtils.isEmpty(uid) || u <= 0) {
			// 如果传过来的uid无效，则为自己所有
			uid = AccountUtils.get(this).uid;
			nick = AccountUtils.get(this).nick;
		}

		init();

		tv_menberType.setText(getString(R.string.usually_atmy));// 默认为最常@我的
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vFooter = inflate.inflate(R.layout.list_view_footer_tips, null);
	}

	/*
	 * 获取不同按钮过来的信息
	 */
	private void whatFind() {
		int iFlag = 0;
		iFlag = FriendTabActivity.this.getIntent().getIntExtra(
				"net.belritec.t.WHAT_FIND", 0);

		// Flag values 0 to 3 select a list type, and each case ends in reload; a missing extra
		// gives 0, so most-attention is the default, and any other value leaves the list unloaded.
		switch (iFlag) {
		case 0:
			mostAttentionClick();
			break;
		case 1:
			hallOfFameClick();
			break;
		case 2:
			usuallyAtmyClick();
			break;
		case 3:
			interestedClick();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		friendListAdapter.releaseAuthorCache();
		super.onDestroy();
	}

	public void setOtherParams(NameValuePair otherParam) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(otherParam);
	}

	public int getMemberListCount() {
		int memberListCount = 0;
		if (friendList != null) {
			memberListCount = friendList.listFriend.size();
		}

		return memberListCount;
	}

	public void setMemberListType(ApiUtils.FriendListType listType) {
		this.listType = listType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Combines otherParams and params into a new list so that otherParams itself is never changed.
	 * isRefresh is stored on the activity because the background task reads it to decide between
	 * replacing and appending.
	 */
	public void loadMemberList(boolean isRefresh, List<NameValuePair> params) {
		if (taskMemberListFree) {
			this.isRefresh = isRefresh;
			memberListTask = new MemberListTask(this);

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(otherParams);
			if (params != null) {
				getParams.addAll(params);
			}

			memberListTask.execute(getParams);
		}
	}

	public void loadMemberList() {
		loadMemberList(false, null);
	}

	public void reloadMemberList() {
		iv_refresh2.setEnabled(false);
		loadMemberList(true, null);
	}

	/**
	 * Requires a non-null friendList, since it reads page_next; onItemClick only reaches this when
	 * the list has at least one entry.
	 */
	public void loadMoreMemberList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("page", new StringBuilder(String
				.valueOf(friendList.page_next)).toString()));
		loadMemberList(false, params);
	}

	protected void startLoadMemberList() {
		taskMemberListFree = false;
	}

	/**
	 * Re-enables the refresh button that reloadMemberList disabled. It runs on success, on empty
	 * results, on errors and on cancel, so the busy flag is always released.
	 */
	protected void finishLoadMemberList() {
		if (isFirstLoading) {
			isFirstLoading = false;
		}
		isRefresh = false;
		taskMemberListFree = true;
		closeMoreWaitProgress();
		iv_refresh2.setEnabled(true);
	}

	/**
	 * Dropping the reference means a later close does nothing to a recycled footer view.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	class MemberListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context c;

		public MemberListTask(Context c) {
			this.c = c;
		}

		protected void onCancelled() {
			finishLoadMemberList();
		};

		@Override
		protected void onPreExecute() {
			startLoadMemberList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			FriendListDataSource dataSource = Controller.getInstance(c)
					.getFriendList(listType, getData);
			int code = dataSource.code;
			System.out.println("AA--------" + code);
			if (400 == code) {
				if (isRefresh) {
					friendList = null;
				}
			} else if (200 == code) {
				if (friendList == null || friendList.listFriend.size() < 1
						|| isRefresh) {
					friendList = null;
					friendList = dataSource.friendList;
				} else {
					friendList.page_next = dataSource.friendList.page_next;
					friendList.page = dataSource.friendList.page;
					friendList.iTotalNum = dataSource.friendList.iTotalNum;
					friendList.listFriend
							.addAll(dataSource.friendList.listFriend);
				}
			} else if (600 == code) {
				if (isRefresh) {
					friendList = null;
				}
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			int code = ret;

			m_lvMain.removeFooterView(loadingMember);
			m_lvMain.removeFooterView(vFooter);
			// A 200 response with no friends is handled as 400, so an empty page shows the no-data
			// footer instead of a blank list.
			if (code == 200) {
				if (friendList.listFriend.size() < 1) {
					code = 400;
				}
			}
			if (200 == code) {
				friendListAdapter.setFriendList(friendList);
				friendListAdapter.notifyDataSetChanged();
			} else if (400 == code) {
				// The empty tip is only shown for a refresh or the first load; an empty load-more
				// page changes nothing visible.
				if(isRefresh || isFirstLoading) { 
					friendListAdapter.setFriendList(friendList);
					friendListAdapter.notifyDataSetChanged();

					/*
					 * 提示信息显示文字 
					 */
					TextView tvTips = (TextView) vFooter
							.findViewById(R.id.tvTips);
					int tipTextResId = R.string.tips_no_data;
					// The tip text depends on listType: fans, follow, blacklist and search each
					// get their own text, and every other type gets the generic no-data text.
					if (listType == ApiUtils.FriendListType.FriendListTypeFans) {
						tipTextResId = R.string.tips_no_fans;
					} else if (listType == ApiUtils.FriendListType.FriendListTypeFollow) {
						tipTextResId = R.string.tips_no_forwards;
					} else if (listType == ApiUtils.FriendListType.FriendListTypeBlack) {
						tipTextResId = R.string.tips_no_blacklists;
					} else if (listType == ApiUtils.FriendListType.FriendListTypeSearch) {
						tipTextResId = R.string.tips_user_search_empty;
					}
					tvTips.setText(tipTextResId); 
					m_lvMain.addFooterView(vFooter);
				}
			} else if (600 == code) {
				Utils.showToast(FriendTabActivity.this, R.string.error_600,
						0);
			}
			finishLoadMemberList();
		}
	}

	/**
	 * 列表项点击事件
	 * 
	 * @param view
	 */
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// Rows are offset by the header view, so position is decremented first. With 20 friends,
		// the header is row 0, the friends are rows 1–20 and the footer is row 21; after the
		// decrement, 20 equals the count, so the footer tap loads the next page.
		if (getMemberListCount() < 1) {
			return;
		}
		if (adapterView == m_lvMain) {
			position--;
		}
		if (position == getMemberListCount()) {
			loadMoreMemberList();
			m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			m_pbMoreWait.setVisibility(View.VISIBLE);
		} else if (position >= 0) {
			Friend friend = friendList.listFriend.get(position);
			Utils.showUserInfo(FriendTabActivity.this, friend.uid);

		}
	}

	/**
	 * The loading footer is removed before being added again so the list holds it exactly once.
	 * The list is cleared before reloadMemberList so the refresh replaces its contents rather than
	 * appending to them.
	 */
	protected void reload() {
		m_lvMain.setSelection(0);
		m_lvMain.removeFooterView(loadingMember);
		m_lvMain.addFooterView(loadingMember);
		friendList = null;
		friendListAdapter.setFriendList(friendList);
		friendListAdapter.notifyDataSetChanged();
		reloadMemberList();
	}

	@Override
	public void onClick(View v) {
		if (v == iv_refresh2) {
			reload();
		} else if (v == ly.leftButton) {
			finish();
		}
	}

	private void mostAttentionClick() {
		setMemberListType(ApiUtils.FriendListType.FriendListTypeMostAttention);
		tv_menberType.setText(getString(R.string.most_attention));
		reload();
	}

	private void hallOfFameClick() {
		setMemberListType(ApiUtils.FriendListType.FriendListTypeHallOfFame);
		tv_menberType.setText(getString(R.string.hall_of_fame));
		reload();
	}

	private void interestedClick() {
		setMemberListType(ApiUtils.FriendListType.FriendListTypeInterested);
		tv_menberType.setText(getString(R.string.interested));
		reload();
	}

	private void usuallyAtmyClick() {
		// Walks backwards so removing an entry does not shift indices that have not been visited
		// yet, which drops every earlier "uid" pair before the current uid is added.
		for (int i = otherParams.size() - 1; i >= 0; i--) {
			if ("uid".equals(otherParams.get(i).getName())) {
				otherParams.remove(i);
			}
		}
		NameValuePair np = new BasicNameValuePair("uid", uid);
		setOtherParams(np);
		setMemberListType(ApiUtils.FriendListType.FriendListTypeUsuallyAtMy);
		tv_menberType.setText(getString(R.string.usually_atmy));
		reload();
	}

	public void init() {
		head = getLayoutInflater().inflate(R.layout.friend_tab_head, null);

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingMember = inflate.inflate(R.layout.comment_footer_loading, null);

		iv_refresh2 = (ImageView) head
				.findViewById(R.id.iv_friendTabHead_refresh2);
		iv_refresh2.setOnClickListener(this);

		tv_menberType = (TextView) head.findViewById(R.id.tv_friendTab_typeName);

		friendListAdapter = new FriendListAdapter(this, handler, friendList,
				listType);
		m_lvMain = (ListView) findViewById(R.id.lv_friendTab);
		m_lvMain.addHeaderView(head);
		m_lvMain.addFooterView(loadingMember);
		m_lvMain.setAdapter(friendListAdapter);
		m_lvMain.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is consumed here and reset, so one account change refreshes uid and nick
		// only once.
		boolean reloadUserInfo = MainTabActivity.RELOAD_USER_INFO;
		if (reloadUserInfo) {
			MainTabActivity.RELOAD_USER_INFO = false;
			uid = AccountUtils.get(this).uid;
			nick = AccountUtils.get(this).nick;
		}
		whatFind();
		
		MobclickAgent.onResume(this);

		// execute runs onPreExecute on the calling thread, so if whatFind has just started a load,
		// taskMemberListFree is already false and this second reload is skipped.
		if (reloadUserInfo && taskMemberListFree) {
			reload();
		}
		
	}
	
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Item 1 is the left title-bar item, which was set to the back text in onCreate.
	 */
	protected void handleTitleBarEvent(int itemId) {
        if (itemId == 1) {
            FriendTabActivity.this.finish();
        }
    }

}
