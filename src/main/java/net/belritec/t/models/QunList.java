/*
 * One page of groups with paging fields; only the list is created, and the numbers default to
 * zero.
 */
package net.belritec.t.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表
 */
public class QunList {
	public List<Qun> quns;
	public int total;
	public int page;
	public int offset;
	public int count;
	public int page_previous;
	public int page_next;
	public int page_count;
	public int limit;

	public QunList() {
		quns = new ArrayList<Qun>();
	}
}
