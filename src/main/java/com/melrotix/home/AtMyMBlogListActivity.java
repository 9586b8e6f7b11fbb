/*
 * Shows the mentions blog list and reloads it for the current account when a new-mention broadcast
 * arrives or when MainTabActivity sets its reload flag. Both reloads are skipped while the first
 * load is still running.
 */
package com.melrotix.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;

public class AtMyMBlogListActivity extends MBlogListActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// listType is set before super.onCreate so it is already in place when the parent's
		// creation code runs.
		listType = ApiUtils.MBlogListType.MBlogListTypeAtMy;
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
		
		atReciver = new AtMyMBlogReciver();
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.melrotix.home.action.ACTION_AT_NEW");
		registerReceiver(atReciver, filters);
	}
    
	@Override
    protected void onResume() {
        super.onResume();
        if (MainTabActivity.RELOAD_AT_MY_MBLOG_LIST) {
            // The static flag is cleared as it is read, so one request triggers at most one
            // reload.
            MainTabActivity.RELOAD_AT_MY_MBLOG_LIST = false;
            if (!isFirstLoading) {
                super.clearData();
                super.setUid(AccountUtils.get(this).uid);
                super.reload();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(atReciver);
    	super.onDestroy();
    }
    
    AtMyMBlogReciver atReciver;
    
    class AtMyMBlogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.melrotix.home.action.ACTION_AT_NEW") && !isFirstLoading) {
				clearData();
				setUid(AccountUtils.get(AtMyMBlogListActivity.this).uid);
				reload();
			}
		}
    }
}
