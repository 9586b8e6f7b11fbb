/*
 * A page of posts plus a map from string keys to parent posts, with paging counters. The
 * constructor creates both collections empty and sets each counter to zero.
 */
package com.melrotix.home.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MBlogList extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<MBlog> listMBlog;
	public HashMap<String,MBlog> listParentMBlog;
	public int iMaxId, iTotalNum, page_next,page;
	
	public MBlogList() {
		listMBlog = new ArrayList<MBlog>();
		listParentMBlog = new HashMap<String,MBlog>();
		iMaxId = 0;
		iTotalNum = 0;
		page_next = 0;
		page = 0;
	}
}
