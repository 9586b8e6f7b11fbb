/*
 * Carries the target post id for a comment, plus the root post id and a reply flag when replying
 * to a comment.
 */
package net.belritec.t.data.param;

import android.content.Context;

/**
 * 评论(回复)某条微博的参数
 */
public class CommentParam {
	// 被评论的微博
	public String totid;
	public String roottid;
	// 是否是回复评论
	public boolean isHuifu;

	/**
	 * This form sets only totid; roottid stays null and isHuifu stays false.
	 */
	public CommentParam(Context context, String totid) {
		this.totid = totid;
	}

	public CommentParam(Context context, String roottid, String tid, boolean isHuifu) {
		this.totid = tid;
		this.roottid = roottid;
		this.isHuifu = isHuifu;
	}
}
