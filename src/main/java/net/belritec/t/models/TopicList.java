/*
 * One page of topics, with counters at zero and an empty topic list ready for appending.
 */
package net.belritec.t.models;

import java.util.ArrayList;
import java.util.List;

/**	
 * 话题列表
 */
public class TopicList {
	public List<Topic> topics;
	public int iTotalNum = 0;
	public int iMaxId = 0;
	public int page = 0;
	public int page_next = 0;
	
	public TopicList(){
	    this.topics = new ArrayList<Topic>();
	}
}
