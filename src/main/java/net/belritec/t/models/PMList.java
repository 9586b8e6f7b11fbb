/*
 * Serializable page of message summaries. The constructor sets both counters to zero and creates
 * an empty list, so callers can append directly.
 */
package net.belritec.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *	私信用户列表 
 */
public class PMList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int currentPage;
	public int pageCount;
	public List<PM> pms;

	public PMList() {
		this.currentPage = 0;
		this.pageCount = 0;
		this.pms = new ArrayList<PM>();
	}
}
