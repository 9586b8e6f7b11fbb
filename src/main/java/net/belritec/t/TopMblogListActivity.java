/*
 * Shows the pinned-post list through MBlogListActivity, setting the list type before the parent's
 * onCreate and adding a back button and a reload button to the title bar.
 */
package net.belritec.t;

import android.os.Bundle;

import net.belritec.t.utils.ApiUtils;

/**
 * 置顶微博列表（通知栏“有新消息”点开）
 */
public class TopMblogListActivity extends MBlogListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeTop);
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.top_mblog), getString(R.string.main_reload));
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		// Button 1 is the back button; every other button goes to the parent's handling.
		if (buttonId == 1) {
			finish();
		} else {
			super.handleTitleBarEvent(buttonId);
		}
	}
}
