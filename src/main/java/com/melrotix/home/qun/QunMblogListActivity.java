/*
 * Shows the posts of one qun, built on MBlogListActivity. onCreate reads the qun id and name from
 * the intent and registers item_id and item=qun as request params before super.onCreate runs.
 * Tapping a post opens its detail, and the last row loads more. Dialog 101 offers comment,
 * forward, bookmark, view comments and profile actions on the post at itemPosition. The qun
 * actions pass true and qid along.
 */
package com.melrotix.home.qun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melrotix.home.MBlogListActivity;
import com.melrotix.home.R;
import com.melrotix.home.SettingBrowseModeActivity;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class QunMblogListActivity extends MBlogListActivity {

	private String qid,qname;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// listType and the two params are set before super.onCreate, so they are already in place
		// when it runs.
		listType = ApiUtils.MBlogListType.MBlogListTypeQun;
		qid = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUN_ID");
		qname = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUN_NAME");
		
		setOtherParams(new BasicNameValuePair("item_id",qid));
		setOtherParams(new BasicNameValuePair("item", "qun"));
		super.onCreate(savedInstanceState);
		super.setTitleBar(1,
				getString( R.string.main_edit) , qname, getString( R.string.main_reload));
	}
	// title bar button 1 starts a new post in this qun, any other button reloads
	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == 1) {
			Utils.publishNewBlog(this, true, qid);
		} else {
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getMBlogListCount() < 1) {
			return;
		}
		if (parent == m_lvMain) {
			// Same one-row offset as the parent list: pos equal to the post count is the load-more
			// row.
			int pos = position - 1;
			if (pos == getMBlogListCount()) {
				loadMore(view);
			} else if (pos >= 0) {
				// When not logged in nothing opens; a toast appears only for the three listed list
				// types.
				if (!isLogin()) {
					if (listType == ApiUtils.MBlogListType.MBlogListTypeHotComments
							|| listType == ApiUtils.MBlogListType.MBlogListTypeHotForwards
							|| listType == ApiUtils.MBlogListType.MBlogListTypeNew) {
						Utils.showToast(this, R.string.no_login,
								Toast.LENGTH_SHORT);
					}
				} else {
					MBlog mBlog = mblogs.listMBlog.get(pos);
					String mBlogId = mBlog.roottid;
					String forwardId = null;
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						forwardId = mBlog.parent_id;
					}
					// root_topic, or null when there is none, becomes the root of the detail
					// param.
					MBlog rootBlog = mBlog.root_topic != null ? mBlog.root_topic
							: null;
					MBlogDetailParam param = new MBlogDetailParam(mBlog,
							rootBlog);
					// Opens the detail with true and qid, as the other qun actions in this class
					// do.
					Utils.showMBlogDetail(this, param, true, qid);
				}
			}

		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// When this activity is embedded in another, the dialog is built on the outer activity.
		Activity parent = getParent() != null ? getParent() : this;
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		Dialog dialog = null;
		switch (id) {
		case 101: {
			builder.setTitle(R.string.menu_weibo_operation);
			final CharSequence[] items = new CharSequence[] {
					getString(R.string.comment),
					getString(R.string.forward),
					getString(R.string.bookmark),
					getString(R.string.view_comment),
					getString(R.string.menu_profile) };
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// itemPosition is read when an option is clicked, not when the dialog is
					// built.
					MBlog mblog = mblogs.listMBlog
							.get(itemPosition);
					switch (which) {
					case 0:
						// Counts as having a comment only when roottid is non-empty and not "0"; a
						// roottid of "0" gives false.
						boolean hasComment = mblog.roottid != null
								&& !TextUtils.isEmpty(mblog.roottid)
								&& !mblog.roottid.equals("0");
						CommentParam param = new CommentParam(
								QunMblogListActivity.this,
								mblog.roottid, mblog.tid, hasComment);
						Utils.comment(QunMblogListActivity.this, param, true, qid);
						break;
					case 1:
						Utils.forward(QunMblogListActivity.this, mblog.tid, true, qid);
						break;
					case 2:
						// Bookmarks the post's tid in a background task.
						MblogFavoriteTask favoriteTask = new MblogFavoriteTask(
								QunMblogListActivity.this,
								101, 201);
						favoriteTask.execute(mblog.tid);
						break;
					case 3:
						Utils.showMBlogComment(QunMblogListActivity.this,
								mblog.tid,true, qid);
						break;
					case 4:
						Utils.showUserInfo(QunMblogListActivity.this,
								mblog.uid);
						break;
					case 5:
						Intent intent = new Intent(QunMblogListActivity.this,
								SettingBrowseModeActivity.class);
						startActivity(intent);
					}

				}
			};
			// setItems passes the index of the chosen label as which, so the five labels match
			// cases 0 to 4 in order.
			dialog = builder.setItems(items, l).create();
			break;
		}
		
		}
		// Any id other than 101 returns null.
		return dialog;
	}
}
