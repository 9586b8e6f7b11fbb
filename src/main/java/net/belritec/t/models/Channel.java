/*
 * Plain holder for one channel's fields. All of them are strings, so counts and display order must
 * be parsed before arithmetic.
 */
package net.belritec.t.models;

/**
 * 频道
 */
public class Channel {
	public String ch_id;
	public String ch_name;
	public String topic_num;
	public String total_topic_num;
	public String in_home;
	public String parent_id;
	public String display_order;
	public String picture;
	public String display_list;
	public String display_view;
	public String filter;
	public String description;

	public String verify;
	public String purview;

}
