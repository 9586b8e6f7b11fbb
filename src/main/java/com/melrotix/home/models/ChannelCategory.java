/*
 * Groups channels into three lists, each created empty so callers can add to them without null
 * checks.
 */
package com.melrotix.home.models;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategory {
	public List<Channel> first;
	public List<Channel> second;
	public List<Channel> mychannel;
	
	public ChannelCategory(){
		first = new ArrayList<Channel>();
		second = new ArrayList<Channel>();
		mychannel = new ArrayList<Channel>();
	}
}
