/*
 * Square screen that combines a search box with a grid of six shortcuts. A non-empty query starts
 * SearchActivity with the QUERY extra and a SEARCH_TYPE taken from the radio buttons, and
 * SearchActivity then searches at once. GridViewAdapter draws each SquareAppParam in apps, and
 * onItemClick maps grid positions to people search, three list views through Utils, a chooser
 * dialog and the code scanner. The back key opens an exit confirmation; confirming stops all
 * services and then exits the app.
 */
package com.melrotix.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.models.QunListType;
import com.melrotix.home.qun.MyQunListActivity;
import com.melrotix.home.qun.QunCategoryFirstActivity;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class SquareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Grid entries in display order; onItemClick's cases 0 to 5 depend on this order, so
	 * reordering the list needs the same change in that switch.
	 */
	private List<SquareAppParam> apps = new ArrayList<SquareAppParam>();
	private GridView m_GridView;
	private GridViewAdapter adapterGridView;

	private AutoCompleteTextView tvSearch;
	private Button btnSearch;
	private Button btnSearchClear;
	private RadioButton rbMBlog;
	private RadioButton rbUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setView(R.layout.square);

		super.setTitleBar(1, "", getString(R.string.main_square), "");

		tvSearch = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnSearchClear = (Button) findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(this);

		rbMBlog = (RadioButton) findViewById(R.id.rbSearchWeibo);
		// MBlog search is the kind checked by default.
		rbMBlog.setChecked(true);
		rbUser = (RadioButton) findViewById(R.id.rbSearchUser);

		m_GridView = (GridView) findViewById(R.id.gridView);
		adapterGridView = new GridViewAdapter(this);
		m_GridView.setAdapter(adapterGridView);
		m_GridView.setOnItemClickListener(this);

		// The adapter reads apps directly, so entries added after setAdapter still appear when the
		// grid first lays out after onCreate.
		apps.add(new SquareAppParam(getString(R.string.search_user), R.drawable.findpeople));
		apps.add(new SquareAppParam(getString(R.string.lookaround), R.drawable.lookaround));
		apps.add(new SquareAppParam(getString(R.string.hot_comments), R.drawable.hotcomment));
		apps.add(new SquareAppParam(getString(R.string.hot_forwards), R.drawable.hotforward));
		apps.add(new SquareAppParam(getString(R.string.title_myqun), R.drawable.myitem));
		apps.add(new SquareAppParam(getString(R.string.zxing_code), R.drawable.findfriends_tab_qrcode_highlighted2));

	}

	@Override
	protected void handleTitleBarEvent(int position) {
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			String query = tvSearch.getText().toString();
			if (TextUtils.isEmpty(query)) {
				Utils.showToast(this, R.string.tips_search_keyword_is_empty, Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(this, SearchActivity.class);
				// The radio choice becomes the SEARCH_TYPE extra, which makes SearchActivity check
				// the same button and search immediately.
				if (rbMBlog.isChecked()) {
					intent.putExtra("com.melrotix.home.intent.extra.SEARCH_TYPE", SearchActivity.SearchType.MBlog);
				} else if (rbUser.isChecked()) {
					intent.putExtra("com.melrotix.home.intent.extra.SEARCH_TYPE", SearchActivity.SearchType.User);
				}
				intent.putExtra("com.melrotix.home.intent.extra.QUERY", query);
				startActivity(intent);
			}
		} else if (v == btnSearchClear) {
			tvSearch.setText("");
		} else {
			// 其他
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == m_GridView) {
			// 0 opens FindPeopleActivity, 1 to 3 open the look-around, hot comment and hot forward
			// lists through Utils, 4 opens the chooser dialog, and 5 opens CaptureActivity.
			switch (position) {
			case 0:
				startActivity(new Intent(this, FindPeopleActivity.class));
				break;
			case 1:
				Utils.showLookAround(this, true);
				break;
			case 2:
				Utils.showHotComments(this, true);
				break;
			case 3:
				Utils.showHotForwards(this, true);
				break;
			case 4:
				getAlterDialogInSquare_Qun();
				break;
			case 5:
				startActivity(new Intent(this, CaptureActivity.class));
			default:
				break;
			}
		}
	}

	class GridViewAdapter extends BaseAdapter {
		private Context context;

		public GridViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no recycled view is supplied; a reused view gets its
			// icon and name rewritten for the new position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.app_item_view, null);
			}

			SquareAppParam app = (SquareAppParam) getItem(position);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
			ivIcon.setImageDrawable(context.getResources().getDrawable(app.appIcon));
			TextView tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
			tvAppName.setText(app.appName);
			tvAppName.setPadding(0, 0, 0, 5);
			return convertView;
		}

	}

	/**
	 * Display name and drawable resource id for one grid entry; the adapter reads both fields.
	 */
	public class SquareAppParam {
		public SquareAppParam() {
		}

		public SquareAppParam(String appName, int appIcon) {
			super();
			this.appName = appName;
			this.appIcon = appIcon;
		}

		public String appName;
		int appIcon;
	}

	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		// Only the positive button stops services and exits; the negative button just closes the
		// dialog.
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Utils.stopAllService(SquareActivity.this);
				Utils.exit(SquareActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed: it shows the exit confirmation instead of finishing the
		// screen, which is why true is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 群选择对话框
	 */
	private void getAlterDialogInSquare_Qun() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose);
		builder.setItems(R.array.qun_choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens MyQunListActivity with type TYPE_MY_QUNLIST in its extras, item 1
				// opens QunCategoryFirstActivity, and other indexes do nothing.
				if (which == 0) {
					Intent intent = new Intent(SquareActivity.this, MyQunListActivity.class);
					Bundle b = new Bundle();
					b.putInt("type", QunListType.TYPE_MY_QUNLIST);
					intent.putExtras(b);
					startActivity(intent);
				}
				else if (which == 1) {
					Intent intent = new Intent(SquareActivity.this, QunCategoryFirstActivity.class);
					startActivity(intent);
				}
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
