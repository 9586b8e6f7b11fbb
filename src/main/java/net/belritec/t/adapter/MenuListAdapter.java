/*
 * Menu adapter whose rows, an icon and a text, come from the maps in listItems under the keys
 * "menuIcon" and "menuText". It starts with no rows. setDate reloads the rows from
 * ChannelCategoryGlobal, taking channelFirstNum as the count and firstCh_Name for the texts, and
 * gives every row the star icon. A click on position 0, 1 or 2 sets ScrollHomeSelectType.homeType
 * and calls clickMenuBtn on the host's scroll view, so the Activity passed in must be a
 * HomeMblogScrollActivity.
 */
package net.belritec.t.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.ScrollHomeSelectType;
import net.belritec.t.scroll.HomeMblogScrollActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {
	public final class ListItemsView {      //声明自定义View
        public ImageView menuIcon;
         public TextView menuText;
    }
    private Activity context; 
    private int itemCount;
    private  LayoutInflater listInflater;
    public List<Map<String, Object>> listItems;
    private int imageId = R.drawable.star_icon;
    /**
     * The row count init starts with, so the list begins empty.
     */
    private int COUNT = 0;
    public MenuListAdapter(Activity context, int imageId)
	{
    	// context must be set before init, which builds the inflater from it.
    	this.context = context;
		init();
	}

	@Override
	public int getCount()
	{
		return itemCount;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemsView listItemsView = null;

		if (convertView == null)
		{
			listItemsView = new ListItemsView();
			convertView = listInflater.inflate(R.layout.menu_list_item, null);
			listItemsView.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			listItemsView.menuText = (TextView) convertView.findViewById(R.id.menuText);
			convertView.setTag(listItemsView);
		}
		else
			listItemsView = (ListItemsView) convertView.getTag();

		// 从items取出数据并放到对应的View中
		listItemsView.menuIcon.setBackgroundResource((Integer) listItems.get(position).get("menuIcon"));
		// The text comes from "menuText", which only setDate puts into the maps.
		listItemsView.menuText.setText((String)listItems.get(position).get("menuText"));

		convertView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gotoActivity(position);
				// After navigating, the list is told to drop its current rows and rebuild them.
				notifyDataSetInvalidated();
				Handler handler = new Handler();
				handler.post(new Runnable()
				{
					public void run()
					{

					}
				});
			}
		});


		
		return convertView;
	}
    
	private void gotoActivity(int position)
	{
		Intent intent = new Intent();
		// Positions past 2 set nothing and leave the scroll view untouched.
		switch(position) 
		{
		             case 0: 
		                   ScrollHomeSelectType.homeType = "lookaround";
		      		  ((HomeMblogScrollActivity)context).getScrollView().clickMenuBtn();
		                   break;     
		             case 1: 
		            	 ScrollHomeSelectType.homeType = "hot_comments";
			      		 ((HomeMblogScrollActivity)context).getScrollView().clickMenuBtn();
		                   break;  
		             case 2: 
		                   ScrollHomeSelectType.homeType = "hot_forwards";
		      		 	   ((HomeMblogScrollActivity)context).getScrollView().clickMenuBtn();
		                   break;   
		}
	}
	
	private void init()
	{
		itemCount = COUNT;
		listItems = new ArrayList<Map<String,Object>>();
		for(int i = 0; i < itemCount; ++i)
		{
			Map<String, Object> listItem = new HashMap<String, Object>();    //声明HashMap
	        listItem.put("menuIcon", imageId);
			listItems.add(listItem);                                    //数据添加到List
		}
		listInflater  = LayoutInflater.from(context);
	}

	public void setDate()
	{
		System.out.println("A---------");
		// firstCh_Name must hold at least channelFirstNum names; for example, a count of 3 reads
		// indexes 0 to 2. getCount returns the new count, and the list redraws once the caller
		// notifies the adapter.
		itemCount = ChannelCategoryGlobal.channelFirstNum;
		listItems.clear();
		for(int i = 0; i < itemCount; ++i)
		{
			Map map = new HashMap();    
			map.put("menuIcon", imageId);
		    map.put("menuText", ChannelCategoryGlobal.firstCh_Name.get(i));
			listItems.add(map);            
		}
	}
}
