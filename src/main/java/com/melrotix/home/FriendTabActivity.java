/*
 * Displays a paged list of users for one find type and loads each page from the Controller in a
 * background task. onResume reads the WHAT_FIND extra and calls one of four click methods. Each
 * sets listType and the heading, then calls reload, which clears the list and starts a refresh.
 * MemberListTask fetches off the UI thread, then either appends a page or replaces the list, and
 * shows the adapter or an empty-state footer. The taskMemberListFree flag lets only one load run
 * at a time, and requests made while it is false are dropped.
 */
package com.melrotix.home;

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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.FriendListAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.FriendListDataSource;
import com.melrotix.home.models.FriendList;
import com.melrotix.home.models.UserInfo;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils.FriendListType;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendTabActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener  {

	/**
	 * True while the running load should replace the list instead of appending to it.
	 */
	private boolean isRefresh = false;
	private boolean isRefresh_myInfomation = false;
	/**
	 * False from onPreExecute until finishLoadMemberList.
	 */
	private boolean taskMemberListFree = true;
	/**
	 * Stays true until the first load ends, so an empty first result gets the no-data footer just
	 * as a refresh does.
	 */
	private boolean isFirstLoading = true;

	private View vFooter;
	private ListView m_lvMain;

	private MemberListTask memberListTask;
	private FriendList friendList;

	/**
	 * Sent with every load; usuallyAtmyClick keeps at most one "uid" pair in it.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	private ProgressBar m_pbMoreWait;

	// 传递过来的member类型
	private FriendListType listType = FriendListType.FriendListTypeUsuallyAtMy;

	private FriendListAdapter friendListAdapter;
	private UserInfo userInfo;
	
	public TextView tv_menberType;
	public View loadingMember;
	public View head;
	
	public LinearLayout ll_mostAttention;
	public LinearLayout ll_hallOfFame;
	public LinearLayout ll_usuallyAtMy;
	public LinearLayout ll_interested;
	
	public ImageView iv_refresh2;//刷新按钮
	private String uid;
	private String nick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.friend_tab_activity);
		// 标题条
		super.setTitleBar(1,
				getString(R.string.imageviewer_back),
				getString(R.string.search_user),
				null);
		// Any uid that is null, empty, not a number or not positive is replaced by the account's
		// uid and nick. Integer.parseInt throws on null or non-numeric text, and that leaves uid1
		// at 0.
		int uid1=0;
		 try{
			 uid1 = Integer.parseInt(uid);;
		 } 
		 catch(NumberFormatException e){
		 }
		if(uid==null || TextUtils.isEmpty(uid) ||(uid1<=0)){
			uid = AccountUtils.get(this).uid;
			nick = AccountUtils.get(this).nick;
		}
		
		init();
		
		tv_menberType.setText(R.string.usually_atmy);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Empty-state footer, which only onPostExecute adds, and only when a load returns no data.
		vFooter = inflater.inflate(R.layout.list_view_footer_tips, null);
	}
	
	private void whatFind(){
		  // A missing extra defaults to 0, the most-attention list. Values outside 0 to 3 start no
		  // load.
		  int whatfind=getIntent().getIntExtra(FindPeopleActivity.WHAT_FIND, 0);
		  switch(whatfind){
		  case 0: mostAttentionClick();  // 最多关注
		          break;
		  case 1: hallOfFameClick(); //名人堂
		          break;
		  case 2: usuallyAtmyClick();//经常看我
		          break;
		  case 3: interestedClick();//可能感兴趣
		          break;
		  }
	 }

	protected void onDestroy() {
		// Needs init to have run, so that the adapter exists.
		this.friendListAdapter.releaseAuthorCache();

		super.onDestroy();
	}

	public void setOtherParams(NameValuePair pair) {
		if (this.otherParams == null) {
			this.otherParams = new ArrayList<NameValuePair>();
		}

		this.otherParams.add(pair);
	}

	public int getMemberListCount() {
		return this.friendList != null ? this.friendList.listFriend.size() : 0;
	}

	public void setMemberListType(FriendListType menberListType) {
		listType = menberListType;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Merges the stored pairs and the per-call pairs into a new list, so a per-call pair such as
	 * "page" never stays in otherParams. While a load runs, the call is ignored and nothing is
	 * queued.
	 */
	public void loadMemberList(boolean refresh, List<NameValuePair> otherParams) {
		if (this.taskMemberListFree) {
			this.isRefresh = refresh;

			this.memberListTask = new MemberListTask(this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.addAll(this.otherParams);
			if (otherParams != null) {
				params.addAll(otherParams);
			}

			this.memberListTask.execute(params);
		}
	}

	public void loadMemberList() {
		this.loadMemberList(false, null);
	}

	public void reloadMemberList() {
		iv_refresh2.setEnabled(false);//让刷新按钮在加载人员信息的时候禁用
		this.loadMemberList(true, null);
	}

	public void loadMoreMemberList() {
		// Asks for friendList.page_next. friendList must be non-null, and onItemClick ensures this
		// by checking the count first.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("page",
				String.valueOf(this.friendList.page_next)));

		this.loadMemberList(false, params);
		
	}

	protected void startLoadMemberList() {

		if (isFirstLoading) {
		}
		// Runs from onPreExecute on the UI thread, so the slot is taken before any later
		// loadMemberList call tests it.
		this.taskMemberListFree = false;
	}

	protected void finishLoadMemberList() {
		
		if (this.isFirstLoading) {
			this.isFirstLoading = false;
		}
		if (isRefresh) {
		}
		// Called after success and after cancellation, so the slot is freed and the refresh button
		// is re-enabled whatever the outcome.
		this.isRefresh = false;
		this.taskMemberListFree = true;
		this.closeMoreWaitProgress();
		iv_refresh2.setEnabled(true);	
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		// Dropping the reference makes a repeat call do nothing until onItemClick sets a new
		// spinner.
		m_pbMoreWait = null;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.getMemberListCount() >= 1) {
			if (parent == m_lvMain) {
				// The header takes position 0, so positions are shifted down by one. With 20
				// members, list position 21 becomes 20, the row just past the last member, and
				// that row loads the next page.
				--position;
			}

			if (position == this.getMemberListCount()) {
				this.loadMoreMemberList();

				m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
				m_pbMoreWait.setVisibility(View.VISIBLE);
			} else if (position >= 0) {
				Utils.showUserInfo(this, this.friendList.listFriend
						.get(position).uid);
			}
		}
	}
	
	protected void reload() {
		m_lvMain.setSelection(0);
		// Removing before adding keeps exactly one loading footer, even if an earlier load left it
		// attached.
		m_lvMain.removeFooterView(loadingMember);
		m_lvMain.addFooterView(loadingMember);
		
		// Empties the screen at once. reloadMemberList then fetches with refresh set to true, so
		// the result replaces the list instead of being appended.
		this.friendList = null;
		this.friendListAdapter.setFriendList(this.friendList);
		this.friendListAdapter.notifyDataSetChanged();

		this.reloadMemberList();
	}
	public void onClick(View view) {
			if (view == iv_refresh2) {
				reload();
			}else if(view==ly.leftButton){
				finish();
			}
	}
	
	private void mostAttentionClick(){
		setMemberListType(FriendListType.FriendListTypeMostAttention);
		 tv_menberType.setText(R.string.most_attention);
		 reload();
	}
	private void hallOfFameClick(){
		setMemberListType(FriendListType.FriendListTypeHallOfFame);
		 tv_menberType.setText(R.string.hall_of_fame);
		 reload();
	}
	private void interestedClick(){
		setMemberListType(FriendListType.FriendListTypeInterested);
		tv_menberType.setText(R.string.interested);
		 reload();
	}
	private void usuallyAtmyClick(){
		// Walks backwards so that removing an entry does not skip the next one. For example, with
		// uid 7, [uid=5] becomes [uid=7].
		for (int i = otherParams.size() - 1; i >= 0; i--) {
			if ("uid".equals(otherParams.get(i).getName())) {
				otherParams.remove(i);
			}
		}
		setOtherParams(new BasicNameValuePair("uid", uid));
		setMemberListType(FriendListType.FriendListTypeUsuallyAtMy);
		 tv_menberType.setText(R.string.usually_atmy);
		 reload();
	}
	
	/**
	 * 初始化页面组件
	 */
	public void init() {
		head = getLayoutInflater().inflate(R.layout.friend_tab_head, null);
		
		loadingMember = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comment_footer_loading,null);
		
		iv_refresh2 = (ImageView) head.findViewById(R.id.iv_friendTabHead_refresh2);
		iv_refresh2.setOnClickListener(this);
		
		tv_menberType = (TextView) head.findViewById(R.id.tv_friendTab_typeName);
		
		this.friendListAdapter = new FriendListAdapter(
				this,
				handler,
				this.friendList,
				this.listType);
		this.m_lvMain = (ListView) this.findViewById(R.id.lv_friendTab);
		// The header is added before setAdapter. Its position 0 is the reason onItemClick
		// subtracts one.
		this.m_lvMain.addHeaderView(head);
		this.m_lvMain.addFooterView(loadingMember);
		this.m_lvMain.setAdapter(this.friendListAdapter);
		this.m_lvMain.setOnItemClickListener(this);
	}
	
	class MemberListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private Context context;
		/**
		 * Carries the data source from doInBackground to onPostExecute, because the task returns
		 * only the status code.
		 */
		private FriendListDataSource result;

		public MemberListTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			startLoadMemberList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> otherParams = params.length > 0 ? params[0]
					: null;

			Controller controller = Controller.getInstance(this.context);
			FriendListDataSource result = controller.getFriendList(
					FriendTabActivity.this.listType, otherParams);

			int rc = result.code;
			this.result = result;
System.out.println("AA--------"+rc);

			return rc;
		}
		@Override
		protected void onPostExecute(Integer rc) {
			FriendListDataSource result = this.result;
			if (rc == 200) {
				// Appends only for a non-refresh load onto a non-empty list, that is, a next page.
				// The paging fields are then taken from the new page.
				if (FriendTabActivity.this.friendList != null
						&& FriendTabActivity.this.friendList.listFriend.size() >= 1
						&& !FriendTabActivity.this.isRefresh) {
					FriendTabActivity.this.friendList.page_next = result.friendList.page_next;
					FriendTabActivity.this.friendList.page = result.friendList.page;
					FriendTabActivity.this.friendList.iTotalNum = result.friendList.iTotalNum;
					FriendTabActivity.this.friendList.listFriend
							.addAll(result.friendList.listFriend);
				} else {
					FriendTabActivity.this.friendList = null;
					FriendTabActivity.this.friendList = result.friendList;
				}
			} else if (rc == 400) {
				// On 400 or 600, a refresh leaves no list, while a page load keeps the rows
				// already shown.
				if (FriendTabActivity.this.isRefresh) {
					FriendTabActivity.this.friendList = null;
				}
			} else if (rc == 600) {
				if (FriendTabActivity.this.isRefresh) {
					FriendTabActivity.this.friendList = null;
				}
			}

			// Both footers are removed first, so at most the no-data footer is shown afterwards.
			FriendTabActivity.this.m_lvMain.removeFooterView(loadingMember);
			FriendTabActivity.this.m_lvMain.removeFooterView(vFooter);

			// 成功但列表为空时按无数据处理
			if (rc == 200
					&& FriendTabActivity.this.friendList.listFriend.size() < 1) {
				rc = 400;
			}

			if (rc == 200) {
				FriendTabActivity.this.friendListAdapter
						.setFriendList(FriendTabActivity.this.friendList);
				FriendTabActivity.this.friendListAdapter
						.notifyDataSetChanged();
			} else if (rc == 400) {
				// The footer appears only on a refresh or the first load. An empty next page
				// leaves the list as it was, with no footer.
				if (FriendTabActivity.this.isRefresh
						|| FriendTabActivity.this.isFirstLoading) {
					FriendTabActivity.this.friendListAdapter
							.setFriendList(FriendTabActivity.this.friendList);
					FriendTabActivity.this.friendListAdapter
							.notifyDataSetChanged();

					TextView tvTips = (TextView) FriendTabActivity.this.vFooter
							.findViewById(R.id.tvTips);
					int tips = R.string.tips_no_data;
					
					// The four find types used by this screen match none of these checks, so they
					// get tips_no_data.
					if (FriendTabActivity.this.listType == FriendListType.FriendListTypeFans) {
						tips = R.string.tips_no_fans;
					} else if (FriendTabActivity.this.listType == FriendListType.FriendListTypeFollow) {
						tips = R.string.tips_no_forwards;
					} else if (FriendTabActivity.this.listType == FriendListType.FriendListTypeBlack) {
						tips = R.string.tips_no_blacklists;
					} else if (FriendTabActivity.this.listType == FriendListType.FriendListTypeSearch) {
						tips = R.string.tips_user_search_empty;
					}

					tvTips.setText(tips);

					FriendTabActivity.this.m_lvMain.addFooterView(vFooter);
				}
			} else if (rc == 600) {
				// A 600 result only shows a toast and does not pass the list to the adapter.
				Utils.showToast(FriendTabActivity.this,
						R.string.error_600,
						Toast.LENGTH_SHORT);
			}

			finishLoadMemberList();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still frees the load slot, so later loads can run.
			finishLoadMemberList();
		}
	}
	
	protected void onResume() {
		super.onResume();
		//根据传入的查找类型加载列表
		whatFind();
		MobclickAgent.onResume(this);
		
		if(MainTabActivity.RELOAD_USER_INFO){
			// Clearing the flag here means this reload runs once for each time the flag is set.
			MainTabActivity.RELOAD_USER_INFO=false;
				uid = AccountUtils.get(this).uid;
				nick = AccountUtils.get(this).nick;
				reload();
		}
	}
	

	@Override
	public void onPause() { 
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void handleTitleBarEvent(int button) {
		// Only title-bar button 1 is handled, and it finishes the activity.
		switch (button) {
		case 1:
			finish();
			break;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
}
