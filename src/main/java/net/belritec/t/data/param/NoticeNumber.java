/*
 * Static unread counts for each message kind, shared across the process and starting at zero, plus
 * a flag for whether the message group has been set up.
 */
package net.belritec.t.data.param;

/**
 * 未读消息数
 */
public class NoticeNumber {
	public static int at_new;
	public static int comment_new;
	public static int newpm;
	public static int dig_new;
	public static int fans_new;
	public static int channel_new;
	public static int qun_new;
	public static int topic_new;
	// 新微博数
	public static int new_topic;
	public static boolean isInitMessageGroup;
}
