/*
 * One private-message entry with its sender, text and counts; each new instance starts marked new
 * and not sent.
 */
package com.melrotix.home.models;

import java.io.Serializable;

public class PM implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int PM_NORMAL = 101;
	public static final int PM_COMMON = 102;
	public String uid;
	public String nickname;
	public String face;
	public String dateline;
	public String lastmessage;
	public String message;
	public int pmType; // PM_NORMAL, PM_COMMON
	public int pmNumber;
	public boolean isNew = true;
	public boolean isSend = false;
}
