/*
 * Shows search results inside this activity group: a text box, two radio buttons choosing MBlog or
 * user search, and a container that holds the window of the chosen result list activity. The
 * incoming intent may carry a QUERY and a SearchType. When the type is set, the matching button is
 * checked and a search runs at once. Later searches come from the search button, which stores the
 * typed text in query, or from changing the radio choice, which reruns the stored query under the
 * other kind. searchMBlog and searchUser both empty the container before adding a new window, so
 * only one result list shows at a time.
 */
package com.melrotix.home;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.utils.Utils;

public class SearchActivity extends ActivityGroup implements android.view.View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Kind of search, passed as a serializable extra under the SEARCH_TYPE key; it decides which
	 * result list activity is embedded.
	 */
	public enum SearchType {
		MBlog, User;
	}

	private AutoCompleteTextView tvSearch;
	private Button btnSearch;
	private Button btnSearchClear;
	private RadioButton rbMBlog;
	private RadioButton rbUser;
	private LinearLayout llContainer;

	private Button titleBack;
	private Button titleSave;
	private TextView titleText;

	private SearchType searchType;
	/**
	 * Last non-empty query that was received or searched; onCheckedChanged reruns it, and while it
	 * is null a change of radio choice does nothing.
	 */
	private String query;

	/**
	 * Prefixes for the ids of embedded activities, with the query appended: "search_user" plus
	 * "abc" gives "search_userabc", so each pairing of kind and query gets its own id in the local
	 * activity manager.
	 */
	private static final String FLG_SEARCH_MBLOG = "search_mblog";
	private static final String FLG_SEARCH_USER = "search_user";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.search);

		tvSearch = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnSearchClear = (Button) findViewById(R.id.btnSearchClear);
		btnSearchClear.setOnClickListener(this);

		rbMBlog = (RadioButton) findViewById(R.id.rbSearchWeibo);
		rbMBlog.setOnCheckedChangeListener(this);
		rbUser = (RadioButton) findViewById(R.id.rbSearchUser);
		rbUser.setOnCheckedChangeListener(this);

		this.titleBack = (Button) findViewById(R.id.titleBack);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(this);
		Drawable iconBack = this.getResources().getDrawable(R.drawable.title_back);
		titleBack.setBackgroundDrawable(iconBack);

		this.titleSave = (Button) findViewById(R.id.titleSave);
		titleSave.setVisibility(View.GONE);

		this.titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.main_search);

		query = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUERY");
		tvSearch.setText(query);

		llContainer = (LinearLayout) findViewById(R.id.llContainer);

		// Without a SEARCH_TYPE extra this is null and neither branch runs, so the screen only
		// shows the query in the box until the user searches.
		searchType = (SearchType) getIntent().getSerializableExtra("com.melrotix.home.intent.extra.SEARCH_TYPE");
		if (searchType == SearchType.MBlog) {
			rbMBlog.setChecked(true);
			searchMBlog(query);
		} else if (searchType == SearchType.User) {
			rbUser.setChecked(true);
			searchUser(query);
		}

	}

	/**
	 * 搜索微博
	 */
	public void searchMBlog(String query) {
		Intent intent = new Intent(this, SearchMBlogListActivity.class);
		intent.putExtra("com.melrotix.home.intent.extra.QUERY", query);
		llContainer.removeAllViews();
		// The child activity is started under the derived id, and its decor view becomes the
		// container's only child, replacing any earlier result list.
		Window window = getLocalActivityManager().startActivity(FLG_SEARCH_MBLOG + query, intent);
		View view = window.getDecorView();
		llContainer.addView(view);
	}

	/**
	 * 搜索用户
	 */
	public void searchUser(String query) {
		Intent intent = new Intent(this, SearchUserListActivity.class);
		intent.putExtra("com.melrotix.home.intent.extra.QUERY", query);
		llContainer.removeAllViews();
		Window window = getLocalActivityManager().startActivity(FLG_SEARCH_USER + query, intent);
		View view = window.getDecorView();
		llContainer.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			String query = tvSearch.getText().toString();
			// An empty box only shows a toast; the stored query keeps its earlier value.
			if (TextUtils.isEmpty(query)) {
				Utils.showToast(this, R.string.tips_search_keyword_is_empty, Toast.LENGTH_SHORT);
			} else {
				this.query = query;
				// If neither radio button is checked, the text is stored but no search starts.
				if (rbMBlog.isChecked()) {
					searchMBlog(this.query);
				} else if (rbUser.isChecked()) {
					searchUser(this.query);
				}
			}
		} else if (v == btnSearchClear) {
			tvSearch.setText("");
		} else if (v == titleBack) {
			this.finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button that turns off also reports a change, with isChecked false; only a button that
		// turns on reruns the stored query.
		if (isChecked && this.query != null) {
			if (buttonView == rbMBlog) {
				searchMBlog(this.query);
			} else if (buttonView == rbUser) {
				searchUser(this.query);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics resume call, paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
