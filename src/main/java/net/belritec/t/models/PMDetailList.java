/*
 * One page of message details, starting at page zero of zero with an empty list.
 */
package net.belritec.t.models;

import java.util.ArrayList;
import java.util.List;

/**
 *	私信详情列表 
 */
public class PMDetailList {

	public int currentPage;
	public int pageCount;
	public List<PMDetail> pmDetails;

	public PMDetailList() {
		this.currentPage = 0;
		this.pageCount = 0;
		this.pmDetails = new ArrayList<PMDetail>();
	}
}
