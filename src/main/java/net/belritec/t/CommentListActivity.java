/*
 * Lists the comments on one microblog whose tid comes from the intent. When a qun id is also
 * passed, comment and detail actions go to the group form of those screens. Title-bar event 1
 * closes the screen and event 0 opens the comment composer. Tapping a row opens that comment's
 * detail, and dialog 101 offers per-item actions.
 */
package net.belritec.t;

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

import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.models.MBlog;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class CommentListActivity extends MBlogListActivity {
	private String tid;

	private String qid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		listType = ApiUtils.MBlogListType.MBlogListTypeComment;
		tid = getIntent().getStringExtra("net.belritec.t.intent.extra.TID");
		qid = getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID");
		setOtherParams(new BasicNameValuePair("id", tid));
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, this.getString(R.string.imageviewer_back),
				this.getString(R.string.comment), this.getString(R.string.publish_comment));
	}

	protected void handleTitleBarEvent(int paramInt) {
		if (paramInt == 1) {
			finish();
		} else if (paramInt == 0) {
			// tid is both the root and the target, so this comments on the microblog itself rather
			// than replying to a comment.
			CommentParam cp = new CommentParam(this, tid, tid, false);
			
			if(qid != null) {
				Utils.comment(this, cp, true, qid);
			} else {
				Utils.comment(this, cp, false, null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// With no rows loaded, every tap is ignored, including the footer.
		if (getMBlogListCount() < 1) {
			return;
		}
		if (adapterView == m_lvMain) {
			// Position 0 is a header row, so row i is position - 1. Example: with 10 rows,
			// position 1 opens row 0, position 11 gives i == 10 and loads more, and position 0
			// gives -1 and is ignored.
			int i = position - 1;
			if (i == getMBlogListCount()) {
				// the footer item loads more
				loadMore(view);
			} else if (i < 0) {
				return;
			} else {
				if (!isLogin()) {
					// A logged-out tap shows a toast only for these three list types; for any
					// other type it does nothing.
					if (listType == ApiUtils.MBlogListType.MBlogListTypeHotComments
							|| listType == ApiUtils.MBlogListType.MBlogListTypeHotForwards
							|| listType == ApiUtils.MBlogListType.MBlogListTypeNew) {
						Utils.showToast(this, R.string.no_login, Toast.LENGTH_SHORT);
					}
				} else {
					MBlog mblog = mblogs.listMBlog.get(i);
					MBlog mblogParent = null;
					String roottid = mblog.roottid;
					String parent_id = null;
					if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
						parent_id = mblog.parent_id;
					}

					// The root microblog, when present, is passed along so the detail screen can
					// show it.
					if (mblog.root_topic != null) {
						mblogParent = mblog.root_topic;
					}
					
					if(qid != null) {
						Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, mblogParent), true, qid);
					} else {
						Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, mblogParent), false, null);
					}
				}
			}
		}
	}

	protected Dialog onCreateDialog(int dialogId) {
		// When hosted inside an ActivityGroup, the dialog is built on the parent activity's
		// context.
		Activity c = getParent() != null ? getParent() : this;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		AlertDialog alertDialog_RegType = null;

		if (dialogId == 101) {

			builder.setTitle(R.string.menu_weibo_operation);
			// which in the listener below is the index of the tapped entry in this array.
			CharSequence[] menusAry = { getString(R.string.comment), getString(R.string.forward), getString(R.string.bookmark),
					getString(R.string.view_comment), getString(R.string.menu_profile) };

			DialogInterface.OnClickListener listItemListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					MBlog mblog = mblogs.listMBlog.get(itemPosition);
					switch (which) {
					case 0:
						// reply
						boolean isHuifu = false;
						// A roottid that is non-empty and not "0" marks the item as a reply, which
						// is passed to CommentParam as isHuifu.
						if (mblog.roottid != null && !TextUtils.isEmpty(mblog.roottid) && !mblog.roottid.equals("0")) {
							isHuifu = true;
						}
						CommentParam cp = new CommentParam(CommentListActivity.this, mblog.roottid, mblog.tid, isHuifu);
						Utils.comment(CommentListActivity.this, cp, true, qid);
						break;

					case 1:
						// forward
						Utils.forward(CommentListActivity.this, mblog.tid, true, qid);
						break;

					case 2:

						// fav
						MblogFavoriteTask favoriteTask = new MblogFavoriteTask(CommentListActivity.this, 101, 201);
						favoriteTask.execute(mblog.tid);
						break;

					case 3:
						// viewComment
						Utils.showMBlogComment(CommentListActivity.this, mblog.tid, true, qid);
						break;

					case 4:
						// profile
						Utils.showUserInfo(CommentListActivity.this, mblog.uid);
						break;
					case 5:
						// browse mode settings
						Intent intent = new Intent(CommentListActivity.this, SettingBrowseModeActivity.class);
						CommentListActivity.this.startActivity(intent);
						break;
					default:
						break;
					}
				}
			};

			alertDialog_RegType = builder.setItems(menusAry, listItemListener).create();
		}

		return alertDialog_RegType;
	}
}
