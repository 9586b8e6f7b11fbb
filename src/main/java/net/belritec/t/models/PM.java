/*
 * Serializable message summary whose pmType is meant to hold PM_NORMAL or PM_COMMON; pmNumber
 * counts public messages.
 */
package net.belritec.t.models;

import java.io.Serializable;

/**
 * 简单消息
 */
public class PM implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final int PM_NORMAL = 101;  		//普通私信
	public static final int PM_COMMON = 102;		//公共消息
	
	public int pmType;								//私信类型：普通私信/公共消息
	public int pmNumber;							//公共消息条数
	/**
	 * New instances start unsent and marked new.
	 */
	public boolean isSend = false;
	public boolean isNew = true;
	public String dateline;
	public String uid;
	public String face;
	public String lastmessage;
	public String message;
	public String nickname;
}
