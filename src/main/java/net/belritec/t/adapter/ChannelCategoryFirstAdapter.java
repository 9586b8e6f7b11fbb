/*
 * Lists the channels in a category's first list as menu rows, each with a star icon and the
 * channel name, and draws one chosen row with a selected background. addDate swaps the data and
 * setSelectItem moves the highlight. Neither notifies the list, so rows only change when the owner
 * refreshes the list.
 */
package net.belritec.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.models.Channel;
import net.belritec.t.models.ChannelCategory;

/**
 * @comment 一级Adapter
 *
 */
public class ChannelCategoryFirstAdapter extends BaseAdapter{
	
	// UI组件相关属性
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	
	// 数据展示相关属性
	private int selectItem = -1;
	private ChannelCategory channelCategory;
	private Channel channel;
	
	public ChannelCategoryFirstAdapter(Context context){
		this.context = context;
		// A fresh category object backs getCount and getItem until addDate supplies the real one.
		channelCategory = new ChannelCategory();
	}
	
	@Override
	public int getCount() {
		return channelCategory.first.size();
	}

	@Override
	public Object getItem(int position) {
		return channelCategory.first.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/** 展示的数据 */
	public void addDate(ChannelCategory channelCategory) {
		this.channelCategory = channelCategory;
	}
	
	/** 选择需要高亮显示的子模块 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.menu_list_item, null);
			holder.ll_menu = (LinearLayout)convertView.findViewById(R.id.ll_menu);
			holder.menuIcon = (ImageView)convertView.findViewById(R.id.menuIcon);
			holder.menuText = (TextView)convertView.findViewById(R.id.menuText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A recycled row may still carry the highlight, so every other row has its background
		// cleared with resource 0.
		if (selectItem == position)
			holder.ll_menu.setBackgroundResource(R.drawable.menu_item_bg_sel);
		else
			holder.ll_menu.setBackgroundResource(0);
		
		// The field is overwritten on each call and only holds the row currently being drawn.
		channel = (Channel)getItem(position);
		holder.menuIcon.setBackgroundResource(R.drawable.star_icon);
		holder.menuText.setText(channel.ch_name);

		return convertView;
	}
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public LinearLayout ll_menu;
		public ImageView menuIcon;
		public TextView menuText;
	}

}
