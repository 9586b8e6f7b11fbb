/*
 * Shows one microblog post in full, with the author, text, images, any forwarded original and a
 * paged list of comments underneath. onCreate takes the post out of the Session entry keyed by the
 * TID extra and builds the header views in init. setMBlogDetail then fills the header and starts
 * background checks for follow relation, dig state, favorite state and long text. loadMBlogList
 * starts getCommentTask, which the taskCommentFree flag gates: startLoadMBlogList clears it and
 * finishLoadMBlogList sets it again. otherParams holds the id and orderby pairs that every comment
 * request reuses, and the reload paths null commentMbBlogList first so the next result replaces
 * the list instead of being appended.
 */
package net.belritec.t;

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

import desire.android.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.belritec.t.adapter.MBlogListAdapter;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.datasource.MBlogDetailDataSource;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.models.Account;
import net.belritec.t.models.Channel;
import net.belritec.t.models.Friend;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.models.UserInfo;
import net.belritec.t.task.DigMblogAsyncTask;
import net.belritec.t.task.FriendRelationTask;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.AsynImageLoader;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.MBlogHelper;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博详情Activity。
 */
public class MBlogDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Read when the activity instance is constructed. Its uid is compared with mblog.uid to decide
	 * own-post behaviour: the dig check is skipped in setMBlogDetail and the dig click is refused.
	 */
	Account account = AccountUtils.get(this, true);

	Friend friend = new Friend();

	/**
	 * Created and registered in onCreate only while null, and unregistered in onDestroy.
	 */
	public DetailNumChangeBroadcastReceiver detailnumChangeBroadcastReceiver;

	/**
	 * Operation codes passed to MblogFavoriteTask. A tvFav click sends add or delete depending on
	 * m_isFav, and setMBlogDetail sends check.
	 */
	private static final int OP_FAV_ADD = 101;
	private static final int OP_FAV_DELETE = 102;
	private static final int OP_FAV_CHECK = 103;
	public static final int DIALOG_COMMENT_OPERATION = 401;

	/**
	 * Source tag handed to every MblogFavoriteTask started from this screen.
	 */
	private static final int FROM_MBLOG_DETAIL = 202;
	/**
	 * Static, so every instance of this screen shares it. A tvFav click reads it and sends
	 * OP_FAV_DELETE when true, otherwise OP_FAV_ADD.
	 */
	public static boolean m_isFav = false;

	/**
	 * Operation codes passed to FriendRelationTask.execute: check when the header is filled, and
	 * add or delete when bt_Fav is clicked.
	 */
	public final int FRIEND_OP_ADD_FOLLOW = 501;
	public final int FRIEND_OP_DEL_FOLLOW = 502;
	public final int FRIEND_OP_CHECK = 505;

	/**
	 * Compared against friendState on a bt_Fav click. 1 or 3 sends an unfollow and 2 or 0 sends a
	 * follow; -1 matches neither branch, so the click starts no task.
	 */
	private static final int FRIEND_STATUS_MYSELF = -1; // 自己
	private static final int FRIEND_STATUS_FOLLOW = 1; // 已关注
	private static final int FRIEND_STATUS_ALL_FOLLOW = 3; // 互相关注
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0; // 不是关注
	private static final int FRIEND_STATUS_NOT_FOLLOW = 2; // 未关注

	/**
	 * Passed to every FriendRelationTask and read by the bt_Fav click to pick follow or unfollow.
	 */
	public int friendState;
	public UserInfo relationUserinfo;

	private TextView tvMore;
	private TextView tvComment;
	private TextView tvForward;
	private TextView tvFav;
	private TextView tvTime;
	private TextView tvMBlogFrom;
	private TextView tv_whichChannel;
	private LinearLayout ll_fromChannel;
	public Button bt_Fav;
	private TextView tvForwardContent;
	private TextView tvContent;
	private MBlog selectComment;
	public ListView commentListView;

	private LinearLayout llForwardMBlogImage;
	private LinearLayout llMBlogImage;

	private RelativeLayout rlForward;
	private RelativeLayout rlMBlogDetailTopBar;
	private RelativeLayout rl_detail_dig;

	private Button btnRedirect;
	private Button btnComment;

	public MBlogListAdapter commentAdapter;

	public View loadingComment;
	public View commentHead;
	public View commentFooter;
	private View include_faceAndPic;

	private ImageView ivAuthor;
	public ImageView iv_vipPic;
	private ImageView iv_detail_IsDig;

	private LinearLayout ll_deleteMblogWaiting;
	/**
	 * Group id from the intent. When it is non-null, comment and forward pass true together with
	 * this id to Utils.
	 */
	public String qid;
	/**
	 * Text size for the post and forwarded content, read from preferences with a default of 15.
	 */
	private float fontSizeContent;

	/**
	 * Index into commentMbBlogList.listMBlog, taken as the ListView position minus one for the
	 * header row. The comment dialogs and the delete task read it later.
	 */
	public int commentItemPosition = 0;
	/**
	 * Set by loadMBlogList and read in the background task so that an error result can drop the
	 * old list. finishLoadMBlogList clears it.
	 */
	private boolean isRefresh = false;

	/**
	 * Comment pages gathered so far; null means nothing has loaded yet or a reload has reset it.
	 * getCommentTask either appends to it or replaces it.
	 */
	public MBlogList commentMbBlogList;

	/**
	 * True while no comment load is running. loadMBlogList ignores calls while it is false, and
	 * the menu's reload item checks it.
	 */
	private boolean taskCommentFree = true;

	/**
	 * True until the first comment load finishes or is cancelled. It enables the empty-list tip on
	 * that first result and the one-time cancelWaitTips call.
	 */
	protected boolean isFirstLoading = true;

	/**
	 * When true, the title bar's right button is swapped for a progress view while comments load.
	 */
	private boolean isRefreshRight = true;

	/**
	 * Layout for the adapter's "more" row.
	 */
	private int moreResId = R.layout.more_list_item_view;

	private ProgressBar comment_pbMoreWait;

	/**
	 * Hidden and then set to null by closeMoreWaitProgress.
	 */
	private ProgressBar m_pbMoreWait;

	private TextView tvNick;

	/**
	 * The post shown here. It comes from the Session entry in onCreate and is replaced by
	 * RefreshMBlogTask when that task succeeds.
	 */
	private MBlog mblog = null;
	/**
	 * The forwarded original, or null when the post is not a forward. RefreshMBlogTask sets it
	 * from root_topic.
	 */
	private MBlog mblogParent = null;
	private TextView tv_commentCount;
	private ImageView iv_commentRefresh;

	public TextView tv_longTextRemind;

	/**
	 * Its handleMessage does nothing. It is the Handler passed to the image loaders and to the
	 * comment adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private TextView tv_commentOrderbyDig;
	private TextView tv_commentOrderbyNew;

	/**
	 * False while RefreshMBlogTask runs. The comment refresh icon only reloads comments while it
	 * is true.
	 */
	private boolean refreshTaskFree = true;

	public TextView tv_rootLongTextRemind;

	private TextView tv_detail_digNum;

	/**
	 * Loaded in init and played on the "+1" label when the user digs the post.
	 */
	private Animation animation;

	private TextView tv_digNumAddOne;

	private getCommentTask getCommentTask;

	/**
	 * Items of the "more" menu: index 0 reloads, 1 asks to delete the post, 2 does nothing. The
	 * array chosen in onClick decides which of these indices the user can reach.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 刷新
			case 0:
				// Skipped while comments are loading, because reload clears the list and adds the
				// loading footer again.
				if (taskCommentFree) {
					reload();
				}
				break;
			// 删除
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MBlogDetailActivity.this);
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.is_want_delete_mblog);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The "MBLOG" type makes DeleteMBlogTask close this screen on
								// success instead of removing a comment row.
								DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
								deleteMBlogTask.execute(new String[] {
										mblog.tid, "MBLOG" });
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
			// 取消按钮
			case 2:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 评论的点击监听事件
	 */
	DialogInterface.OnClickListener commentListener1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the comment again by the index that onItemClick stored before it showed the
			// dialog. This listener serves the four-item arrays: reply, user info, full text,
			// delete.
			selectComment = commentMbBlogList.listMBlog.get(commentItemPosition);
			switch (which) {
			// 回复
			case 0:
				boolean isHuifu = false;
				// A reply counts as a reply-to-thread only when roottid is non-empty and not "0".
				// For example, roottid "0" gives isHuifu false, while roottid "123" gives true.
				if (selectComment.roottid != null
						&& !TextUtils.isEmpty(selectComment.roottid)
						&& !selectComment.roottid.equals("0")) {
					isHuifu = true;
				}
				CommentParam cp = new CommentParam(MBlogDetailActivity.this,
						selectComment.roottid, selectComment.tid, isHuifu);
				Utils.comment(MBlogDetailActivity.this, cp, false, null);
				break;
			// 查看用户信息
			case 1:
				Utils.showUserInfo(MBlogDetailActivity.this, selectComment.uid);
				break;
			// 查看全文
			case 2:
				// Opens the full text of a long comment by its tid.
				Intent intent = new Intent(MBlogDetailActivity.this,
						LookCommentLongTextActivity.class);
				intent.putExtra("tid", selectComment.tid);
				startActivity(intent);
				break;
			// 删评
			case 3:
				deleteCommentDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 评论的点击监听事件(回复、查看用户信息、删评三项)
	 */
	DialogInterface.OnClickListener commentListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Serves the three-item arrays, which have no full-text item, so index 2 here is
			// delete rather than full text.
			selectComment = commentMbBlogList.listMBlog.get(commentItemPosition);
			switch (which) {
			// 回复
			case 0:
				boolean isHuifu = false;
				if (selectComment.roottid != null
						&& !TextUtils.isEmpty(selectComment.roottid)
						&& !selectComment.roottid.equals("0")) {
					isHuifu = true;
				}
				CommentParam cp = new CommentParam(MBlogDetailActivity.this,
						selectComment.roottid, selectComment.tid, isHuifu);
				Utils.comment(MBlogDetailActivity.this, cp, false, null);
				break;
			// 查看用户信息
			case 1:
				Utils.showUserInfo(MBlogDetailActivity.this, selectComment.uid);
				break;
			// 删评
			case 2:
				deleteCommentDialog();
				break;
			default:
				break;
			}
		}
	};

	// 图片异步载入类
	private AsynImageLoader imageAsynLoader = new AsynImageLoader(handler);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mblog_detail);

		// Group id; it stays null when the post was not opened from a group.
		qid = getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID");
		String tid = getIntent()
				.getStringExtra("net.belritec.t.intent.extra.TID");
		// The post travels through the shared Session map under its tid rather than inside the
		// Intent. The entry is removed once read. A missing entry leaves mblog null, and the
		// screen closes further down.
		if (tid != null && !TextUtils.isEmpty(tid)) {
			MBlogDetailParam mblogDetailParam = (MBlogDetailParam) Session
					.getSession().get(tid);
			if (mblogDetailParam != null) {
				mblog = mblogDetailParam.mblog;
				mblogParent = mblogDetailParam.mblogParent;
			}
			Session.getSession().remove(tid);
		}
		// Listens for the forward-data-changed action so that the counts and the comment list
		// refresh while this screen is open.
		if (detailnumChangeBroadcastReceiver == null) {

			// 注册广播
			detailnumChangeBroadcastReceiver = new DetailNumChangeBroadcastReceiver();
			IntentFilter intentFilternum = new IntentFilter(
					"net.belritec.t.action.FORWORD_DATA_CHANGEED");
			MBlogDetailActivity.this.registerReceiver(
					detailnumChangeBroadcastReceiver, intentFilternum);
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		fontSizeContent = preferences.getFloat("mblog_font_size", 15.0F);

		// init must run first because it creates the header, the footers and the adapter. The
		// header and loading footer are added before setAdapter, which older ListView versions
		// require.
		init();
		commentListView.addHeaderView(commentHead);
		commentListView.addFooterView(loadingComment);
		commentListView.setAdapter(commentAdapter);

		// Nothing to show without a post, so the screen closes before any request is made.
		if (mblog == null) {
			finish();
			return;
		}
		setMBlogDetail();
		// Seeds otherParams with the post id and the hot-first order, matching the default state
		// of the sort tabs. Every later comment request starts from these pairs.
		setOtherParams(new BasicNameValuePair("id", mblog.tid));
		setOtherParams(new BasicNameValuePair("orderby", "dig"));
		loadMBlogList();
		commentListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate and frees the bitmaps cached by the image
		// loader.
		unregisterReceiver(detailnumChangeBroadcastReceiver);
		imageAsynLoader.releaseBitmapCache();
		super.onDestroy();
	}

	/**
	 * 设置微博详情数据
	 */
	protected void setMBlogDetail() {
		// Also re-run by RefreshMBlogTask after new data arrives. That is why it clears the image
		// rows before inflating them and starts its status checks again each time.
		FetchUserParam fetchUserParam = new FetchUserParam(mblog.uid,
				mblog.nick);
		FriendRelationTask frtask = new FriendRelationTask(this, bt_Fav,
				mblog.uid, friendState, "MBlogDetailActivity", fetchUserParam);
		frtask.execute(FRIEND_OP_CHECK);
		tv_detail_digNum.setText(mblog.digcounts + "");
		// The author's own post shows the dig area with no server check. Anyone else's post asks
		// DigMblogAsyncTask whether it is already dug, and that task updates the icon and count
		// views it is given.
		if (mblog.uid.equals(account.uid)) {
			rl_detail_dig.setVisibility(View.VISIBLE);
		} else {
			DigMblogAsyncTask digMblogAsyncTask = new DigMblogAsyncTask(this,
					rl_detail_dig, iv_detail_IsDig, tv_detail_digNum);
			digMblogAsyncTask.execute(new String[] { "CHECK_DIG", mblog.tid });
		}
		String faceUrl = mblog.face;
		Bitmap headbitmapDefault = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.portrait);
		Utils.setSmallHeadImage(this, faceUrl, faceUrl, ivAuthor, handler,
				headbitmapDefault);
		// Shows the count carried by the post. A successful comment load later overwrites both
		// this and btnComment with iTotalNum.
		tv_commentCount.setText(mblog.replys + "");
		tvNick.setText(mblog.nick);
		String vipPicUrl = mblog.vip_pic;
		// Only a null URL hides the VIP badge; any other value is loaded and shown.
		if (vipPicUrl == null) {
			iv_vipPic.setVisibility(View.GONE);
		} else {
			Utils.setVipImage(this, vipPicUrl, vipPicUrl, iv_vipPic, handler);
			iv_vipPic.setVisibility(View.VISIBLE);
		}

		// The highlighted spans become tappable through LinkMovementMethod. A transparent
		// highlight colour stops the pressed link from painting a coloured block.
		Spannable s = MBlogHelper.getInstance(this).highlightContent(
				mblog.raw_content);
		tvContent.setText(s);
		tvContent.setTextSize(fontSizeContent);
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		tvContent
				.setHighlightColor(getResources().getColor(R.color.transparent));
		tvContent
				.setLinkTextColor(getResources().getColor(R.color.mblog_link));
		tv_longTextRemind.setVisibility(View.GONE);
		System.out.println("AAAAA------------>" + mblog.longtextid);
		// A positive longtextid shows the reminder and fetches the full post with type "row". On
		// success, LoadLongTextTask replaces tvContent and hides the reminder again.
		if (mblog.longtextid > 0) {
			tv_longTextRemind.setVisibility(View.VISIBLE);
			LoadLongTextTask task1 = new LoadLongTextTask(MBlogDetailActivity.this);
			task1.execute(new String[] { mblog.tid, "row" });
		}
		// Each thumbnail loads the image_small URL. The two URL lists built with 102 and 101 go to
		// the image viewer as its main and small lists.
		int imageCount = mblog.image_list.size();
		if (imageCount > 0) {
			llMBlogImage.setVisibility(View.VISIBLE);
			llMBlogImage.removeAllViewsInLayout();
			ArrayList<String> mblogImages = MBlogHelper.getMBlogImageUrlList(
					mblog.image_list, 102);
			ArrayList<String> smallImages = MBlogHelper.getMBlogImageUrlList(
					mblog.image_list, 101);
			for (int i = 0; i < imageCount; i++) {
				View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.image_item, null);
				LinearLayout llItemWp = (LinearLayout) v
						.findViewById(R.id.llItemWp);
				// Every item except the last gets a left padding of 5. With three images, items 0
				// and 1 are padded and item 2 is not.
				if (i != imageCount - 1) {
					llItemWp.setPadding(5, 0, 0, 0);
				}
				ImageView imageView = (ImageView) v.findViewById(R.id.ivItem);
				Map<String, String> imageInfo = mblog.image_list.get(i);
				String imageUrl = imageInfo.get("image_small");
				Bitmap loadbitmapDefault = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.default_pic);
				Utils.setSmallPhoto(this, imageUrl, imageUrl, imageView,
						handler, loadbitmapDefault);
				llMBlogImage.addView(v);
				// The list and index ride on view tags, so a single listener body reads the right
				// values at click time. Tapping the second thumbnail opens the viewer at position
				// 1.
				ImageViewerParam ivParam = new ImageViewerParam(mblogImages, i);
				imageView.setTag(R.id.tag_middle, ivParam);
				imageView.setTag(R.id.tag_small, smallImages);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageViewerParam ivParam = (ImageViewerParam) v
								.getTag(R.id.tag_middle);
						@SuppressWarnings("unchecked")
						ArrayList<String> smallImage = (ArrayList<String>) v
								.getTag(R.id.tag_small);
						Utils.showInImageViewer(MBlogDetailActivity.this,
								ivParam.images, smallImage, ivParam.position);
					}
				});
			}

		} else {
			llMBlogImage.setVisibility(View.GONE);
		}

		// The forwarded block is filled in the same way as the main one, using type "root" for its
		// long-text fetch.
		if (mblogParent != null) {
			rlForward.setVisibility(View.VISIBLE);
			// Shown as "@nick : content", for example "@alice : hello".
			String forwardContent = "@" + mblogParent.nick + " : "
					+ mblogParent.raw_content;
			Spannable spanForward = MBlogHelper.getInstance(this)
					.highlightContent(forwardContent);
			tvForwardContent.setText(spanForward);
			tvForwardContent.setTextSize(fontSizeContent);
			tvForwardContent
					.setMovementMethod(LinkMovementMethod.getInstance());
			tvForwardContent.setHighlightColor(getResources().getColor(
					R.color.transparent));
			tvForwardContent.setLinkTextColor(getResources().getColor(
					R.color.mblog_link));
			tv_rootLongTextRemind.setVisibility(View.GONE);
			if (mblogParent.longtextid > 0) {
				tv_rootLongTextRemind.setVisibility(View.VISIBLE);
				LoadLongTextTask task1 = new LoadLongTextTask(MBlogDetailActivity.this);
				task1.execute(new String[] { mblogParent.tid, "root" });
			}

			int imageForwardCount = mblogParent.image_list.size();
			if (imageForwardCount > 0) {
				llForwardMBlogImage.setVisibility(View.VISIBLE);
				llForwardMBlogImage.removeAllViewsInLayout();
				ArrayList<String> mblogForwardImages = MBlogHelper
						.getMBlogImageUrlList(mblogParent.image_list, 102);
				ArrayList<String> smallIForwardmages = MBlogHelper
						.getMBlogImageUrlList(mblogParent.image_list, 101);
				for (int i = 0; i < imageForwardCount; i++) {
					View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.image_item, null);
					LinearLayout llItemWp = (LinearLayout) v
							.findViewById(R.id.llItemWp);
					if (i != imageForwardCount - 1) {
						llItemWp.setPadding(5, 0, 0, 0);
					}

					ImageView imageView = (ImageView) v
							.findViewById(R.id.ivItem);
					Map<String, String> imageInfo = mblogParent.image_list
							.get(i);
					String imageUrl = imageInfo.get("image_small");
					Bitmap loadbitmapDefault = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.default_pic);
					Utils.setSmallPhoto(this, imageUrl, imageUrl, imageView,
							handler, loadbitmapDefault);
					llForwardMBlogImage.addView(v);
					ImageViewerParam ivParam = new ImageViewerParam(
							mblogForwardImages, i);
					imageView.setTag(R.id.tag_middle, ivParam);
					imageView.setTag(R.id.tag_small, smallIForwardmages);
					imageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ImageViewerParam ivParam = (ImageViewerParam) v
											.getTag(R.id.tag_middle);
									@SuppressWarnings("unchecked")
									ArrayList<String> smallImage = (ArrayList<String>) v
											.getTag(R.id.tag_small);
									Utils.showInImageViewer(
											MBlogDetailActivity.this,
											ivParam.images, smallImage,
											ivParam.position);
								}
							});
				}
			} else {
				llForwardMBlogImage.setVisibility(View.GONE);
			}
		}

		btnComment.setText(mblog.replys + "");
		btnRedirect.setText(mblog.forwards + "");
		String time = Utils.formatDate(mblog.addtime, this);
		tvTime.setText(time);
		tvMBlogFrom.setText(mblog.from_string);
		// A post from a channel shows a tappable channel name in place of the source text.
		if (mblog.ch_name != null) {
			tvMBlogFrom.setVisibility(View.GONE);
			tv_whichChannel.setText(mblog.ch_name);
			ll_fromChannel.setVisibility(View.VISIBLE);
		} else {
			ll_fromChannel.setVisibility(View.GONE);
			tvMBlogFrom.setVisibility(View.VISIBLE);
		}
		
		// 检测微博收藏状态
		MblogFavoriteTask task1 = new MblogFavoriteTask(MBlogDetailActivity.this, OP_FAV_CHECK, tvFav, FROM_MBLOG_DETAIL);
		// Checks the favorite state and lets the task update tvFav.
		task1.execute(mblog.tid);
		
		// Item 1 is the back label, which closes the screen, and item 0 is the reload label;
		// handleTitleBarEvent maps both.
		setTitleBar(1, getString(R.string.imageviewer_back),
				getString(R.string.title_mblog_detail),
				getString(R.string.main_reload));
	}

	@Override
	protected void handleTitleBarEvent(int itemId) {
		if (itemId == 1) {
			finish();
		} else if (itemId == 0) {
			reload();
		}
	}

	/**
	 * 评论
	 */
	protected void comment() {
		CommentParam cp = new CommentParam(this, mblog.tid);
		// Inside a group the comment screen receives true and the group id; otherwise it gets
		// false and null.
		if (qid != null) {
			Utils.comment(this, cp, true, qid);
		} else {
			Utils.comment(this, cp, false, null);
		}
	}

	/**
	 * 转播
	 */
	protected void forward() {
		// Same group handling as comment().
		if (qid != null) {
			Utils.forward(this, this.mblog.tid, true, qid);
		} else {
			Utils.forward(this, this.mblog.tid, false, null);
		}
	}

	/** 按钮点击事件 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity. Any view without a branch here, such as tvTime, goes to
		// the base class.
		if (v == rlMBlogDetailTopBar) {
			// 查看用户信息
			Utils.showUserInfo(this, mblog.uid);
		} else if (v == tvFav) {
			// 保存到收藏夹或删除
			int op = OP_FAV_ADD;
			// The static m_isFav flag decides the direction of the favorite toggle.
			if (m_isFav) {
				op = OP_FAV_DELETE;
			}
			MblogFavoriteTask task = new MblogFavoriteTask(this, op, tvFav,
					FROM_MBLOG_DETAIL);
			task.execute(mblog.tid);
		} else if (v == tvMore) {
			// 更多操作
			Account account = AccountUtils.get(this, true);
			String currentUid = mblog.uid;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_weibo_operation);
			// The post owner, or any user whose role is admin, gets the longer menu. That menu is
			// the one whose index 1 is delete in listener.
			if (currentUid.equals(account.uid)
					|| Constants.ROLE_TYPE.equals("admin")) {
				//判断是否是自己或者管理员，显示长的选择样式，否则显示短的选择样式
				builder.setItems(R.array.my_mblog_detail_choose, listener);
			} else {
				builder.setItems(R.array.mblog_detail_choose, listener);
			}
			builder.show();
		} else if (v == btnComment) {
			// 评论
			comment();
		} else if (v == btnRedirect) {
			// 转播
			forward();
		} else if (v == tvComment) {
			// 评论
			comment();
		} else if (v == tvForward) {
			// 转播
			forward();
		} else if (v == bt_Fav) {
			// 增加关注或取消关注
			FriendRelationTask task = new FriendRelationTask(
					MBlogDetailActivity.this, bt_Fav, mblog.uid, friendState,
					"MBlogDetailActivity");

			// Any other friendState value, such as -1 for self, starts no task.
			if (friendState == FRIEND_STATUS_FOLLOW
					|| friendState == FRIEND_STATUS_ALL_FOLLOW) {
				task.execute(FRIEND_OP_DEL_FOLLOW);
			} else if (friendState == FRIEND_STATUS_NOT_FOLLOW
					|| friendState == FRIEND_STATUS_ALL_NOT_FOLLOW) {
				task.execute(FRIEND_OP_ADD_FOLLOW);
			}
		} else if (v == iv_commentRefresh) {
			// 刷新评论列表
			if (refreshTaskFree) {
				commentReload();
			}
		} else if (v == tv_whichChannel) {
			// 去到频道详情
			Channel channel = new Channel();
			// Builds a channel from the post's own fields so the channel list can open without a
			// lookup.
			channel.ch_id = mblog.ch_id + "";
			channel.ch_name = mblog.ch_name;
			channel.purview = mblog.ch_purview;
			Utils.showChannelMBlogList(this, channel);
		} else if (v == tv_commentOrderbyDig) {
			// 评论按热度排序
			tv_commentOrderbyDig.setTextColor(getResources().getColor(
					R.color.color_blue));
			tv_commentOrderbyNew.setTextColor(getResources().getColor(
					R.color.black));

			tv_commentOrderbyDig
					.setBackgroundResource(R.drawable.button_comment_enable);
			tv_commentOrderbyNew
					.setBackgroundResource(R.drawable.button_vote_enable);
			// Clearing first stops the id and orderby pairs from piling up. Without it, a second
			// tap would send two orderby values.
			otherParams.clear();
			setOtherParams(new BasicNameValuePair("id", mblog.tid));
			setOtherParams(new BasicNameValuePair("orderby", "dig"));
			commentReload();
		} else if (v == tv_commentOrderbyNew) {
			// 评论按时间排序
			tv_commentOrderbyDig.setTextColor(getResources().getColor(
					R.color.black));
			tv_commentOrderbyNew.setTextColor(getResources().getColor(
					R.color.color_blue));

			tv_commentOrderbyDig
					.setBackgroundResource(R.drawable.button_vote_enable);
			tv_commentOrderbyNew
					.setBackgroundResource(R.drawable.button_comment_enable);
			otherParams.clear();
			setOtherParams(new BasicNameValuePair("id", mblog.tid));
			setOtherParams(new BasicNameValuePair("orderby", "new"));
			commentReload();
		} else if (v == rl_detail_dig) {
			// 点赞
			if (mblog.uid.equals(account.uid)) {
				Utils.showToast(this, R.string.can_not_dig_owm_mblog,
						Toast.LENGTH_SHORT);
			} else {
				// The UI updates before the server answers. A count of 7 shows 8 at once, while
				// mblog.digcounts itself stays 7. The area is disabled so the dig cannot be sent
				// twice.
				Utils.Shake(this, rl_detail_dig, true);
				iv_detail_IsDig.setBackgroundResource(R.drawable.icon_for_active);
				tv_detail_digNum.setTextColor(getResources().getColor(
						R.color.red));
				tv_detail_digNum.setText((mblog.digcounts + 1) + "");
				rl_detail_dig
						.setBackgroundResource(R.drawable.button_vote_active);
				tv_digNumAddOne.setVisibility(View.VISIBLE);
				tv_digNumAddOne.startAnimation(animation);
				rl_detail_dig.setEnabled(false);
				DigMblogAsyncTask task = new DigMblogAsyncTask(this,
						rl_detail_dig, iv_detail_IsDig, tv_detail_digNum);
				task.execute(new String[] { "ADD_DIG", mblog.tid });
				// Hides the "+1" label one second after it appears.
				new Handler().postDelayed(new Runnable() {
					@Override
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
	 * 返回评论列表的评论条数。
	 * 
	 * @return 评论条数。
	 */
	public int getCommentCount() {
		// Returns 0 while nothing has loaded or after a reset.
		int count = 0;
		if (commentMbBlogList != null) {
			count = commentMbBlogList.listMBlog.size();
		}
		return count;
	}

	/**
	 *
	 * getMBlogList
	 *
	 * @param isRefresh
	 *            是否是刷新，区别于一般的获取列表内容
	 * @param p
	 *            请求参数
	 */
	public void loadMBlogList(boolean isRefresh, List<NameValuePair> p) {
		// Calls made while a load is running are dropped rather than queued. The request is
		// otherParams followed by p; with the new order and page 2 it becomes id, orderby=new,
		// page=2.
		if (taskCommentFree) {
			this.isRefresh = isRefresh;
			getCommentTask = new getCommentTask();
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			if (otherParams != null && otherParams.size() > 0) {
				getParams.addAll(otherParams);
			}
			if (p != null) {
				getParams.addAll(p);
			}

			getCommentTask.execute(getParams);
		}
	}

	/**
	 * 按参数载入评论列表数据
	 *
	 */
	class getCommentTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {

		/**
		 * Holds the page fetched in the background until onPostExecute merges it on the UI thread.
		 */
		private MBlogList loadedMBlogs;

		@Override
		protected Integer doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			// Codes 200, 400 and 600 are handled. On a refresh, 400 and 600 drop the old list so
			// the empty state can show.
			if (params.length > 0) {
				getData = params[0];
			}
			MBlogListDataSource dataSource = Controller.getInstance(
					MBlogDetailActivity.this).getMBlogList(
					ApiUtils.MBlogListType.MBlogListTypeComment, getData);
			int code = dataSource.code;
			if (code == 200) {
				loadedMBlogs = dataSource.mblogs;
			} else if (code == 400) {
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
		protected void onPreExecute() {
			startLoadMBlogList();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			int code = ret.intValue();
			if (code == 200) {
				// An existing non-empty list takes the new page's paging fields and appends its
				// items. Otherwise the new page replaces the list. For example, 10 loaded plus 10
				// fetched gives 20 items.
				if (commentMbBlogList != null
						&& commentMbBlogList.listMBlog.size() >= 1) {
					commentMbBlogList.page_next = loadedMBlogs.page_next;
					commentMbBlogList.page = loadedMBlogs.page;
					commentMbBlogList.iTotalNum = loadedMBlogs.iTotalNum;
					commentMbBlogList.listMBlog
							.addAll(loadedMBlogs.listMBlog);
					commentMbBlogList.listParentMBlog
							.putAll(loadedMBlogs.listParentMBlog);
				} else {
					commentMbBlogList = loadedMBlogs;
				}
			}
			// Both footers are removed first, and only the empty-list case adds one back.
			commentListView.removeFooterView(loadingComment);
			commentListView.removeFooterView(commentFooter);
			// Success with zero comments is treated like 400, so the no-comment tip appears.
			if (code == 200
					&& commentMbBlogList.listMBlog.size() < 1) {
				code = 400;
			}
			if (code == 200) {
				commentAdapter.setMBlogList(commentMbBlogList);
				commentAdapter.notifyDataSetChanged();
				tv_commentCount.setText(commentMbBlogList.iTotalNum + "");
				btnComment.setText(commentMbBlogList.iTotalNum + "");
			} else if (code == 400) {
				// The empty tip only shows on a refresh or the first load. An empty load-more
				// leaves the current rows as they are.
				if (isRefresh || isFirstLoading) {
					commentAdapter.setMBlogList(commentMbBlogList);
					commentAdapter.notifyDataSetChanged();
					TextView tvTips = (TextView) commentFooter
							.findViewById(R.id.tvTips);
					int resId = R.string.tips_no_comment;
					tvTips.setText(resId);
					commentListView.addFooterView(commentFooter);
				}
			} else if (code == 600) {
				Utils.showToast(MBlogDetailActivity.this, R.string.error_600,
						Toast.LENGTH_SHORT);
			}

			// Runs for every code, so the gate and the progress views are always reset.
			finishLoadMBlogList();
		}
	}

	/**
	 * 获取新评论数据列表
	 *
	 */
	public void loadMBlogList() {
		loadMBlogList(false, null);
	}

	/**
	 * 刷新评论数据列表
	 */
	public void reloadMBlogList() {
		// Disabled until finishLoadMBlogList turns it back on, which blocks repeated refresh taps.
		iv_commentRefresh.setEnabled(false);
		loadMBlogList(true, null);
	}

	/**
	 *
	 * loadMoreMBlogList
	 * 加载更多
	 *
	 */
	public void loadMoreMBlogList(View view) {
		if (view != null) {
			comment_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
			comment_pbMoreWait.setVisibility(View.VISIBLE);
		}
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Asks for the page number that the last response gave as page_next.
		p.add(new BasicNameValuePair("page", commentMbBlogList.page_next + ""));
		loadMBlogList(false, p);
	}

	/**
	 * 开始载入评论列表
	 */
	protected void startLoadMBlogList() {
		// Closes the load gate before the request starts.
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.GONE);
			ly.progressButton.setVisibility(View.VISIBLE);
		}
		taskCommentFree = false;
	}

	/**
	 * 评论列表载入完成或取消
	 */
	protected void finishLoadMBlogList() {
		// Cancels the waiting tips only once, at the end of the first load.
		if (isFirstLoading) {
			isFirstLoading = false;
			cancelWaitTips();
		}
		if (isRefreshRight) {
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressButton.setVisibility(View.GONE);
		}
		isRefresh = false;
		taskCommentFree = true;
		closeMoreWaitProgress();
		iv_commentRefresh.setEnabled(true);
	}

	/**
	 * 关闭更多等待进度。
	 */
	protected void closeMoreWaitProgress() {
		// Safe to call repeatedly; after the first call the field is null.
		if (m_pbMoreWait != null) {
			m_pbMoreWait.setVisibility(View.GONE);
		}
		m_pbMoreWait = null;
	}

	/**
	 * 刷新
	 */
	protected void reload() {
		// Resets the comment list and also re-fetches the post itself. commentReload does the same
		// steps without the post fetch.
		commentListView.setSelection(0);
		commentMbBlogList = null;
		commentAdapter.setMBlogList(commentMbBlogList);
		commentAdapter.notifyDataSetChanged();
		commentListView.addFooterView(loadingComment);
		reloadMBlogList();
		RefreshMBlogTask refreshMBlogTask = new RefreshMBlogTask(this);
		refreshMBlogTask.execute(new String[]{mblog.tid});
	}

	/**
	 * 刷新评论列表
	 */
	protected void commentReload() {
		// Scrolls to the top, empties the adapter and shows the loading footer before the refresh
		// request starts.
		commentListView.setSelection(0);
		commentMbBlogList = null;
		commentAdapter.setMBlogList(commentMbBlogList);
		commentAdapter.notifyDataSetChanged();
		commentListView.addFooterView(loadingComment);
		reloadMBlogList();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Position 0 is the header, so an index of -1 is ignored. An index equal to the comment
		// count is the "more" row. With 10 comments, position 11 gives index 10 and loads the next
		// page.
		if (getCommentCount() >= 1) {
			commentItemPosition = position - 1;
			if (commentItemPosition == getCommentCount()) {
				loadMoreMBlogList(view);
			} else if (commentItemPosition >= 0) {
				Account account = AccountUtils.get(MBlogDetailActivity.this,
						true);
				String currentUid = commentMbBlogList.listMBlog
						.get(commentItemPosition).uid;
				AlertDialog.Builder builder = new AlertDialog.Builder(MBlogDetailActivity.this);
				builder.setTitle(R.string.menu_weibo_operation);
				// Choice of menu: another user's short comment gets choose3 with listener2 for
				// admins, otherwise choose1 with listener1. Another user's long comment gets
				// choose4 or choose2 with listener1. The user's own long comment gets choose4 with
				// listener1, and own short comments get choose3 with listener2.
				if (!currentUid.equals(account.uid)
						&& commentMbBlogList.listMBlog.get(commentItemPosition).longtextid <= 0) {
					// 非自己的短评论
					if (Constants.ROLE_TYPE.equals("admin")) {
						// 管理员，包含删除
						builder.setItems(R.array.mblog_detail_comment_choose3, commentListener2);
					} else {
						builder.setItems(R.array.mblog_detail_comment_choose1, commentListener1);
					}
				} else if (!currentUid.equals(account.uid)
						&& commentMbBlogList.listMBlog.get(commentItemPosition).longtextid > 0) {
					// 非自己的长评论
					if (Constants.ROLE_TYPE.equals("admin")) {
						// 包含删除
						builder.setItems(R.array.mblog_detail_comment_choose4, commentListener1);
					} else {
						//不包含删除
						builder.setItems(R.array.mblog_detail_comment_choose2, commentListener1);
					}
				} else if (commentMbBlogList.listMBlog.get(commentItemPosition).longtextid > 0) {
					// 自己的长评论
					builder.setItems(R.array.mblog_detail_comment_choose4, commentListener1);
				} else {
					// 自己的短评论，显示的是3项
					builder.setItems(R.array.mblog_detail_comment_choose3, commentListener2);
				}
				builder.show();
			}
		}

	}

	/**
	 * 长微博处理异步任务
	 *
	 */
	public class LoadLongTextTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Fetches the full post by tid in the background. type "row" targets the post text and
		 * "root" the forwarded text. Code 200 replaces the text, 600 writes a failure note into
		 * the reminder, and any other code leaves the reminder as it is.
		 */
		private Context c;

		public LoadLongTextTask(Context context) {
			this.c = context;
		}

		public String type;
		public MBlog mBlog;

		@Override
		protected Integer doInBackground(String... params) {
			System.out.println("BBBBB------------>");
			String tid = (String) params[0];
			type = params[1];
			MBlogDetailDataSource mblogDetailDataSource = Controller.getInstance(c).getMBlogDetail(tid);
			System.out.println("CCCCC------------>");
			// mBlog is only set on 200, and onPostExecute only reads it in that case.
			if (mblogDetailDataSource.code == 200) {
				mBlog = mblogDetailDataSource.mblogDetail;
			}
			return mblogDetailDataSource.code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret.intValue() == 200) {
				if (type.equals("row")) {
					Spannable s = MBlogHelper.getInstance(MBlogDetailActivity.this).highlightContent(mBlog.raw_content);
					tvContent.setText(s);
					tvContent.setMovementMethod(LinkMovementMethod.getInstance());
					tvContent.setHighlightColor(MBlogDetailActivity.this.getResources().getColor(R.color.transparent));
					tvContent.setLinkTextColor(MBlogDetailActivity.this.getResources().getColor(R.color.mblog_link));
					tv_longTextRemind.setVisibility(View.GONE);
				} else if (type.equals("root")) {
					// Rebuilds the "@nick : content" form used for the forwarded block.
					String forwardContent = "@" + mBlog.nick + " : "
							+ mBlog.raw_content;
					Spannable s = MBlogHelper.getInstance(MBlogDetailActivity.this).highlightContent(forwardContent);
					tvForwardContent.setText(s);
					tvForwardContent.setMovementMethod(LinkMovementMethod.getInstance());
					tvForwardContent.setHighlightColor(MBlogDetailActivity.this.getResources().getColor(R.color.transparent));
					tvForwardContent.setLinkTextColor(MBlogDetailActivity.this.getResources().getColor(R.color.mblog_link));
					tv_rootLongTextRemind.setVisibility(View.GONE);
				}
			} else if (ret.intValue() == 600) {
				if (type.equals("row")) {
					tv_longTextRemind.setText(MBlogDetailActivity.this.getResources().getString(R.string.load_lonttext_fail));
				} else if (type.equals("root")) {
					tv_rootLongTextRemind.setText(MBlogDetailActivity.this.getResources().getString(R.string.load_lonttext_fail));
				}
			}

		}

	}

	/**
	 * 删除微博或评论的异步任务
	 *
	 */
	class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Either "MBLOG" or "COMMENT". Both go through the same deleteMBlog call, and the type
		 * only changes what happens after success.
		 */
		String deleteType;

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			deleteType = params[1];
			int code = Controller.getInstance(MBlogDetailActivity.this).deleteMBlog(tid);
			return code;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret.intValue() == 200) {
				Utils.showToast(MBlogDetailActivity.this, R.string.delete_mblog_success, Toast.LENGTH_SHORT);
				if (deleteType.equals("MBLOG")) {
					MBlogDetailActivity.this.finish();
				} else if (deleteType.equals("COMMENT")) {
					// Removes the row at the index stored when the comment was tapped.
					commentAdapter.deleteItem(commentItemPosition);
					commentAdapter.notifyDataSetChanged();
				}
			} else {
				Utils.showToast(MBlogDetailActivity.this, R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
			}
			// The waiting overlay shown in onPreExecute is hidden whatever the result.
			ll_deleteMblogWaiting.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			ll_deleteMblogWaiting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求单条微博信息的异步任务
	 *
	 */
	public class RefreshMBlogTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Replaces mblog and mblogParent in the background; on success onPostExecute rebuilds the
		 * header through setMBlogDetail.
		 */
		private Context c;
		public RefreshMBlogTask(Context context) {
			this.c = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tid = params[0];
			MBlogDetailDataSource mblogDetailDataSource = Controller.getInstance(c).getMBlogDetail(tid);
			if (mblogDetailDataSource.code == 200) {
				mblog = mblogDetailDataSource.mblogDetail;
				// The forwarded original comes from the refreshed post's root_topic.
				mblogParent = mblog.root_topic;
			}
			return mblogDetailDataSource.code;
		}

		@Override
		protected void onCancelled() {
			refreshTaskFree = true;
			cancelWaitTips();
		}

		@Override
		protected void onPreExecute() {
			// Blocks the comment refresh icon and shows a waiting tip until the task ends or is
			// cancelled.
			refreshTaskFree = false;
			showWaitTips(R.string.ptr_refreshing);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (ret.intValue() == 200) {
				setMBlogDetail();
			}
			refreshTaskFree = true;
			cancelWaitTips();
		}

	}

	/**
	 * 删除评论的提示框
	 *
	 */
	private void deleteCommentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MBlogDetailActivity.this);
		builder.setTitle(R.string.attention);
		builder.setMessage(R.string.is_want_delete_comment);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the comment that the menu listener stored in selectComment.
						DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
						deleteMBlogTask.execute(new String[] {
								selectComment.tid, "COMMENT" });
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * 初始化视图
	 */
	public void init() {
		// Most views sit inside commentHead, so they scroll with the comments. tvComment,
		// tvForward, tvMore and tvFav come from the activity layout instead.
		ll_deleteMblogWaiting = (LinearLayout) findViewById(R.id.ll_mblogdetail_middle_waiting);
		// The adapter starts with commentMbBlogList, which is null at this point; getCommentTask
		// gives it the list later.
		commentAdapter = new MBlogListAdapter(this, handler, commentMbBlogList,
				ApiUtils.MBlogListType.MBlogListTypeComment);
		commentAdapter.setMoreResId(moreResId);

		commentHead = this.getLayoutInflater().inflate(
				R.layout.mblog_detail_head_item, null);
		commentFooter = (View) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_footer_tips, null);
		loadingComment = (View) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.comment_footer_loading, null);

		commentListView = (ListView) findViewById(R.id.lv_mblogDetailComment);
		tv_commentCount = (TextView) commentHead
				.findViewById(R.id.tv_mblog_detail_head_commentCount);
		iv_commentRefresh = (ImageView) commentHead
				.findViewById(R.id.iv_mblog_detail_head_commentRefresh);
		iv_commentRefresh.setOnClickListener(this);
		tv_longTextRemind = (TextView) commentHead
				.findViewById(R.id.tv_detail_longtextRemiand);
		tv_rootLongTextRemind = (TextView) commentHead
				.findViewById(R.id.tv_detail_rootLongtextRemiand);

		bt_Fav = (Button) commentHead.findViewById(R.id.bt_detailFav);
		bt_Fav.setOnClickListener(this);

		rlMBlogDetailTopBar = (RelativeLayout) commentHead
				.findViewById(R.id.rlMBlogDetailTopBar);
		rlMBlogDetailTopBar.setOnClickListener(this);

		include_faceAndPic = commentHead.findViewById(R.id.include_mblogDetailHead);

		ivAuthor = (ImageView) include_faceAndPic.findViewById(R.id.ivAuthor);
		iv_vipPic = (ImageView) include_faceAndPic.findViewById(R.id.ivVipPic);
		tvNick = (TextView) commentHead.findViewById(R.id.tvNick);
		tvContent = (TextView) commentHead.findViewById(R.id.tvContent);
		llMBlogImage = (LinearLayout) commentHead.findViewById(R.id.rlMBlogImage);
		rlForward = (RelativeLayout) commentHead.findViewById(R.id.rlForward);
		tvForwardContent = (TextView) commentHead.findViewById(R.id.tvForwardContent);
		llForwardMBlogImage = (LinearLayout) commentHead.findViewById(R.id.rlForwardMBlogImage);
		btnRedirect = (Button) commentHead.findViewById(R.id.btn_redirect);
		btnRedirect.setOnClickListener(this);
		btnComment = (Button) commentHead.findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(this);
		tvTime = (TextView) commentHead.findViewById(R.id.tvTime);
		// onClick has no branch for this view, so the click goes to the base class.
		tvTime.setOnClickListener(this);
		tvMBlogFrom = (TextView) commentHead.findViewById(R.id.tvMBlogFrom);
		tvMBlogFrom.setOnClickListener(this);
		tv_whichChannel = (TextView) commentHead.findViewById(R.id.tv_whichChannel);
		tv_whichChannel.setOnClickListener(this);
		ll_fromChannel = (LinearLayout) commentHead.findViewById(R.id.ll_fromChannel);

		tv_commentOrderbyDig = (TextView) commentHead.findViewById(R.id.tv_mblog_detail_head_orderby_dig);
		tv_commentOrderbyDig.setOnClickListener(this);
		tv_commentOrderbyNew = (TextView) commentHead.findViewById(R.id.tv_mblog_detail_head_orderby_new);
		tv_commentOrderbyNew.setOnClickListener(this);
		// Played on tv_digNumAddOne when the user digs the post.
		animation = AnimationUtils.loadAnimation(MBlogDetailActivity.this,
				R.anim.dig_num_add_one);
		rl_detail_dig = (RelativeLayout) commentHead.findViewById(R.id.rl_detail_dig);
		rl_detail_dig.setOnClickListener(this);
		iv_detail_IsDig = (ImageView) commentHead.findViewById(R.id.iv_detail_isDig);
		tv_detail_digNum = (TextView) commentHead.findViewById(R.id.tv_detail_mblogDetailDigNum);
		tv_digNumAddOne = (TextView) commentHead.findViewById(R.id.tv_addOneDig);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvComment.setOnClickListener(this);
		tvForward = (TextView) findViewById(R.id.tvForward);
		tvForward.setOnClickListener(this);
		tvMore = (TextView) findViewById(R.id.tv_mblogDetailMore);
		tvMore.setOnClickListener(this);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvFav.setOnClickListener(this);
	}

	public class DetailNumChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the counts from the mblog fields already held, not from the broadcast, and then
			// reloads the comments.
			btnComment.setText(mblog.replys + "");
			btnRedirect.setText(mblog.forwards + "");
			commentReload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Carries the full image list and the tapped index to the image viewer through a view tag.
	 */
	public class ImageViewerParam {
		public ArrayList<String> images;
		public int position;

		public ImageViewerParam(ArrayList<String> aryImages, int pos) {
			images = aryImages;
			position = pos;
		}
	}
}
