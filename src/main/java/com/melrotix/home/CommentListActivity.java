/*
 * Lists the comments on one post, given by the TID extra, optionally within a group given by the
 * QUN_ID extra. The title bar either closes the screen or opens a comment composer on the post;
 * tapping a row opens that comment's detail, and onCreateDialog builds an operations menu for id
 * 101. When qid is present it is passed on with true, so the screens opened from here keep that
 * group.
 */
package com.melrotix.home;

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

import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.MBlogDetailParam;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.task.MblogFavoriteTask;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class CommentListActivity extends MBlogListActivity {
    /**
     * tid is the post whose comments are listed; qid is null unless the screen was opened with a
     * group id.
     */
    private String tid = null;
    private String qid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        listType = ApiUtils.MBlogListType.MBlogListTypeComment;

        tid = getIntent().getStringExtra("com.melrotix.home.intent.extra.TID");
        qid = getIntent().getStringExtra("com.melrotix.home.intent.extra.QUN_ID");
        setOtherParams(new BasicNameValuePair("id", tid));

        super.onCreate(savedInstanceState);
        super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.comment),
                getString(R.string.publish_comment));

    }

    @Override
    protected void handleTitleBarEvent(int buttonType) {
        if (buttonType == 1) {
            finish();
        } else if (buttonType == 0) {
            // The post id serves as both root and target, with isReply false, so the composer
            // writes a new comment on the post itself.
            CommentParam param = new CommentParam(this, tid, tid, false);
            if (qid != null) {
                Utils.comment(this, param, true, qid);
            } else {
                Utils.comment(this, param, false, null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (getMBlogListCount() < 1) {
            return;
        }

        if (adapterView == m_lvMain) {
            // Row 0 of the list is not a post, so rows are shifted down by one, and the row just
            // after the last post is the load-more item; with 20 posts, rows 1 to 20 give indexes
            // 0 to 19 and row 21 gives 20, which calls loadMore.
            position -= 1;
            if (position < 0)
                return;
            if (position == getMBlogListCount()) {
                loadMore(view);
                return;
            }
        } else {
            // Clicks from any other adapter view are ignored.
            return;
        }

        // A logged-out tap gets a toast only for the hot and new list types; otherwise it is
        // dropped silently.
        if (!isLogin()) {
            if ((listType == ApiUtils.MBlogListType.MBlogListTypeHotComments)
                    || (listType == ApiUtils.MBlogListType.MBlogListTypeHotForwards)
                    || (listType == ApiUtils.MBlogListType.MBlogListTypeNew)) {
                Utils.showToast(this, R.string.no_login, Toast.LENGTH_SHORT);
            }
            return;
        }

        MBlog mblog = mblogs.listMBlog.get(position);
        String roottid = mblog.roottid;
        String tid = null;
        if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
            tid = mblog.parent_id;
        }
        MBlog rt = null;
        // rt stays null when the comment has no root topic; MBlogDetailParam receives it either
        // way.
        if (mblog.root_topic != null) {
            rt = mblog.root_topic;
        }
        if (qid != null) {
            Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, rt), true, qid);
        } else {
            Utils.showMBlogDetail(this, new MBlogDetailParam(mblog, rt), false, null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Activity curActivity;
        // When this activity has a parent activity, the dialog is built on the parent instead.
        if (getParent() != null) {
            curActivity = getParent();
        } else {
            curActivity = this;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        // Any id other than 101 returns null, so no dialog is created.
        if (id == 101) {
            builder.setTitle(R.string.menu_weibo_operation).setItems(new CharSequence[] { getString(R.string.comment),
                    getString(R.string.forward), getString(R.string.bookmark), getString(R.string.view_comment),
                    getString(R.string.menu_profile), }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int position) {

                    boolean isReply;
                    // itemPosition, inherited from the base list, picks the post the menu was
                    // opened for.
                    MBlog mblog = mblogs.listMBlog.get(itemPosition);

                    switch (position) {
                    case 0:
                        // A post counts as a reply only when roottid is set and not "0": roottid
                        // "0" gives a fresh comment, while roottid "88" gives a reply with root 88
                        // and target mblog.tid.
                        isReply = (mblog.roottid == null || TextUtils.isEmpty(mblog.roottid) || mblog.roottid.equals("0") ? false
                                : true);
                        CommentParam param = new CommentParam(CommentListActivity.this, mblog.roottid, mblog.tid,
                                isReply);
                        Utils.comment(CommentListActivity.this, param, true, qid);
                        break;

                    case 1:
                        Utils.forward(CommentListActivity.this, mblog.tid, true, qid);
                        break;

                    case 2:
                        new MblogFavoriteTask(CommentListActivity.this, 101,
                                201).execute(mblog.tid);
                        break;
                    case 3:
                        Utils.showMBlogComment(CommentListActivity.this, mblog.tid, true, qid);
                        break;
                    case 4:
                        Utils.showUserInfo(CommentListActivity.this, mblog.uid);
                        break;
                    case 5:
                        Intent intent = new Intent(CommentListActivity.this, SettingBrowseModeActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            });
            dialog = builder.create();
        }
        return dialog;
    }

}
