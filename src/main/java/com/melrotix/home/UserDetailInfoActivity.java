/*
 * Shows one user's profile header above a pageable list of that user's posts, and lets the viewer
 * follow, unfollow, blacklist, message, mention or open lists for that user. init works out whose
 * profile is shown from the UID and NICK_NAME intent extras and sets isSelf. Then LoadUserInfoTask
 * fetches the profile, and on code 200 setUserInfo fills the header, stores a "uid" request
 * parameter and starts getMblogTask for the posts. The two task types are each guarded by a free
 * flag and share the isRefresh field. mblogItemPosition carries the long-pressed post's index into
 * the item menu listener and DeleteMBlogTask.
 */
package com.melrotix.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.MBlogListAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.FetchUserParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.data.param.MblogListToMblogDetail;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.datasource.UserInfoDataSource;
import com.melrotix.home.models.Account;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.models.UserInfo;
import com.melrotix.home.task.FriendRelationTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 此页面添加关注，取消关注，加入黑名单，取消黑名单等功能
 * 
 * 
 */
public class UserDetailInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; onCreateDialog returns null
	 * for any other id.
	 */
	private static final int DIALOG_ALERT_ADD_BLACK = 201;
	private static final int DIALOG_ALERT_DEL_BLACK = 202;
	/**
	 * Most recently started post-list task; a new one is created for every load.
	 */
	private getMblogTask getMblogTask;
	/** 互相未关注 */
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0;
	/** 自己 */
	private static final int FRIEND_STATUS_MYSELF = -1;
	/** 已关注 */
	private static final int FRIEND_STATUS_FOLLOW = 1;
	/** 未关注 */
	private static final int FRIEND_STATUS_NOT_FOLLOW = 2;
	/** 互相关注 */
	private static final int FRIEND_STATUS_ALL_FOLLOW = 3;
	/** 黑名单 */
	private static final int FRIEND_STATUS_BLACKLIST = 4;
	/**
	 * Waiting overlay, shown only while DeleteMBlogTask runs.
	 */
	public LinearLayout ll_deleteMbloging;
	public MBlogListAdapter mblogAdapter;
	/**
	 * Posts loaded so far, or null before the first page and after mblogReload; later pages are
	 * merged into it in getMblogTask.onPostExecute.
	 */
	public MBlogList mblogList;
	/**
	 * Header row holding the profile views; as the list's header it takes position 0, which is why
	 * list positions are shifted by one.
	 */
	public View mblogHead;
	/**
	 * Footer with a tips text, added only when a first load or refresh returns no posts.
	 */
	public View mblogFooter;
	/**
	 * Loading footer, added in onCreate and mblogReload and removed when each post-list task
	 * finishes.
	 */
	public View loadingmblog;
	public UserInfo relationUserinfo;
	private int moreResId = R.layout.more_list_item_view;
	private ListView lv_mblog;
	private LoadUserInfoTask loadUserInfoTask;
	private ProgressBar mblog_pbMoreWait;
	/**
	 * False while a getMblogTask is running; loadMBlogList drops requests while it is false.
	 */
	private boolean taskMblogFree = true;
	/**
	 * True until the first post-list load finishes, which is when finishLoadMBlogList also
	 * dismisses the wait tips.
	 */
	protected boolean isFirstLoading = true;
	/**
	 * Starts true; while true, every post load swaps the title bar's right button for its progress
	 * indicator and back.
	 */
	private boolean isRefreshRight = true;
	/**
	 * Index into mblogList.listMBlog (header already subtracted) of the post last long-pressed;
	 * read by the menu listener and by DeleteMBlogTask.
	 */
	public int mblogItemPosition = 20;
	/**
	 * Relation code compared with the FRIEND_STATUS constants in onClick and handed to
	 * FriendRelationTask.
	 */
	public int friendState;
	/** 加关注 */
	private final int FRIEND_OP_ADD_FOLLOW = 501;
	/** 取消关注 */
	private final int FRIEND_OP_DEL_FOLLOW = 502;
	/** 添加黑名单 */
	private final int FRIEND_OP_ADD_BLACKLIST = 503;
	/** 取消黑名单 */
	private final int FRIEND_OP_DEL_BLACKLIST = 504;
	/** 检查关注状态 */
	private final int FRIEND_OP_CHECK = 505;

	private LinearLayout btnAt;
	private LinearLayout btnBlackUser;
	private LinearLayout btnMessage;

	private Button btnOperation;
	/**
	 * False while LoadUserInfoTask runs, so loadUserinfo starts at most one at a time.
	 */
	private boolean taskUserInfoFree = true;
	/**
	 * Shared by both tasks: set by loadUserinfo and loadMBlogList before execution, read in their
	 * background work, and reset to false by both finish methods.
	 */
	private boolean isRefresh = false;
	/**
	 * True when the profile shown is the signed-in account's own; decides which header controls
	 * are hidden and what btnOperation does.
	 */
	private boolean isSelf = false;
	private TextView tvNick;

	private UserInfo userInfo;
	private String uid;
	private ImageView ivAuthor;
	private ImageView iv_mblogRefresh;
	private ImageView iv_vipPic;
	private LinearLayout llFollowersCount;
	private LinearLayout llFansCount;
	private LinearLayout llFavorites;
	private LinearLayout llTopics;
	private LinearLayout llBlocks;
	private ImageView ivSexIcon;
	private TextView tvSignature;
	private TextView tvAboutme;
	private TextView tvMBlogCount;
	private TextView tvFollowersCount;
	private TextView tvFansCount;
	private TextView tvTopicCount;
	private ProgressBar m_pbMoreWait;
	private String nick;
	private TextView tvArea;

	/**
	 * Passed to the adapter and image loaders; it ignores every message it receives.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Handles the long-press menu; which is the chosen item index (0 comment, 1 forward, 2 browse
	 * mode setting, 3 delete) and the post comes from mblogItemPosition.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final MBlog mblog = mblogList.listMBlog.get(mblogItemPosition);
			switch (which) {
				case 0:// 评论
					CommentParam param;
					boolean isShowTid = false;
					// isShowTid is true only when the post has a non-empty root id other than "0";
					// for roottid "0" it stays false.
					if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid) && !mblog.roottid.equals("0")) {
						isShowTid = true;
					}
					param = new CommentParam(UserDetailInfoActivity.this, mblog.roottid, mblog.tid, isShowTid);
					Utils.comment(UserDetailInfoActivity.this, param, false, null);
					break;
				case 1:// 转发
					Utils.forward(UserDetailInfoActivity.this, mblog.tid, false, null);
					break;
				case 2:// 设置我的微博查看模式
					Intent intent = new Intent(UserDetailInfoActivity.this, SettingBrowseModeActivity.class);
					startActivity(intent);
					break;
				case 3:// 删除我的微博
					// Deletion is confirmed first; only the positive button starts DeleteMBlogTask
					// with the post's tid, and the negative button just closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailInfoActivity.this);
					builder.setTitle(R.string.attention);
					builder.setMessage(R.string.is_want_delete_mblog);
					builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new DeleteMBlogTask().execute(mblog.tid);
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

	/**
	 * init must run first because it creates mblogHead, the footers, the adapter and lv_mblog. The
	 * header and footer are added before setAdapter, as older Android versions require, and the
	 * first profile load starts last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.userinfo_detail_activity);
		init();
		lv_mblog.addHeaderView(mblogHead);
		lv_mblog.addFooterView(loadingmblog);
		lv_mblog.setAdapter(mblogAdapter);
		lv_mblog.setOnItemClickListener(this);
		lv_mblog.setOnItemLongClickListener(this);
		loadUserinfo(true);
	}

	protected void init() {
		// Both extras may be absent; init then falls back to the signed-in account as traced
		// below.
		uid = getIntent().getStringExtra("com.melrotix.home.intent.extra.UID");
		nick = getIntent().getStringExtra("com.melrotix.home.intent.extra.NICK_NAME");
		System.out.println("AOOOOOOO------>" + uid);
		int uidNumber = 0;
		// A null or non-numeric uid makes parseInt throw NumberFormatException, so uidNumber stays
		// 0.
		try {
			uidNumber = Integer.parseInt(uid);
		} catch (NumberFormatException e) {
		}
		// A nick equal to the signed-in account's nick switches to that account's uid; any other
		// nick keeps the given uid, which may be null, and the nick is sent along to the fetch.
		if (nick != null && !TextUtils.isEmpty(nick)) {
			if (nick.equals(AccountUtils.get(this).nick)) {
				uid = AccountUtils.get(this).uid;
				isSelf = true;
			}
		} else {
			// Without a nick, a uid below 1 (e.g. null, "abc" or "0") means the viewer's own
			// profile; uid "42" is compared with the account uid instead.
			if (uidNumber < 1) {
				uid = AccountUtils.get(this).uid;
				isSelf = true;
			} else {
				if (uid.equals(AccountUtils.get(this).uid)) {
					isSelf = true;
				}
			}
		}
		// mblogList is still null here; the adapter receives the real list after the first
		// successful load.
		mblogAdapter = new MBlogListAdapter(this, handler, mblogList, ApiUtils.MBlogListType.MBlogListTypeMyBlog);
		mblogAdapter.setMoreResId(moreResId);
		mblogHead = getLayoutInflater().inflate(R.layout.userinfo_detail_head, null);
		mblogFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_view_footer_tips, null);
		loadingmblog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.comment_footer_loading, null);
		lv_mblog = (ListView) findViewById(R.id.lv_userinfo_detail);
		iv_mblogRefresh = (ImageView) mblogHead.findViewById(R.id.iv_userinfo_detail_head_mblogRefresh);
		iv_mblogRefresh.setOnClickListener(this);
		iv_vipPic = (ImageView) mblogHead.findViewById(R.id.ivVipPic);
		btnOperation = (Button) mblogHead.findViewById(R.id.bt_userinfo_detail_head_operation);
		btnOperation.setOnClickListener(this);
		ivAuthor = (ImageView) mblogHead.findViewById(R.id.ivAuthor);
		tvNick = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_nickname);
		ivSexIcon = (ImageView) mblogHead.findViewById(R.id.iv_userinfo_detail_head_sexIcon);
		tvArea = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_area);
		tvSignature = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_signature);
		tvAboutme = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_aboutme);
		tvMBlogCount = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_mblogCount);
		tvFollowersCount = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_followCount);
		tvFansCount = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_fansCount);
		tvTopicCount = (TextView) mblogHead.findViewById(R.id.tv_userinfo_detail_head_topicCount);
		ll_deleteMbloging = (LinearLayout) findViewById(R.id.ll_userinfodetail_middle_waiting);
		llFollowersCount = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_followCount);
		llFollowersCount.setOnClickListener(this);
		llFansCount = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_fansCount);
		llFansCount.setOnClickListener(this);
		llFavorites = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_favoriteCount);
		llFavorites.setOnClickListener(this);
		llTopics = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_topicCount);
		llTopics.setOnClickListener(this);
		llBlocks = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_blackCount);
		llBlocks.setOnClickListener(this);
		btnAt = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_AT);
		btnAt.setOnClickListener(this);
		btnMessage = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_sixin);
		btnMessage.setOnClickListener(this);
		btnBlackUser = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_black);
		btnBlackUser.setOnClickListener(this);

		// A title extra of 1 selects the homepage title; any other value, including the missing
		// default 0, selects the contact title.
		if (getIntent().getIntExtra("com.melrotix.home.intent.extra.EXTRA_TITLE", 0) == 1) {
			super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.moreitems_homepage),
					getString(R.string.main_reload));
		} else {
			super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.title_user_contact),
					getString(R.string.main_reload));
		}

		// Other users' profiles hide favorites, blocklist and btnOperation; the own profile hides
		// messaging, mention and block buttons.
		if (!isSelf) {
			llFavorites.setVisibility(View.GONE);
			llBlocks.setVisibility(View.GONE);
			btnOperation.setVisibility(View.GONE);
		} else {
			btnMessage.setEnabled(false);
			btnMessage.setVisibility(View.GONE);
			btnAt.setVisibility(View.GONE);
			btnBlackUser.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The static reload flag is cleared on every resume that sees it, but only the own profile
		// reloads; other profiles just consume it.
		if (MainTabActivity.RELOAD_USER_INFO) {
			MainTabActivity.RELOAD_USER_INFO = false;
			if (isSelf) {
				uid = AccountUtils.get(this).uid;
				loadUserinfo(true);
			}
		}
	}

	/**
	 * Ignored while a profile load is running. isRefresh is set before execute so doInBackground
	 * reads the value for this call.
	 */
	private void loadUserinfo(boolean isRefresh) {
		// 加载用户信息
		if (taskUserInfoFree) {
			loadUserInfoTask = new LoadUserInfoTask(this);
			this.isRefresh = isRefresh;
			loadUserInfoTask.execute(uid, nick);
		}
	}

	/**
	 * Called from onPreExecute on the UI thread, so the controls are disabled before the
	 * background fetch begins.
	 */
	private void startLoadUserinfo() {
		setSomeControlsEnable(false);
		taskUserInfoFree = false;
		showWaitTips(R.string.loading);
	}

	/**
	 * Runs after every result code, re-enabling the controls and allowing the next profile load.
	 */
	private void finishLoadUserinfo() {
		setSomeControlsEnable(true);
		isRefresh = false;
		taskUserInfoFree = true;
		cancelWaitTips();
	}

	private void setSomeControlsEnable(boolean enabled) {
		btnOperation.setEnabled(enabled);
		btnAt.setEnabled(enabled);
		btnMessage.setEnabled(enabled);
		btnBlackUser.setEnabled(enabled);

		llFollowersCount.setEnabled(enabled);
		llFansCount.setEnabled(enabled);
		llTopics.setEnabled(enabled);
		llFavorites.setEnabled(enabled);
		llBlocks.setEnabled(enabled);
	}

	/**
	 * The server's uid replaces the local one, so a profile opened by nick alone uses the real uid
	 * for the post request, the lists and the relation buttons. The "uid" parameter must be set
	 * before loadMBlogList, which copies otherParams into the request.
	 */
	private void setUserInfo() {

		uid = userInfo.uid;
		setOtherParams(new BasicNameValuePair("uid", userInfo.uid));
		loadMBlogList();
		FriendRelationTask.setOperationButton(this, userInfo.is_follow_relation, btnOperation);
		// A blacklist relation overrides the button state just set from the follow relation.
		if (userInfo.is_blacklist_relation == 1) {
			FriendRelationTask.setOperationButton(this, FRIEND_STATUS_BLACKLIST, btnOperation);
		}
		tvNick.setText(userInfo.nick);
		// Area is province and city separated by one space.
		tvArea.setText(userInfo.province + " " + userInfo.city);

		if (userInfo.signature == null) {
			tvSignature.setText(getResources().getString(R.string.no_signature_or_aboutme));
		} else {
			tvSignature.setText(userInfo.signature);
		}
		if (userInfo.aboutme == null) {
			tvAboutme.setText(getResources().getString(R.string.no_signature_or_aboutme));
		} else {
			tvAboutme.setText(userInfo.aboutme);
		}

		tvMBlogCount.setText(String.valueOf(userInfo.mblog_num));
		tvFansCount.setText(String.valueOf(userInfo.fans_num));
		tvTopicCount.setText(String.valueOf(userInfo.topic_num));
		tvFollowersCount.setText(String.valueOf(userInfo.follower_num));

		Drawable sexIcon = null;
		// Gender 0 shows the female icon and 1 the male icon; any other value passes null and
		// clears the icon.
		if (userInfo.gender == 0) {
			sexIcon = getResources().getDrawable(R.drawable.icon_female);
		} else if (userInfo.gender == 1) {
			sexIcon = getResources().getDrawable(R.drawable.icon_male);
		}
		ivSexIcon.setBackgroundDrawable(sexIcon);

		// Placeholder portrait shown until the face image is loaded.
		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
		Utils.setSmallHeadImage(this, userInfo.face, userInfo.face, ivAuthor, handler, tempBitmap);
		// The VIP badge is hidden when there is no vip_pic and shown once an image is set.
		if (userInfo.vip_pic == null) {
			iv_vipPic.setVisibility(View.GONE);
		} else {
			Utils.setVipImage(this, userInfo.vip_pic, userInfo.vip_pic, iv_vipPic, handler);
			iv_vipPic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches clicks by comparing the view with the stored controls; views not matched go to
	 * BaseActivity.onClick.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnOperation) {
			// For others, friendState decides the action: followed or mutual unfollows, not
			// followed or neither follows adds a follow, blacklist asks to remove it, and any
			// other value, such as -1 for self, does nothing.
			if (isSelf) {
				Utils.editProfile(this, userInfo);
			} else {
				FriendRelationTask task = new FriendRelationTask(this, btnOperation, uid, friendState,
						"UserDetailInfoActivity");
				if (friendState == FRIEND_STATUS_ALL_FOLLOW || friendState == FRIEND_STATUS_FOLLOW) {
					task.execute(FRIEND_OP_DEL_FOLLOW);// 取消关注
				} else if (friendState == FRIEND_STATUS_NOT_FOLLOW || friendState == FRIEND_STATUS_ALL_NOT_FOLLOW) {
					task.execute(FRIEND_OP_ADD_FOLLOW);// 加关注
				} else if (friendState == FRIEND_STATUS_BLACKLIST) {
					showDialog(DIALOG_ALERT_DEL_BLACK);
				}
			}
		} else if (view == btnAt) {
			Utils.publishNewBlog(this, "@" + userInfo.nick + " ", false, null);
		} else if (view == btnMessage) {
			Utils.showPmDetailList(this, userInfo.nick, userInfo.uid);
		} else if (view == btnBlackUser) {
			showDialog(DIALOG_ALERT_ADD_BLACK);
		} else if (view == llFollowersCount) {
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeFollow);
		} else if (view == llFansCount) {
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeFans);
		} else if (view == llFavorites) {
			startActivity(new Intent(this, MyFavoriteMBlogListActivity.class));
		} else if (view == llTopics) {
			Utils.showTopicList(this, uid);
		} else if (view == llBlocks) {
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeBlack);
		} else if (view == iv_mblogRefresh) {
			mblogReload();
			setOtherParams(new BasicNameValuePair("uid", userInfo.uid));
			loadMBlogList();
		} else {
			super.onClick(view);
		}
	}

	/**
	 * Button 0 reloads both posts and profile; button 1 closes the screen; other values are
	 * ignored.
	 */
	@Override
	protected void handleTitleBarEvent(int button) {
		if (button == 0) {
			mblogReload();
			loadUserinfo(true);
		} else if (button == 1) {
			finish();
		}
	}

	/**
	 * showDialog creates each dialog once, but the positive listeners read uid and friendState
	 * when clicked, so they use current values.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = null;
		if (id == DIALOG_ALERT_ADD_BLACK) {
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.tips_add_black_notice);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new FriendRelationTask(UserDetailInfoActivity.this, btnOperation, uid, friendState,
							"UserDetailInfoActivity").execute(FRIEND_OP_ADD_BLACKLIST);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		} else if (id == DIALOG_ALERT_DEL_BLACK) {
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.tips_del_black_notice);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new FriendRelationTask(UserDetailInfoActivity.this, btnOperation, uid, friendState,
							"UserDetailInfoActivity").execute(FRIEND_OP_DEL_BLACKLIST);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		}
		return dialog;

	}

	/**
	 * Fetches the profile off the UI thread. Code 200 stores userInfo and fills the header; 122
	 * reports a missing user and closes the screen; any other code only restores the controls.
	 */
	class LoadUserInfoTask extends AsyncTask<String, Void, Integer> {
		private Context context;

		public LoadUserInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			startLoadUserinfo();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String uid = params[0];
			String nick = params[1];
			FetchUserParam param = new FetchUserParam(uid, nick);
			// The shared isRefresh flag is passed on to the controller with the fetch parameters.
			UserInfoDataSource dataSource = Controller.getInstance(context).getUserInfo(param, isRefresh);
			Integer result = dataSource.code;
			if (result == 200) {
				// userInfo is written on the worker thread and first read in onPostExecute, after
				// the task completes.
				userInfo = dataSource.userInfo;
			}
			if (result == 122) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
				case 200:
					setUserInfo();
					break;
				case 122:
					Utils.showToast(UserDetailInfoActivity.this, R.string.no_this_user, Toast.LENGTH_SHORT);
					finish();
					break;
			}
			finishLoadUserinfo();
		}

		protected void onCancle() {
			finishLoadUserinfo();
		}
	}

	/**
	 * Number of loaded posts, 0 while mblogList is null; used for the position checks in the click
	 * handlers.
	 */
	public int getMblogCount() {
		return mblogList != null ? mblogList.listMBlog.size() : 0;
	}

	/**
	 * 加载微博列表
	 */
	public void loadMBlogList(boolean isRefresh, List<NameValuePair> extraParams) {
		// Silently does nothing while another post task runs. Parameters are otherParams, such as
		// the uid set in setUserInfo, followed by extraParams, such as the page.
		if (taskMblogFree) {
			this.isRefresh = isRefresh;
			getMblogTask = new getMblogTask();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (otherParams != null && otherParams.size() > 0) {
				params.addAll(otherParams);
			}
			if (extraParams != null) {
				params.addAll(extraParams);
			}
			getMblogTask.execute(params);
		}
	}

	/**
	 * The refresh icon stays disabled until finishLoadMBlogList runs, so it can't queue a second
	 * load.
	 */
	public void loadMBlogList() {
		iv_mblogRefresh.setEnabled(false);
		loadMBlogList(false, null);
	}

	public void reloadMBlogList() {
		loadMBlogList(true, null);
	}

	/**
	 * Requests the page in mblogList.page_next; callers reach this only with at least one loaded
	 * post, so mblogList is non-null.
	 */
	public void loadMoreMBlogList(View v) {
		if (v != null) {
			mblog_pbMoreWait = (ProgressBar) v.findViewById(R.id.pbMoreWait);
			mblog_pbMoreWait.setVisibility(View.VISIBLE);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "" + mblogList.page_next));
		loadMBlogList(false, params);
	}

	protected void startLoadMBlogList() {
		if (isFirstLoading) {
		}
		// Marks the task busy; called from onPreExecute, before the request starts.
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskMblogFree = false;
	}

	/**
	 * Runs after both a completed and a cancelled post task, resetting isRefresh and the busy flag
	 * and re-enabling the refresh icon.
	 */
	protected void finishLoadMBlogList() {
		if (isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}
		if (isRefresh) {
		}
		isRefresh = false;
		taskMblogFree = true;
		closeMoreWaitProgress();
		iv_mblogRefresh.setEnabled(true);
	}

	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Empties the list so getMblogTask replaces rather than appends, and re-adds the loading
	 * footer that the previous task removed.
	 */
	protected void mblogReload() {
		// 重新加载数据
		lv_mblog.setSelection(0);
		mblogList = null;
		mblogAdapter.setMBlogList(mblogList);
		mblogAdapter.notifyDataSetChanged();
		lv_mblog.addFooterView(loadingmblog);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;
		if (getMblogCount() < 1) {
			return true;
		}
		// position 0 是列表头
		if (parent == lv_mblog && position >= 1 && position <= getMblogCount()) {

			mblogItemPosition = position - 1;
			Account account = AccountUtils.get(this, true);
			String uid = mblogList.listMBlog.get(mblogItemPosition).uid;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_weibo_operation);
			// The menu for own posts, which includes delete, is also shown for every post when the
			// role is admin.
			if (uid.equals(account.uid) || Constants.ROLE_TYPE.equals("admin")) {
				builder.setItems(R.array.userdetail_my_mblog_choose, listener);
			} else {
				builder.setItems(R.array.userdetail_mblog_choose, listener);
			}
			builder.show();
			result = true;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getMblogCount() < 1) {
			return;
		}
		int p = position - 1;
		if (p == getMblogCount()) {
			loadMoreMBlogList(view);
			return;
		}
		if (p >= 0) {
			// 跳到微博详情页面
			MBlog mblog = mblogList.listMBlog.get(p);
			MBlog parentMBlog = null;
			if (mblog.root_topic != null) {
				parentMBlog = mblog.root_topic;
			}
			// The tapped index is kept in a static field for the detail screen before it opens.
			MblogListToMblogDetail.whichPosition = p;
			Utils.showMBlogDetail(UserDetailInfoActivity.this, new MBlogDetailParam(mblog, parentMBlog),
					false, null);
		}
	}

	/**
	 * Loads one page of posts. The background step either replaces mblogList or keeps the page in
	 * moreMblogs; onPostExecute merges it on the UI thread, updates the adapter and footers, and
	 * always ends with finishLoadMBlogList.
	 */
	class getMblogTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private MBlogList moreMblogs;
		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> paramList = params.length > 0 ? params[0] : null;
			MBlogListDataSource dataSource = Controller.getInstance(UserDetailInfoActivity.this).getMBlogList(
					ApiUtils.MBlogListType.MBlogListTypeMyBlog, paramList);
			Integer result = dataSource.code;
			if (result == 200) {
				// A list that already holds posts means this is a next page to append; otherwise
				// the result becomes the list.
				if (mblogList != null && mblogList.listMBlog.size() >= 1) {
					// 加载更多微博
					moreMblogs = dataSource.mblogs;
				} else {
					// 第一次加载
					mblogList = null;
					mblogList = dataSource.mblogs;
				}
			} else if (result == 400) {
				// Codes 400 and 600 clear the list only on a refresh; a failed next page keeps the
				// posts already shown.
				if (isRefresh) {
					mblogList = null;
				}
			} else if (result == 600) {
				if (isRefresh) {
					mblogList = null;
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both footers are removed first so that at most the right one is re-added below.
			lv_mblog.removeFooterView(loadingmblog);
			lv_mblog.removeFooterView(mblogFooter);
			// Paging fields take the new page's values, posts are appended, and parent posts are
			// merged into the existing map.
			if (moreMblogs != null) {
				mblogList.page_next = moreMblogs.page_next;
				mblogList.page = moreMblogs.page;
				mblogList.iTotalNum = moreMblogs.iTotalNum;
				mblogList.listMBlog.addAll(moreMblogs.listMBlog);
				mblogList.listParentMBlog.putAll(moreMblogs.listParentMBlog);
			}
			if (result == 200) {
				// A 200 with an empty list is handled as 400, so the "no items" footer appears.
				if (mblogList.listMBlog.size() < 1) {
					result = 400;
				}
			}
			if (result == 200) {
				mblogAdapter.setMBlogList(mblogList);
				mblogAdapter.notifyDataSetChanged();
			} else if (result == 400) {
				// The empty footer is shown only on a first load or refresh; a 400 while paging
				// leaves the list unchanged.
				if (isRefresh || isFirstLoading) {
					mblogAdapter.setMBlogList(mblogList);
					mblogAdapter.notifyDataSetChanged();
					((TextView) mblogFooter.findViewById(R.id.tvTips)).setText(R.string.tips_no_comment);
					lv_mblog.addFooterView(mblogFooter);
				}
			} else if (result == 600) {
				Utils.showToast(UserDetailInfoActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			}
			finishLoadMBlogList();
		}

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}

	}

	/**
	 * Deletes the post whose tid is given, showing the overlay meanwhile. On code 200 it removes
	 * the adapter item at mblogItemPosition; any other code shows a failure toast.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			return Controller.getInstance(UserDetailInfoActivity.this).deleteMBlog(tid);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 200) {
				Utils.showToast(UserDetailInfoActivity.this, R.string.delete_mblog_success, Toast.LENGTH_SHORT);
				mblogAdapter.deleteItem(mblogItemPosition);
				mblogAdapter.notifyDataSetChanged();
			} else {
				Utils.showToast(UserDetailInfoActivity.this, R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			ll_deleteMbloging.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

	}
}
