/*
 * One page of friends with paging and total counters, all starting at zero.
 */
package net.belritec.t.models;

import java.util.ArrayList;

public class FriendList {
	public ArrayList<Friend> listFriend = new ArrayList<Friend>();
	public int iMaxId = 0;
	public int iTotalNum = 0;
	public int page_next = 0;
	public int page = 0;
}
