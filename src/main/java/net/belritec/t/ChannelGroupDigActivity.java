/*
 * Dig page of a channel group: a microblog list for the channel id passed as "ch_id", ordered by
 * "dig". The list type and both parameters are set before super.onCreate, which uses them for the
 * first request. The title bar is hidden because the hosting group shows its own.
 */
package net.belritec.t;

import android.os.Bundle;

import net.belritec.t.utils.ApiUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChannelGroupDigActivity extends MBlogListActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeFirstChannel;
		String ch_id = getIntent().getStringExtra("ch_id");
		NameValuePair np1 = new BasicNameValuePair("id", ch_id);
		NameValuePair np2 = new BasicNameValuePair("orderby", "dig");
		setOtherParams(np1);
		setOtherParams(np2);
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
	}
}
