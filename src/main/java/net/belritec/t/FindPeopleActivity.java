/*
 * Shows two short rounded lists of people-finding categories, each row drawn from an icon resource
 * id and the title stored under that id. Both lists share one adapter class, with order selecting
 * which pair of collections it reads. Tapping a row opens FriendTabActivity with an int under
 * WHAT_FIND. The first list gives 0 or 1 and the second list gives 2 or 3, so all four rows reuse
 * one Intent.
 */
package net.belritec.t;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.belritec.t.utils.Constants;

public class FindPeopleActivity extends BaseActivity {
	/**
	 * Extra key whose value, 0 to 3, tells FriendTabActivity which category row was tapped.
	 */
	public static final String WHAT_FIND = "net.belritec.t.WHAT_FIND";
	private ListView m_lvFindItems, m_lvFindItems2;
	private Intent m_UserInfoIntent;
	/**
	 * The icon lists fix row order and count. The text maps are keyed by the same icon ids to look
	 * up each row's title.
	 */
	public ArrayList<Integer> m_aryItemIcon, m_aryItemIcon2;
	public LinkedHashMap<Integer, String> m_aryItemText, m_aryItemText2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.find_people_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.search_user),null);
		m_aryItemIcon = new ArrayList<Integer>();
		m_aryItemIcon2 = new ArrayList<Integer>();
		m_aryItemText = new LinkedHashMap<Integer, String>();
		m_aryItemText2 = new LinkedHashMap<Integer, String>();
		m_aryItemIcon.add(R.drawable.find_most_attention);
		m_aryItemIcon.add(R.drawable.find_hall_of_fame);
		m_aryItemIcon2.add(R.drawable.find_usually_atmy);
		m_aryItemIcon2.add(R.drawable.find_intentested);
		m_aryItemText.put(R.drawable.find_most_attention, getString(R.string.most_attention));
		m_aryItemText.put(R.drawable.find_hall_of_fame, getString(R.string.hall_of_fame));
		m_aryItemText2.put(R.drawable.find_usually_atmy, getString(R.string.usually_atmy));
		m_aryItemText2.put(R.drawable.find_intentested, getString(R.string.interested));
		// One Intent serves every row; each click replaces the WHAT_FIND value before starting it.
		m_UserInfoIntent = new Intent(FindPeopleActivity.this, FriendTabActivity.class);
		FindPeopleAdapter ad = new FindPeopleAdapter(this, 1);
		m_lvFindItems = (ListView) findViewById(R.id.GreatepoepleListView);
		m_lvFindItems.setDivider(null);
		m_lvFindItems.setAdapter(ad);
		m_lvFindItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					m_UserInfoIntent.removeExtra(WHAT_FIND);
					m_UserInfoIntent.putExtra(WHAT_FIND, 0);
					startActivity(m_UserInfoIntent);
					break;
				case 1:
					m_UserInfoIntent.removeExtra(WHAT_FIND);
					m_UserInfoIntent.putExtra(WHAT_FIND, 1);
					startActivity(m_UserInfoIntent);
					break;
				default:
					break;
				}
			}

		});
		FindPeopleAdapter ad2 = new FindPeopleAdapter(this, 2);
		m_lvFindItems2 = (ListView) findViewById(R.id.InterestedListView);
		m_lvFindItems2.setDivider(null);
		m_lvFindItems2.setAdapter(ad2);
		m_lvFindItems2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					m_UserInfoIntent.removeExtra(WHAT_FIND);
					// The second list's rows continue the numbering after the first list, so its
					// positions 0 and 1 send 2 and 3.
					m_UserInfoIntent.putExtra(WHAT_FIND, 2);
					startActivity(m_UserInfoIntent);
					break;
				case 1:
					m_UserInfoIntent.removeExtra(WHAT_FIND);
					m_UserInfoIntent.putExtra(WHAT_FIND, 3);
					startActivity(m_UserInfoIntent);
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * order 1 reads the first icon list and text map, and any other value reads the second pair.
	 */
	public class FindPeopleAdapter extends BaseAdapter {
		private Context context;
		private TextView tvTitle;
		private ImageView ivIcon, ivRIcon;
		private int order;

		public FindPeopleAdapter(Context context, int order) {
			this.context = context;
			this.order = order;
		}

		@Override
		public int getCount() {
			if (order == 1) {
				return m_aryItemIcon.size();
			} else {
				return m_aryItemIcon2.size();
			}
		}

		@Override
		public Integer getItem(int position) {
			Integer ret;
			if (order == 1) {
				ret = m_aryItemIcon.get(position);
			} else {
				ret = m_aryItemIcon2.get(position);
			}

			return ret;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. The tvTitle and icon
			// fields are overwritten each time.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.more_item_view, null);
			tvTitle = (TextView) v.findViewById(R.id.TextView01);
			ivIcon = (ImageView) v.findViewById(R.id.ImageView01);
			ivRIcon = (ImageView) v.findViewById(R.id.ImageView02);

			// The item is the icon id, which is also the key for the title. For example, position
			// 1 in the first list gives find_hall_of_fame, which maps to the hall_of_fame string.
			Integer icoResId = getItem(position);
			ivIcon.setImageDrawable(v.getResources().getDrawable(icoResId));
			String strTitle;
			if (order == 1) {
				strTitle = m_aryItemText.get(icoResId);
			} else {
				strTitle = m_aryItemText2.get(icoResId);
			}
			tvTitle.setText(strTitle);

			ivRIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.triangle));

			// The first row gets the top background and the last row gets the bottom background.
			// With the current two rows, position 0 is top and 1 is bottom. A single row would get
			// only the top background, because this branch is checked first.
			if (position == 0) {
				v.setBackgroundResource(R.drawable.circle_list_top);
			} else if (position == (getCount() - 1)) {
				v.setBackgroundResource(R.drawable.circle_list_bottom);
			} else {
				v.setBackgroundResource(R.drawable.circle_list_middle);
			}
			return v;
		}

	}

	@Override
	protected void handleTitleBarEvent(int id) {
		// Only id 1 is handled, and it closes the screen. Other title bar ids do nothing.
		switch (id) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the "sound" preference, default true, into the shared Constants flag every time
		// the screen returns.
		Constants.OPERATION_SOUND = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
