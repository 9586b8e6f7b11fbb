/*
 * Reads the new-topic count from a response. The nested result map's total, given as a String or
 * an Integer, goes into newTopic.total, with 0 for any other type or for unparsable text. An empty
 * result leaves the previous value.
 */
package com.melrotix.home.datasource;

import com.melrotix.home.models.NewTopic;

import java.util.HashMap;

public class NewTopicDataSource extends BaseDataSource {

	public NewTopic newTopic = new NewTopic();

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    if (result == null || result.size() < 1) {
				return;
			}
		    newTopic.total = 0;
			if (result.get("total") instanceof String) {
				try {
					newTopic.total = Integer.parseInt((String) result.get("total"));
				} catch (NumberFormatException e) {
					newTopic.total = 0;
				}
			} else if (result.get("total") instanceof Integer) {
				newTopic.total = (Integer) result.get("total");
			}
		}
	}
}
