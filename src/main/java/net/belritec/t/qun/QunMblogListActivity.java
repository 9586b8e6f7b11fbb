/*
 * Shows the posts of one group on top of the shared post-list screen, passing the group id taken
 * from the launch intent. The group id goes into the list request params and into every compose,
 * forward, comment and detail screen opened from here. Tapping a row opens the post detail, and a
 * long press opens an action menu built in `onCreateDialog`.
 */
package net.belritec.t.qun;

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

import net.belritec.t.MBlogListActivity;
import net.belritec.t.R;
import net.belritec.t.SettingBrowseModeActivity;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.models.MBlog;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class QunMblogListActivity extends MBlogListActivity {

	private String qid;
	private String qname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeQun;
		// `getStringExtra` returns null when an extra is absent, so `qid` and `qname` may be null.
		qid = getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID");
		qname = getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_NAME");
		// The list type and these params are set before `super.onCreate`, so they already hold
		// while the base class creates the screen.
		setOtherParams(new BasicNameValuePair("item_id", qid));
		setOtherParams(new BasicNameValuePair("item", "qun"));
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, getString(R.string.main_edit), qname, getString(R.string.main_reload));
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		// Event 1 opens the composer for this group, and any other id reloads the list.
		if (eventId == 1) {
			Utils.publishNewBlog(QunMblogListActivity.this, true, qid);
		} else {
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (getMBlogListCount() >= 1) {
			if (adapterView == m_lvMain) {
				position = position - 1;
				if (position == getMBlogListCount()) {
					// footer item: load the next page
					loadMore(view);
				} else if (position >= 0) {
					// Without a login, a toast is shown only for the hot-comments, hot-forwards
					// and new list types; for other types the tap does nothing.
					if (!isLogin()) {
						if (listType == ApiUtils.MBlogListType.MBlogListTypeHotComments || listType == ApiUtils.MBlogListType.MBlogListTypeHotForwards
								|| ApiUtils.MBlogListType.MBlogListTypeNew == listType) {
							Utils.showToast(this, R.string.no_login, Toast.LENGTH_SHORT);
						}
					} else {
						MBlog mblog = mblogs.listMBlog.get(position);
						MBlog mblogParent = null;
						String roottid = mblog.roottid;
						String commentpid = null;
						if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
							commentpid = mblog.parent_id;
						}
						if (mblog.root_topic != null) {
							mblogParent = mblog.root_topic;
						}

						// `mblogParent` stays null when the post has no root topic.
						Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, mblogParent), true, qid);
					}
				}
			}
		}
	}

	// 长按：群内的操作菜单（评论、转发带上群号）
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions 1 through the post count map to post indices 0 through count−1. Other
		// positions, such as row 0 or the footer, go to the base class.
		if (adapterView == m_lvMain && position >= 1 && position <= getMBlogListCount()) {
			itemPosition = position - 1;
			// Dialog 101 is created once and reused, so its listener reads `itemPosition` when
			// clicked rather than capturing a post.
			showDialog(101);
			return true;
		}
		return super.onItemLongClick(adapterView, view, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;

		// When this activity runs inside a parent activity, the parent is used as the dialog's
		// context.
		Activity currentActivity = getParent() != null ? getParent() : this;
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		switch (dialogId) {
		case 101:
			builder.setTitle(R.string.menu_weibo_operation);

			CharSequence[] menusAry = { getString(R.string.comment), getString(R.string.forward), getString(R.string.bookmark),
					getString(R.string.view_comment), getString(R.string.menu_profile), };
			DialogInterface.OnClickListener dialogLis = null;

			dialogLis = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MBlog mblog = mblogs.listMBlog.get(itemPosition);
					switch (which) {
					case 0:// comment
						boolean isHuifu = false;
						// A post counts as a reply when its `roottid` is non-empty and not "0".
						// For example, `roottid` "0" gives `isHuifu` false.
						if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid) && !mblog.roottid.equals("0")) {
							isHuifu = true;
						}
						CommentParam cp = new CommentParam(QunMblogListActivity.this, mblog.roottid, mblog.tid, isHuifu);
						Utils.comment(QunMblogListActivity.this, cp, true, qid);
						break;
					case 1:// forward
						Utils.forward(QunMblogListActivity.this, mblog.tid, true, qid);
						break;
					case 2:// bookmark
						MblogFavoriteTask task = new MblogFavoriteTask(QunMblogListActivity.this, 101,
								201);
						task.execute(mblog.tid);
						break;
					case 3:// view comment
						Utils.showMBlogComment(QunMblogListActivity.this, mblog.tid, true, qid);
						break;
					case 4:// profile
						Utils.showUserInfo(QunMblogListActivity.this, mblog.uid);
						break;
					case 5: {
						Intent intent = new Intent(QunMblogListActivity.this, SettingBrowseModeActivity.class);
						startActivity(intent);
					}
						break;
					default:
						break;
					}

				}
			};
			dialog = builder.setItems(menusAry, dialogLis).create();
			break;
		default:
			break;
		}
		return dialog;
	}
}
