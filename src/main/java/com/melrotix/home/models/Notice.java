/*
 * Holds a user's identity and one int counter for each kind of new item.
 */
package com.melrotix.home.models;

public class Notice {
	public String uid;
	public String username;
	public String nickname;
	public int newpm;
	public int qun_new;
	public int topic_new;
	public int at_new;
	public int comment_new;
	public int fans_new;
	public int dig_new;
	public int channel_new;
}
