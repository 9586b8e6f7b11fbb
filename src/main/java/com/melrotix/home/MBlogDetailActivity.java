/*
 * Shows one microblog post with its author, text, images and any forwarded parent post, followed
 * by a paged comment list, all inside one ListView whose header holds the post. onCreate takes the
 * post from the Session map using the TID extra, then builds views in init, fills the header in
 * setMBlogDetail and requests the first comment page. Background tasks then check follow, dig and
 * favorite state and fetch full long text. getCommentTask loads comment pages and merges them into
 * commentMbBlogList; the taskCommentFree flag, cleared in startLoadMBlogList and set again in
 * finishLoadMBlogList, keeps two loads from running at once. The base class's otherParams list
 * carries the post id and sort order sent with every comment request. reload, commentReload and a
 * broadcast receiver clear the list and fetch again.
 */
package com.melrotix.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.MBlogListAdapter;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.FetchUserParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.datasource.MBlogDetailDataSource;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.models.Account;
import com.melrotix.home.models.Channel;
import com.melrotix.home.models.Friend;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.models.UserInfo;
import com.melrotix.home.task.DigMblogAsyncTask;
import com.melrotix.home.task.FriendRelationTask;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.AsynImageLoader;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.MBlogHelper;
import com.melrotix.home.utils.Utils;

import desire.android.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnItemClickListener for the comment list; View clicks go through onClick, which hands
 * any view it doesn't match to the base class.
 */
public class MBlogDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ImageView ivAuthor;

	public ImageView iv_vipPic;

	private TextView tvNick, tvContent;

	public TextView tv_longTextRemind, tv_rootLongTextRemind;

	private RelativeLayout rlForward, rlMBlogDetailTopBar, rl_detail_dig;

	private TextView tvTime, tvMBlogFrom, tvForwardContent;

	private TextView tvFav, tvMore, tv_commentCount;

	private Button btnComment, btnRedirect;

	public Button bt_Fav;

	private LinearLayout llMBlogImage, llForwardMBlogImage, ll_fromChannel,
			ll_deleteMblogWaiting;

	private TextView tvForward, tvComment, tv_whichChannel;

	private ImageView iv_commentRefresh,
			iv_detail_IsDig;

	private ProgressBar m_pbMoreWait;

	private ProgressBar comment_pbMoreWait;

	private int moreResId = R.layout.more_list_item_view;

	private View include_faceAndPic;

	// QunMBlog
	public String qid;

	public UserInfo relationUserinfo;

	/**
	 * Static, so one value is shared by every instance; onClick reads it to choose between
	 * removing and adding the favorite, and this class never assigns it after start-up.
	 */
	public static boolean m_isFav = false;

	/**
	 * Operation codes for MblogFavoriteTask: CHECK runs each time the header is filled, ADD or
	 * DELETE when tvFav is tapped.
	 */
	private static final int OP_FAV_ADD = 101;

	private static final int OP_FAV_DELETE = 102;

	private static final int OP_FAV_CHECK = 103;

	/**
	 * Passed to MblogFavoriteTask so it knows the request comes from this detail screen.
	 */
	private static final int FROM_MBLOG_DETAIL = 202;

	private float fontSizeContent;

	/**
	 * The shown post and, for a forward, the post it forwards; both come from the Session entry in
	 * onCreate and are replaced together by RefreshMBlogTask.
	 */
	private MBlog mblog = null, mblogParent = null;

	/**
	 * Follow states compared with friendState in onClick: FOLLOW and ALL_FOLLOW lead to unfollow,
	 * NOT_FOLLOW and ALL_NOT_FOLLOW to follow, and MYSELF sends no request.
	 */
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0; // 没关注

	private static final int FRIEND_STATUS_FOLLOW = 1; // 我关注了对方

	private static final int FRIEND_STATUS_NOT_FOLLOW = 2; // 我没关注对方

	private static final int FRIEND_STATUS_ALL_FOLLOW = 3; // 互为关注

	private static final int FRIEND_STATUS_MYSELF = -1; // 自己

	public static final int DIALOG_COMMENT_OPERATION = 401; // 评论操作对话框

	/**
	 * Handed to FriendRelationTask and read in onClick to pick follow or unfollow; this class
	 * never assigns it itself.
	 */
	public int friendState;

	public View commentHead, commentFooter, loadingComment; // listview的头和脚

	public ListView commentListView; // 评论lisview	
	
	private TextView tv_commentOrderbyDig, tv_commentOrderbyNew; // 按ddig高低显示评论，按时间先后显示评论

	public DetailNumChangeBroadcastReceiver detailnumChangeBroadcastReceiver;
	
	
	public MBlogListAdapter commentAdapter;

	/**
	 * Comment pages loaded so far; null means nothing is loaded, which makes the next successful
	 * page replace it instead of being appended. getCommentTask writes it on its background
	 * thread.
	 */
	public MBlogList commentMbBlogList;

	/**
	 * Current user, compared with post and comment author uids to choose own-post behaviour for
	 * digs and menus.
	 */
	Account account = AccountUtils.get(this, true); // 当前用户

	Friend friend = new Friend();

	/**
	 * Request codes passed to FriendRelationTask.execute for follow, unfollow and status check.
	 */
	public final int FRIEND_OP_ADD_FOLLOW = 501;

	public final int FRIEND_OP_DEL_FOLLOW = 502;

	public final int FRIEND_OP_CHECK = 505;

	/**
	 * Index into listMBlog of the last tapped comment, header row already subtracted; the comment
	 * menus and comment deletion read it.
	 */
	public int commentItemPosition = 0;

	/**
	 * Set for each load; when true, a 400 or 600 response empties the list and an empty result
	 * shows the no-comment footer.
	 */
	private boolean isRefresh = false;

	/**
	 * False while a comment load runs; loadMBlogList drops any call made while it is false.
	 */
	private boolean taskCommentFree = true;

	/**
	 * True until the first comment load finishes, which is also when the wait tips are dismissed.
	 */
	protected boolean isFirstLoading = true;

	/**
	 * Never changed from true, so every comment load swaps the title bar's right button for its
	 * progress view.
	 */
	private boolean isRefreshRight = true;

	/**
	 * False while RefreshMBlogTask runs; taps on the comment refresh icon are ignored during that
	 * time.
	 */
	private boolean refreshTaskFree = true;

	/**
	 * Comment chosen in a comment menu; deleteCommentDialog deletes this one.
	 */
	private MBlog selectComment;

	/**
	 * The +1 animation loaded in init and played on tv_digNumAddOne after a dig.
	 */
	private Animation animation;

	private TextView tv_detail_digNum, tv_digNumAddOne; // 赞数，赞+1动画

	private getCommentTask getCommentTask;

	/**
	 * Passed to the image helpers and the comment adapter; its handleMessage does nothing with any
	 * message it receives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Only used here to release its bitmap cache in onDestroy.
	 */
	private AsynImageLoader imageAsynLoader = new AsynImageLoader(handler);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setView(R.layout.mblog_detail);
		
		Intent it = this.getIntent();
		qid = it.getStringExtra("com.melrotix.home.intent.extra.QUN_ID");

		String tid = it.getStringExtra("com.melrotix.home.intent.extra.TID");

		// The TID extra is a key into the process-wide Session map, not the post itself; the
		// caller stores an MBlogDetailParam under it.
		if (tid != null && !TextUtils.isEmpty(tid)) {
			MBlogDetailParam param = (MBlogDetailParam) (Session.getSession()
					.get(tid));

			if (param != null) {
				mblog = param.mblog;
				mblogParent = param.mblogParent;
			}

			// avoid leaks
			Session.getSession().remove(tid);

		}
		
		
		// Registered once per instance and unregistered in onDestroy; the action string must match
		// exactly what the sender broadcasts.
		if (detailnumChangeBroadcastReceiver == null) {
			detailnumChangeBroadcastReceiver = new DetailNumChangeBroadcastReceiver();
			IntentFilter filter = new IntentFilter(
					"com.melrotix.home.action.FORWORD_DATA_CHANGEED");
			registerReceiver(detailnumChangeBroadcastReceiver, filter);
		}
	

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Text size in sp for the post and forwarded text, 15 when the preference was never saved.
		fontSizeContent = prefs.getFloat("mblog_font_size", 15.0f);

		// init must run first: it inflates commentHead and finds every view that setMBlogDetail
		// and the list setup below use.
		init();

		// Header and loading footer are added before setAdapter, as older ListView versions
		// require; the header shifts every list position one above its comment index.
		commentListView.addHeaderView(commentHead);
		commentListView.addFooterView(loadingComment);
		commentListView.setAdapter(commentAdapter);
		// 显示微博详情
		setMBlogDetail();
		
		// These base-class params go with every comment request. mblog must already be set from
		// the Session entry, since both this line and setMBlogDetail read it. The default sort is
		// by dig count.
		setOtherParams(new BasicNameValuePair("id", mblog.tid));
		setOtherParams(new BasicNameValuePair("orderby", "dig"));
		
		// First comment load, with isRefresh false and no page param.
		loadMBlogList();
		commentListView.setOnItemClickListener(this);
	
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(detailnumChangeBroadcastReceiver);
		// 释放缓存
		imageAsynLoader.releaseBitmapCache();
		super.onDestroy();
	}
	
	
	
	
	

	// 显示微博详情
	protected void setMBlogDetail() {
		// Fills the header from mblog and mblogParent and starts the state checks.
		// RefreshMBlogTask calls this again, so each run also repeats the follow, dig, favorite
		// and long-text requests. FriendRelationTask receives bt_Fav and the user params to show
		// the follow state.
		FetchUserParam fparam = new FetchUserParam(mblog.uid, mblog.nick);

		// 网络请求
		FriendRelationTask frt = new FriendRelationTask(this, bt_Fav,
				mblog.uid, friendState, "MBlogDetailActivity", fparam);
		// 执行检查
		frt.execute(FRIEND_OP_CHECK);
		
		// Dig count as stored; a tap in onClick shows digcounts + 1 without changing this field.
		tv_detail_digNum.setText(mblog.digcounts+"");
		
		// Own posts show the dig box with no server check; for other posts DigMblogAsyncTask runs
		// CHECK_DIG and is handed the box, icon and count view.
		if(mblog.uid.equals(account.uid)) // 如果是我的微博
		rl_detail_dig.setVisibility(View.VISIBLE);
		else {			
			// 网络请求
			DigMblogAsyncTask digAsync = new DigMblogAsyncTask(this, rl_detail_dig, iv_detail_IsDig,
					tv_detail_digNum);
			// 执行检查
			digAsync.execute("CHECK_DIG",mblog.tid);
		}
		
//		 头像
		String face = mblog.face;
		// Default portrait shown until the avatar at mblog.face has loaded.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.portrait);
		Utils.setSmallHeadImage(MBlogDetailActivity.this, face, face,
				ivAuthor, handler, bmp);  // 异步获取图片

		tv_commentCount.setText(mblog.replys+"");  // 评论总数
		
		// 昵称
		tvNick.setText(mblog.nick);

		// vip 标示
		String vip_pic = mblog.vip_pic;
		// The VIP icon is hidden only when vip_pic is null; any other value, empty included, is
		// passed to setVipImage.
		if (vip_pic == null) {
			iv_vipPic.setVisibility(View.GONE);
		} else {
			// 获取该图标
			Utils.setVipImage(this, vip_pic, vip_pic, iv_vipPic, handler);
			iv_vipPic.setVisibility(View.VISIBLE);

		}

		// 内容
		Spannable sp = (Spannable) MBlogHelper.getInstance(this)
				.highlightContent(mblog.raw_content);
		// highlightContent returns spans that only become clickable with LinkMovementMethod; the
		// transparent highlight colour removes the tap flash on links.
		tvContent.setText(sp);
		tvContent.setTextSize(fontSizeContent);
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		tvContent.setHighlightColor(getResources().getColor(
				R.color.transparent));
		tvContent.setLinkTextColor(getResources().getColor(R.color.mblog_link));

		// Hidden first so that redrawing a short post clears a notice left by an earlier long one.
		tv_longTextRemind.setVisibility(View.GONE);

		// 如果是长微博，网络请求，加载所有的内容
		System.out.println("AAAAA------------>" + mblog.longtextid);
		// longtextid above 0 marks a long post; LoadLongTextTask with type row later replaces
		// tvContent with the full text.
		if (mblog.longtextid > 0) {
			tv_longTextRemind.setVisibility(View.VISIBLE);
			// 异步加载，网络请求
			LoadLongTextTask lt = new LoadLongTextTask(this);
			// 执行加载
			lt.execute(mblog.tid, "row");

		}

		// 微博中的图片，原创微博
		int imgCount = mblog.image_list.size();
		if (imgCount > 0) {
			llMBlogImage.setVisibility(View.VISIBLE);
			// Clears thumbnails from an earlier run so a redraw doesn't duplicate them.
			llMBlogImage.removeAllViewsInLayout();

			// Both URL lists are built once and shared by every thumbnail's tags, so the viewer
			// can page through all of the post's images.
			ArrayList<String> middle_images_urls = MBlogHelper
					.getMBlogImageUrlList(mblog.image_list, 102);
			ArrayList<String> small_images_urls = MBlogHelper
					.getMBlogImageUrlList(mblog.image_list, 101);

			for (int i = 0; i < imgCount; i++) {
				View imageItem = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.image_item, null);

				LinearLayout llItemWp = (LinearLayout) imageItem
						.findViewById(R.id.llItemWp);
				// Every thumbnail but the last gets 5 px left padding; with 3 images, indices 0
				// and 1 are padded and 2 is not.
				if (i != imgCount - 1 )
					llItemWp.setPadding(5, 0, 0, 0);

				ImageView imageView = (ImageView) imageItem
						.findViewById(R.id.ivItem);
				String smallImage = mblog.image_list.get(i)
						.get("image_small");

				// A default picture is decoded for each thumbnail and shown until its small image
				// has loaded.
				Bitmap bmpDefaultPic = BitmapFactory.decodeResource(this
						.getResources(), R.drawable.default_pic);
				Utils.setSmallPhoto(this, smallImage, smallImage, imageView,
						handler, bmpDefaultPic);
				llMBlogImage.addView(imageItem);

				// Tags carry what the click listener needs, so each thumbnail's listener reads its
				// own list and start index i instead of capturing loop variables.
				imageView.setTag(R.id.tag_middle, new ImageViewerParam(
						middle_images_urls, i));
				imageView.setTag(R.id.tag_small, small_images_urls);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						ImageViewerParam ivp = (ImageViewerParam) arg0
								.getTag(R.id.tag_middle);
						@SuppressWarnings("unchecked")
						ArrayList<String> small_images_urls = (ArrayList<String>) arg0
								.getTag(R.id.tag_small);
						Utils.showInImageViewer(MBlogDetailActivity.this,
								ivp.images, small_images_urls, ivp.position);
					}
				});
			}
		} else {
			llMBlogImage.setVisibility(View.GONE);
		}

		// A forwarded post is shown as '@nick : content' with the same long-text and thumbnail
		// handling, its long text keyed as root.
		if (mblogParent != null) {
			// 转发微博
			rlForward.setVisibility(View.VISIBLE);

			String forwardString = "@" + mblogParent.nick + " : "
					+ mblogParent.raw_content;

			Spannable sp2 = (Spannable) MBlogHelper.getInstance(this)
					.highlightContent(forwardString);

			tvForwardContent.setText(sp2);
			tvForwardContent.setTextSize(fontSizeContent);
			tvForwardContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvForwardContent.setHighlightColor(getResources().getColor(
					R.color.transparent));
			tvForwardContent.setLinkTextColor(getResources().getColor(
					R.color.mblog_link));

			// Reset for the same reason as tv_longTextRemind above.
			tv_rootLongTextRemind.setVisibility(View.GONE);

			// 转发的原微博如果是长微博，异步加载全部内容
			if (mblogParent.longtextid > 0) {
				tv_rootLongTextRemind.setVisibility(View.VISIBLE);
				// 异步加载，网络请求
				LoadLongTextTask lt = new LoadLongTextTask(this);
				// 执行加载
				lt.execute(mblogParent.tid, "root");

			}
			
			// 如果是带有图片的转发
			int imgCount2 = mblogParent.image_list.size();

			if (imgCount2 > 0) {
				llForwardMBlogImage.setVisibility(View.VISIBLE);
				// Clears forwarded thumbnails from an earlier run before adding the new ones.
				llForwardMBlogImage.removeAllViewsInLayout();
				ArrayList<String> middle_images_urls = MBlogHelper
						.getMBlogImageUrlList(mblogParent.image_list, 102);
				ArrayList<String> small_images_urls = MBlogHelper
						.getMBlogImageUrlList(mblogParent.image_list, 101);

				for (int i = 0; i < imgCount2; i++) {

					View imageItem = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.image_item, null);

					LinearLayout llItemWp = (LinearLayout) imageItem
							.findViewById(R.id.llItemWp);
					
					if (i != imgCount2 - 1)
						llItemWp.setPadding(5, 0, 0, 0);

					ImageView imageView = (ImageView) imageItem
							.findViewById(R.id.ivItem);
					String smallImage = mblogParent.image_list.get(i).get(
							"image_small");

					Bitmap bmpDefaultPic = BitmapFactory.decodeResource(this
							.getResources(), R.drawable.default_pic);

					Utils.setSmallPhoto(this, smallImage, smallImage,
							imageView, handler, bmpDefaultPic);

					llForwardMBlogImage.addView(imageItem); // 增加到微博详情上

					imageView.setTag(R.id.tag_middle, new ImageViewerParam(
							middle_images_urls, i));
					imageView.setTag(R.id.tag_small, small_images_urls);

					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							ImageViewerParam ivp = (ImageViewerParam) arg0
									.getTag(R.id.tag_middle);
							@SuppressWarnings("unchecked")
							ArrayList<String> small_images_urls = (ArrayList<String>) arg0
									.getTag(R.id.tag_small);
							Utils.showInImageViewer(MBlogDetailActivity.this,
									ivp.images, small_images_urls,
									ivp.position);
						}
					});
				}
			} else {
				llForwardMBlogImage.setVisibility(View.GONE);
			}
		}

		// 评论数
		btnComment.setText("" + mblog.replys);
		// 转发数
		btnRedirect.setText("" + mblog.forwards);
		// 发表时间
		String time = Utils.formatDate(mblog.addtime, this);
		tvTime.setText(time);
		tvMBlogFrom.setText(mblog.from_string);

		// 判断是否显示频道名称
		if (mblog.ch_name != null) {
			// A post with a channel name shows the tappable channel row instead of the source
			// text; onClick opens that channel's list.
			tvMBlogFrom.setVisibility(View.GONE);
			tv_whichChannel.setText(mblog.ch_name);
			ll_fromChannel.setVisibility(View.VISIBLE);
		} else {
			ll_fromChannel.setVisibility(View.GONE);
			tvMBlogFrom.setVisibility(View.VISIBLE);
		}

		// 判断微博是否收藏
		int favOperation = OP_FAV_CHECK;
		// The favorite check runs on every fill; MblogFavoriteTask gets tvFav so it can show the
		// result.
		MblogFavoriteTask ftt = new MblogFavoriteTask(this, favOperation,
				tvFav, FROM_MBLOG_DETAIL);
		ftt.execute(mblog.tid);

		// 顶部导航栏
		setTitleBar(1, getString(R.string.imageviewer_back),
				getString(R.string.title_mblog_detail),
				getString(R.string.main_reload));

	}

	@Override
	protected void handleTitleBarEvent(int event) {
		// Event 1 closes the screen and event 0 reloads both post and comments, matching the back
		// and reload labels passed to setTitleBar.
		if (event == 1) {
			this.finish();
		} else if (event == 0) {
			this.reload();
		}
	}

	// 评论一个微博
	protected void comment() {
		CommentParam param = new CommentParam(this, mblog.tid);
		// Group posts pass the group id so the comment is sent as a group action.
		if (qid != null) { // 群微博
			Utils.comment(this, param, true, qid);
		} else { // 普通微博
			Utils.comment(this, param, false, null);
		}
	}

	// 转发一个微博
	protected void forward() {
		// 判断是否来自群微博
		if (qid != null) {
			Utils.forward(this, mblog.tid, true, qid);
		} else {
			Utils.forward(this, mblog.tid, false, null);
		}
	}

	/**
	 * Dispatches by comparing the clicked view with the stored fields. tvTime and tvMBlogFrom are
	 * given this listener but match no branch, so their clicks reach the base class.
	 */
	public void onClick(View v) {
		 
		if (v == rlMBlogDetailTopBar) { // 进入对方详情页
			Utils.showUserInfo(this, mblog.uid);

		} else if (v == tvFav) { // 操作收藏
			// m_isFav picks the operation: true removes the favorite, false adds it.
			int favOperation = m_isFav ? OP_FAV_DELETE : OP_FAV_ADD;
			MblogFavoriteTask ftt = new MblogFavoriteTask(this, favOperation,
					tvFav, FROM_MBLOG_DETAIL);
			ftt.execute(mblog.tid);

		} else if (v == tvMore) { // 更多信息对话框

			Account account = AccountUtils.get(
					MBlogDetailActivity.this, true);
			String write_uid = mblog.uid;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_weibo_operation);
			// Owners and admins get my_mblog_detail_choose, everyone else mblog_detail_choose;
			// both arrays use listener, so the same item index triggers the same action.
			if (write_uid.equals(account.uid) || Constants.ROLE_TYPE.equals("admin"))
				builder.setItems(R.array.my_mblog_detail_choose, listener);
			else
				builder.setItems(R.array.mblog_detail_choose, listener);
			builder.show();

		} else if (v == btnComment) { // 评论
			comment();
		} else if (v == btnRedirect) { // 转发
			forward();

		} else if (v == tvComment) {
			comment();

		} else if (v == tvForward) {
			forward();

		} else if (v == bt_Fav) {

			// Unlike the check in setMBlogDetail, no FetchUserParam is passed here.
			// FRIEND_STATUS_MYSELF (-1) matches neither branch below, so no request is sent.
			FriendRelationTask frt = new FriendRelationTask(this, bt_Fav,
					mblog.uid, friendState, "MBlogDetailActivity");

			if (friendState == FRIEND_STATUS_FOLLOW
					|| friendState == FRIEND_STATUS_ALL_FOLLOW) {
				frt.execute(FRIEND_OP_DEL_FOLLOW);

			} else if (friendState == FRIEND_STATUS_NOT_FOLLOW
					|| friendState == FRIEND_STATUS_ALL_NOT_FOLLOW) {

				frt.execute(FRIEND_OP_ADD_FOLLOW);

			}

		}

		else if (v == iv_commentRefresh) { // 刷新按钮
			// Ignored while RefreshMBlogTask is redrawing the post.
			if (refreshTaskFree) {
				commentReload();
			}
		}
		
		else if (v == tv_whichChannel) {
			// A Channel is built from the post's channel fields, with ch_id turned into a string.
			Channel ch=new Channel();
			ch.ch_id=""+mblog.ch_id;
			ch.ch_name=mblog.ch_name;
			ch.purview=mblog.ch_purview;
			Utils.showChannelMBlogList(this, ch);
		}
		
		else if (v == tv_commentOrderbyDig) { // 按照点赞数排序
			tv_commentOrderbyDig.setTextColor(getResources().getColor(R.color.color_blue));
			tv_commentOrderbyNew.setTextColor(getResources().getColor(R.color.black));
			
			tv_commentOrderbyDig.setBackgroundResource(R.drawable.button_comment_enable);
			tv_commentOrderbyNew.setBackgroundResource(R.drawable.button_vote_enable);
			
			// Params are rebuilt rather than edited, so only id and the new orderby go with later
			// requests; page is added per call only.
			otherParams.clear();
			setOtherParams(new BasicNameValuePair("id", mblog.tid));
			setOtherParams(new BasicNameValuePair("orderby", "dig"));
			
			commentReload();

		} 
		else if (v == tv_commentOrderbyNew) { // 按照新旧排序
			tv_commentOrderbyDig.setTextColor(getResources().getColor(R.color.black));
			tv_commentOrderbyNew.setTextColor(getResources().getColor(R.color.color_blue));
			
			tv_commentOrderbyDig.setBackgroundResource(R.drawable.button_vote_enable);
			tv_commentOrderbyNew.setBackgroundResource(R.drawable.button_comment_enable);
			
			otherParams.clear();
			setOtherParams(new BasicNameValuePair("id", mblog.tid));
			setOtherParams(new BasicNameValuePair("orderby", "new"));
			
			commentReload();

		}
		
		else if (v == rl_detail_dig) {// 点赞按钮
			// 判断是否是我的微博
			if(mblog.uid.equals(account.uid))
				Utils.showToast(this, R.string.can_not_dig_owm_mblog, Toast.LENGTH_SHORT);
			else {
				
				// 显示心跳动画
				Utils.Shake(this, rl_detail_dig, true);
				iv_detail_IsDig.setBackgroundResource(R.drawable.icon_for_active);
				
				tv_detail_digNum.setTextColor(getResources().getColor(R.color.red));
				// Shown from the stored count: with 7 stored, 8 appears, while mblog.digcounts
				// stays 7 until a refresh replaces mblog.
				tv_detail_digNum.setText((mblog.digcounts + 1)  + "");
				rl_detail_dig.setBackgroundResource(R.drawable.button_vote_active);
							
				tv_digNumAddOne.setVisibility(View.VISIBLE);
				tv_digNumAddOne.startAnimation(animation);
				// Disabled before the request starts; the same box is handed to DigMblogAsyncTask.
				rl_detail_dig.setEnabled(false);
				DigMblogAsyncTask digAsync = new DigMblogAsyncTask(this, rl_detail_dig, iv_detail_IsDig,
						tv_detail_digNum);
				// 执行点赞
				digAsync.execute("ADD_DIG",mblog.tid);
				
				// Hides the +1 label 1000 ms later; the Handler is created on the main thread, so
				// the Runnable runs there.
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	tv_digNumAddOne.setVisibility(View.GONE);	                  
		            }
		        }, 1000);
				
			}

		} else {
			super.onClick(v);
		}

	}

	/**
	 * Number of comments loaded so far, 0 when the list is null; onItemClick uses it to find the
	 * row after the last comment.
	 */
	public int getCommentCount() {
		return commentMbBlogList != null ? commentMbBlogList.listMBlog.size()
				: 0;
	}

	/**
	 * Starts a comment load unless one is already running, in which case the call is dropped. The
	 * request uses a fresh list of the base params followed by this call's params, e.g. id,
	 * orderby=dig, then page=2 for a next-page load, so otherParams itself never changes here.
	 */
	public void loadMBlogList(boolean isRefresh,
			List<NameValuePair> otherParams) {
		if (taskCommentFree) {
			// Stored for the task to read; finishLoadMBlogList resets it to false.
			this.isRefresh = isRefresh;
			getCommentTask = new getCommentTask();
			List<NameValuePair> tempOtherParams = new ArrayList<NameValuePair>();

			if (this.otherParams != null && this.otherParams.size() > 0) {
				tempOtherParams.addAll(this.otherParams);
			}
			if (otherParams != null) {
				tempOtherParams.addAll(otherParams);
			}
			// execute runs onPreExecute, and so startLoadMBlogList, on this thread before
			// returning, so taskCommentFree is already false afterwards.
			getCommentTask.execute(tempOtherParams);
		}
	}

	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	/**
	 * The refresh icon stays disabled until finishLoadMBlogList re-enables it; the load runs with
	 * isRefresh true.
	 */
	public void reloadMBlogList() {
		iv_commentRefresh.setEnabled(false);
		loadMBlogList(true, null);
	}

	/**
	 * Shows the progress bar inside the tapped row and requests page_next. A loaded list is
	 * required here because page_next is read from it; onItemClick only calls this when at least
	 * one comment is loaded.
	 */
	public void loadMoreMBlogList(View view) {
		if (view != null) {
			comment_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			comment_pbMoreWait.setVisibility(View.VISIBLE);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("page", ""
				+ commentMbBlogList.page_next));
		loadMBlogList(false, nameValuePairs);
	}

	/**
	 * Runs from onPreExecute: swaps the title bar's right button for its progress view and marks a
	 * comment load as running.
	 */
	protected void startLoadMBlogList() {
		if (isFirstLoading) {

		}
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskCommentFree = false;
	}

	/**
	 * Runs from onPostExecute or onCancelled: undoes startLoadMBlogList, dismisses the first-load
	 * wait tips once and re-enables the refresh icon.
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
		taskCommentFree = true;
		closeMoreWaitProgress();
		iv_commentRefresh.setEnabled(true);
	}

	/**
	 * Hides and forgets m_pbMoreWait; does nothing when no bar is set.
	 */
	protected void closeMoreWaitProgress() {
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * Clears loaded comments, shows the loading footer and reloads comments with isRefresh true,
	 * then fetches the post again so setMBlogDetail can redraw the header.
	 */
	protected void reload() {
		commentListView.setSelection(0);
		commentMbBlogList = null;
		commentAdapter.setMBlogList(commentMbBlogList);
		commentAdapter.notifyDataSetChanged();
		// The previous load's onPostExecute removed this footer, so it is added back to show
		// loading.
		commentListView.addFooterView(loadingComment);

		reloadMBlogList();
		// 重新获取微博的内容详情
		RefreshMBlogTask refreshMBlogTask = new RefreshMBlogTask(this);
		refreshMBlogTask.execute(mblog.tid);
	}

	/**
	 * Same as reload except that the post header is not fetched again.
	 */
	protected void commentReload() {
		commentListView.setSelection(0);
		// Null makes the next successful page replace the list instead of being appended.
		commentMbBlogList = null;
		commentAdapter.setMBlogList(commentMbBlogList);
		commentAdapter.notifyDataSetChanged();
		commentListView.addFooterView(loadingComment);
		reloadMBlogList();

	}

	// 评论列表的点击：加载更多或者弹出评论操作对话框
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps do nothing until at least one comment is loaded.
		if (getCommentCount() >= 1) {
			// Position 0 is the header, so comments sit at 1..n and index n is the row after the
			// last comment: with 3 comments, tapping position 4 gives index 3 and loads the next
			// page.
			commentItemPosition = position - 1; // 减去头
			if (commentItemPosition == getCommentCount()) {
				loadMoreMBlogList(view);
			} else {

				// A header tap gives -1 and is skipped.
				if (commentItemPosition >= 0) {
					Account account = AccountUtils.get(
							MBlogDetailActivity.this, true);
					String write_uid = commentMbBlogList.listMBlog
							.get(commentItemPosition).uid;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.menu_weibo_operation);
					// For others' ordinary comments, admins get choose3 with commentListener2 and
					// other users choose1 with commentListener1. Others' long comments get choose4
					// for admins or choose2 otherwise, both with commentListener1. Own long
					// comments get choose4 and own ordinary ones choose3 with commentListener2.
					if (!write_uid.equals(account.uid) && commentMbBlogList.listMBlog.get(commentItemPosition).longtextid<=0) {
						if (Constants.ROLE_TYPE.equals("admin"))
							builder.setItems(R.array.mblog_detail_comment_choose3,
									commentListener2);
						else
							builder.setItems(R.array.mblog_detail_comment_choose1,
									commentListener1);
					} else if (!write_uid.equals(account.uid) && commentMbBlogList.listMBlog.get(commentItemPosition).longtextid>0) {
						if (Constants.ROLE_TYPE.equals("admin"))
							builder.setItems(R.array.mblog_detail_comment_choose4,
									commentListener1);
						else
							builder.setItems(R.array.mblog_detail_comment_choose2,
									commentListener1);
					} else if (commentMbBlogList.listMBlog.get(commentItemPosition).longtextid>0)
						builder.setItems(R.array.mblog_detail_comment_choose4,
								commentListener1);
					else
						builder.setItems(R.array.mblog_detail_comment_choose3,
								commentListener2);
					builder.show();

				}

			}
		}
	
	
	}

	// 初始化布局
	public void init() {
		// Finds the views in commentHead and in the activity layout and sets this activity as
		// their click listener; must run before setMBlogDetail and before the list receives its
		// header and adapter.
		ll_deleteMblogWaiting = (LinearLayout) findViewById(R.id.ll_mblogdetail_middle_waiting);
		// The adapter starts with commentMbBlogList still null; getCommentTask's results are
		// passed to it later.
		commentAdapter = new MBlogListAdapter(this, handler,
				commentMbBlogList, ApiUtils.MBlogListType.MBlogListTypeComment);
		commentAdapter.setMoreResId(moreResId);

		// 加载评论的头
		commentHead = this.getLayoutInflater().inflate(
				R.layout.mblog_detail_head_item, null);
		// 加载评论列表脚

		commentFooter = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_view_footer_tips, null);
		// 加载正在加载
		loadingComment = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.comment_footer_loading, null);

		commentListView = (ListView) this.findViewById(R.id.lv_mblogDetailComment);

		tv_commentCount = (TextView) commentHead
				.findViewById(R.id.tv_mblog_detail_head_commentCount);

		iv_commentRefresh = (ImageView) commentHead
				.findViewById(R.id.iv_mblog_detail_head_commentRefresh);
		iv_commentRefresh.setOnClickListener(this);

		tv_longTextRemind = (TextView) commentHead
				.findViewById(R.id.tv_detail_longtextRemiand);
		tv_rootLongTextRemind = (TextView) commentHead
				.findViewById(R.id.tv_detail_rootLongtextRemiand);

		// 关注
		bt_Fav = (Button) commentHead.findViewById(R.id.bt_detailFav);
		bt_Fav.setOnClickListener(this);

		rlMBlogDetailTopBar = (RelativeLayout) commentHead
				.findViewById(R.id.rlMBlogDetailTopBar);

		rlMBlogDetailTopBar.setOnClickListener(this);

		// 实例化二个模块图标
		include_faceAndPic = commentHead.findViewById(R.id.include_mblogDetailHead);

		// The avatar and VIP icon sit inside the included head layout, so they are looked up
		// through it.
		ivAuthor = (ImageView) include_faceAndPic.findViewById(R.id.ivAuthor);
		iv_vipPic = (ImageView) include_faceAndPic.findViewById(R.id.ivVipPic);
		// 昵称
		tvNick = (TextView) commentHead.findViewById(R.id.tvNick);

		tvContent = (TextView) commentHead.findViewById(R.id.tvContent);
		llMBlogImage = (LinearLayout) commentHead.findViewById(R.id.rlMBlogImage);
		rlForward = (RelativeLayout) commentHead.findViewById(R.id.rlForward);

		tvForwardContent = (TextView) commentHead
				.findViewById(R.id.tvForwardContent);
		llForwardMBlogImage = (LinearLayout) commentHead
				.findViewById(R.id.rlForwardMBlogImage);

		// 转发
		btnRedirect = (Button) commentHead.findViewById(R.id.btn_redirect);
		btnRedirect.setOnClickListener(this);

		// 评论数的点击动作
		btnComment = (Button) commentHead.findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(this);

		// 时间
		tvTime = (TextView) commentHead.findViewById(R.id.tvTime);
		tvTime.setOnClickListener(this);
		tvMBlogFrom = (TextView) commentHead.findViewById(R.id.tvMBlogFrom);

		tvMBlogFrom.setOnClickListener(this);

		tv_whichChannel = (TextView) commentHead.findViewById(R.id.tv_whichChannel);
		tv_whichChannel.setOnClickListener(this);

		ll_fromChannel = (LinearLayout) commentHead
				.findViewById(R.id.ll_fromChannel);

		tv_commentOrderbyDig = (TextView) commentHead
				.findViewById(R.id.tv_mblog_detail_head_orderby_dig);
		tv_commentOrderbyDig.setOnClickListener(this);
		tv_commentOrderbyNew = (TextView) commentHead
				.findViewById(R.id.tv_mblog_detail_head_orderby_new);
		tv_commentOrderbyNew.setOnClickListener(this);
		
		// 心跳动画
		animation = AnimationUtils.loadAnimation(this, R.anim.dig_num_add_one);
		// 心跳按钮
		rl_detail_dig = (RelativeLayout) commentHead
				.findViewById(R.id.rl_detail_dig);
		rl_detail_dig.setOnClickListener(this);
		// 是否已赞的图标
		iv_detail_IsDig = (ImageView) commentHead
				.findViewById(R.id.iv_detail_isDig);
		// 点赞次数
		tv_detail_digNum = (TextView) commentHead
				.findViewById(R.id.tv_detail_mblogDetailDigNum);
		// +1 动画效果
		tv_digNumAddOne = (TextView) commentHead
				.findViewById(R.id.tv_addOneDig);
		// 评论框
		tvComment = (TextView) this.findViewById(R.id.tvComment);

		tvComment.setOnClickListener(this);

		// 转发
		tvForward = (TextView) this.findViewById(R.id.tvForward);

		tvForward.setOnClickListener(this);

		// 更多
		tvMore = (TextView) findViewById(R.id.tv_mblogDetailMore);
		tvMore.setOnClickListener(this);

		// 收藏
		tvFav = (TextView) this.findViewById(R.id.tvFav);
		tvFav.setOnClickListener(this);

	}

	/**
	 * Fetches one comment page with the merged params and merges it into commentMbBlogList. Codes
	 * 200, 400 and 600 get their own handling; any other code only ends the load.
	 */
	class getCommentTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {
		@Override
		protected Integer doInBackground(List<NameValuePair>... otherParams) {
			// Only the first vararg is used; with no argument the request gets null params.
			List<NameValuePair> tempOtherParams = (otherParams.length > 0) ? otherParams[0]
					: null;

			MBlogListDataSource mblogList = Controller.getInstance(
					MBlogDetailActivity.this).getMBlogList(
					ApiUtils.MBlogListType.MBlogListTypeComment,
					tempOtherParams);
			int code = mblogList.code;

			if (code == 200) {
				// A null or empty list is replaced by the new page. Otherwise the paging fields
				// are copied and the new comments and parent posts appended, so a 10-comment page
				// after 10 loaded gives 20.
				if (commentMbBlogList == null
						|| commentMbBlogList.listMBlog.size() < 1) {
					// 没有数据时
					commentMbBlogList = null;
					commentMbBlogList = mblogList.mblogs;
				} else {
					commentMbBlogList.page_next = mblogList.mblogs.page_next;
					commentMbBlogList.page = mblogList.mblogs.page;
					commentMbBlogList.iTotalNum = mblogList.mblogs.iTotalNum;
					commentMbBlogList.listMBlog
							.addAll(mblogList.mblogs.listMBlog);
					commentMbBlogList.listParentMBlog
							.putAll(mblogList.mblogs.listParentMBlog);
				}
			} else if (code == 400) {
				// On a refresh, a 400 or 600 clears the list; on a next-page load the earlier
				// comments are kept.
				if (isRefresh) {
					commentMbBlogList = null;
				}
			} else if (code == 600) {
				if (isRefresh) {
					commentMbBlogList = null;
				}
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			finishLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer code) {

			// Both footers are removed first and at most one is added back below.
			commentListView.removeFooterView(loadingComment);
			commentListView.removeFooterView(commentFooter);

			// A successful but empty page is handled as 400, the no-comment case.
			if (code == 200 && commentMbBlogList.listMBlog.size() < 1) {
				code = 400;
			}

			if (code == 200) {

				commentAdapter.setMBlogList(commentMbBlogList);
				commentAdapter.notifyDataSetChanged();
				
				// Header count and comment button both show the server's total, not the number of
				// comments loaded.
				tv_commentCount.setText(""+commentMbBlogList.iTotalNum);
				btnComment.setText(""+commentMbBlogList.iTotalNum);
			} else if (code == 400) {
				// The no-comment footer appears only on a refresh or the first load; an empty next
				// page changes nothing on screen.
				if (isRefresh || isFirstLoading) {
					commentAdapter.setMBlogList(commentMbBlogList);
					commentAdapter.notifyDataSetChanged();
					((TextView) commentFooter.findViewById(R.id.tvTips))
							.setText(R.string.tips_no_comment);
					commentListView.addFooterView(commentFooter);
				}
			} else if (code == 600) {
				// Error 600 shows a toast and leaves the list as it was.
				Utils.showToast(MBlogDetailActivity.this, R.string.error_600,
						Toast.LENGTH_SHORT);
			}
			finishLoadMBlogList();
		}

		@Override
		protected void onPreExecute() {
			startLoadMBlogList();
		}
	}

	/**
	 * Actions of the post menu opened from tvMore: item 0 reloads when no comment load is running,
	 * item 1 asks before deleting the post.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if(taskCommentFree)                    //loading评论加载中的时候，这个菜单是不能的点击的
				reload(); // 刷新当前微博
				break;

			case 1: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MBlogDetailActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);

				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {

								DeleteMBlogTask dmbTask = new DeleteMBlogTask();
								// Type MBLOG makes DeleteMBlogTask close the screen on success.
								dmbTask.execute(mblog.tid, "MBLOG");
							}
						});

				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {

							}
						});

				builder.show();

				break;
			}
			}
		}
	};

	/**
	 * Four-item comment menu: 0 comments on the selected comment, 1 opens its author, 2 opens
	 * LookCommentLongTextActivity with the comment's tid, 3 asks before deleting it.
	 */
	DialogInterface.OnClickListener commentListener1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// 当前处于评论第几条
			selectComment = commentMbBlogList.listMBlog
					.get(commentItemPosition);

			switch (which) {
			case 0:
				// True only when roottid is non-null, non-empty and not "0"; roottid "0" gives
				// false.
				boolean fromCommentPlus = selectComment.roottid != null
						&& !TextUtils.isEmpty(selectComment.roottid)
						&& !(selectComment.roottid.equals("0"));

				CommentParam param = new CommentParam(
						MBlogDetailActivity.this, selectComment.roottid,
						selectComment.tid, fromCommentPlus);
				// Always sent as a non-group comment, whether or not qid is set.
				Utils.comment(MBlogDetailActivity.this, param, false, null);
				break;
			case 1:
				Utils.showUserInfo(MBlogDetailActivity.this, selectComment.uid);
				break;
			case 2: {
				Intent intent = new Intent(MBlogDetailActivity.this,
						LookCommentLongTextActivity.class);
				intent.putExtra("tid", selectComment.tid); // 评论的id
				MBlogDetailActivity.this.startActivity(intent);
				break;
			}
			case 3: {
				deleteCommentDialog();
				break;
			}
			}
		}
	};

	/**
	 * Three-item version of commentListener1 without the long-text item, so index 2 deletes.
	 */
	DialogInterface.OnClickListener commentListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 当前处于评论第几条
			selectComment = commentMbBlogList.listMBlog
					.get(commentItemPosition);

			switch (which) {
			case 0:
				boolean fromCommentPlus = selectComment.roottid != null
						&& !TextUtils.isEmpty(selectComment.roottid)
						&& !(selectComment.roottid.equals("0"));

				CommentParam param = new CommentParam(
						MBlogDetailActivity.this, selectComment.roottid,
						selectComment.tid, fromCommentPlus);
				Utils.comment(MBlogDetailActivity.this, param, false, null);
				break;
			case 1:
				Utils.showUserInfo(MBlogDetailActivity.this, selectComment.uid);
				break;
			case 2: {
				deleteCommentDialog();
				break;
			}
			}
		}
	};

	// 删除评论的对话框

	private void deleteCommentDialog() {
		// Confirms, then deletes selectComment with type COMMENT; on success DeleteMBlogTask
		// removes the row at commentItemPosition.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MBlogDetailActivity.this);
		builder.setTitle(R.string.attention);
		builder.setMessage(R.string.is_want_delete_comment);

		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {

						DeleteMBlogTask dmbTask = new DeleteMBlogTask();
						dmbTask.execute(selectComment.tid, "COMMENT");
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				});

		builder.show();
	}

	/**
	 * Deletes a post or a comment through the same deleteMBlog call. Arguments are the tid, then
	 * the type MBLOG or COMMENT, which only decides what happens after success. The waiting view
	 * is shown from start to end and hidden whatever the result code.
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {	

		String deleteType;

		@Override
		protected Integer doInBackground(String... args) {
			String tid = args[0];

			// Kept in a field so that onPostExecute can read it.
			deleteType = args[1];

			int code = Controller.getInstance(MBlogDetailActivity.this)
					.deleteMBlog(tid);

			return code;
		}

		protected void onPostExecute(Integer code) {

			if (code == 200) {
				Utils.showToast(MBlogDetailActivity.this,
						R.string.delete_mblog_success, Toast.LENGTH_SHORT);

				if (deleteType.equals("MBLOG")){
					finish();
				}else if(deleteType.equals("COMMENT")){
					// Removes the adapter row at commentItemPosition and redraws the list.
					commentAdapter.deleteItem(commentItemPosition);
					commentAdapter.notifyDataSetChanged();								
				}
				
			} else {
				Utils.showToast(MBlogDetailActivity.this,
						R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			ll_deleteMblogWaiting.setVisibility(View.GONE);

		}

		protected void onPreExecute() {
			ll_deleteMblogWaiting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * URL list and start index stored in a thumbnail's tag for its click listener.
	 */
	public class ImageViewerParam {

		public ArrayList<String> images;

		public int position;

		public ImageViewerParam(ArrayList<String> images, int position) {
			this.images = images;
			this.position = position;
		}
	}

	/*
	 * 异步加载长微博的全部内容，不做缓存
	 */

	public class LoadLongTextTask extends AsyncTask<String, Void, Integer> {
	
		/**
		 * Full post fetched in doInBackground, set only on code 200.
		 */
		public MBlog mBlog;

		/**
		 * row sends the full text to the shown post's text view, root to the forwarded post's text
		 * view.
		 */
		public String type;

		// 上下文
		private Context c = null;

		public LoadLongTextTask(Context c) {
			this.c = c;
		}

		@Override
		protected Integer doInBackground(String... args) {
			System.out.println("BBBBB------------>");
			// 此tid不一定为当前微博的tid，由type决定显示到哪里
			String tid = args[0];

			// Kept in a field because onPostExecute picks its target view from it.
			type = args[1];
			// 获取长博的全部内容
			MBlogDetailDataSource mblogList = Controller.getInstance(c)
					.getMBlogDetail(tid);
			System.out.println("CCCCC------------>");
			int code = mblogList.code;

			// mBlog is read in onPostExecute only under the same 200 check.
			if (code == 200) {

				mBlog = mblogList.mblogDetail;
			}

			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {

			if (code == 200) {
				// Replaces the shortened text and hides the notice; the text size set in
				// setMBlogDetail stays in place.
				if (type.equals("row")) {
					Spannable sp = (Spannable) MBlogHelper.getInstance(
							MBlogDetailActivity.this).highlightContent(
							mBlog.raw_content);
					tvContent.setText(sp);
					tvContent.setMovementMethod(LinkMovementMethod.getInstance());
					tvContent.setHighlightColor(getResources().getColor(
							R.color.transparent));
					tvContent.setLinkTextColor(getResources().getColor(
							R.color.mblog_link));

					tv_longTextRemind.setVisibility(View.GONE);

				} else if (type.equals("root")) {
					// Rebuilds the '@nick : content' form from the fetched post.
					String forwardString = "@" + mBlog.nick + " : "
							+ mBlog.raw_content;

					Spannable sp2 = (Spannable) MBlogHelper.getInstance(
							MBlogDetailActivity.this).highlightContent(
							forwardString);

					tvForwardContent.setText(sp2);
					tvForwardContent.setMovementMethod(LinkMovementMethod
							.getInstance());
					tvForwardContent.setHighlightColor(getResources().getColor(
							R.color.transparent));
					tvForwardContent.setLinkTextColor(getResources().getColor(
							R.color.mblog_link));

					tv_rootLongTextRemind.setVisibility(View.GONE);
				}

			} else if (code == 600) {
				// 加载失败
				if (type.equals("row")) {
					// On 600 the notice stays visible and shows the failure text; any other code
					// leaves it unchanged.
					tv_longTextRemind.setText(getResources().getString(
							R.string.load_lonttext_fail));
				} else if (type.equals("root")) {
					tv_rootLongTextRemind.setText(getResources().getString(
							R.string.load_lonttext_fail));
				}

			}

		}

	}
	
	/**
	 * 转发等刷新微博的状态
	 */
	public class RefreshMBlogTask extends AsyncTask<String, Void, Integer> {
	
		// 上下文
		private Context c = null;

		public RefreshMBlogTask(Context c) {
			this.c = c;
		}

		@Override
		protected Integer doInBackground(String... args) {
			// 获取tid
			String tid = args[0];
			//获取微博详情
			MBlogDetailDataSource mblogList = Controller.getInstance(c)
					.getMBlogDetail(tid); 
			int code = mblogList.code; // 对应获取返回的联网回执信息
			if (code == 200) {
				// mblog and mblogParent are replaced from the background thread; mblogParent comes
				// from root_topic, so setMBlogDetail shows a forward block only when that is
				// non-null.
				mblog = mblogList.mblogDetail;
				mblogParent = mblog.root_topic; // 获取原始的微博
			}
			return code;
		}

		@Override
		protected void onCancelled() {
			// Releases refreshTaskFree and the wait tips, as onPostExecute does.
			refreshTaskFree = true;
			cancelWaitTips();
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Only a 200 redraws the header; any other code keeps the old post on screen.
			if (code == 200) {
				// 显示微博的内容
				setMBlogDetail();
			}
			refreshTaskFree = true;
			cancelWaitTips();
		}

		@Override
		protected void onPreExecute() {
			// Blocks the comment refresh icon in onClick until the task ends.
			refreshTaskFree = false;
			showWaitTips(R.string.ptr_refreshing); // waiting中
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 这个广播用来判断评论数和转发数是不是发生了变化
	 * 
	 * 如果发生了变化，那么刷新评论区
	 *
	 */
	public class DetailNumChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the counts stored on mblog, which this receiver doesn't fetch again, then
			// reloads comments; a successful load sets btnComment to the server's total once more.
			btnComment.setText(""+mblog.replys);
			btnRedirect.setText(""+mblog.forwards);  	 
			commentReload();		
		}
		
	}

}
