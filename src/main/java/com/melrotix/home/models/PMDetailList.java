/*
 * A page of message details; the list starts empty and the two page numbers start at zero.
 */
package com.melrotix.home.models;

import java.util.ArrayList;
import java.util.List;

public class PMDetailList {
	public List<PMDetail> pmDetails;
	public int currentPage = 0;
	public int pageCount = 0;
	public PMDetailList() {
		pmDetails = new ArrayList<PMDetail>();
	}
}
