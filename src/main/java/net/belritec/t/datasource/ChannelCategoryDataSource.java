/*
 * Turns a response map into a ChannelCategory: parseMap finds the result map, reads its first,
 * second and mychannel lists, and converts each entry with map2Channel into a Channel appended to
 * the matching list. The category object is made once in the constructor and shared by all parses,
 * so entries from repeated calls add up rather than replace each other.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.Channel;
import net.belritec.t.models.ChannelCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelCategoryDataSource extends BaseDataSource {

	/**
	 * Holds the three channel lists that parseMap fills.
	 */
	public ChannelCategory channelCategory;

	public ChannelCategoryDataSource() {
		super();
		channelCategory = new ChannelCategory();
	}
	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		// Anything other than a map under result, or an empty map, leaves the category unchanged.
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    if (result == null || result.size() < 1) {
				return;
			}

		    // Each list element is cast to a map, so an element that is not a map throws
		    // ClassCastException.
		    if (result.containsKey("first") && result.get("first") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> channel_list = (ArrayList<HashMap<String, Object>>) result.get("first");
				for (int i = 0; i < channel_list.size(); i++) {
					Channel channel = map2Channel((HashMap<String, Object>) channel_list.get(i));
					if (channel != null) {
						channelCategory.first.add(channel);
					}
				}
			}

		    if (result.containsKey("second") && result.get("second") instanceof ArrayList) {
		    	ArrayList<HashMap<String, Object>> channel_list = (ArrayList<HashMap<String, Object>>) result.get("second");
				for (int i = 0; i < channel_list.size(); i++) {
					Channel channel = map2Channel((HashMap<String, Object>) channel_list.get(i));
					if (channel != null) {
						channelCategory.second.add(channel);
					}
				}
			}

		    if (result.containsKey("mychannel") && result.get("mychannel") instanceof ArrayList) {
		    	ArrayList<HashMap<String, Object>> channel_list = (ArrayList<HashMap<String, Object>>) result.get("mychannel");
				for (int i = 0; i < channel_list.size(); i++) {
					Channel channel = map2Channel((HashMap<String, Object>) channel_list.get(i));
					if (channel != null) {
						channelCategory.mychannel.add(channel);
					}
				}
			}
		}
	}

	/**
	 * Copies fourteen string fields by key; a missing key gives null, while a value that is not a
	 * String throws ClassCastException.
	 */
	private Channel map2Channel(HashMap<String, Object> maps) {

		Channel channel = new Channel();
		channel.ch_id = (String) maps.get("ch_id");
		channel.ch_name = (String) maps.get("ch_name");
		channel.description = (String) maps.get("description");
		channel.display_list = (String) maps.get("display_list");
		channel.display_order = (String) maps.get("display_order");
		channel.display_view = (String) maps.get("display_view");
		channel.filter = (String) maps.get("filter");
		channel.in_home = (String) maps.get("in_home");
		channel.parent_id = (String) maps.get("parent_id");
		channel.picture = (String) maps.get("picture");
		channel.purview = (String) maps.get("purview");
		channel.topic_num = (String) maps.get("topic_num");
		channel.total_topic_num = (String) maps.get("total_topic_num");
		channel.verify = (String) maps.get("verify");

		return channel;
	}
}
