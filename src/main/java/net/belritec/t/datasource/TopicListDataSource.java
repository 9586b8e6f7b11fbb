/*
 * Turns a decoded response map into a TopicList: parseMap reads the nested "result" map, fills the
 * total and paging numbers, and appends one Topic per entry of the "tags" array through map2Topic.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.Topic;
import net.belritec.t.models.TopicList;

public class TopicListDataSource extends BaseDataSource {

	/**
	 * Public so callers read the parsed results here; it is recreated only if it was set to null.
	 */
	public TopicList list = new TopicList();

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.containsKey("result") && map.get("result") instanceof HashMap<?, ?>) {
			HashMap<String, Object> result = (HashMap<String, Object>) map.get("result");
			// An empty result returns early and leaves the earlier totals, paging and topics as
			// they were.
			if (result == null || result.size() < 1) {
				return;
			}
			if (list == null) {
				list = new TopicList();
			}
			// String.valueOf turns a missing total into the text "null", which fails to parse, so
			// iTotalNum becomes 0.
			String total_record = String.valueOf(result.get("total"));
			try {
				list.iTotalNum = Integer.parseInt(total_record);
			} catch (NumberFormatException e) {
				list.iTotalNum = 0;
			}
			// page and page_next accept a numeric string or an Integer; any other type, such as a
			// Long, keeps the default of 0.
			list.page = 0;
			if(result.get("page") instanceof String) {
				try {
					list.page = Integer.parseInt((String)result.get("page"));
				} catch (NumberFormatException e) {
					list.page = 0;
				}
			} else if(result.get("page") instanceof Integer) {
				list.page = (Integer) result.get("page");
			}
			list.page_next = 0;
			if(result.get("page_next") instanceof String) {
				try {
					list.page_next = Integer.parseInt((String)result.get("page_next"));
				} catch (NumberFormatException e) {
					list.page_next = 0;
				}
			} else if(result.get("page_next") instanceof Integer) {
				list.page_next = (Integer) result.get("page_next");
			}
			if (result.containsKey("tags") && result.get("tags") instanceof ArrayList<?>) {
				ArrayList<HashMap<String, Object>> list2 = (ArrayList<HashMap<String, Object>>) result.get("tags");
				for (int i = 0; i < list2.size(); i++) {
					HashMap<String, Object> row = list2.get(i);
					Topic topic = map2Topic(row);
					if (topic != null) {
						// Topics are appended, so parsing twice on the same instance adds to the
						// earlier ones.
						list.topics.add(topic);
					}
				}
			}
		}
	}

	/**
	 * Copies only id and tag; a non-String value in either throws ClassCastException.
	 */
	private Topic map2Topic(HashMap<String, Object> row) {
		Topic topic = new Topic();
		topic.id = (String) row.get("id");
		topic.topicName = (String) row.get("tag");
		return topic;
	}
}
