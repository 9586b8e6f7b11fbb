/*
 * Holds one group category; every field is a string left null until set.
 */
package com.melrotix.home.models;

public class QunCategoryChild {
	public String cat_id;
	public String cat_name;
	public String parent_id;
	public String display_order;
	public String qun_num;
	
	public QunCategoryChild() {
    }
}
