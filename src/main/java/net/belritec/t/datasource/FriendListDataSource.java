/*
 * Builds a FriendList from a response map: parseMap reads the total, page_next and page counters
 * from the result map and turns each entry of its users list into a Friend via map2Friend,
 * appending it to listFriend. The friendList object is created in the constructor and recreated
 * only if it was set to null. The users list is appended to, so repeated parses accumulate friends
 * while the counters are overwritten.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.Friend;
import net.belritec.t.models.FriendList;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListDataSource extends BaseDataSource {

	/**
	 * Shared result object; parseMap writes into it rather than replacing it, apart from the null
	 * case.
	 */
	public FriendList friendList;

	public FriendListDataSource() {
		super();
		friendList = new FriendList();

	}

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {

		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    // A missing, non-map or empty result returns before any counter is reset.
		    if (result == null || result.size() < 1) {
				return;
			}
			if (friendList == null) {
				friendList = new FriendList();
			}
		    // Counters default to 0; a String is parsed (for example "3" gives 3 and "three" gives
		    // 0) and an Integer is unboxed, while any other type keeps 0.
		    friendList.iTotalNum = 0;
			if (result.get("total") instanceof String) {
				try {
					friendList.iTotalNum = Integer.parseInt((String) result
							.get("total"));
				} catch (NumberFormatException e) {
					friendList.iTotalNum = 0;
				}
			} else if (result.get("total") instanceof Integer) {
				friendList.iTotalNum = (Integer) result.get("total");
			}
		    friendList.page_next = 0;
			if (result.get("page_next") instanceof String) {
				try {
					friendList.page_next = Integer.parseInt((String) result
							.get("page_next"));
				} catch (NumberFormatException e) {
					friendList.page_next = 0;
				}
			} else if (result.get("page_next") instanceof Integer) {
				friendList.page_next = (Integer) result.get("page_next");
			}
		    friendList.page = 0;
			if (result.get("page") instanceof String) {
				try {
					friendList.page = Integer.parseInt((String) result
							.get("page"));
				} catch (NumberFormatException e) {
					friendList.page = 0;
				}
			} else if (result.get("page") instanceof Integer) {
				friendList.page = (Integer) result.get("page");
			}
			// Elements of users are cast to maps, so an entry that is not a map throws
			// ClassCastException.
			if (result.containsKey("users") && result.get("users") instanceof ArrayList) {
				ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) result.get("users");
				for (int i = 0; i < friends.size(); i++) {
					Friend friend = map2Friend((HashMap<String, Object>) friends
							.get(i));
					if (friend != null) {
						friendList.listFriend.add(friend);
					}
				}
			}
		}
	}

	/**
	 * Text fields are cast directly to String, so missing keys give null; fans_count, topic_count
	 * and is_follow_relation use the same default-to-0 integer rule as the counters.
	 */
	private Friend map2Friend(HashMap<String, Object> maps) {

		Friend friend = new Friend();
		friend.uid = (String) maps.get("uid");
		friend.nick = (String) maps.get("nickname");
		friend.face = (String) maps.get("face");
		friend.vip_pic = (String) maps.get("vip_pic");
		friend.city = (String) maps.get("city");
		friend.province = (String) maps.get("province");
		friend.fans_count = 0;
		if (maps.get("fans_count") instanceof String) {
			try {
				friend.fans_count = Integer.parseInt((String) maps.get("fans_count"));
			} catch (NumberFormatException e) {
				friend.fans_count = 0;
			}
		} else if (maps.get("fans_count") instanceof Integer) {
			friend.fans_count = (Integer) maps.get("fans_count");
		}

		friend.topic_count = 0;
		if (maps.get("topic_count") instanceof String) {
			try {
				friend.topic_count = Integer.parseInt((String) maps.get("topic_count"));
			} catch (NumberFormatException e) {
				friend.topic_count = 0;
			}
		} else if (maps.get("topic_count") instanceof Integer) {
			friend.topic_count = (Integer) maps.get("topic_count");
		}
		
		friend.is_follow_relation = 0;
		if (maps.get("is_follow_relation") instanceof String) {
			try {
				friend.is_follow_relation = Integer.parseInt((String) maps.get("is_follow_relation"));
			} catch (NumberFormatException e) {
				friend.is_follow_relation = 0;
			}
		} else if (maps.get("is_follow_relation") instanceof Integer) {
			friend.is_follow_relation = (Integer) maps.get("is_follow_relation");
		}

		return friend;
	}
}
