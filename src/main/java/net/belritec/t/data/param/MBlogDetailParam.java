/*
 * Pairs a post with the post it forwards, so the detail screen can show both.
 */
package net.belritec.t.data.param;

import net.belritec.t.models.MBlog;

/**
 * 打开微博详情的参数：微博及其被转发的原微博(可为null)
 */
public class MBlogDetailParam {
	public MBlog mblog;
	public MBlog mblogParent;

	public MBlogDetailParam(MBlog mblog, MBlog mblogParent) {
		this.mblog = mblog;
		this.mblogParent = mblogParent;
	}
}
