/*
 * Supplies menu rows, one per channel in the ChannelCategory's first list, each showing a star
 * icon and the channel's ch_name. addDate swaps the category that counts and rows are read from.
 * setSelectItem picks the one position drawn with the selected background. Neither call redraws
 * anything, so the owning list has to be refreshed before either change shows.
 */
package com.melrotix.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotix.home.R;
import com.melrotix.home.models.Channel;
import com.melrotix.home.models.ChannelCategory;

public class ChannelCategoryFirstAdapter extends BaseAdapter
{

    private Context context;
    private LayoutInflater layoutInflater = null;
    private ChannelCategory channelCategory;
    private Channel channel;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until
     * setSelectItem is called.
     */
    private int selectItem = -1;

    public ChannelCategoryFirstAdapter(Context context)
    {
        this.context = context;
        // Starts with a newly constructed category so getCount has an object to read before
        // addDate is called.
        channelCategory = new ChannelCategory();
    }

    @Override
    public int getCount()
    {
        return channelCategory.first.size();
    }

    @Override
    public Object getItem(int position)
    {
        return channelCategory.first.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public void addDate(ChannelCategory channelCategory)
    {
        this.channelCategory = channelCategory;
    }

    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);

            convertView = layoutInflater.inflate(R.layout.menu_list_item, null);
            holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
            holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
            holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (selectItem == position)
        {
            holder.ll_menu.setBackgroundResource(R.drawable.menu_item_bg_sel);
        }
        else
        {
            // Resource 0 clears the background; without it, a recycled row that was once selected
            // would keep the highlight.
            holder.ll_menu.setBackgroundResource(0);
        }

        //3.页面数据渲染(获取数据)
        channel = (Channel) getItem(position);
        // Every row gets the same star icon; only the text changes from channel to channel.
        holder.menuIcon.setBackgroundResource(R.drawable.star_icon);
        holder.menuText.setText(channel.ch_name);
        return convertView;
    }


    private class ViewHolder
    {
        public ImageView menuIcon;
        public TextView menuText;
        public LinearLayout ll_menu;

    }

}
