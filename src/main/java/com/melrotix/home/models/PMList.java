/*
 * A Serializable page of PM entries; the list starts empty and the two page fields default to
 * zero.
 */
package com.melrotix.home.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PMList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<PM> pms;
	public int currentPage;
	public int pageCount;
	
	public PMList() {
		pms = new ArrayList<PM>();
	}
}
