/*
 * Holds one channel's fields, all as strings, including counts and display settings, so numbers
 * must be parsed before use.
 */
package com.melrotix.home.models;

public class Channel {
	public String ch_id;
	public String ch_name;
	public String parent_id;
	public String description;
	public String picture;
	public String topic_num;
	public String total_topic_num;
	public String display_order;
	public String display_list;
	public String display_view;
	public String verify;
	public String purview;
	public String filter;
	public String in_home;
}
