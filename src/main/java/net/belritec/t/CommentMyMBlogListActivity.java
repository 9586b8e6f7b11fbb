/*
 * Lists comments on the user's own microblogs. It reloads when MainTabActivity's static flag is
 * set on resume, or when an ACTION_COMMENT_NEW broadcast arrives. Both paths skip the reload while
 * the first load is still running, and both refresh the uid from the stored account first. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package net.belritec.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;

public class CommentMyMBlogListActivity extends MBlogListActivity{
	CommentMyMBlogReciver commentReciver;
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeCommentMy;
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
		commentReciver = new CommentMyMBlogReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.belritec.t.action.ACTION_COMMENT_NEW");
		registerReceiver(commentReciver, intentFilter);
	}

	protected void onResume()
	{
		super.onResume();
		if(MainTabActivity.RELOAD_COMMENT_MY_MBLOG_LIST){
			// The flag is cleared before isFirstLoading is checked, so a request that arrives
			// during the first load is dropped, not deferred.
			MainTabActivity.RELOAD_COMMENT_MY_MBLOG_LIST = false;
			if(!isFirstLoading){
				// Clears the old rows, then points the request at the current account's uid, then
				// fetches from the start.
				super.clearData();
				super.setUid(AccountUtils.get(this).uid);
				super.reload();
			}
		}
	}
	
	protected void onDestroy()
	{
		unregisterReceiver(commentReciver);
		super.onDestroy();
	}
	
	class CommentMyMBlogReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the filter's action check, so only ACTION_COMMENT_NEW triggers the same
			// clear, set-uid and reload sequence as onResume.
			if(intent.getAction().equals("net.belritec.t.action.ACTION_COMMENT_NEW")){
				if(!isFirstLoading){
					CommentMyMBlogListActivity.this.clearData();
					CommentMyMBlogListActivity.this.setUid(AccountUtils.get(CommentMyMBlogListActivity.this).uid);
					CommentMyMBlogListActivity.this.reload();
				}
			}
		}
		
	}
}
