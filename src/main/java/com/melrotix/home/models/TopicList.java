/*
 * A page of topics with total, max id and page numbers, starting with an empty list and zero
 * counters.
 */
package com.melrotix.home.models;

import java.util.ArrayList;
import java.util.List;

public class TopicList {
	public List<Topic> topics;
	public int iTotalNum, iMaxId;
	public int page, page_next;

    public TopicList() {
        topics = new ArrayList<Topic>();
        iTotalNum = 0;
        iMaxId = 0;
        page = 0;
        page_next = 0;
    }
}
