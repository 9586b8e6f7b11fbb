/*
 * One post with its author, counts, channel and images, which can nest a parent post and a root
 * post of the same type. spanContent is transient, so formatted text is not serialized and must be
 * rebuilt afterwards. The constructor creates an empty image list and leaves parentMBlog null.
 */
package com.melrotix.home.models;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MBlog extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tid,roottid,uid,type,title,face,nick,username,raw_content,parent_id;
	public String touid,tousername,vip_pic,longtext,addtime,from,from_string;
	public int longtextid,replys,forwards,ch_id,digcounts;
	public long rec_time;
	public String ch_name,ch_purview,totid;
	public int is_follow_relation;
	public transient SpannableStringBuilder spanContent;
	
	public MBlog parentMBlog;
	public MBlog root_topic;
	/**
	 * Each image is a map from string keys to string values.
	 */
	public ArrayList<HashMap<String, String>> image_list;
	
	public MBlog(){
		parentMBlog = null;
		image_list = new ArrayList<HashMap<String,String>>();
	}
}
