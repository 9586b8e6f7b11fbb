/*
 * Builds one MBlog from a map of post fields, or returns null unless its tid parses to at least 1.
 * String fields are copied as they are, and counters accept a String or an Integer and fall back
 * to 0. A nested root_topics map is converted by calling map2MBlog again, so reposts nest as deep
 * as the data does.
 */
package com.melrotix.home.datasource;

import com.melrotix.home.models.MBlog;

import java.util.ArrayList;
import java.util.HashMap;

public class MBlogUtils {

	public static MBlog map2MBlog(HashMap<String, Object> maps) {

		MBlog mBlog = new MBlog();
		mBlog.tid = (String) maps.get("tid");
		// A missing tid, or one below 1 such as "0", makes the whole post null, and
		// MBlogListDataSource then drops it.
		if (mBlog.tid == null) {
			return null;
		}
		if (Integer.parseInt(mBlog.tid) < 1) {
			return null;
		}
		mBlog.uid = (String) maps.get("uid");
		mBlog.nick = (String) maps.get("nickname");
		mBlog.raw_content = (String) maps.get("raw_content");
		mBlog.vip_pic = (String) maps.get("vip_pic");
		mBlog.longtext = (String) maps.get("raw_longtext");

		// Only an absent key gives the empty string; a key that is present with a null value
		// leaves face null.
		if (maps.containsKey("face")) {
			mBlog.face = (String) maps.get("face");
		} else {
			mBlog.face = "";
		}

		// Items are copied one by one into the MBlog's own image_list, so the model does not share
		// the map's list.
		if (maps.containsKey("image_list") && maps.get("image_list") instanceof ArrayList<?>) {
			ArrayList<Object> image_list = (ArrayList<Object>) maps
					.get("image_list");
			for (int i = 0; i < image_list.size(); i++) {
				((ArrayList) mBlog.image_list).add(image_list.get(i));
			}
		}
		// The nested topic is null if its own tid fails the check, so root_topic can be null even
		// when the key exists.
		if (maps.containsKey("root_topics") && maps.get("root_topics") instanceof HashMap) {
		    MBlog root_topic = MBlogUtils.map2MBlog((HashMap<String, Object>) maps
					.get("root_topics"));
		    mBlog.root_topic = root_topic;
		}
		mBlog.roottid = (String) maps.get("roottid");

		// Each counter below follows the same rule: a String is parsed, an Integer is unboxed, and
		// anything else, including a missing key or text like "12a", leaves 0.
		mBlog.replys = 0;
		if (maps.get("replys") instanceof String) {
			try {
				mBlog.replys = Integer.parseInt((String) maps.get("replys"));
			} catch (NumberFormatException e) {
				mBlog.replys = 0;
			}
		} else if (maps.get("replys") instanceof Integer) {
			mBlog.replys = (Integer) maps.get("replys");
		}

		mBlog.forwards = 0;
		if (maps.get("forwards") instanceof String) {
			try {
				mBlog.forwards = Integer.parseInt((String) maps.get("forwards"));
			} catch (NumberFormatException e) {
				mBlog.forwards = 0;
			}
		} else if (maps.get("forwards") instanceof Integer) {
			mBlog.forwards = (Integer) maps.get("forwards");
		}

		mBlog.digcounts = 0;
		if (maps.get("digcounts") instanceof String) {
			try {
				mBlog.digcounts = Integer.parseInt((String) maps.get("digcounts"));
			} catch (NumberFormatException e) {
				mBlog.digcounts = 0;
			}
		} else if (maps.get("digcounts") instanceof Integer) {
			mBlog.digcounts = (Integer) maps.get("digcounts");
		}

		mBlog.is_follow_relation = 0;
		if (maps.get("is_follow_relation") instanceof String) {
			try {
				mBlog.is_follow_relation = Integer.parseInt((String) maps.get("is_follow_relation"));
			} catch (NumberFormatException e) {
				mBlog.is_follow_relation = 0;
			}
		} else if (maps.get("is_follow_relation") instanceof Integer) {
			mBlog.is_follow_relation = (Integer) maps.get("is_follow_relation");
		}

		mBlog.longtextid = 0;
		if (maps.get("longtextid") instanceof String) {
			try {
				mBlog.longtextid = Integer.parseInt((String) maps.get("longtextid"));
			} catch (NumberFormatException e) {
				mBlog.longtextid = 0;
			}
		}else if (maps.get("longtextid") instanceof Integer) {
			mBlog.longtextid = (Integer) maps.get("longtextid");
		}
		mBlog.totid = (String) maps.get("totid");
		mBlog.touid = (String) maps.get("touid");
		mBlog.tousername = (String) maps.get("tousername");
		// Appending three zeros multiplies the value by 1000 as text, e.g. "1500" becomes
		// "1500000".
		mBlog.addtime = (String) maps.get("addtime")+"000";

		mBlog.from = (String) maps.get("from");
		mBlog.type = (String) maps.get("type");
		mBlog.from_string = (String) maps.get("from_string");

		mBlog.ch_id = 0;
		if (maps.get("ch_id") instanceof String) {
			try {
				mBlog.ch_id = Integer.parseInt((String) maps.get("ch_id"));
			} catch (NumberFormatException e) {
				mBlog.ch_id = 0;
			}
		}else if (maps.get("ch_id") instanceof Integer) {
			mBlog.ch_id = (Integer) maps.get("ch_id");
		}
		mBlog.ch_name = (String) maps.get("ch_name");
		mBlog.ch_purview = (String) maps.get("ch_purview");
		mBlog.title = (String) maps.get("title");

		// rec_time is a long, so it also accepts a Long value besides a String or an Integer.
		mBlog.rec_time = 0L;
		if (maps.get("rec_time") instanceof String) {
			try {
				mBlog.rec_time = Long.parseLong((String) maps.get("rec_time"));
			} catch (NumberFormatException e) {
				mBlog.rec_time = (long) 0;
			}
		}else if (maps.get("rec_time") instanceof Integer) {
			mBlog.rec_time = ((Integer) maps.get("rec_time")).longValue();
		} else if (maps.get("rec_time") instanceof Long) {
			mBlog.rec_time = (Long) maps.get("rec_time");
		}

		mBlog.parent_id = (String) maps.get("parent_id");

		return mBlog;
	}
}
