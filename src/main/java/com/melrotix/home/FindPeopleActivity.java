/*
 * Shows a find-people menu as two short lists of icon-and-label rows, and opens FriendTabActivity
 * with a numeric find type for the tapped row. onCreate fills parallel icon lists and icon-keyed
 * text maps, then binds each list to a FindPeopleAdapter whose order value selects which pair it
 * reads. Both click listeners reuse one Intent and replace its WHAT_FIND extra before each start,
 * so the first list sends 0 or 1 and the second sends 2 or 3.
 */
package com.melrotix.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FindPeopleActivity extends BaseActivity {
	//传给FriendTabActivity的查找类型标识
	public static final String WHAT_FIND = "com.melrotix.home.WHAT_FIND";
	
	/**
	 * Icon drawable ids for the first list, in display order; each id is also the key into
	 * m_aryItemText for that row's label.
	 */
	public ArrayList<Integer> m_aryItemIcon;
	public ArrayList<Integer> m_aryItemIcon2;
	/**
	 * Keyed by drawable id, so a row's label is looked up from the id that getItem returns.
	 */
	public LinkedHashMap<Integer, String> m_aryItemText;
	public LinkedHashMap<Integer, String> m_aryItemText2;
	private ListView m_lvFindItems;
	private ListView m_lvFindItems2;
	/**
	 * One Intent shared by both click listeners, created once in onCreate.
	 */
	private Intent m_UserInfoIntent;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.find_people_activity);
		
		super.setTitleBar(1,getString(R.string.imageviewer_back),getString(R.string.search_user),null);
		
		m_aryItemIcon=new ArrayList<Integer>();
		m_aryItemIcon2=new ArrayList<Integer>();
		m_aryItemText=new LinkedHashMap<Integer, String>();
		m_aryItemText2=new LinkedHashMap<Integer, String>();

		m_aryItemIcon.add(R.drawable.find_most_attention);
		m_aryItemIcon.add(R.drawable.find_hall_of_fame);
		m_aryItemIcon2.add(R.drawable.find_usually_atmy);
		m_aryItemIcon2.add(R.drawable.find_intentested);
		m_aryItemText.put(R.drawable.find_most_attention,getString(R.string.most_attention));
		m_aryItemText.put(R.drawable.find_hall_of_fame,getString(R.string.hall_of_fame));
		m_aryItemText2.put(R.drawable.find_usually_atmy,getString(R.string.usually_atmy));
		m_aryItemText2.put(R.drawable.find_intentested,getString(R.string.interested));
		
		m_UserInfoIntent=new Intent(FindPeopleActivity.this, FriendTabActivity.class);
		
		// Order 1 makes the adapter read m_aryItemIcon and m_aryItemText; any other value makes it
		// read the second pair.
		FindPeopleAdapter itemAdapter = new FindPeopleAdapter(this,1);
		
		m_lvFindItems=(ListView)findViewById(R.id.GreatepoepleListView);
		m_lvFindItems.setDivider(null);
		m_lvFindItems.setAdapter(itemAdapter);
		
		m_lvFindItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position maps straight to the find type: row 0 sends 0 and row 1 sends 1.
				// Any other position starts nothing.
				switch(position){
				case 0:m_UserInfoIntent.removeExtra(WHAT_FIND);
					   m_UserInfoIntent.putExtra(WHAT_FIND, 0);
					   startActivity(m_UserInfoIntent);
					   break;
				case 1:m_UserInfoIntent.removeExtra(WHAT_FIND);
				       m_UserInfoIntent.putExtra(WHAT_FIND, 1);
				       startActivity(m_UserInfoIntent);
			           break;
				}
				
			}
		});
		
		FindPeopleAdapter itemAdapter2 = new FindPeopleAdapter(this,2);
		
		m_lvFindItems2=(ListView)findViewById(R.id.InterestedListView);
		m_lvFindItems2.setDivider(null);
		m_lvFindItems2.setAdapter(itemAdapter2);
		
		m_lvFindItems2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The second list offsets the type by two, so row 0 sends 2 and row 1 sends 3.
				switch(position){
				case 0:m_UserInfoIntent.removeExtra(WHAT_FIND);
					   m_UserInfoIntent.putExtra(WHAT_FIND, 2);
					   startActivity(m_UserInfoIntent);
					   break;
				case 1:m_UserInfoIntent.removeExtra(WHAT_FIND);
				       m_UserInfoIntent.putExtra(WHAT_FIND, 3);
				       startActivity(m_UserInfoIntent);
			           break;
				}
				
			}
		});
	}
	
	@Override
	protected void handleTitleBarEvent(int button) {
		// Only title-bar button 1 is handled, and it closes this screen.
		switch (button) {
		case 1:
			finish();
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
		
	 	// Starts the analytics session, which MobclickAgent.onPause in onPause ends.
	 	MobclickAgent.onResume(this);
	    
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    // Copies the "sound" preference into the shared Constants flag on every resume. It
	    // defaults to true when the key has never been written.
	    Constants.OPERATION_SOUND = sp.getBoolean("sound", true);
	}
	
	public void onPause() { 
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	
	public class FindPeopleAdapter extends BaseAdapter{
		private int order;
		public FindPeopleAdapter(Context context,int order){
			this.context = context;
			this.order=order;
		}

		@Override
		public int getCount() {
			// The row count comes from the icon list, so each icon list must have a matching entry
			// in its text map.
			return order==1?m_aryItemIcon.size():m_aryItemIcon2.size();
		}
		
		@Override
		public Integer getItem(int position) {
			// Returns the row's drawable id, which getView uses both as the image and as the
			// text-map key.
			return order==1?m_aryItemIcon.get(position):m_aryItemIcon2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * These hold only the views of the most recently built row, because each getView call
		 * overwrites them.
		 */
		private TextView tvTitle;
		private ImageView ivIcon;
		private ImageView ivRIcon;
		private Context context;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.more_item_view, null);
			this.tvTitle = (TextView) v.findViewById(R.id.TextView01);
			this.ivIcon = (ImageView) v.findViewById(R.id.ImageView01);
			this.ivRIcon=(ImageView)v.findViewById(R.id.ImageView02);
			Integer iconId = getItem(position);
			this.ivIcon.setImageDrawable(v.getResources().getDrawable(iconId));
			String title=order==1?m_aryItemText.get(iconId):m_aryItemText2.get(iconId);
			this.tvTitle.setText(title);
			
			this.ivRIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.triangle));
			
			// The background is chosen by position. With two rows, row 0 gets circle_list_top and
			// row 1 gets circle_list_bottom, so circle_list_middle appears only in a list of three
			// or more rows.
			if (position == 0) {
				v.setBackgroundResource(R.drawable.circle_list_top);
			} else if (position == this.getCount() - 1) {
				v.setBackgroundResource(R.drawable.circle_list_bottom);
			} else {
				v.setBackgroundResource(R.drawable.circle_list_middle);
			}
			return v;
		}
		
	}
	
}
