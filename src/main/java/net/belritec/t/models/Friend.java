/*
 * Holds one friend's profile fields; the count and relation fields default to zero.
 */
package net.belritec.t.models;

/**
 * 好友
 */
public class Friend {
	public String uid;
	public String nick;
	public String face;
	public String city;
	public String province;
	public int topic_count = 0;
	public int fans_count = 0;
	public int is_follow_relation = 0;
	public String vip_pic;
}
