/*
 * Backs a list of chat groups and adds one trailing "more" row when the list reports a further
 * page, that is when page_next is greater than page. getCount, getItemViewType and getView share
 * one rule: the position equal to the group count is the "more" row, and every lower position is a
 * group. Rows are recycled by view type, and each group row keeps a holder in its tag so its child
 * views are looked up once. Group icons go through AsynImageLoader, with a default portrait bitmap
 * passed in for every row. setQunList only swaps the reference, so the list shows the new data
 * only after notifyDataSetChanged runs.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.data.param.ImageDownloadParam;
import net.belritec.t.models.Qun;
import net.belritec.t.models.QunList;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.AsynImageLoader;

public class QunListAdapter extends BaseAdapter {

	private Context mc;
	private Handler handler;
	private QunList qunList;
	/**
	 * Decoded once in the constructor and handed to the loader for every group row, so rows share
	 * one bitmap instead of decoding one each.
	 */
	private Bitmap bitmapDefaultAuthor;
	private AsynImageLoader authorAsynLoader;
	/**
	 * Both type values must stay below VIEW_TYPE (2), because the list sizes its recycle pools by
	 * getViewTypeCount.
	 */
	private final int TYPE_FRIEND_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE = 2;

	public QunListAdapter(Context c, Handler h, QunList q) {
		mc = c;
		handler = h;
		qunList = q;
		authorAsynLoader = new AsynImageLoader(h);
		bitmapDefaultAuthor = BitmapFactory.decodeResource(mc.getResources(),
				R.drawable.portrait);
	}

	/**
	 * Counts only real group rows, without the "more" row, and gives 0 while no list is set;
	 * getItem and getItemViewType both split on this value.
	 */
	public int getQunListCount() {
		int count = 0;
		if (qunList != null) {
			count = qunList.quns.size();
		}
		return count;
	}

	public void setQunList(QunList q) {
		qunList = q;
	}

	public int getCount() {
		// 总数量 = item数量+“更多”item
		int count = 0;
		if (qunList != null) {
			int listCount = qunList.quns.size();
			// An empty list gives 0 even when a next page exists, so the "more" row never shows on
			// its own; with 20 groups, page 1 and page_next 2 the count is 21.
			if (listCount > 0) {
				if (qunList.page_next > qunList.page) {
					count = listCount + 1;
				} else {
					count = listCount;
				}
			}
		}
		return count;
	}

	@Override
	public Qun getItem(int position) {
		Qun q =null;
		// The "more" position and any position past it give null, so callers must check the row
		// type before using the result.
		if (position < getQunListCount()) {
			q =  qunList.quns.get(position);
		} 
		return q;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		int flag = TYPE_FRIEND_ITEM;
		// With 20 groups, positions 0 to 19 are groups and position 20 is the "more" row.
		if (position == getQunListCount()) {
			flag = TYPE_MORE_ITEM;
		}
		return flag;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int type = getItemViewType(position);
		// The list passes back only a view of the same type it got from getItemViewType, so the
		// tag cast below matches the layout that was inflated here.
		if (v == null) {
			switch (type) {
			case TYPE_FRIEND_ITEM:
				v = ((LayoutInflater) mc
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.qunlist_item, null);
				QunViewHolder qunViewHolder = new QunViewHolder();
				qunViewHolder.iv_qunIcon = (ImageView) v
						.findViewById(R.id.weiqunlist_item_face);
				qunViewHolder.tv_qunName = (TextView) v
						.findViewById(R.id.weiqun_item_name);
				qunViewHolder.tv_qunTopicNum = (TextView) v
						.findViewById(R.id.weiqunlist_item_topic);
				qunViewHolder.tv_qunMemberNum = (TextView) v
						.findViewById(R.id.weiqunlist_item_member);
				qunViewHolder.tv_qunStatus = (TextView) v
						.findViewById(R.id.weiqunlist_item_status);
				v.setTag(qunViewHolder);
				break;
			case TYPE_MORE_ITEM:
				v = ((LayoutInflater) mc
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.more_list_item_view, null);
				MoreItemViewHolder holder = new MoreItemViewHolder();
				holder.tvMore = (TextView) v.findViewById(R.id.tvMore);
				holder.pbMoreWait = (ProgressBar) v
						.findViewById(R.id.pbMoreWait);
				v.setTag(holder);
				return v;
			}
		}
		switch (type) {
		case TYPE_FRIEND_ITEM:         
			QunViewHolder holder = (QunViewHolder) v.getTag();
			Qun qun = this.getItem(position);
			// The icon path is keyed by group id, and the last argument, 3 * 24 * 60 * 60, is
			// three days in seconds (259200).
			String savePath = AppDirHelper.getNetInstance(mc).getWeiqunAuthorPath(qun.qid);
			ImageDownloadParam imageDownloadParam = new ImageDownloadParam(qun.icon, savePath,
					qun.qid, 3 * 24 * 60 * 60L);
			authorAsynLoader.loadBitmap(imageDownloadParam,holder.iv_qunIcon,bitmapDefaultAuthor);
			holder.tv_qunName.setText(qun.name);
			holder.tv_qunTopicNum.setText("话题：" + qun.thread_num);
			holder.tv_qunMemberNum.setText("成员：" + qun.member_num);
			// Only the string "0" shows the normal status and any other value shows closed; a null
			// closed field throws here.
			if(qun.closed.equals("0")){
			  holder.tv_qunStatus.setText("状态：正常");
			}else{
			  holder.tv_qunStatus.setText("状态：关闭");
			}
			break;
		case TYPE_MORE_ITEM:
			MoreItemViewHolder moreItemViewHolder = (MoreItemViewHolder) v
					.getTag();
			// A recycled "more" row gets its progress bar hidden, so it shows without a busy
			// indicator when it is reused.
			moreItemViewHolder.pbMoreWait.setVisibility(ImageView.GONE);
			break;

		}
		return v;
	}

	/**
	 * Stored as the row view's tag when the row is inflated and read back on reuse, so
	 * findViewById runs once per inflated group row.
	 */
	public class QunViewHolder {
		ImageView iv_qunIcon;
		TextView tv_qunName;
		TextView tv_qunTopicNum;
		TextView tv_qunMemberNum;
		TextView tv_qunStatus;
	}

	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}

}
