/*
 * One page of posts plus a map from string keys to parent posts. The paging counters start at zero
 * and both collections start empty.
 */
package net.belritec.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MBlogList extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<MBlog> listMBlog = new ArrayList<MBlog>();
	public HashMap<String, MBlog> listParentMBlog = new HashMap<String, MBlog>();
	public int iMaxId = 0;
	public int iTotalNum = 0;
	public int page_next = 0;
	public int page = 0;
}
