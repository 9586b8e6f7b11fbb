/*
 * Shows one user's profile header with the posts that user has published beneath it, in a single
 * ListView, and offers follow, blacklist, mention and private-message actions. init reads the uid
 * and nickname from the intent, decides whether the page is the signed-in user's own, and inflates
 * the header whose views it binds. onCreate then starts LoadUserInfoTask; on success setUserInfo
 * fills the header and starts getMblogTask, which fills or extends the shared mblogList. The
 * taskUserInfoFree and taskMblogFree flags drop new loads while one of the same kind is running,
 * and both tasks read and clear the shared isRefresh flag. Clicks and long presses map list
 * positions to mblogList indexes, offset by one for the header.
 */
package net.belritec.t;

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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.adapter.MBlogListAdapter;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.data.param.MblogListToMblogDetail;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.datasource.UserInfoDataSource;
import net.belritec.t.models.Account;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.models.UserInfo;
import net.belritec.t.task.FriendRelationTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户详细资料
 * 
 */
public class UserDetailInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	/**
	 * Operation codes passed as the single argument to FriendRelationTask.execute from onClick and
	 * the two blacklist dialogs.
	 */
	private final int FRIEND_OP_ADD_FOLLOW = 501;// 加关注
	private final int FRIEND_OP_DEL_FOLLOW = 502;// 取消关注
	private final int FRIEND_OP_ADD_BLACKLIST = 503;// 加入黑名单
	private final int FRIEND_OP_DEL_BLACKLIST = 504;// 从黑名单中移除
	private final int FRIEND_OP_CHECK = 505;// 用户关系查询
	
	/**
	 * True while no LoadUserInfoTask is running; startLoadUserinfo clears it and
	 * finishLoadUserinfo sets it again, and loadUserinfo ignores calls while it is false.
	 */
	private boolean taskUserInfoFree = true;
	
	/** 加入黑名单提示dialog */
	private static final int DIALOG_ALERT_ADD_BLACK = 201;
	/** 从黑名单中移除提示dialog */
	private static final int DIALOG_ALERT_DEL_BLACK = 202;
	
    private ImageView ivAuthor;
    private LinearLayout llFollowersCount;
    private LinearLayout llFansCount;
    private LinearLayout llFavorites;
    private LinearLayout llTopics;
    private LinearLayout llBlocks;
    private Button btnOperation;
    /**
     * Layout resource handed to the adapter through setMoreResId.
     */
    private int moreResId = R.layout.more_list_item_view;
	 private TextView tvAboutme;
	 private TextView tvSignature;
	 private TextView tvArea;
	 private TextView tvFollowersCount;
	 private TextView tvFansCount;
	 private TextView tvMBlogCount;
	 private TextView tvNick;
	 private TextView tvTopicCount;
	 private ImageView ivSexIcon;
	 private ImageView  iv_vipPic;
	 private ProgressBar m_pbMoreWait;
	 private ProgressBar mblog_pbMoreWait;
	 /**
	  * Shared by both loaders: loadUserinfo and loadMBlogList set it, both background tasks read
	  * it, and both finish methods reset it to false.
	  */
	 private boolean isRefresh = false;
 
	 private LoadUserInfoTask loadUserInfoTask;
	 private getMblogTask getMblogTask;
	 private ImageView iv_mblogRefresh;
	 public UserInfo relationUserinfo;
	 /**
	  * Null until the first successful post fetch and again after mblogReload; later pages are
	  * appended into this same object by getMblogTask.onPostExecute.
	  */
	 public MBlogList mblogList;
	 public MBlogListAdapter mblogAdapter;
	 private boolean taskMblogFree = true;

	 /**
	  * True until the first post load finishes; that first finish cancels the wait tips, and on a
	  * 400 result it lets the "no data" footer be shown.
	  */
	 protected boolean isFirstLoading = true;

	 /**
	  * Never reassigned in this class, so every post load swaps the title bar's right button for
	  * its progress indicator and back.
	  */
	 private boolean isRefreshRight = true;
	 public View mblogHead;
	 public View mblogFooter;
	 public View loadingmblog;
	 public LinearLayout ll_deleteMbloging;
	 private ListView lv_mblog;
	 /**
	  * Index into mblogList.listMBlog, not a ListView position; onItemLongClick sets it and the
	  * long-press menu and DeleteMBlogTask read it when they run.
	  */
	 public int mblogItemPosition = 20;
	 
	 private LinearLayout btnAt;
     private LinearLayout btnMessage;
     private LinearLayout btnBlackUser;   
    
    /**
     * Written by LoadUserInfoTask only when the fetch returns 200; until then it is null.
     */
    private UserInfo userInfo; 
    private  String uid; 
    private  String nick;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setView(R.layout.userinfo_detail_activity);
        // init must run first because it inflates mblogHead and loadingmblog and creates the
        // adapter; header and footer are added before setAdapter, which older ListView versions
        // require.
        init();
		lv_mblog.addHeaderView(mblogHead);
		lv_mblog.addFooterView(loadingmblog);
		lv_mblog.setAdapter(mblogAdapter);
		lv_mblog.setOnItemClickListener(this);
		lv_mblog.setOnItemLongClickListener(this);
        loadUserinfo(true);
    }

	/**
	 * Passed to the adapter and the image helpers; handleMessage is empty, so any message it
	 * receives is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
};
    /**
     * 初始化变量与界面
     */
    protected void init() {  
    	uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
    	nick = getIntent().getStringExtra("net.belritec.t.intent.extra.NICK_NAME");
    	System.out.println("AOOOOOOO------>"+uid);
    	// Stays 0 when uid is null or not a number, because Integer.parseInt throws
    	// NumberFormatException in both cases and the catch leaves the default.
    	int iUid=0;
    	try {
    		iUid = Integer.parseInt(uid);
		} catch (NumberFormatException e1) {

		}
    	// A nickname takes precedence over the uid: if it matches the account's nickname the page
    	// becomes the user's own, and otherwise the uid is kept even if it did not parse.
    	if(nick!=null && !TextUtils.isEmpty(nick)){
    		if(nick.equals(AccountUtils.get(UserDetailInfoActivity.this).nick)){
    			uid = AccountUtils.get(UserDetailInfoActivity.this).uid;
    			isSelf = true;
    		}
    	}else if(iUid<1){
    		uid = AccountUtils.get(UserDetailInfoActivity.this).uid;
    		isSelf = true;
    	}else if(uid.equals(AccountUtils.get(UserDetailInfoActivity.this).uid)){
    		isSelf = true;
    	}
   	    	
		// mblogList is still null here, so the adapter starts empty until getMblogTask supplies a
		// list.
		mblogAdapter = new MBlogListAdapter(this, handler,mblogList,ApiUtils.MBlogListType.MBlogListTypeMyBlog);
		mblogAdapter.setMoreResId(moreResId);
		mblogHead = (View) getLayoutInflater().inflate(R.layout.userinfo_detail_head, null);
		mblogFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer_tips,null);

		loadingmblog = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comment_footer_loading,null);
		lv_mblog = (ListView)findViewById(R.id.lv_userinfo_detail);

    	iv_mblogRefresh = (ImageView) mblogHead.findViewById(R.id.iv_userinfo_detail_head_mblogRefresh);
    	iv_mblogRefresh.setOnClickListener(this);
         iv_vipPic = (ImageView)mblogHead.findViewById(R.id.ivVipPic);
         
    	btnOperation = (Button) mblogHead.findViewById(R.id.bt_userinfo_detail_head_operation);
		btnOperation.setOnClickListener(this);

    	ivAuthor = (ImageView)mblogHead.findViewById(R.id.ivAuthor);

    	tvNick = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_nickname);
    	ivSexIcon = (ImageView)mblogHead.findViewById(R.id.iv_userinfo_detail_head_sexIcon);
    	tvArea = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_area);
    	tvSignature = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_signature);
    	tvAboutme = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_aboutme);
    	tvMBlogCount = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_mblogCount);
    	tvFollowersCount = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_followCount);
    	tvFansCount = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_fansCount);
    	tvTopicCount = (TextView)mblogHead.findViewById(R.id.tv_userinfo_detail_head_topicCount);

    	ll_deleteMbloging = (LinearLayout) findViewById(R.id.ll_userinfodetail_middle_waiting);

    	llFollowersCount = (LinearLayout)mblogHead.findViewById(R.id.ll_userinfo_detail_head_followCount);
    	llFollowersCount.setOnClickListener(this);
    	llFansCount = (LinearLayout)mblogHead.findViewById(R.id.ll_userinfo_detail_head_fansCount);
    	llFansCount.setOnClickListener(this);
    	llFavorites = (LinearLayout)mblogHead.findViewById(R.id.ll_userinfo_detail_head_favoriteCount);
    	llFavorites.setOnClickListener(this);
    	llTopics = (LinearLayout)mblogHead.findViewById(R.id.ll_userinfo_detail_head_topicCount);
    	llTopics.setOnClickListener(this);
    	llBlocks = (LinearLayout)mblogHead.findViewById(R.id.ll_userinfo_detail_head_blackCount);
    	llBlocks.setOnClickListener(this);
		
    	btnAt = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_AT);
    	btnAt.setOnClickListener(this);
    	
        btnMessage = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_sixin);
        btnMessage.setOnClickListener(this);
        
        btnBlackUser = (LinearLayout) mblogHead.findViewById(R.id.ll_userinfo_detail_head_black);
        btnBlackUser.setOnClickListener(this);

        // An EXTRA_TITLE of 1 shows the homepage title; any other value, including a missing
        // extra, shows the contact title.
        if (getIntent().getIntExtra("net.belritec.t.intent.extra.EXTRA_TITLE", 0) == 1) {
    		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.moreitems_homepage), getString(R.string.main_reload));
        } else {
    		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.title_user_contact), getString(R.string.main_reload));
        }

    	// Other users' pages hide favorites, blocked list and the edit/relation button; the own
    	// page hides mention, private message and blacklist instead.
    	if(!isSelf){
    		llFavorites.setVisibility(View.GONE);
    		llBlocks.setVisibility(View.GONE);
    		btnOperation.setVisibility(View.GONE);
    	}else{//本人  
    		btnMessage.setEnabled(false);
    	
    		btnMessage.setVisibility(View.GONE);
    		btnAt.setVisibility(View.GONE);
    		btnBlackUser.setVisibility(View.GONE);
    	}
    	
    }
	/**
	 * 需要时重新加载本人的用户信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The static flag is cleared before reloading so it triggers one reload; it is consumed
		// even when this page is not the user's own, in which case nothing is reloaded.
		if(MainTabActivity.RELOAD_USER_INFO){
			MainTabActivity.RELOAD_USER_INFO = false;
			if(isSelf){
				// The account uid is read again so the reload uses the current account's id.
				uid = AccountUtils.get(UserDetailInfoActivity.this).uid;
				mblogReload();
				loadUserinfo(true);
			}
		}
	}
    
    
    /**
     * 加载用户信息
     * @param isRefreshUserinfo	是否从服务器刷新用户信息
     */
    private void loadUserinfo(boolean isRefreshUserinfo) {
    	// While a user-info task is running the call is dropped and isRefresh is left unchanged.
    	if(taskUserInfoFree){
    		loadUserInfoTask = new LoadUserInfoTask(this);
    		isRefresh = isRefreshUserinfo;
    		// LoadUserInfoTask.doInBackground reads these as params[0] and params[1].
    		loadUserInfoTask.execute(uid,nick);
    	}
    }
    
    /**
     * 开始加载用户信息前做的事
     */
    private void startLoadUserinfo() {
    	// Controls stay disabled for the whole load so their handlers do not act on a userInfo
    	// that is missing or about to be replaced.
    	setSomeControlsEnable(false); 
    	taskUserInfoFree = false;
    	showWaitTips(R.string.loading);
    }
    
    /**
     * 加载用户信息完成后做的事
     */
    private void finishLoadUserinfo() {
    	setSomeControlsEnable(true);
    	isRefresh = false;
    	taskUserInfoFree = true;
    	cancelWaitTips();
    } 
    
    /**
     * 是否允许对用户资料面板中的控件进行操作
     * @param enable	是否
     */
    private void setSomeControlsEnable(boolean enable){ 
    	btnOperation.setEnabled(enable); 
        btnAt.setEnabled(enable);
        btnMessage.setEnabled(enable);
        btnBlackUser.setEnabled(enable);
    	llFollowersCount.setEnabled(enable);
    	llFansCount.setEnabled(enable);
    	llTopics.setEnabled(enable);
    	llFavorites.setEnabled(enable);
    	llBlocks.setEnabled(enable);
    }
    
    /**
     * 设置个人资料面板界面
     */
    private void setUserInfo() {
    	// Replaces uid with the id returned by the server, so later list, relation and topic calls
    	// use it even when the page was opened by nickname only.
    	uid=userInfo.uid;
    	// Stores the uid as the base request parameter that loadMBlogList merges into every post
    	// request.
    	setOtherParams(new BasicNameValuePair("uid", userInfo.uid));

    	// Every successful user-info load also starts a post load, which is dropped if one is
    	// already running.
    	loadMBlogList();
        
    	// The follow relation sets friendState first; a blacklist relation of 1 then overrides it
    	// to 4, e.g. is_follow_relation 1 with is_blacklist_relation 1 ends as friendState 4 and a
    	// blacklist button.
    	friendState = userInfo.is_follow_relation;
    	FriendRelationTask.setOperationButton(this, userInfo.is_follow_relation, btnOperation);
    	if(userInfo.is_blacklist_relation==1){
    		friendState = FRIEND_STATUS_BLACKLIST;
    		FriendRelationTask.setOperationButton(this, 4, btnOperation);
    	}
    	tvNick.setText(userInfo.nick);
        tvArea.setText(userInfo.province + " " + userInfo.city); 
        // Only null falls back to the placeholder text; an empty string is shown as it is.
        if(userInfo.signature==null){
        	tvSignature.setText(getResources().getString(R.string.no_signature_or_aboutme));
        }else{
        	tvSignature.setText(userInfo.signature);
        }
        if(userInfo.aboutme==null){
        	tvAboutme.setText(getResources().getString(R.string.no_signature_or_aboutme));
        }else{
        	tvAboutme.setText(userInfo.aboutme);
        }
        tvMBlogCount.setText(String.valueOf(userInfo.mblog_num)); 
        tvFansCount.setText(String.valueOf(userInfo.fans_num));
        tvTopicCount.setText(String.valueOf(userInfo.topic_num));
        tvFollowersCount.setText(String.valueOf(userInfo.follower_num));
        // A gender other than 0 or 1 leaves the drawable null, which clears the icon.
        Drawable genderDrawable = null;
        if(userInfo.gender==0){
        	genderDrawable = getResources().getDrawable(R.drawable.icon_female);
        }else if(userInfo.gender==1){
        	genderDrawable = getResources().getDrawable(R.drawable.icon_male);
        }
        ivSexIcon.setBackgroundDrawable(genderDrawable);
         
        Bitmap headbitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
        
    	Utils.setSmallHeadImage(UserDetailInfoActivity.this, userInfo.face,userInfo.face, ivAuthor ,handler, headbitmapDefault);
    	// The VIP image is hidden when vip_pic is null and loaded and shown otherwise.
    	if(userInfo.vip_pic==null){
    		iv_vipPic.setVisibility(View.GONE);
    	}else{
    		Utils.setVipImage(UserDetailInfoActivity.this, userInfo.vip_pic,userInfo.vip_pic, iv_vipPic, handler);
    			iv_vipPic.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * 操作中用户的关系
     */
    public int friendState;
    /**
     * Relation states stored in friendState; onClick maps them to the operation codes above.
     */
    private static final int FRIEND_STATUS_MYSELF = -1;
    private static final int FRIEND_STATUS_ALL_NOT_FOLLOW  = 0; //彼此都没有关注
	private static final int FRIEND_STATUS_FOLLOW  = 1;  //登陆者关注
	private static final int FRIEND_STATUS_NOT_FOLLOW  = 2; //登陆者不关注
	private static final int FRIEND_STATUS_ALL_FOLLOW  = 3;//彼此都有关注
	private static final int FRIEND_STATUS_BLACKLIST   = 4;//在黑名单中

	@Override
	public void onClick(View v) {
		// Each click is matched by view identity; views not handled here fall through to the base
		// class.
		if(v == this.btnOperation){
			if (isSelf) {// 编辑本人资料			
				Utils.editProfile(this, userInfo);
			} else {
				// The task is built before the state is checked but is executed only in the follow
				// and unfollow branches.
				FriendRelationTask task = new FriendRelationTask(this,btnOperation, uid,friendState,"UserDetailInfoActivity");
				// States 1 and 3 unfollow, 0 and 2 follow, 4 asks before removing from the
				// blacklist; any other value, such as -1, does nothing.
				if (friendState == FRIEND_STATUS_ALL_FOLLOW || friendState == FRIEND_STATUS_FOLLOW) {
					task.execute(FRIEND_OP_DEL_FOLLOW);

				} else if (friendState == FRIEND_STATUS_NOT_FOLLOW || friendState == FRIEND_STATUS_ALL_NOT_FOLLOW) {
					task.execute(FRIEND_OP_ADD_FOLLOW);
				} else if (friendState == FRIEND_STATUS_BLACKLIST) { // 在黑名单中
					showDialog(DIALOG_ALERT_DEL_BLACK);
				}
			}
		}else if (v == this.btnAt) {
			String initText = "@" + userInfo.nick + " ";
			Utils.publishNewBlog(UserDetailInfoActivity.this, initText, false,null);
		}else if (v == this.btnMessage) {
			Utils.showPmDetailList(this, userInfo.nick, userInfo.uid);
		}else if (v == this.btnBlackUser) {// 将该用户加入黑名单
			showDialog(DIALOG_ALERT_ADD_BLACK);			
		}else if (v == this.llFollowersCount) {// 该用户的关注列表
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeFollow);
		}else if (v == this.llFansCount) {// 该用户的粉丝列表
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeFans);
		}else if (v == this.llFavorites) {// 收藏夹
			Intent intent = new Intent(this, MyFavoriteMBlogListActivity.class);
			startActivity(intent);
		}else if (v == this.llTopics) {// 该用户所话题
			Utils.showTopicList(this, uid);
		}else if (v == this.llBlocks) {// 该用户所屏蔽的
			Utils.showMemberList(this, uid, ApiUtils.FriendListType.FriendListTypeBlack);
		}else if (v == this.iv_mblogRefresh) {
			mblogReload();
			setOtherParams(new BasicNameValuePair("uid", userInfo.uid));
			loadMBlogList();
		}else {
			super.onClick(v);
		}		
	}

    /**
     * 事件处理：title bar 刷新(0)与返回(1)
     */
    @Override
	protected void handleTitleBarEvent(int position) {
    	// Position 0 reloads both posts and profile; position 1 closes the activity; other
    	// positions are ignored.
    	if (position == 0) {
    		mblogReload();
    		loadUserinfo(true);
    	} else if (position == 1) {
    		this.finish();
    	}
    }

    @Override
	protected Dialog onCreateDialog(int dialogId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	Dialog result = null;
    	if(dialogId == DIALOG_ALERT_ADD_BLACK){//加入黑名单提示
	        builder.setTitle(R.string.attention);
	        builder.setMessage(R.string.tips_add_black_notice);
	        
	        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	FriendRelationTask task = new FriendRelationTask(UserDetailInfoActivity.this,btnOperation, uid,friendState,"UserDetailInfoActivity");
	            	task.execute(FRIEND_OP_ADD_BLACKLIST); 	            	
	            }
	        });
	        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            }
	        });
	
	        result = builder.create();	        
	    }else if(dialogId == DIALOG_ALERT_DEL_BLACK){//将用户从黑名单中移除提示
	        builder.setTitle(R.string.attention);
	        builder.setMessage(R.string.tips_del_black_notice);
	        
	        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	FriendRelationTask task = new FriendRelationTask(UserDetailInfoActivity.this,btnOperation, uid,friendState,"UserDetailInfoActivity");
	            	task.execute(FRIEND_OP_DEL_BLACKLIST);   
	            }
	        });
	        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            }
	        });
	
	        result = builder.create();	        
    	}
        return result;
    }

	/**
	 * Returns 0 while no list has been loaded.
	 */
	public int getMblogCount() {
		int mblogCount = 0;
		if (mblogList != null){
			mblogCount = mblogList.listMBlog.size();
		}
		return mblogCount;
	}
    
	/**
	 * 获取微波列表
	 * @param isRefresh 是否刷新
	 * @param extraParams 附加的请求参数
	 */
	public void loadMBlogList( boolean isRefresh, List<NameValuePair> extraParams) {
		// While a post task is running the call is dropped, including its isRefresh value and
		// extra parameters.
		if (taskMblogFree == true) {
			this.isRefresh = isRefresh;

			getMblogTask = new getMblogTask();
			
			// Base parameters go first and extra ones after, e.g. uid=15 followed by page=3 for a
			// next-page request.
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			if(otherParams!=null && otherParams.size()>0){
				getParams.addAll(otherParams);
			}
			if(extraParams!=null){
				getParams.addAll(extraParams);
			}
			getMblogTask.execute(getParams);
		}
	}
	public void loadMBlogList() {

		// The refresh icon is re-enabled by finishLoadMBlogList, so if a task is already running
		// it stays disabled until that task ends.
		iv_mblogRefresh.setEnabled(false);
		this.loadMBlogList(false, null);
	}	
	public void reloadMBlogList() {
		this.loadMBlogList(true, null);
	}
	/**
	 * Requires a loaded mblogList, since the next page number is read from page_next; onItemClick
	 * only calls it when at least one post is listed.
	 */
	public void loadMoreMBlogList(View view) {

		if (view != null) {
			mblog_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			mblog_pbMoreWait.setVisibility(View.VISIBLE);
		}
		List<NameValuePair> pageParams = new ArrayList<NameValuePair>();
		pageParams.add(new BasicNameValuePair("page", String.valueOf(mblogList.page_next)));
		loadMBlogList(false, pageParams);
	}
	
	/**
	 * 开始读取微波列表
	 */
	protected void startLoadMBlogList() {
		// Marks the post loader busy until finishLoadMBlogList, which getMblogTask calls from
		// onPostExecute or onCancelled.
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskMblogFree = false;
	}
	
	/**
     * 读取微波列表完成
     */
	protected void finishLoadMBlogList() {
		// Only the first finished post load cancels the wait tips; later loads leave them alone.
		if(isFirstLoading) {
			isFirstLoading = false;		
			cancelWaitTips();	
		}
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}
		isRefresh = false;
    	taskMblogFree = true;
    	closeMoreWaitProgress();
    	iv_mblogRefresh.setEnabled(true);
    } 
	
	
	/**
	 * 关闭加载更多的进度条
	 */
	protected void closeMoreWaitProgress(){
		if(m_pbMoreWait!=null){
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}
	
	/**
	 * 微波列表重刷
	 */
	protected void mblogReload() {
		// Scrolls to the top, drops the list and shows the loading footer again; it does not fetch
		// anything, so callers follow it with loadMBlogList or loadUserinfo.
		lv_mblog.setSelection(0);
		mblogList = null;
		mblogAdapter.setMBlogList(mblogList);
		mblogAdapter.notifyDataSetChanged();
		lv_mblog.addFooterView(loadingmblog);
	}
	
	
	
	/**
	 * Deletes one post by its tid on a background thread and shows the middle waiting panel until
	 * the result arrives.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			ll_deleteMbloging.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			int code = Controller.getInstance(UserDetailInfoActivity.this).deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// On 200 the adapter removes the item at mblogItemPosition, the index current when the
			// task finishes; any other code only shows a failure toast.
			if (ret == 200) {
				Utils.showToast(UserDetailInfoActivity.this, R.string.delete_mblog_success, 0);
				
				mblogAdapter.deleteItem(mblogItemPosition);
				mblogAdapter.notifyDataSetChanged();
			} else {
				Utils.showToast(UserDetailInfoActivity.this, R.string.delete_mblog_fail, 0);
			}
			
			ll_deleteMbloging.setVisibility(View.GONE);
		}
	}
	
	private boolean isSelf = false;
	/**
	 * Fetches the profile for the uid and nickname passed to execute; 200 fills the header, 122
	 * shows a "no such user" toast and closes the page, and other codes only end the load.
	 */
	class LoadUserInfoTask extends AsyncTask<String, Void, Integer> {
		private Context _context;
		public LoadUserInfoTask(Context context) {
			_context = context;
		}
		
		@Override
		protected void onPreExecute() {
			startLoadUserinfo();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			String uid = params[0];
			String nick = params[1];			
			FetchUserParam fetchUserParam = new FetchUserParam(uid,nick);
			// isRefresh is read here on the background thread, holding the value loadUserinfo set
			// before execute.
			UserInfoDataSource userInfoDataSource = Controller.getInstance(_context).getUserInfo(fetchUserParam, isRefresh);
			Integer code = userInfoDataSource.code;
			if (code == 200) {
				userInfo = (UserInfo)userInfoDataSource.userInfo;				
			}
			return code;
		}
		
	    @Override
		protected void onPostExecute(Integer result) {
	    	switch (result) {
			case 200:
				setUserInfo();			
				break;
			case 122:
				Utils.showToast(UserDetailInfoActivity.this, R.string.no_this_user, 0);
				UserDetailInfoActivity.this.finish();
				break;
			default:
				break;
			}

	    	finishLoadUserinfo();
		}
		
		protected void onCancle() {
			finishLoadUserinfo();
		}
	}
	

	
	/**
	 * Fetches one page of the user's posts. When no posts are held yet the result replaces
	 * mblogList; otherwise it is kept in fetched and merged on the UI thread. Codes 400 and 600
	 * clear the list only on a refresh.
	 */
	class getMblogTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private MBlogList fetched;

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			int code;

			List<NameValuePair> getData = null;
			if (params.length > 0) {
				getData = params[0];
			}
			MBlogListDataSource dataSource = Controller.getInstance(UserDetailInfoActivity.this).getMBlogList(ApiUtils.MBlogListType.MBlogListTypeMyBlog, getData);
			
			code = dataSource.code;
			
			if (code == 200) {			
				// For example, the first load with mblogList null takes the fetched list as it is,
				// while a second page fetched after 20 held posts goes to fetched.
				if (mblogList == null || mblogList.listMBlog.size() < 1) {
					mblogList = null;
					mblogList = dataSource.mblogs;								
				} else {
					fetched = dataSource.mblogs;
				}
			} else if (code == 400) {
				if(isRefresh){
					mblogList = null;
				}
			} else if (code == 600) {
				if(isRefresh){
					mblogList = null;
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
			int code = ret;
			// Merging overwrites the page counters and total and appends posts and parent posts,
			// so 20 held posts plus a page of 20 gives 40.
			if (fetched != null) {
				mblogList.page_next = fetched.page_next;
				mblogList.page = fetched.page;
				mblogList.iTotalNum = fetched.iTotalNum;
				mblogList.listMBlog.addAll(fetched.listMBlog);
				mblogList.listParentMBlog.putAll(fetched.listParentMBlog);
			}
			// Both footers are removed before the result decides whether the "no data" footer is
			// added back.
			lv_mblog.removeFooterView(loadingmblog);
			lv_mblog.removeFooterView(mblogFooter);
			// 返回成功但列表为空时按无数据处理
			if (code == 200 && mblogList.listMBlog.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				mblogAdapter.setMBlogList(mblogList);
				mblogAdapter.notifyDataSetChanged();
				
			} else if (code == 400) {
				// The "no data" footer appears only on a refresh or first load; a 400 for a later
				// page just removes the loading footer and keeps the posts.
				if (isRefresh || isFirstLoading ){	
					mblogAdapter.setMBlogList(mblogList);
					mblogAdapter.notifyDataSetChanged();
					TextView tvTips = (TextView) mblogFooter.findViewById(R.id.tvTips);
					int resId;
					resId = R.string.tips_no_comment;
					tvTips.setText(resId);
					lv_mblog.addFooterView(mblogFooter);
				}
			} else if (code == 600) {
				Utils.showToast(UserDetailInfoActivity.this, R.string.error_600, 0);
			}

			finishLoadMBlogList();
		}

	}

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int arg2, long arg3) {
    	boolean result = false;
		// With no posts the long press is consumed without showing a menu.
		if (getMblogCount() < 1) {
			result = true;
		} else {
			// 位置0是资料头部，不对应任何微博
			if (adapterView == lv_mblog && arg2 >= 1 && arg2 <= getMblogCount()) {
				// Position 0 is the header, so positions 1 to the post count map to indexes 0
				// upward; e.g. with 3 posts position 2 is index 1, and the footer at position 4 is
				// outside the range.
				mblogItemPosition = arg2 - 1;
				Account account = AccountUtils.get(this, true);
				String currentUid = mblogList.listMBlog.get(mblogItemPosition).uid;
				
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(R.string.menu_weibo_operation);
				// The poster's own posts, or any post when the role is admin, get the
				// userdetail_my_mblog_choose items; others get userdetail_mblog_choose. The
				// listener handles choices 0 to 3 for either array.
				if (currentUid.equals(account.uid) || Constants.ROLE_TYPE.equals("admin")) {
					builder.setItems(R.array.userdetail_my_mblog_choose, listener);
				} else {
					builder.setItems(R.array.userdetail_mblog_choose, listener);
				}
				builder.show();
				result = true;					
			} 
		}
		return result;
	}
    
	/**
	 * Reads mblogItemPosition when an item is chosen: 0 comments, 1 forwards, 2 opens
	 * SettingBrowseModeActivity, 3 asks to confirm deletion.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			MBlog mblog = mblogList.listMBlog.get(mblogItemPosition);
			switch(which){
			
			case 0: {
				boolean isHuifu = false;	
				// isHuifu is true only when roottid is non-empty and not "0"; it is passed to
				// CommentParam with roottid and tid.
				if(mblog.roottid!=null&&!TextUtils.isEmpty(mblog.roottid)&&!mblog.roottid.equals("0")){
					isHuifu = true;
				}

				CommentParam cp = new CommentParam(UserDetailInfoActivity.this,mblog.roottid,mblog.tid,isHuifu);
				Utils.comment(UserDetailInfoActivity.this, cp, false, null);
			}
				break;
			case 1:{
				Utils.forward(UserDetailInfoActivity.this,mblog.tid,false,null);
				
			}
				break;
			case 2: {
				Intent intent = new Intent(UserDetailInfoActivity.this, SettingBrowseModeActivity.class);
		        startActivity(intent);
			}
				break;
			case 3: {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailInfoActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
						// The tid is taken from the post selected when the menu item was chosen.
						deleteMBlogTask.execute(new String[]{mblog.tid});
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();
			}
				break;


			default:
				break;
			}
		}

	};

    /**
	 * ListView中的item项被点击时触发事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (getMblogCount() < 1) {
			
		} else {
				// Removes the header offset; with 20 posts the footer at position 21 becomes 20,
				// equal to the count, and loads the next page, while the header becomes -1 and is
				// ignored.
				position = position - 1;
				if (position == getMblogCount()) {// 点击的是底部

					loadMoreMBlogList(view);
				} else if (position >= 0) {
					MBlog mblog  = mblogList.listMBlog.get(position);
					  MBlog mblogParent = null;
					  // The root post, when present, is passed as the parent so the detail screen
					  // can show it.
					  if (mblog.root_topic != null) {
						  mblogParent = mblog.root_topic;
					  } 
					  // Static field that records the tapped index for the detail screen.
					  MblogListToMblogDetail.whichPosition = position;
					  Utils. showMBlogDetail(this, new MBlogDetailParam(mblog, mblogParent), false, null); 
				}
		}
	}
    
}
