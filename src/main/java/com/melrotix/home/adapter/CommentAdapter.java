/*
 * Feeds a list with comment rows from an MBlogList, plus one trailing "more" row when the list
 * reports another page. getCount stores the item count in m_listCount, and getItem,
 * getItemViewType and getView all compare positions against that value, so they rely on getCount
 * having run for the current list. Each comment row shows an avatar that opens the poster's
 * profile on click, an optional VIP badge, the nick, highlighted content at the configured font
 * size, and a time coloured by its age. The most recently bound "more" row is kept in viewMore for
 * callers.
 */
package com.melrotix.home.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotix.home.R;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;
import com.melrotix.home.utils.MBlogHelper;
import com.melrotix.home.utils.Utils;

public class CommentAdapter extends BaseAdapter
{

    /**
     * Public handle to the last "more" row that getView created or rebound; it stays null until
     * one is drawn.
     */
    public View viewMore;
    private int moreResId = R.layout.more_list_item_view;
    private MBlogList mblogs = null;
    private Handler handler;
    private Context context;
    private float fontSizeContent;
    /**
     * Decoded once and passed to every avatar load as the default bitmap.
     */
    private Bitmap headbitmapDefault;

    /**
     * Only getCount refreshes this value, and getCount leaves it unchanged when mblogs is null.
     */
    private int m_listCount = 0; // items count in the list
    private final int TYPE_MBLOG_ITEM = 0; // normal mblog item
    private final int TYPE_MORE_ITEM = 1; // "more" item in list bottom
    private final int VIEW_TYPE = 2;

    public CommentAdapter(Context context, Handler handler,
                          MBlogList mblogs)
    {
        super();
        this.context = context;
        this.handler = handler;
        this.mblogs = mblogs;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this.context);
        // Falls back to 15 when the preference was never saved; TextView.setTextSize later reads
        // the value as scaled pixels.
        this.fontSizeContent = settings.getFloat("mblog_font_size", 15);
        this.headbitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait);
    }


    /**
     * Does not refresh the list; the list has to be told of the change before getCount recomputes
     * m_listCount.
     */
    public void setMBlogList(MBlogList mblogs)
    {
        this.mblogs = mblogs;
    }

    public void setMoreResId(int moreResId)
    {
        this.moreResId = moreResId;
    }

    public void setContentFontSize(float fontSize)
    {
        fontSizeContent = fontSize;
    }

    @Override
    public int getCount()
    {
        int count = 0;
        if (mblogs != null)
        {
            m_listCount = mblogs.listMBlog.size();
            if (m_listCount > 0)
            {
                // A footer is added only when there is at least one item and page_next is ahead of
                // page. For example, 20 comments with page 2 and page_next 3 give a count of 21,
                // while page_next 2 gives 20.
                if (mblogs.page_next > mblogs.page)
                    count = m_listCount + 1; // need "more" item
                else
                    count = m_listCount;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Position m_listCount is the "more" row, so it and any position beyond it return null.
        if (position < m_listCount)
        {
            return mblogs.listMBlog.get(position);
        }
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position m_listCount is the footer; when no footer was counted, no shown position
        // reaches it, so every row is a comment row.
        return (position != m_listCount) ? TYPE_MBLOG_ITEM : TYPE_MORE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        int type = getItemViewType(position);
        if (rowView == null)
        {
            MBlogViewHolder tmpHolder;
            MoreItemViewHolder tmpHolder2;
            switch (type)
            {
                case TYPE_MBLOG_ITEM:
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.comment_adapter_item,
                            null);
                    tmpHolder = new MBlogViewHolder();
                    tmpHolder.iv_vipPic = (ImageView) rowView.findViewById(R.id.iv_commentVipPic);
                    tmpHolder.iv_face = (ImageView) rowView.findViewById(R.id.iv_commentFace);
                    tmpHolder.tv_nick = (TextView) rowView.findViewById(R.id.tv_commentNick);
                    tmpHolder.tv_content = (TextView) rowView.findViewById(R.id.tv_commentContext);
                    tmpHolder.tv_time = (TextView) rowView.findViewById(R.id.tv_commentAddTime);
                    rowView.setTag(tmpHolder);
                    break;
                case TYPE_MORE_ITEM:
                    LayoutInflater inflater2 = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater2.inflate(moreResId,
                            null);
                    tmpHolder2 = new MoreItemViewHolder();
                    tmpHolder2.tvMore = (TextView) rowView
                            .findViewById(R.id.tvMore);
                    tmpHolder2.pbMoreWait = (ProgressBar) rowView
                            .findViewById(R.id.pbMoreWait);
                    rowView.setTag(tmpHolder2);
                    viewMore = rowView;
                    // A freshly inflated footer returns at once, so the progress-bar reset below
                    // applies only to recycled footers.
                    return rowView;
            }
        }

        switch (type)
        {
            case TYPE_MBLOG_ITEM:
                MBlogViewHolder holder = (MBlogViewHolder) rowView.getTag();
                MBlog mblog = (MBlog) getItem(position);
                String url_face = mblog.face;
                // Binding runs every time a row is reused, so the avatar, tag, listener, badge
                // visibility and colours are all reset here rather than only when the row is
                // inflated.
                Utils.setSmallHeadImage(context, url_face, url_face, holder.iv_face, handler, headbitmapDefault);
                // The uid rides on the view's tag, so the click handler reads the uid of whichever
                // comment this view shows at click time.
                holder.iv_face.setTag(mblog.uid);
                holder.iv_face.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String uid = (String) view.getTag();
                        Utils.showUserInfo(context, uid);
                    }
                });
                String url_vip = mblog.vip_pic;
                if (url_vip == null)
                {
                    // GONE also frees the badge's space and clears a badge left over from a
                    // recycled row.
                    holder.iv_vipPic.setVisibility(View.GONE);
                }
                else
                {
                    Utils.setVipImage(context, url_vip, url_vip, holder.iv_vipPic, handler);
                    holder.iv_vipPic.setVisibility(View.VISIBLE);
                }
                holder.tv_nick.setText(mblog.nick);
                String mblog_raw = mblog.raw_content;
                Spannable span = MBlogHelper.getInstance(context).highlightContent(mblog_raw);
                holder.tv_content.setText(span);
                holder.tv_content.setTextSize(fontSizeContent);
                holder.tv_content.setLinkTextColor(context.getResources().getColor(
                        R.color.mblog_link));
                String time = Utils.formatDate(mblog.addtime, context);
                holder.tv_time.setText(time);

                ColorStateList blues = null;
                Long current_time = System.currentTimeMillis();
                Long publish_time = new Long(mblog.addtime);
                long t = current_time - publish_time;
                // Comments younger than one hour (3,600,000 ms) get the highlight colour. For
                // example, a comment posted 30 minutes ago gives t = 1,800,000 and is highlighted.
                // addtime is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds.
                if (t < 60 * 60 * 1000)
                {
                    blues = context.getResources().getColorStateList(R.color.highlight_time);
                }
                else
                    blues = context.getResources().getColorStateList(R.color.time);
                holder.tv_time.setTextColor(blues);
                break;
            case TYPE_MORE_ITEM:
                MoreItemViewHolder holder2 = (MoreItemViewHolder) rowView.getTag();
                // Hides the wait indicator on a reused footer so an earlier progress state does
                // not carry over.
                holder2.pbMoreWait.setVisibility(View.GONE);
                viewMore = rowView;
                break;

        }
        return rowView;
    }

    public class MBlogViewHolder
    {
        ImageView iv_vipPic;
        ImageView iv_face;
        TextView tv_nick;
        TextView tv_content;
        TextView tv_time;
    }

    public class MoreItemViewHolder
    {
        TextView tvMore;
        ProgressBar pbMoreWait;
    }
}
