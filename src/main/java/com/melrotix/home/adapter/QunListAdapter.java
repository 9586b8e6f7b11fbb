/*
 * Adapter for a paged list of groups. Each group row shows an icon loaded asynchronously, plus the
 * name, topic count, member count and open or closed status. When the QunList reports a next page
 * beyond the current one, one extra "load more" row is added at the end. Two view types keep the
 * ListView from reusing a group row as the more row, or the other way round. Icons load through an
 * AsynImageLoader built on the constructor's Handler, with the portrait drawable as the
 * placeholder.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotix.home.R;
import com.melrotix.home.data.param.ImageDownloadParam;
import com.melrotix.home.models.Qun;
import com.melrotix.home.models.QunList;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.AsynImageLoader;

public class QunListAdapter extends BaseAdapter
{
	private Context mc;
	private Handler handler;
	private QunList qunList;
	private AsynImageLoader authorAsynLoader;
	private Bitmap bitmapDefaultAuthor;
	
	private final int TYPE_FRIEND_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	
	private final int VIEW_TYPE = 2;
	
	public QunListAdapter(Context mc,Handler handler,QunList qunList)
	{
		super();
		this.mc = mc;
		this.handler = handler;
		this.qunList = qunList;
		this.authorAsynLoader = new AsynImageLoader(handler);
		
		// Decoded once and shared as the placeholder for every row's icon.
		bitmapDefaultAuthor = BitmapFactory.decodeResource(mc.getResources(), R.drawable.portrait);
	}
	
	
	
	//获取圈子列表中列表项的个数
	public int getQunListCount()
	{
		// The real number of groups, with null giving 0. getCount may add one to this for the more
		// row.
		return qunList != null?qunList.quns.size():0;
	}
	

	/**
	 * Replaces the data without notifying; the caller triggers the redraw.
	 */
	public void setQunList(QunList qunList)
	{
		this.qunList = qunList;
	}

	@Override
	public int getCount() 
	{
		// For example, 20 groups with page 1 and page_next 2 give 21 rows, and page_next equal to
		// page gives 20. An empty list gives 0 even when more pages exist.
		if(this.qunList != null)
        {
            int count = this.qunList.quns.size();
            if(count > 0)
            {
                if(this.qunList.page_next > this.qunList.page)
                {
                    count ++;
                }
                return count;
            }
            return 0;
        }
        return 0;
	}

	@Override
	public Qun getItem(int position) 
	{
		// The more row sits at position quns.size() and gets null here.
		if(position < this.getQunListCount())
			return this.qunList.quns.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	// 先通过getItemViewType获取view需要是哪种布局 0或1 TYPE_FRIEND_ITEM或TYPE_MORE_ITEM
	@Override
	public int getItemViewType(int position) 
	{
		// getCount adds at most one row past the real groups, so only the last row can be the more
		// row.
		return position == this.getQunListCount() ? TYPE_MORE_ITEM : TYPE_FRIEND_ITEM;
	}

	@Override
	public int getViewTypeCount() 
	{
		// Must equal the number of distinct values getItemViewType returns, 0 and 1, so each
		// layout gets its own recycle pool.
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		int itemType = this.getItemViewType(position);
		
		if (v == null)   //如果当前的界面不再屏幕内，创建页面
		{
			LayoutInflater inflater = (LayoutInflater) mc.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			switch(itemType)
			{
				case TYPE_FRIEND_ITEM:
					v = inflater.inflate(R.layout.qunlist_item, null);
					QunViewHolder qunViewHolder = new QunViewHolder();
					
					qunViewHolder.iv_qunIcon = (ImageView) v.findViewById(R.id.weiqunlist_item_face);
					qunViewHolder.tv_qunName = (TextView) v.findViewById(R.id.weiqun_item_name);
					qunViewHolder.tv_qunTopicNum = (TextView) v.findViewById(R.id.weiqunlist_item_topic);
					qunViewHolder.tv_qunMemberNum = (TextView) v.findViewById(R.id.weiqunlist_item_member);
					qunViewHolder.tv_qunStatus = (TextView) v.findViewById(R.id.weiqunlist_item_status);
				
					v.setTag(qunViewHolder);
				break;
					
				case TYPE_MORE_ITEM:
					v = inflater.inflate(R.layout.more_list_item_view, null);
					MoreItemViewHolder moreItemViewholder = new MoreItemViewHolder();
					
					moreItemViewholder.tvMore = (TextView) v.findViewById(R.id.tvMore);
					moreItemViewholder.pbMoreWait = (ProgressBar) v.findViewById(R.id.pbMoreWait);
					
					v.setTag(moreItemViewholder);
				// A newly inflated more row returns here and skips the binding below. Only a
				// recycled more row has its progress bar hidden.
				return v;
			}
		}
		
		switch(itemType)
		{
			case TYPE_FRIEND_ITEM:
				QunViewHolder qunViewHolder = (QunViewHolder)v.getTag();
				//将每一条微群信息显示到listView上
				Qun qunTemp = this.getItem(position);

				{
					// The icon is cached at a path keyed by group id. The last ImageDownloadParam
					// argument is 24*60*60*3 = 259200.
					String author_savePathHash = AppDirHelper.getNetInstance(mc).
							getWeiqunAuthorPath(qunTemp.qid);
					
					ImageDownloadParam idp = new ImageDownloadParam(qunTemp.icon,
							author_savePathHash, qunTemp.qid, 24 * 60 * 60 * 3L);
					
					authorAsynLoader.loadBitmap(idp, qunViewHolder.iv_qunIcon, bitmapDefaultAuthor);
				}
				
				qunViewHolder.tv_qunName.setText(qunTemp.name);
				
				qunViewHolder.tv_qunTopicNum.setText("话题："+qunTemp.thread_num);
				qunViewHolder.tv_qunMemberNum.setText("成员：" + qunTemp.member_num);
				
				// A closed value of "0" shows the normal status text, and any other value shows
				// the closed text.
				if(qunTemp.closed.equals("0"))
					qunViewHolder.tv_qunStatus.setText("状态：正常");
				else
					qunViewHolder.tv_qunStatus.setText("状态：关闭");
			break; 
				
			case TYPE_MORE_ITEM:  //加载更多
				MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder)v.getTag();
				
				moreItemViewHolder.pbMoreWait.setVisibility(View.GONE);
			break;
		}
		
		return v;
	}
	
	 public class MoreItemViewHolder
     {
         ProgressBar pbMoreWait;
         TextView tvMore;
     }
	
	public class QunViewHolder
	{
		ImageView iv_qunIcon;
		
		TextView tv_qunName;
		TextView tv_qunTopicNum;
		TextView tv_qunMemberNum;
		TextView tv_qunStatus;
	}
}
