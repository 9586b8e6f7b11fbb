/*
 * Holds one post with its ids, author, channel, counters and images, and can link to its root and
 * parent posts. It is Serializable, so nested MBlog objects and the image list are written along
 * with it.
 */
package net.belritec.t.models;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 微博对象
 */
public class MBlog extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
	public String raw_content;
	public String tid;
	public String totid;
	public String roottid;
	public String parent_id;
	public MBlog root_topic;
	public MBlog parentMBlog = null;
	public String touid;
	public String tousername;
	public String uid;
	public String username;
	public String vip_pic;
	public String type;
	public String nick;
	public int ch_id;
	public String ch_name;
	public String ch_purview;
	public String longtext;
	public int longtextid;
	public String from;
	public int is_follow_relation;
	public String from_string;
	public String face;
	public String addtime;
	public int forwards;
	public int replys;
	public int digcounts;
	public String title;
	public long rec_time;

	/**
	 * Transient, so the formatted text is not serialized and is null after deserialization until
	 * rebuilt.
	 */
	public transient SpannableStringBuilder spanContent;
	/**
	 * Each image is a map from string keys to string values; the list starts empty rather than
	 * null.
	 */
	public ArrayList<HashMap<String, String>> image_list = new ArrayList<HashMap<String, String>>();

}
