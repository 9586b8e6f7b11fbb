/*
 * Holds one category's id, parent id, name, order and group count, all as strings.
 */
package net.belritec.t.models;

/**
 * 群子分类
 */
public class QunCategoryChild {
	public String cat_id;
	public String parent_id;
	public String cat_name;
	public String display_order;
	public String qun_num;
}
