/*
 * Holds a full user profile with counts, relations and role. UserLogic caches most of these fields
 * in SQLite.
 */
package net.belritec.t.models;

/**
 * 用户信息
 */
public class UserInfo {
	public String uid;
	public String nick;
	public int gender = 0;
	public String face;
	public String face_original;
	public int mblog_num = 0;
	public int follower_num = 0;
	public int fans_num = 0;
	public int topic_num = 0;
	public int favorite_num = 0;
	public String signature;
	public String aboutme;
	public String city;
	public String province;
	public String vip_pic;
	public int is_follow_relation = 0;
	public int is_blacklist_relation = 0;

	public String role_id;// 用户角色ID
	public String role_type;// 用户角色名称
	/**
	 * Stays zero unless set; UserLogic fills it from the cached row and checks it against the
	 * three-day limit.
	 */
	public long dateline = 0;

}
