/*
 * Profile of one user as cached and shown; counts start at zero, and fetchUser fills dateline from
 * the cached row.
 */
package com.melrotix.home.models;

public class UserInfo {
	public String uid;
	public String nick;
	public int gender;
	public String face;
	public String face_original;
	public int fans_num = 0;
	public int follower_num = 0;
	public int mblog_num = 0;
	public int topic_num = 0;
	public int favorite_num = 0;
	public String signature;
	public String aboutme;
	public String province;
	public String city;
	/**
	 * Holds the time the row was cached, in milliseconds, when the value comes from the local
	 * table; zero for a new instance.
	 */
	public long dateline;
	public int is_blacklist_relation;
	public int is_follow_relation;
	public String vip_pic;
	public String role_id;
	public String role_type;
	
	public UserInfo() {
		gender = 0;
		fans_num = 0;
		follower_num = 0;
		mblog_num = 0;
		topic_num = 0;
		favorite_num = 0;
		dateline = 0;
	}
}
