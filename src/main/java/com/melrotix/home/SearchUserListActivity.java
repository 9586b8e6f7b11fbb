/*
 * Result list for a user keyword search, embedded by SearchActivity. It reads the QUERY extra and
 * sets the FriendListTypeSearch type and a URL-encoded "keyword" parameter before the base member
 * list is created, then hides the title bar, since the list sits under the search screen's own
 * bar.
 */
package com.melrotix.home;

import android.os.Bundle;

import com.melrotix.home.utils.ApiUtils;

import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;

/**
 * 查询用户
 */
public class SearchUserListActivity extends MemberListActivity {

	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		query = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUERY");
		super.setMemberListType(ApiUtils.FriendListType.FriendListTypeSearch);
		super.setOtherParams(new BasicNameValuePair("keyword", URLEncoder.encode(query)));

		super.onCreate(savedInstanceState);

		super.showTitleBar(false);
	}

}
