/*
 * Holds one group's fields, all as strings, including level, credits and location. Numeric values
 * such as member and thread counts must be parsed before use.
 */
package net.belritec.t.models;

/**
 * 群信息
 */
public class Qun {
	public String qid;
	public String name;
	public String desc;
	public String lastactivity;
	public String cat_id;
	public String icon;
	public String thread_num;
	public String member_num;
	public String postip;
	public String gview_perm;
	public String join_type;
	public String qun_theme_id;
	public String recd;
	public String topic_num;
	public String closed;
	public String founderuid;
	public String foundername;
	public String dateline;
	public String level;//等级
	public String credits;//威望
	public String province;//省份
	public String city;//城市
	public String __dateline__;
}
