/*
 * A page of groups with offset, limit, count, total and page navigation numbers; all start at zero
 * and the list starts empty.
 */
package com.melrotix.home.models;

import java.util.ArrayList;
import java.util.List;

public class QunList {
	public List<Qun> quns;
	public int offset,limit,count,total;
	public int page,page_count,page_next,page_previous;
	
	public QunList() {
		quns = new ArrayList<Qun>();
		offset = 0;
		limit = 0;
		count = 0;
		total = 0;
		page = 0;
		page_count = 0;
		page_next = 0;
		page_previous = 0;
	}
}
