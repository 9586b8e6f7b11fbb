/*
 * Embedded channel page listing the posts of the channel given by the ch_id extra, ordered by dig;
 * its own title bar is hidden because the hosting group screen shows the title.
 */
package com.melrotix.home;

import android.os.Bundle;

import com.melrotix.home.utils.ApiUtils;

import org.apache.http.message.BasicNameValuePair;

public class ChannelGroupDigActivity extends MBlogListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeFirstChannel;
		
		String id =getIntent().getStringExtra("ch_id");
		
		BasicNameValuePair other1 = new BasicNameValuePair("id", id);
		BasicNameValuePair other2 = new BasicNameValuePair("orderby", "dig");
		
		super.setOtherParams(other1);
		super.setOtherParams(other2);
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
	}
	
	

}
