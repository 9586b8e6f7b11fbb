/*
 * Holds one group's fields, all as strings, including counts, flags and times, so numeric use
 * needs parsing first. __dateline__ and dateline are separate fields, and neither is set from the
 * other.
 */
package com.melrotix.home.models;

public class Qun {
	public String qid;
	public String name;
	
	public String desc;
	public String foundername;
	public String founderuid;
	public String join_type;
	public String qun_theme_id;
	public String member_num;
	public String credits;
	public String topic_num;
	
	public String lastactivity;
	public String recd;
	
	public String __dateline__;
	
	public String icon;
	public String dateline;
	public String cat_id;
	public String level;
	public String closed;
	public String gview_perm;
	
	public String thread_num;
	public String postip;
	public String province;
	public String city;
}
