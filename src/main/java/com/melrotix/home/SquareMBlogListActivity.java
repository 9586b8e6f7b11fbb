/*
 * MBlog list screen that reads the auto_login extra (default true) and the LIST_TYPE extra
 * (default MBlogListTypeNew) and passes both to the base list activity before its onCreate. It
 * then titles the bar to match the list type, with a back label on one side and a reload label on
 * the other.
 */
package com.melrotix.home;

import android.os.Bundle;

import com.melrotix.home.utils.ApiUtils;

import java.io.Serializable;

/**
 * 广场
 */
public class SquareMBlogListActivity extends MBlogListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		boolean autoLogin = getIntent().getBooleanExtra("com.melrotix.home.intent.extra.auto_login", true);
		super.setAutoLogin(autoLogin);

		Serializable mblogListType = getIntent().getSerializableExtra("com.melrotix.home.intent.extra.LIST_TYPE");
		ApiUtils.MBlogListType type = ApiUtils.MBlogListType.MBlogListTypeNew;
		if (mblogListType != null) {
			type = (ApiUtils.MBlogListType) mblogListType;
		}
		super.setMBlogListType(type);

		super.onCreate(savedInstanceState);

		// List types other than the three checked below keep an empty title.
		String title = "";
		if (type == ApiUtils.MBlogListType.MBlogListTypeNew) {
			title = getString(R.string.lookaround);
		} else if (type == ApiUtils.MBlogListType.MBlogListTypeHotComments) {
			title = getString(R.string.hot_comments);
		} else if (type == ApiUtils.MBlogListType.MBlogListTypeHotForwards) {
			title = getString(R.string.hot_forwards);
		}
		super.setTitleBar(1, getString(R.string.imageviewer_back), title,
				getString(R.string.main_reload));
	}

	@Override
	protected void handleTitleBarEvent(int position) {
		// Position 1 finishes the screen; every other position goes to the base list activity's
		// handler.
		switch (position) {
		case 1:
			this.finish();
			break;
		default:
			super.handleTitleBarEvent(position);
			break;
		}
	}

}
