/*
 * Holds the channel category data as static fields shared by the whole process: the category
 * object, the channel lists for the first, second and "my" levels with their counts, and separate
 * id, name and purview string lists for each level. Nothing here fills or clears them; they keep
 * their values until other code assigns them. The sort order starts as "dig" and isNeedGetData
 * starts true, so the first reader sees that the data still has to be fetched.
 */
package net.belritec.t.data.param;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.models.Channel;
import net.belritec.t.models.ChannelCategory;

/**
 * 频道分类的全局数据(由ChannelAsyncTask填充)
 */
public class ChannelCategoryGlobal {
	public static ChannelCategory channelCategory;
	// 一级频道、二级频道、我的频道
	public static List<Channel> firstChannel;
	public static List<Channel> secondChannel;
	public static List<Channel> myChannel;
	public static int channelFirstNum;
	public static int channelSecondNum;
	public static int channelMyNum;
	public static List<String> firstCh_Id = new ArrayList<String>();
	public static List<String> firstCh_Name = new ArrayList<String>();
	public static List<String> firstPurview = new ArrayList<String>();
	public static List<String> secondCh_Id = new ArrayList<String>();
	public static List<String> secondCh_Name = new ArrayList<String>();
	public static List<String> secondPurview = new ArrayList<String>();
	public static List<String> myCh_Id = new ArrayList<String>();
	public static List<String> myCh_Name = new ArrayList<String>();
	public static List<String> myPurview = new ArrayList<String>();
	// 当前选中的频道，null为未选或我的频道
	public static String currentChannelId;
	public static String currentChannelName;
	// 默认排序方式
	public static String currentChannelOderby = "dig";
	// 是否需要获取频道数据
	public static boolean isNeedGetData = true;
}
