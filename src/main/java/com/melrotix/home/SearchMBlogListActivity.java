/*
 * Result list for an MBlog keyword search, embedded by SearchActivity. It reads the QUERY extra
 * and sets the search list type and a URL-encoded "keyword" parameter before the base list
 * activity is created, then hides the title bar, for example sending "a b" as "a+b".
 */
package com.melrotix.home;

import android.os.Bundle;

import com.melrotix.home.utils.ApiUtils;

import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;

public class SearchMBlogListActivity extends MBlogListActivity {

	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		query = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUERY");
		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeSearch);
		super.setOtherParams(new BasicNameValuePair("keyword", URLEncoder.encode(query)));

		super.onCreate(savedInstanceState);

		super.showTitleBar(false);
	}

}
