/*
 * Fills the public userInfo from the "result" map of a decoded response. String fields are cast
 * directly. Each numeric field is reset to 0, then copied from an Integer or parsed from a numeric
 * string. Gender is finally reduced to 1 or 0. If "result" is missing or is not a map, userInfo is
 * left unchanged.
 */
package net.belritec.t.datasource;

import java.util.HashMap;

import net.belritec.t.models.UserInfo;

public class UserInfoDataSource extends BaseDataSource {

	/**
	 * Holds the parsed profile; it is recreated only when it was set to null.
	 */
	public UserInfo userInfo = new UserInfo();

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.containsKey("result") && map.get("result") instanceof HashMap<?, ?>) {
			HashMap<String, Object> result = (HashMap<String, Object>) map.get("result");
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			// map 数据转换为 userInfo
			userInfo.uid = (String) result.get("uid");
			userInfo.nick = (String) result.get("nickname");
			userInfo.face = (String) result.get("face");
			
			userInfo.vip_pic = (String) result.get("vip_pic");
			
			userInfo.face_original = (String) result.get("face_original");
			userInfo.province = (String) result.get("province");
			userInfo.city = (String) result.get("city");
			userInfo.signature = (String) result.get("signature");
			userInfo.aboutme = (String) result.get("aboutme");
			userInfo.role_id = (String) result.get("role_id");
			userInfo.role_type = (String) result.get("role_type");
			// Every count below follows the same pattern. It defaults to 0, an Integer is copied,
			// and a numeric string is parsed. An unparseable string, or another type such as a
			// Long or Double, ends as 0. For example "12" gives 12 and "abc" gives 0.
			userInfo.is_follow_relation = 0;
			if(result.get("is_follow_relation") instanceof Integer) {
				userInfo.is_follow_relation = (Integer) result.get("is_follow_relation");
			} else if(result.get("is_follow_relation") instanceof String) {
				try {
					userInfo.is_follow_relation = Integer.parseInt((String)result.get("is_follow_relation"));
				} catch (NumberFormatException e) {
					userInfo.is_follow_relation = 0;
				}
			}
			userInfo.is_blacklist_relation = 0;
			if(result.get("is_blacklist_relation") instanceof Integer) {
				userInfo.is_blacklist_relation = (Integer) result.get("is_blacklist_relation");
			} else if(result.get("is_blacklist_relation") instanceof String) {
				try {
					userInfo.is_blacklist_relation = Integer.parseInt((String)result.get("is_blacklist_relation"));
				} catch (NumberFormatException e) {
					userInfo.is_blacklist_relation = 0;
				}
			}
			// Server keys and field names differ: fans_count fills fans_num, follow_count fills
			// follower_num, topic_count fills mblog_num, tag_favorite_count fills topic_num and
			// topic_favorite_count fills favorite_num.
			userInfo.fans_num = 0;
			if(result.get("fans_count") instanceof Integer) {
				userInfo.fans_num = (Integer) result.get("fans_count");
			} else if(result.get("fans_count") instanceof String) {
				try {
					userInfo.fans_num = Integer.parseInt((String)result.get("fans_count"));
				} catch (NumberFormatException e) {
					userInfo.fans_num = 0;
				}
			}
			userInfo.follower_num = 0;
			if(result.get("follow_count") instanceof Integer) {
				userInfo.follower_num = (Integer) result.get("follow_count");
			} else if(result.get("follow_count") instanceof String) {
				try {
					userInfo.follower_num = Integer.parseInt((String)result.get("follow_count"));
				} catch (NumberFormatException e) {
					userInfo.follower_num = 0;
				}
			}
			userInfo.mblog_num = 0;
			if(result.get("topic_count") instanceof Integer) {
				userInfo.mblog_num = (Integer) result.get("topic_count");
			} else if(result.get("topic_count") instanceof String) {
				try {
					userInfo.mblog_num = Integer.parseInt((String)result.get("topic_count"));
				} catch (NumberFormatException e) {
					userInfo.mblog_num = 0;
				}
			}
			userInfo.topic_num = 0;
			if(result.get("tag_favorite_count") instanceof Integer) {
				userInfo.topic_num = (Integer) result.get("tag_favorite_count");
			} else if(result.get("tag_favorite_count") instanceof String) {
				try {
					userInfo.topic_num = Integer.parseInt((String)result.get("tag_favorite_count"));
				} catch (NumberFormatException e) {
					userInfo.topic_num = 0;
				}
			}
			userInfo.favorite_num = 0;
			if(result.get("topic_favorite_count") instanceof Integer) {
				userInfo.favorite_num = (Integer) result.get("topic_favorite_count");
			} else if(result.get("topic_favorite_count") instanceof String) {
				try {
					userInfo.favorite_num = Integer.parseInt((String)result.get("topic_favorite_count"));
				} catch (NumberFormatException e) {
					userInfo.favorite_num = 0;
				}
			}
			userInfo.gender = 0;
			if(result.get("gender") instanceof Integer) {
				userInfo.gender = (Integer) result.get("gender");
			} else if(result.get("gender") instanceof String) {
				try {
					userInfo.gender = Integer.parseInt((String)result.get("gender"));
				} catch (NumberFormatException e) {
					userInfo.gender = 0;
				}
			}
			// 重设性别值
			if (userInfo.gender == 1) {
				userInfo.gender = 1;
			} else if (userInfo.gender == 2) {
				userInfo.gender = 0;
			}else {
				userInfo.gender = 0;
			}
		}
	}
}
