/*
 * Groups channels into first-level, second-level and the user's own lists. Each list is created
 * empty, so callers can add to it without null checks.
 */
package net.belritec.t.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class ChannelCategory {
	public List<Channel> first;
	public List<Channel> second;
	public List<Channel> mychannel;// 我的频道

	public ChannelCategory() {
		first = new ArrayList<Channel>();
		second = new ArrayList<Channel>();
		mychannel = new ArrayList<Channel>();
	}
}
