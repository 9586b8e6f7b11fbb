/*
 * Stand-alone list of one channel's posts ordered by dig, with a title bar showing the channel
 * name and a button that opens the composer preset to this channel. The channel id and name come
 * from the intent extras; all list settings are made before super.onCreate and the title bar after
 * it.
 */
package com.melrotix.home;

import android.os.Bundle;

import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ChannelMBlogListActivity extends MBlogListActivity {
	public String ch_id;
	public String ch_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		ch_id = getIntent().getStringExtra("com.melrotix.home.intent.extra.CHANNEL_ID");
		ch_name = getIntent().getStringExtra("com.melrotix.home.intent.extra.CHANNEL_NAME");

		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
		super.setOtherParams(new BasicNameValuePair("id", ch_id));
		super.setOtherParams(new BasicNameValuePair("orderby",
				"dig"));
		super.setMoreResId(R.layout.more_list_item_h_view);

		super.onCreate(savedInstanceState);
		super.setTitleBar(1,
				getString(R.string.main_edit), 
				ch_name
						+ getResources().getString(R.string.channel),
				getString(R.string.main_reload));
	}
	
	@Override
	protected void handleTitleBarEvent(int buttonType) {
		// Button type 1 opens the composer for this channel, setting both the wanted and the
		// target channel id; every other type is passed to the base class.
		if (buttonType == 1) {
			ChannelEdit.isFromChannel = true;
			ChannelEdit.isCanSelectChannel = true;
			ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
			ChannelEdit.wantPulishToWhichChannel_ID = ch_id;
			ChannelEdit.publishToWhichChannel_ID = ch_id;
			Utils.publishNewBlog(this, false, null);
		}else{
			super.handleTitleBarEvent(buttonType);
		}
	}

}
