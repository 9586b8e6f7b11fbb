/*
 * Overrides the parseMap hook to turn a parsed response into an MBlogList. It reads the nested
 * result map, copies the total and paging numbers, and converts each topics or comments entry to
 * an MBlog through MBlogUtils.map2MBlog.
 */
package com.melrotix.home.datasource;

import com.melrotix.home.models.MBlog;
import com.melrotix.home.models.MBlogList;

import java.util.ArrayList;
import java.util.HashMap;

public class MBlogListDataSource extends BaseDataSource {

	public MBlogList mblogs = new MBlogList();

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap) {

			HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    // An empty result returns before anything is touched, so mblogs keeps whatever it
		    // already held.
		    if (result == null || result.size() < 1) {
				return;
			}
			if (mblogs == null) {
				mblogs = new MBlogList();
			}
			// Concatenation turns any value into text, so Integer 25 gives "25" and parses to 25,
			// while a missing key gives "null", which fails to parse and falls back to 0.
			String tolal_str = "" + result.get("total");
			try {
				mblogs.iTotalNum = Integer.parseInt(tolal_str);
			} catch (NumberFormatException e) {
				mblogs.iTotalNum = 0;
			}
			// page_next and page take a String or an Integer; any other type, or unparsable text,
			// leaves 0.
			mblogs.page_next = 0;
			if (result.get("page_next") instanceof String) {
				try {
					mblogs.page_next = Integer.parseInt((String) result
							.get("page_next"));
				} catch (NumberFormatException e) {
					mblogs.page_next = 0;
				}
			} else if (result.get("page_next") instanceof Integer) {
				mblogs.page_next = (Integer) result.get("page_next");
			}
			mblogs.page = 0;
			if (result.get("page") instanceof String) {
				try {
					mblogs.page = Integer.parseInt((String) result.get("page"));
				} catch (NumberFormatException e) {
					mblogs.page = 0;
				}
			} else if (result.get("page") instanceof Integer) {
				mblogs.page = (Integer) result.get("page");
			}
			// Topics and comments go into the same listMBlog, topics first, and the list is not
			// cleared here, so repeated parses append; entries for which map2MBlog returns null
			// are skipped.
			if (result.containsKey("topics") && result.get("topics") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> mblog_list = (ArrayList<HashMap<String, Object>>) result.get("topics");
				for (int i = 0; i < mblog_list.size(); i++) {
					MBlog mBlog = MBlogUtils.map2MBlog((HashMap<String, Object>) mblog_list
							.get(i));
					if (mBlog != null) {
						mblogs.listMBlog.add(mBlog);
					}
				}
			}
			if (result.containsKey("comments") && result.get("comments") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> mblog_list = (ArrayList<HashMap<String, Object>>) result.get("comments");
				for (int i = 0; i < mblog_list.size(); i++) {
					MBlog mBlog = MBlogUtils.map2MBlog((HashMap<String, Object>) mblog_list
							.get(i));
					if (mBlog != null) {
						mblogs.listMBlog.add(mBlog);
					}
				}
			}
		}
	}
}
