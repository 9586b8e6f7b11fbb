/*
 * Standalone channel list ordered by "dig", with its own title bar. Title-bar event 1 opens the
 * post editor aimed at this channel, and every other event goes to the parent's handler.
 */
package net.belritec.t;

import android.os.Bundle;

import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ChannelMBlogListActivity extends MBlogListActivity{
	public String ch_id;
	public String ch_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ch_id = getIntent().getStringExtra("net.belritec.t.intent.extra.CHANNEL_ID");
		ch_name = getIntent().getStringExtra("net.belritec.t.intent.extra.CHANNEL_NAME");
		// List type, request parameters and the "more" row layout are all set before
		// super.onCreate, which builds the list and first request from them.
		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
		setOtherParams(new BasicNameValuePair("id",ch_id));
		setOtherParams(new BasicNameValuePair("orderby","dig"));
		super.setMoreResId(R.layout.more_list_item_h_view);
		super.onCreate(savedInstanceState);
		// The title is the channel name followed by the "channel" string; String.valueOf turns a
		// null name into the text "null".
		super.setTitleBar(1, this.getString(R.string.main_edit),
				new StringBuilder(String.valueOf(ch_name)).append(this.getResources().getString(R.string.channel)).toString(), this.getString(R.string.main_reload));
	}

	protected void handleTitleBarEvent(int paramInt)
	{
		// Unlike ChannelGroupActivity.publishMblog, this path checks no permission list and also
		// sets wantPulishToWhichChannel_ID.
		if(paramInt == 1){
			ChannelEdit.isFromChannel = true;
			ChannelEdit.isCanSelectChannel = true;
			ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
			ChannelEdit.wantPulishToWhichChannel_ID = ch_id;
			ChannelEdit.publishToWhichChannel_ID = ch_id;
			Utils.publishNewBlog(this, false, null);
		}else{
			super.handleTitleBarEvent(paramInt);
		}
	}
}
