/*
 * A page of Friend entries plus paging numbers; the list starts empty and each counter at zero.
 */
package com.melrotix.home.models;

import java.util.ArrayList;

public class FriendList {
	public ArrayList<Friend> listFriend;
	public int iMaxId, iTotalNum, page_next,page;
	
	public FriendList() {
		listFriend = new ArrayList<Friend>();
		iMaxId = 0;
		iTotalNum = 0;
		page_next = 0;
		page = 0;
	}
}
