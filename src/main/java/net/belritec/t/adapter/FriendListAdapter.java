/*
 * Feeds a list or grid of friends, adding a trailing "more" row when the friend list reports a
 * later page. getCount caches the friend count in m_listCount, and getItem and getItemViewType
 * read it, so getCount must run after each data change before rows are bound. getView inflates a
 * gallery or list layout and binds it through a holder. It tags the operation button with a
 * FollowParam. A click starts a FollowThread that calls the Controller off the UI, then posts back
 * through the handler to update the button, the friend's relation and the next operation.
 */
package net.belritec.t.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ImageDownloadParam;
import net.belritec.t.models.Account;
import net.belritec.t.models.Friend;
import net.belritec.t.models.FriendList;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils.FriendListType;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.AsynImageLoader;
import net.belritec.t.utils.Utils;

public class FriendListAdapter extends BaseAdapter {
	/**
	 * Loaded once in the constructor; its uid is compared in getView to hide the button on the
	 * signed-in user's own row.
	 */
	Account account;
	/**
	 * Chooses the gallery or list layout, and whether the button means unblock (blacklist) or
	 * follow/unfollow.
	 */
	protected FriendListType listType = FriendListType.FriendListTypeFans;
	public View viewMore;
	private static final int FRIEND_STATUS_MY = -1;
	/**
	 * Codes matched against Friend.is_follow_relation: getView shows a follow button for 2 and 0
	 * and an unfollow button for 1 and 3.
	 */
	private static final int FRIEND_STATUS_FOLLOW = 1;
	private static final int FRIEND_STATUS_NOT_FOLLOW = 2;
	private static final int FRIEND_STATUS_BLACK = -1;
	private static final int FRIEND_STATUS_ALL_FOLLOW = 3;
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0;
	
	/**
	 * Operation codes stored in FollowParam.op and switched on by FollowThread, both for the
	 * server call and for the result handling.
	 */
	public static final int FRIEND_OP_ADD_FOLLOW = 101;
	public static final int FRIEND_OP_DEL_FOLLOW = 102;
	public static final int FRIEND_OP_ADD_BLACKLIST = 103;
	public static final int FRIEND_OP_DEL_BLACKLIST = 104;
	private Context context;
	/**
	 * Last position passed to getView, so it tracks drawing order rather than a selection.
	 */
	int currentPosition = 0;
	private Handler handler;
	private FriendList friends;

	private AsynImageLoader authorAsynLoader;
	private Bitmap bitmapDefaultAuthor;

	private final int TYPE_FRIEND_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE = 2;
	/**
	 * Friend count cached by getCount; position equal to it is the "more" row.
	 */
	private int m_listCount = 0;

	/**
	 * getView passes bitmapDefaultAuthor as the placeholder, so call this only once the adapter's
	 * rows will no longer be bound.
	 */
	public void releaseAuthorCache() {
		bitmapDefaultAuthor.recycle();
		authorAsynLoader.releaseBitmapCache();
	}

	public FriendListAdapter(Context context, Handler handler, FriendList friends, FriendListType listType) {
		super();

		this.context = context;
		this.handler = handler;
		this.friends = friends;
		this.listType = listType;
		this.authorAsynLoader = new AsynImageLoader(handler);
		this.bitmapDefaultAuthor = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.portrait);
		this.account = AccountUtils.get(context, true);
	}

	/**
	 * The new list shows only after notifyDataSetChanged, which also makes getCount refresh
	 * m_listCount.
	 */
	public void setFriendList(FriendList frindList) {
		this.friends = frindList;
	}
	public void setListType(FriendListType listtype){
		this.listType = listtype;
	}
	@Override
	public int getCount() {
		// Example: 20 friends with page 1 and page_next 2 gives 21 rows, row 20 being the "more"
		// row. An empty or null list gives 0 even when a next page exists.
		int nCount = 0;

		if (friends != null) {
			m_listCount = friends.listFriend.size();

			if (m_listCount > 0) {
				if (friends.page_next > friends.page) {
					nCount = m_listCount + 1;
				} else {
					nCount = m_listCount;
				}
			}
		}

		return nCount;
	}

	@Override
	public Friend getItem(int position) {
		Friend friend = null;

		// The "more" row's position equals m_listCount, so it yields null instead of reading past
		// the list.
		if (position < m_listCount) {
			friend = friends.listFriend.get(position);
		}

		return friend;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public int getItemViewType(int position) {
		if (position == m_listCount) {
			return TYPE_MORE_ITEM;
		}

		return TYPE_FRIEND_ITEM;
	}

	/**
	 * Two types keep the list from handing a friend row's view to the "more" row or the reverse,
	 * so the holder casts below match the tag.
	 */
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentPosition = position;
		
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_FRIEND_ITEM:
				// The gallery layout uses different view ids from the list layout, so the holder
				// lookups differ as well.
				if (listType== FriendListType.FriendListTypeGallery) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.member_item_view_gallery, null);
				}
				else
				{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.member_item_view, null);
				}
				FriendViewHolder fHolder = new FriendViewHolder();
				if (listType== FriendListType.FriendListTypeGallery) {
					fHolder.ivVipPic = (ImageView) convertView.findViewById(R.id.ivVipPic);
					fHolder.ivAuthor = (ImageView) convertView.findViewById(R.id.ivAuthor);
					fHolder.tvNick = (TextView) convertView.findViewById(R.id.grid_nickname);
					fHolder.tvArea = (TextView) convertView.findViewById(R.id.grid_province);
					fHolder.tvUerinfo = (TextView) convertView.findViewById(R.id.grid_topic_count);
					fHolder.btnOperation = (Button) convertView.findViewById(R.id.grid_Operation);
				}
				else{
					// In the list layout the avatar and VIP badge sit inside the head container,
					// so they are looked up from it.
					fHolder.include_faceAndVip = convertView.findViewById(R.id.member_rl_head);
					fHolder.ivVipPic = (ImageView) fHolder.include_faceAndVip.findViewById(R.id.ivVipPic);
					fHolder.ivAuthor = (ImageView) fHolder.include_faceAndVip.findViewById(R.id.ivAuthor);
					fHolder.tvNick = (TextView) convertView.findViewById(R.id.tvNick);
					fHolder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
					fHolder.tvUerinfo = (TextView) convertView.findViewById(R.id.tvUerinfo);
					fHolder.btnOperation = (Button) convertView.findViewById(R.id.btnOperation);
				}
				convertView.setTag(fHolder);
				break;
			case TYPE_MORE_ITEM:
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.more_list_item_view, null);

				MoreItemViewHolder fMoreItemholder = new MoreItemViewHolder();

				fMoreItemholder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
				fMoreItemholder.pbMoreWait = (ProgressBar) convertView.findViewById(R.id.pbMoreWait);

				convertView.setTag(fMoreItemholder);

				// Kept public so the owner can reach the footer. A freshly inflated footer returns
				// here without the reset below that hides its progress bar.
				viewMore = convertView;

				return convertView;
			}
		}

		switch (type) {
		case TYPE_FRIEND_ITEM:
			FriendViewHolder friendViewHolder = (FriendViewHolder) convertView.getTag();
			Friend friend = getItem(position);
			// The avatar downloads from friend.face into a per-uid cache path. The default
			// portrait shows until it arrives.
			String path = AppDirHelper.getNetInstance(context).getAuthorPath(friend.uid,
					101);
			ImageDownloadParam imageDownloadParam = new ImageDownloadParam(friend.face, path,
					friend.uid, 259200L);
			authorAsynLoader.loadBitmap(imageDownloadParam, friendViewHolder.ivAuthor,
					bitmapDefaultAuthor);

			String vipPic = friend.vip_pic;
			// Visibility is set on both branches because a recycled row may still carry the
			// previous friend's badge state.
			if (vipPic == null) {
				friendViewHolder.ivVipPic.setVisibility(View.GONE);
			} else {
				Utils.setVipImage(context, vipPic, vipPic, friendViewHolder.ivVipPic, handler);
				friendViewHolder.ivVipPic.setVisibility(View.VISIBLE);
			}

			friendViewHolder.tvNick.setText(friend.nick);

			String strArea = friend.province + " " + friend.city;
			friendViewHolder.tvArea.setText(strArea);

			// The two format strings are joined before formatting, so the first takes fans_count
			// and the second topic_count, in that order.
			String strInfo = context.getString(R.string.format_fans_count) + " | "
					+ context.getString(R.string.fromat_mblog_count);
			strInfo = String.format(strInfo, friend.fans_count, friend.topic_count);
			friendViewHolder.tvUerinfo.setText(strInfo);
			// A new param on every bind keeps the button's tag pointing at the friend now shown.
			// FollowThread's reuse check depends on this.
			FollowParam fp = new FollowParam();
			fp.button = friendViewHolder.btnOperation;
			fp.postion = position;
			fp.uid = friend.uid;
			fp.friend = friend;
			// In a blacklist every row offers unblock, whatever its follow relation.
			if (listType == FriendListType.FriendListTypeBlack) {
				friendViewHolder.btnOperation.setText(context
						.getString(R.string.cancle_black_user));
				friendViewHolder.btnOperation.setBackgroundResource(R.drawable.follow_cancel_button_selector);
				friendViewHolder.btnOperation.setVisibility(View.VISIBLE);
				fp.op = FRIEND_OP_DEL_BLACKLIST;
			} else {
				if (friend.is_follow_relation == FRIEND_STATUS_NOT_FOLLOW
						|| friend.is_follow_relation == FRIEND_STATUS_ALL_NOT_FOLLOW) {
					friendViewHolder.btnOperation.setText(context.getString(R.string.follow));
					friendViewHolder.btnOperation.setBackgroundResource(R.drawable.follow_button_selector);
					friendViewHolder.btnOperation.setVisibility(View.VISIBLE);
					fp.op = FRIEND_OP_ADD_FOLLOW;
				} else if(friend.uid.equals(account.uid)){
					// INVISIBLE keeps the button's space so the row layout does not shift. fp.op
					// stays 0, which FollowThread's default case ignores.
					friendViewHolder.btnOperation.setVisibility(View.INVISIBLE);
					
				} else if (friend.is_follow_relation == FRIEND_STATUS_FOLLOW
						|| friend.is_follow_relation == FRIEND_STATUS_ALL_FOLLOW) {
					friendViewHolder.btnOperation.setText(context
							.getString(R.string.cancle_follow));
					friendViewHolder.btnOperation.setBackgroundResource(R.drawable.follow_cancel_button_selector);
					friendViewHolder.btnOperation.setVisibility(View.VISIBLE);
					fp.op = FRIEND_OP_DEL_FOLLOW;
				}
			}
			friendViewHolder.btnOperation.setTag(fp);
			// The tag is read at click time, so a second click sees the op that an earlier
			// successful operation wrote back.
			friendViewHolder.btnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FollowParam fp=(FollowParam)v.getTag();
					// The Controller call runs on its own thread. Each click starts another one,
					// and nothing disables the button meanwhile.
					new Thread(new FollowThread(context,
							fp)).start();
				}
			});
			break;
		case TYPE_MORE_ITEM:
			MoreItemViewHolder fMoreItemholder = (MoreItemViewHolder) convertView.getTag();
			fMoreItemholder.pbMoreWait.setVisibility(View.GONE);

			viewMore = convertView;
			break;
		}

		return convertView;
	}

	public class FriendViewHolder {
		View include_faceAndVip;
		ImageView ivVipPic;
		ImageView ivAuthor;
		TextView tvNick;
		TextView tvArea;
		TextView tvUerinfo;
		Button btnOperation;
	}

	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}
	public class FollowParam{
		public String uid;
		public int op;
		public int postion;
		public Button button;
		public Friend friend;
		
	}
	public class FollowThread implements Runnable {
		private Context c;
		/**
		 * Written on the worker thread and read in the runnable posted afterwards.
		 */
		private int code;
		private int op;
		private FollowParam followParam;
		public FollowThread(Context c, FollowParam fp) {
			this.c = c;
			// op is copied now, so the success path rewriting fp.op does not change what this run
			// reports.
			this.op = fp.op;
			this.followParam=fp;
		}

		public void run() {
			String uid=followParam.uid;
			// An unknown op returns before posting, so the user sees neither a change nor a toast.
			switch (op) {
			case FRIEND_OP_ADD_FOLLOW:
				code = Controller.getInstance(c).addFollow(uid);
				break;
			case FRIEND_OP_DEL_FOLLOW:
				code = Controller.getInstance(c).deleteFollow(uid);
				break;
			case FRIEND_OP_ADD_BLACKLIST:
				code = Controller.getInstance(c).addBlack(uid);
				break;
			case FRIEND_OP_DEL_BLACKLIST:
				code = Controller.getInstance(c).delBlack(uid);
				break;
			default:
				return;
			}
			// Posting to the adapter's handler moves the view updates onto the handler's thread.
			handler.post(new Runnable() {
				public void run() {
					// Only 200 counts as success; any other code leaves the friend unchanged and
					// shows a failure toast.
					if (code == 200) {

						Friend friend = followParam.friend;
						if (((FollowParam) followParam.button.getTag()).friend != friend) {// 按钮已复用给别的好友，不再改它
							// The friend's relation and the list entry below are still updated.
							// Only the on-screen button is spared.
							followParam.button = new Button(c);
						}
						switch (op) {
						case FRIEND_OP_ADD_FOLLOW:
							followParam.button.setText(c
									.getString(R.string.cancle_follow));
							followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
							friend.is_follow_relation = FRIEND_STATUS_FOLLOW;
							break;
						case FRIEND_OP_DEL_FOLLOW:
							followParam.button.setText(c
									.getString(R.string.follow));
							followParam.button.setBackgroundResource(R.drawable.follow_button_selector);
						
							friend.is_follow_relation = FRIEND_STATUS_NOT_FOLLOW;
							break;
						case FRIEND_OP_ADD_BLACKLIST:
							followParam.button.setText(c
									.getString(R.string.cancle_black_user));
							followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
							friend.is_follow_relation = FRIEND_STATUS_BLACK;
							break;
						case FRIEND_OP_DEL_BLACKLIST:
							followParam.button.setText(c
									.getString(R.string.add_to_blacklist));
							followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
							friend.is_follow_relation = FRIEND_STATUS_NOT_FOLLOW;
							break;
						default:
							return;
						}
						// The position was recorded at bind time. The write happens only while the
						// same friend object is still in the list.
						if (friends != null && friends.listFriend.contains(friend)) {
							friends.listFriend.set(followParam.postion, friend);
						}
						
						// Picks the button's next op from the new relation. After a successful
						// unblock, the relation becomes 2, and in a blacklist the op becomes
						// FRIEND_OP_ADD_BLACKLIST, matching the "add to blacklist" text just set.
						if (friend.is_follow_relation == FRIEND_STATUS_NOT_FOLLOW) {
							if(listType == FriendListType.FriendListTypeBlack){
								followParam.op = FRIEND_OP_ADD_BLACKLIST;
							}else{
								followParam.op = FRIEND_OP_ADD_FOLLOW;
							}
							
						}else if(friend.is_follow_relation == FRIEND_STATUS_FOLLOW || friend.is_follow_relation == FRIEND_STATUS_ALL_FOLLOW){
							followParam.op = FRIEND_OP_DEL_FOLLOW;
						}else if(friend.is_follow_relation == FRIEND_STATUS_BLACK){
							followParam.op = FRIEND_OP_DEL_BLACKLIST;
						}
						// Re-tagging makes the next click send the op chosen above.
						followParam.button.setTag(followParam);
						
					} else {
						String opTips;
						// The toast names the operation that failed. The button and the friend's
						// relation stay as they were, so the user can retry.
						switch (op) {							
							case FRIEND_OP_ADD_FOLLOW:
								opTips = c.getString(R.string.tips_add_follow_fail);
								break;
							case FRIEND_OP_DEL_FOLLOW:
								opTips = c.getString(R.string.tips_del_follow_fail);
								break;
							case FRIEND_OP_ADD_BLACKLIST:
								opTips = c.getString(R.string.tips_add_black_fail);
								break;
							case FRIEND_OP_DEL_BLACKLIST:
								opTips = c.getString(R.string.tips_del_black_fail);
								break;
							default:
								c.getString(R.string.error_403);								
								return;
							}
						Utils.showToast(c,opTips,Toast.LENGTH_SHORT);
						}
					}
			});
		}
	}
}
