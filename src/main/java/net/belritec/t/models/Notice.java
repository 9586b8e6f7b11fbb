/*
 * Holds a user's identity and counts of new fans, mentions, comments, digs, messages, topics,
 * channels and groups, all zero by default.
 */
package net.belritec.t.models;

/**
 * 通知
 */
public class Notice {
	public String uid;
	public String username;
	public String nickname;
	public int fans_new = 0;
	public int at_new = 0;
	public int comment_new = 0;
	public int dig_new = 0;
	public int newpm = 0;
	public int topic_new = 0;
	public int channel_new = 0;
	public int qun_new = 0;
}
