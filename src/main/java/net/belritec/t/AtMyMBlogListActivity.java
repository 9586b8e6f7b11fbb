/*
 * Shows the at-me microblog list on MBlogListActivity with the title bar hidden, reloading it for
 * the current account when MainTabActivity's RELOAD_AT_MY_MBLOG_LIST flag is set at resume or when
 * an ACTION_AT_NEW broadcast arrives.
 */
package net.belritec.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;

public class AtMyMBlogListActivity extends MBlogListActivity {
	AtMyMBlogReciver atReciver;

	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeAtMy;
		super.onCreate(savedInstanceState);
		super.showTitleBar(false);
		atReciver = new AtMyMBlogReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.belritec.t.action.ACTION_AT_NEW");
		registerReceiver(atReciver, intentFilter);
	}

	protected void onResume() {
		super.onResume();

		if (MainTabActivity.RELOAD_AT_MY_MBLOG_LIST == true) {
			// Cleared first so one request causes one reload; nothing reloads while isFirstLoading
			// is true.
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
		// Pairs with the registration in onCreate.
		unregisterReceiver(atReciver);
		super.onDestroy();
	}

	class AtMyMBlogReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.belritec.t.action.ACTION_AT_NEW")) {
				if (!isFirstLoading) {
					clearData();
					setUid(AccountUtils.get(AtMyMBlogListActivity.this).uid);
					reload();
				}
			}
		}
	}
}
