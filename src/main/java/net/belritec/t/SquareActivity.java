/*
 * Square screen with a search box and a grid of shortcut tiles. A search with a non-empty keyword
 * opens SearchActivity and passes the keyword and the post/user choice as the intent extras
 * SearchActivity reads. The grid shows the SquareAppParam entries built in onCreate through
 * GridViewAdapter. onItemClick dispatches by position, so the list order and the switch cases must
 * stay in step. The back key does not leave directly: it asks for confirmation, then stops
 * services and exits.
 */
package net.belritec.t;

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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.models.QunListType;
import net.belritec.t.qun.MyQunListActivity;
import net.belritec.t.qun.QunCategoryFirstActivity;
import net.belritec.t.utils.Utils;
import net.belritec.t.zxing.CaptureActivity;

public class SquareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private AutoCompleteTextView tvSearch;
    private Button btnSearch;
    private Button btnSearchClear;
    private RadioButton rbMBlog;
    private RadioButton rbUser;

    private GridView m_GridView;
    private GridViewAdapter adapterGridView;
    /**
     * The inner adapter reads this list, and each entry's position here is the case number used in
     * onItemClick.
     */
    private List<SquareAppParam> apps = new ArrayList<SquareAppParam>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setView(R.layout.square);
        super.setTitleBar(1, "", getString(R.string.main_square), "");

        tvSearch = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        btnSearchClear = (Button)findViewById(R.id.btnSearchClear);
        btnSearchClear.setOnClickListener(this);

        rbMBlog = (RadioButton)findViewById(R.id.rbSearchWeibo);
        // Posts are the default search type. These radio buttons have no listener and are read
        // only when a search is submitted.
        rbMBlog.setChecked(true);

        rbUser = (RadioButton)findViewById(R.id.rbSearchUser);

        m_GridView = (GridView) findViewById(R.id.gridView);
        adapterGridView = new GridViewAdapter(this);
        // The adapter reads the shared apps list directly, so the six entries added below are what
        // the grid shows.
        m_GridView.setAdapter(adapterGridView);
        m_GridView.setOnItemClickListener(this);

        // Order matters here: positions 0 to 5 match cases 0 to 5 in onItemClick.
        apps.add(new SquareAppParam(getString(R.string.search_user), R.drawable.findpeople));
        apps.add(new SquareAppParam(getString(R.string.lookaround),  R.drawable.lookaround));
        apps.add(new SquareAppParam(getString(R.string.hot_comments),R.drawable.hotcomment));
        apps.add(new SquareAppParam(getString(R.string.hot_forwards),R.drawable.hotforward));
        apps.add(new SquareAppParam(getString(R.string.title_myqun), R.drawable.myitem));
        apps.add(new SquareAppParam(getString(R.string.zxing_code), R.drawable.findfriends_tab_qrcode_highlighted2));
    }

    /**
     * The title bar buttons get empty labels, and clicks on them are ignored here.
     */
    @Override
    protected void handleTitleBarEvent(int buttonId) {
    }

    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            String query = tvSearch.getText().toString();
            if (TextUtils.isEmpty(query)) {
                Utils.showToast(this, R.string.tips_search_keyword_is_empty, Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(this, SearchActivity.class);
                // If neither button is checked, no search type extra is added, and SearchActivity
                // opens without starting a list.
                if (rbMBlog.isChecked()) {
                    intent.putExtra("net.belritec.t.intent.extra.SEARCH_TYPE", SearchActivity.SearchType.MBlog);
                } else if (rbUser.isChecked()) {
                    intent.putExtra("net.belritec.t.intent.extra.SEARCH_TYPE", SearchActivity.SearchType.User);
                }
                intent.putExtra("net.belritec.t.intent.extra.QUERY", query);
                startActivity(intent);
            }
        } else if (v == btnSearchClear) {
            tvSearch.setText("");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        if (adapterView == m_GridView) {
            // Positions follow the order of apps from onCreate, and any other position is ignored.
            switch (pos) {
            case 0:
                {
                    Intent intent = new Intent(this, FindPeopleActivity.class);
                    startActivity(intent);
                }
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
                // Position 4 first shows a choice dialog instead of starting a screen directly.
                getAlterDialogInSquare_Qun();
                break;
            case 5:
                {
                   Intent intent = new Intent(this, CaptureActivity.class);
                   startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    }

    class GridViewAdapter extends BaseAdapter {
        private Context ct;

        public GridViewAdapter(Context context) {
            ct = context;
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
            // Recycled item views are reused. The icon and name are set on every call, so a reused
            // view never keeps an older tile's content.
            if (convertView == null) {
                convertView = ((LayoutInflater) ct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.app_item_view, null);
            }
            SquareAppParam squareAppParam = (SquareAppParam) getItem(position);
            ImageView ivAppIcon = (ImageView)convertView.findViewById(R.id.ivAppIcon);
            ivAppIcon.setImageDrawable(ct.getResources().getDrawable(squareAppParam.appIcon));
            TextView tvAppName = (TextView)convertView.findViewById(R.id.tvAppName);
            tvAppName.setText(squareAppParam.appName);
            tvAppName.setPadding(0, 0, 0, 5);
            return convertView;
        }
    }

    /**
     * Asks before leaving. Only the positive button stops the services and exits, while cancel
     * just closes the dialog.
     */
    private void exit() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Utils.stopAllService(SquareActivity.this);
                Utils.exit(SquareActivity.this);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back is consumed by returning true, so the default handling does not finish the
        // activity. Other keys go to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * One grid tile: a display name and the drawable resource id of its icon.
     */
    public class SquareAppParam {
        public String appName;
        int appIcon;

        public SquareAppParam() {
        }

        public SquareAppParam(String name, int icon) {
            appName = name;
            appIcon = icon;
        }
    }

    private void getAlterDialogInSquare_Qun() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose);
		builder.setItems(R.array.qun_choose,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes follow the items of the qun_choose array. 0 opens
						// MyQunListActivity with type TYPE_MY_QUNLIST, 1 opens
						// QunCategoryFirstActivity, and other indexes do nothing.
						if (which == 0) {
							Intent intent = new Intent(SquareActivity.this,
									MyQunListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", QunListType.TYPE_MY_QUNLIST);
							intent.putExtras(bundle);
							SquareActivity.this.startActivity(intent);

						} else if (which == 1) {
							 Intent intent = new Intent(SquareActivity.this,
							 QunCategoryFirstActivity.class);
							 SquareActivity.this.startActivity(intent);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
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
