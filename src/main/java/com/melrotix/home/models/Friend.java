/*
 * Holds one friend entry, with its counts and follow relation kept as ints.
 */
package com.melrotix.home.models;

public class Friend{
	public String uid;
	public String vip_pic;
	public String face;
	public String nick;
	public String province;
	public String city;
	public int fans_count;
	public int topic_count;
	public int is_follow_relation;
}
