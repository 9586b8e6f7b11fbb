/*
 * Feeds a list view with friends from a FriendList, adding a trailing "more" row when the list
 * reports a later page. Each friend row gets a button that follows, unfollows or lifts a blacklist
 * entry. getCount caches the friend count in m_listCount, and getItem and getItemViewType read
 * that cache, so getCount must run for the current data before they do. getView recycles rows
 * through holder tags and puts a FollowParam tag on each button; a tap hands that tag to a
 * FollowThread. The thread calls Controller off the UI thread, then posts to the shared Handler to
 * update the button, the friend's status and the next operation, or to show a failure toast.
 */
package com.melrotix.home.adapter;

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

import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ImageDownloadParam;
import com.melrotix.home.models.Account;
import com.melrotix.home.models.Friend;
import com.melrotix.home.models.FriendList;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.ApiUtils.FriendListType;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.AsynImageLoader;
import com.melrotix.home.utils.Utils;

public class FriendListAdapter extends BaseAdapter
{
    /**
     * Operation codes kept in FollowParam.op and switched on by FollowThread; an op left at 0
     * matches none, so the thread returns without any request.
     */
    public static final int FRIEND_OP_ADD_FOLLOW = 101;
    public static final int FRIEND_OP_DEL_FOLLOW = 102;
    public static final int FRIEND_OP_ADD_BLACKLIST = 103;
    public static final int FRIEND_OP_DEL_BLACKLIST = 104;
    /**
     * Relation codes compared against Friend.is_follow_relation: 0 and 2 give a follow button, 1
     * and 3 an unfollow button, and FollowThread writes 1, 2 or -1 back after a successful
     * request.
     */
    private static final int FRIEND_STATUS_MY = -1;
    private static final int FRIEND_STATUS_BLACK = -1;
    private static final int FRIEND_STATUS_NOT_FOLLOW = 2;
    private static final int FRIEND_STATUS_FOLLOW = 1;
    private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0;
    private static final int FRIEND_STATUS_ALL_FOLLOW = 3;                // 已互粉
    /**
     * Reassigned each time getView builds or binds the trailing more row, so it holds the most
     * recent such row.
     */
    public View viewMore;
    /**
     * Position of the latest getView call, returned by getCurrentPosition; it follows drawing
     * order, not selection.
     */
    int currentPosition = 0;
    private Context context;
    private Handler handler;
    private FriendList friends = null;
    protected FriendListType listType = FriendListType.FriendListTypeFans;
    private Bitmap bitmapDefaultAuthor;
    private AsynImageLoader authorAsynLoader;
    /**
     * Refreshed only inside getCount.
     */
    private int m_listCount = 0; // items count in the list
    private final int TYPE_FRIEND_ITEM = 0; // normal friend item
    private final int TYPE_MORE_ITEM = 1; // "more" item in list bottom
    /**
     * Reported by getViewTypeCount so the list view only recycles a row into a slot of the same
     * type.
     */
    private final int VIEW_TYPE = 2;
    Account account;

    /**
     * Decodes the default portrait once and shares it as every row's placeholder; the account
     * loaded here is used to hide the button on the user's own row.
     */
    public FriendListAdapter(Context context, Handler handler,
                             FriendList friends, FriendListType type)
    {
        super();
        this.context = context;
        this.handler = handler;
        this.friends = friends;
        this.listType = type;
        this.authorAsynLoader = new AsynImageLoader(handler);
        this.bitmapDefaultAuthor = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.portrait);
        this.account = AccountUtils.get(context, true);
    }

    /**
     * Recycles the shared placeholder and the loader's cache; a later getView would hand the
     * loader a recycled bitmap, so call this only once the list is no longer drawn.
     */
    public void releaseAuthorCache()
    {
        this.bitmapDefaultAuthor.recycle();
        this.authorAsynLoader.releaseBitmapCache();
    }

    /**
     * Only swaps the reference; the caller must still notify the list view.
     */
    public void setFriendList(FriendList friends)
    {
        this.friends = friends;
    }

    /**
     * Changes the layout used for rows inflated from now on; rows already built and recycled keep
     * their old layout.
     */
    public void setListType(FriendListType type)
    {
        this.listType = type;
    }


    @Override
    public int getCount()
    {
        int count = 0;
        if (friends != null)
        {
            m_listCount = friends.listFriend.size();
            if (m_listCount > 0)
            {
                if (friends.page_next > friends.page)
                    count = m_listCount + 1; // need "more" item
                else
                    count = m_listCount;
            }
        }
        return count;
    }

    @Override
    public Friend getItem(int position)
    {
        if (position < m_listCount)
        {
            return friends.listFriend.get(position);
        }
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay with a friend when the data changes.
        return position;
    }

    public int getCurrentPosition()
    {
        return this.currentPosition;
    }

    @Override
    public int getItemViewType(int position)
    {
        return (position != m_listCount) ? TYPE_FRIEND_ITEM : TYPE_MORE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        this.currentPosition = position;
        View rowView = convertView;
        int type = getItemViewType(position);
        // A new row is built only when there is no view to recycle; otherwise the tag set here is
        // reused below.
        if (rowView == null)
        {
            FriendViewHolder tmpHolder;
            MoreItemViewHolder tmpHolder2;
            LayoutInflater inflater;
            switch (type)
            {
                case TYPE_FRIEND_ITEM:
                {
                    // The gallery layout uses its own view ids, while the list layout nests the
                    // avatar and VIP badge inside the member_rl_head view.
                    if (listType == ApiUtils.FriendListType.FriendListTypeGallery)
                    {
                        inflater = (LayoutInflater) context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.member_item_view_gallery, null);
                    }
                    else
                    {
                        inflater = (LayoutInflater) context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.member_item_view, null);
                    }

                    tmpHolder = new FriendViewHolder();
                    if (listType == ApiUtils.FriendListType.FriendListTypeGallery)
                    {
                        tmpHolder.ivVipPic = (ImageView) rowView.findViewById(R.id.ivVipPic);
                        tmpHolder.ivAuthor = (ImageView) rowView.findViewById(R.id.ivAuthor);
                        tmpHolder.tvNick = (TextView) rowView.findViewById(R.id.grid_nickname);
                        tmpHolder.tvArea = (TextView) rowView.findViewById(R.id.grid_province);
                        tmpHolder.tvUerinfo = (TextView) rowView.findViewById(R.id.grid_topic_count);
                        tmpHolder.btnOperation = (Button) rowView.findViewById(R.id.grid_Operation);
                    }
                    else
                    {
                        tmpHolder.include_faceAndVip = rowView.findViewById(R.id.member_rl_head);
                        tmpHolder.ivVipPic = (ImageView) tmpHolder.include_faceAndVip.findViewById(R.id.ivVipPic);
                        tmpHolder.ivAuthor = (ImageView) tmpHolder.include_faceAndVip.findViewById(R.id.ivAuthor);
                        tmpHolder.tvNick = (TextView) rowView.findViewById(R.id.tvNick);
                        tmpHolder.tvArea = (TextView) rowView.findViewById(R.id.tvArea);
                        tmpHolder.tvUerinfo = (TextView) rowView.findViewById(R.id.tvUerinfo);
                        tmpHolder.btnOperation = (Button) rowView.findViewById(R.id.btnOperation);
                    }
                    rowView.setTag(tmpHolder);

                    break;
                }
                case TYPE_MORE_ITEM:
                {
                    inflater = (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.more_list_item_view,
                            null);
                    tmpHolder2 = new MoreItemViewHolder();
                    tmpHolder2.tvMore = (TextView) rowView
                            .findViewById(R.id.tvMore);
                    tmpHolder2.pbMoreWait = (ProgressBar) rowView
                            .findViewById(R.id.pbMoreWait);
                    rowView.setTag(tmpHolder2);
                    // The more row returns straight after inflating, so the progress-bar hiding in
                    // the second switch runs only when this row is recycled.
                    viewMore = rowView;
                    return rowView;
                }
            }
        }
        switch (type)
        {
            case TYPE_FRIEND_ITEM:
            {

                FriendViewHolder holder = (FriendViewHolder) rowView.getTag();
                // Non-null here, because the friend type is only given to positions other than
                // m_listCount, and getCount never exceeds m_listCount + 1.
                Friend friend = getItem(position);
                String uid = friend.uid;
/* 头像处理*/
                String filepath = AppDirHelper.getNetInstance(context).getAuthorPath(uid, 101);//下载路径
                ImageDownloadParam param = new ImageDownloadParam(friend.face, filepath, friend.uid, 259200L);//下载需要的信息
                // The placeholder stays on the avatar until the loader has a bitmap for this
                // download.
                authorAsynLoader.loadBitmap(param, holder.ivAuthor, this.bitmapDefaultAuthor);//实现加载
/* vip处理*/
                String url = friend.vip_pic;
                // The badge is hidden explicitly because a recycled row may still show the badge
                // of the friend it held before.
                if (url == null)
                    holder.ivVipPic.setVisibility(View.GONE);
                else
                {
                    Utils.setVipImage(context, url, url, holder.ivVipPic, handler);
                    holder.ivVipPic.setVisibility(View.VISIBLE);
                }
/* 昵称处理*/
                holder.tvNick.setText(friend.nick);


                // Java string concatenation turns a null province or city into the text "null".
                String area = friend.province + " " + friend.city;
                holder.tvArea.setText(area);

//处理fans_count
                String info = String.format(context.getString(R.string.format_fans_count)
                                + " | " + context.getString(R.string.fromat_mblog_count),
                        friend.fans_count, friend.topic_count);
                holder.tvUerinfo.setText(info);

                // A fresh FollowParam per bind records the button, position and friend; stored as
                // the button's tag, it lets a tap act on whatever the row currently shows.
                FollowParam followParam = new FollowParam();
                followParam.button = holder.btnOperation;
                followParam.postion = position;
                followParam.uid = uid;
                followParam.friend = friend;
                // In the blacklist view, removal is offered whatever the friend's relation code.
                if (listType == FriendListType.FriendListTypeBlack)//当显示黑名单时
                {
                    holder.btnOperation.setText(context.getString(R.string.cancle_black_user));
                    holder.btnOperation.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                    holder.btnOperation.setVisibility(View.VISIBLE);

                    followParam.op = FRIEND_OP_DEL_BLACKLIST;
                }
                else
                {
                    if (friend.is_follow_relation == FRIEND_STATUS_NOT_FOLLOW || friend.is_follow_relation == FRIEND_STATUS_ALL_NOT_FOLLOW)
                    {
                        holder.btnOperation.setText(context.getString(R.string.follow));
                        holder.btnOperation.setBackgroundResource(R.drawable.follow_button_selector);
                        holder.btnOperation.setVisibility(View.VISIBLE);

                        followParam.op = FRIEND_OP_ADD_FOLLOW;
                    }
                    else
                    {
                        // On the user's own row the button is hidden but keeps its space, and op
                        // stays 0, so a tap would make FollowThread return without a request.
                        if (friend.uid.equals(account.uid))
                        {
                            holder.btnOperation.setVisibility(View.INVISIBLE);
                        }
                        else if (friend.is_follow_relation == FRIEND_STATUS_FOLLOW || friend.is_follow_relation == FRIEND_STATUS_ALL_FOLLOW)
                        {
                            holder.btnOperation.setText(context.getString(R.string.cancle_follow));
                            holder.btnOperation.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                            holder.btnOperation.setVisibility(View.VISIBLE);

                            followParam.op = FRIEND_OP_DEL_FOLLOW;
                        }
                    }
                }


                holder.btnOperation.setTag(followParam);
                holder.btnOperation.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The tag is read at tap time rather than captured, so a recycled row acts
                        // on its current friend; the blocking Controller call runs on a new
                        // thread.
                        FollowParam param = (FollowParam) view.getTag();
                        Thread thread = new Thread(new FollowThread(context, param));
                        thread.start();
                    }
                });


                break;
            }
            case TYPE_MORE_ITEM:
            {
                MoreItemViewHolder holder2 = (MoreItemViewHolder) rowView.getTag();
                // Each rebind of a recycled more row hides its progress bar again.
                holder2.pbMoreWait.setVisibility(View.GONE);
                viewMore = rowView;
                break;
            }
        }
        return rowView;
    }

    /**
     * Caches the row's child views so rebinding skips findViewById; include_faceAndVip stays null
     * for gallery rows.
     */
    public class FriendViewHolder
    {
        View include_faceAndVip;
        ImageView ivVipPic;
        ImageView ivAuthor;
        TextView tvNick;
        TextView tvUerinfo;
        TextView tvArea;
        Button btnOperation;
    }

    /**
     * Mutable state for one button binding; after a successful request FollowThread rewrites op
     * and button in place, so the next tap performs the reverse operation.
     */
    public class FollowParam
    {
        public int postion;
        public String uid;
        public Button button;
        public int op;
        public Friend friend;
    }

    /**
     * Runs one follow or blacklist request for a FollowParam, then reports the result through the
     * adapter's handler.
     */
    public class FollowThread implements Runnable
    {

        private Context c;
        private FollowParam followParam;
        private int code;
        private int op;

        public FollowThread(Context c, FollowParam param)
        {
            this.c = c;
            // op is copied here so later changes to followParam.op after success do not change
            // what this run does.
            this.op = param.op;
            this.followParam = param;
        }

        @Override
        public void run()
        {
            String uid = this.followParam.uid;
            switch (op)
            {
                case FRIEND_OP_ADD_FOLLOW:
                    // Each Controller call blocks on this worker thread and returns a status code;
                    // only 200 counts as success below.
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

            // Button and friend updates run on the handler's thread, which must be the UI thread
            // for the view calls to be allowed.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (code == 200)
                    {
                        Friend friend = followParam.friend;
                        // The row may have been recycled while the request ran; a detached button
                        // then takes the visual changes so the visible row is left as is, while
                        // the friend object is still updated.
                        if (((FollowParam) followParam.button.getTag()).friend != friend) //按钮已复用给别的好友，不再改它
                            followParam.button = new Button(c);
                        switch (op)
                        {
                            case FRIEND_OP_ADD_FOLLOW:
                                followParam.button.setText(c.getString(R.string.cancle_follow));
                                followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                                friend.is_follow_relation = FRIEND_STATUS_FOLLOW;
                                break;
                            case FRIEND_OP_DEL_FOLLOW:
                                followParam.button.setText(c.getString(R.string.follow));
                                followParam.button.setBackgroundResource(R.drawable.follow_button_selector);
                                friend.is_follow_relation = FRIEND_STATUS_NOT_FOLLOW;
                                break;
                            case FRIEND_OP_ADD_BLACKLIST:
                                followParam.button.setText(c.getString(R.string.cancle_black_user));
                                followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                                friend.is_follow_relation = FRIEND_STATUS_BLACK;
                                break;
                            case FRIEND_OP_DEL_BLACKLIST:
                                followParam.button.setText(c.getString(R.string.add_to_blacklist));
                                followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                                friend.is_follow_relation = FRIEND_STATUS_NOT_FOLLOW;
                                break;
                            default:
                                return;
                        }

                        // The friend is written back at its recorded position only while that same
                        // object is still in the current list, so a list swapped in through
                        // setFriendList is skipped.
                        if (friends != null && friends.listFriend.contains(friend))
                            friends.listFriend.set(followParam.postion, friend);

                        //update current op
                        if (friend.is_follow_relation == FRIEND_STATUS_NOT_FOLLOW)
                        {
                            if (listType == FriendListType.FriendListTypeBlack)
                                followParam.op = FRIEND_OP_ADD_BLACKLIST;
                            else
                                followParam.op = FRIEND_OP_ADD_FOLLOW;
                        }
                        else if (friend.is_follow_relation == FRIEND_STATUS_FOLLOW || friend.is_follow_relation == FRIEND_STATUS_ALL_FOLLOW)
                        {
                            followParam.op = FRIEND_OP_DEL_FOLLOW;
                        }
                        else if (friend.is_follow_relation == FRIEND_STATUS_BLACK)
                        {
                            followParam.op = FRIEND_OP_DEL_BLACKLIST;
                        }
                        // Re-tagging makes the click listener read the new op; on a detached
                        // button the visible row's own tag stays unchanged.
                        followParam.button.setTag(followParam);
                    }
                    else
                    {
                        // On any code other than 200, the row is left unchanged and a toast
                        // specific to the operation is shown; the default case returns without a
                        // toast.
                        String res = "";
                        switch (op)
                        {
                            case FRIEND_OP_ADD_FOLLOW:
                                res = c.getString(R.string.tips_add_follow_fail);
                                break;
                            case FRIEND_OP_DEL_FOLLOW:
                                res = c.getString(R.string.tips_del_follow_fail);
                                break;
                            case FRIEND_OP_ADD_BLACKLIST:
                                res = c.getString(R.string.tips_add_black_fail);
                                break;
                            case FRIEND_OP_DEL_BLACKLIST:
                                res = c.getString(R.string.tips_del_black_fail);
                                break;
                            default:
                                res = c.getString(R.string.error_403);
                                return;
                        }
                        Utils.showToast(c, res, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    public class MoreItemViewHolder
    {
        TextView tvMore;
        ProgressBar pbMoreWait;
    }
}
