/*
 * Lists comments on the signed-in user's posts and reloads when either of two triggers fires: a
 * static flag on MainTabActivity checked in onResume, or the ACTION_COMMENT_NEW broadcast. Both
 * paths clear the list, set the uid to the current account's and reload, but only after the first
 * load has finished.
 */
package com.melrotix.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;

public class CommentMyMBlogListActivity extends MBlogListActivity {

    CommentMyMBlogReciver commentReciver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        listType = ApiUtils.MBlogListType.MBlogListTypeCommentMy;
        super.onCreate(savedInstanceState);
        super.showTitleBar(false);
        commentReciver = new CommentMyMBlogReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrotix.home.action.ACTION_COMMENT_NEW");
        // Registered here and unregistered in onDestroy, so the receiver is active from creation
        // until the activity is destroyed.
        registerReceiver(commentReciver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainTabActivity.RELOAD_COMMENT_MY_MBLOG_LIST) {
            // The flag is cleared before reloading, so one request causes at most one reload; if
            // the first load is still running, the request is used up without a reload.
            MainTabActivity.RELOAD_COMMENT_MY_MBLOG_LIST = false;

            if (!isFirstLoading) {
                super.clearData();
                super.setUid(AccountUtils.get(this).uid);
                super.reload();
            }
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(commentReciver);
        super.onDestroy();
    }

    class CommentMyMBlogReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melrotix.home.action.ACTION_COMMENT_NEW")) {
                if (!isFirstLoading) {
                    clearData();
                    setUid(AccountUtils.get(CommentMyMBlogListActivity.this).uid);
                    reload();
                }
            }

        }
    }
}
