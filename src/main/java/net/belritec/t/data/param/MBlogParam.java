/*
 * Builds the request for publishing a post. Each constructor fills the content and either a target
 * post or an image path, and sets the type; mblog2PublishParam then turns the fields into the map
 * sent to the server. No constructor sets item or item_id; callers assign them directly when
 * posting to a group or channel.
 */
package net.belritec.t.data.param;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发布微博的参数(新微博、评论、转发)
 */
public class MBlogParam {
	public String content;
	// 评论或转发的微博
	public String totid;
	// first/reply/forward/both/qun/channel
	public String type;
	// qun 或 channel
	public String item;
	public String item_id;
	public String image_path;

	/**
	 * 评论，bothCheck为同时转发
	 */
	public MBlogParam(Context context, String content, boolean bothCheck, String totid) {
		this.content = content;
		this.totid = totid;
		// For example, commenting with "also forward" checked gives type "both"; otherwise the
		// type is "reply".
		this.type = bothCheck ? "both" : "reply";
	}

	/**
	 * 转发，bothCheck为同时评论
	 */
	public MBlogParam(Context context, String content, String forwardTid, boolean bothCheck) {
		this.content = content;
		this.totid = forwardTid;
		this.type = bothCheck ? "both" : "forward";
	}

	/**
	 * 新微博
	 */
	public MBlogParam(Context context, String content, String imagePath) {
		this.content = content;
		this.image_path = imagePath;
		this.type = "first";
	}

	public Map<String, Object> mblog2PublishParam() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("type", type);
		if (totid != null) {
			map.put("totid", totid);
		}
		if (item != null) {
			map.put("item", item);
			map.put("item_id", item_id);
		}
		// The image goes under the "__file__" key as a list holding one name/value pair, whose
		// name is "pic" and whose value is the local path.
		if (!TextUtils.isEmpty(image_path)) {
			List<NameValuePair> files = new ArrayList<NameValuePair>();
			files.add(new BasicNameValuePair("pic", image_path));
			map.put("__file__", files);
		}
		return map;
	}
}
