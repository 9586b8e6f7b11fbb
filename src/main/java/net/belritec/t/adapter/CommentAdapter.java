/*
 * Feeds a list view with comment rows from an MBlogList, followed by one trailing "more" row when
 * the list reports a later page. getCount computes the number of comment rows and stores it.
 * getItem and getItemViewType use that stored count to tell comment positions from the more row,
 * so getCount must already have run on the current data. getView builds or reuses a holder for
 * each row type, loads avatar and VIP images through Utils with the shared handler, highlights
 * links in the content, and colors recent times. The last more-row view drawn is kept in a public
 * field.
 */
package net.belritec.t.adapter;

import android.content.Context;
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

import net.belritec.t.R;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.utils.MBlogHelper;
import net.belritec.t.utils.Utils;

public class CommentAdapter extends BaseAdapter {
	// Adapter需要的数据
	private Context context = null;
	// 数据句柄
	private Handler handler=null;
	// 评论
	private MBlogList mblogs = null;
	// 显示更多
	private int moreResId = R.layout.more_list_item_view;
	/**
	 * Set each time a more row is built or reused, so it refers to the last more row drawn.
	 */
	public View viewMore=null;
	// 用来存储条目列表的条目数目
	private int m_listCount = 0;
	// 微博内容字体大小
	private float fontSizeContent;
	// 默认头像
	private Bitmap headbitmapDefault=null;
	
	// item类型
	private final int TYPE_MBLOG_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE = 2;

	// 构造函数，用于实例化数据
	public CommentAdapter(Context context, Handler handler, MBlogList mList) {
		this.context = context;
		this.handler = handler;
		mblogs = mList;
		
		// The content size comes from the default shared preferences key mblog_font_size, falls
		// back to 15, and can later be changed through setContentFontSize.
		fontSizeContent = PreferenceManager.getDefaultSharedPreferences(
				this.context).getFloat("mblog_font_size", 15);
		headbitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait);
	}

	public void setMBlogList(MBlogList mList) {
		mblogs = mList;
	}

	public void setMoreResId(int resId) {
		moreResId = resId;
	}

	public void setContentFontSize(float fontSize) {
		fontSizeContent = fontSize;
	}

	public int getCount() {
		int cnt = 0;

		// 根据下一页页码是否大于当前页码，来判断listview里面是否需要显示“更多”选项。
		if (mblogs != null) {
			m_listCount = mblogs.listMBlog.size();
			if (m_listCount > 0) {
				if (mblogs.page_next > mblogs.page)
					cnt = m_listCount + 1;
				else
					cnt = m_listCount;
			}
		}

		return cnt;
	}

	public Object getItem(int position) {
		Object obj = null;
		// Positions at or past the stored count, which means the more row, return null.
		if (position < m_listCount)
			obj = mblogs.listMBlog.get(position);
		return obj;
	}

	public int getItemViewType(int position) {
		int type = TYPE_MBLOG_ITEM;
		if (position == m_listCount)
			type = TYPE_MORE_ITEM;
		return type;
	}

	/**
	 * Two view types let the list recycle comment rows and more rows separately, so a reused
	 * view's tag always holds the holder of its own type.
	 */
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_MBLOG_ITEM:
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.comment_adapter_item, null);
				MBlogViewHolder mblogViewHolder = new MBlogViewHolder();
				mblogViewHolder.iv_vipPic = (ImageView)convertView.findViewById(R.id.iv_commentVipPic);
				mblogViewHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_commentFace);
				mblogViewHolder.tv_nick = (TextView) convertView.findViewById(R.id.tv_commentNick);
				mblogViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentContext);
				mblogViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_commentAddTime);
				convertView.setTag(mblogViewHolder);
				break;
			case TYPE_MORE_ITEM:
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(moreResId, null);
				MoreItemViewHolder moreItemViewHolder = new MoreItemViewHolder();
				moreItemViewHolder.tvMore = (TextView) convertView
						.findViewById(R.id.tvMore);
				moreItemViewHolder.pbMoreWait = (ProgressBar) convertView
						.findViewById(R.id.pbMoreWait);
				convertView.setTag(moreItemViewHolder);
				viewMore = convertView;
				// A freshly inflated more row returns here with its progress bar as the layout
				// defines it; only a reused one goes on to have the bar hidden.
				return convertView;
			}
		}
		
		switch (type) {
		// 如果是微博条目则显示内容
		case TYPE_MBLOG_ITEM:
		{
			MBlogViewHolder mblogViewHolder = (MBlogViewHolder) convertView.getTag();
			MBlog blog = (MBlog) getItem(position);
			String faceUrl = blog.face;
			Utils.setSmallHeadImage(context, faceUrl, faceUrl, mblogViewHolder.iv_face, handler, headbitmapDefault);
			// The uid goes into the avatar's tag and the listener reads it back at click time, so
			// a reused row opens the user it currently shows.
			mblogViewHolder.iv_face.setTag(blog.uid);
			// 点击用户头像进入用户详细资料
			mblogViewHolder.iv_face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showUserInfo(context, (String)v.getTag());
				}
			});
			
			// vip图片
			String vipPicUrl = blog.vip_pic;
			// Visibility is set in both branches because a reused row may still show a previous
			// comment's VIP image.
			if(vipPicUrl==null)
				mblogViewHolder.iv_vipPic.setVisibility(View.GONE);
			else
			{
				Utils.setVipImage(context, vipPicUrl, vipPicUrl, mblogViewHolder.iv_vipPic, handler);
				mblogViewHolder.iv_vipPic.setVisibility(View.VISIBLE);
			}
			
			mblogViewHolder.tv_nick.setText(blog.nick);
			String content = blog.raw_content;
			Spannable s = MBlogHelper.getInstance(context).highlightContent(content);
			mblogViewHolder.tv_content.setText(s);
			mblogViewHolder.tv_content.setTextSize(fontSizeContent);mblogViewHolder.tv_content.setLinkTextColor(context.getResources().getColor(R.color.mblog_link));	
			String time = Utils.formatDate(blog.addtime, context);
			mblogViewHolder.tv_time.setText(time);
			// addtime is compared in the milliseconds of currentTimeMillis. For example, a comment
			// added 30 minutes ago differs by 1,800,000, which is under the 3,600,000 of one hour,
			// so it gets the highlight color.
			Long addTime = Long.valueOf(blog.addtime);
			Long curTime = System.currentTimeMillis();
			ColorStateList csl;
			if ((curTime.longValue() - addTime.longValue()) < 60 * 60 * 1000)
				//1小时内的微博显示时间用高亮色
				csl = context.getResources().getColorStateList(R.color.highlight_time);
			else	
				csl = context.getResources().getColorStateList(R.color.time);
			mblogViewHolder.tv_time.setTextColor(csl);
			break;
		}
			
		// 如果是“更多”选项则只取用更多的默认读取图标
		case TYPE_MORE_ITEM:
		{
			MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder) convertView.getTag();
			// The more row's wait indicator is hidden each time the row is reused for display.
			moreItemViewHolder.pbMoreWait.setVisibility(View.GONE);
			viewMore = convertView;
			break;
		}
	}
	return convertView;
}
	
	 // 从xml文件中导入文件进行实例化 
	public class MBlogViewHolder {
		ImageView iv_vipPic;
		ImageView iv_face;
		TextView tv_nick;
		TextView tv_content;
		TextView tv_time;
	}

	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}
}
