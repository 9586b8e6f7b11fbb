/*
 * One message in a conversation, with sender, receiver and text; isSendSuccess starts true.
 */
package com.melrotix.home.models;

public class PMDetail{
	public String msgId;
	public String msgFromUid;
	public String msgFromName;
	public String msgToName;
	public String msgToUid;
	public String fromFace;
	public String dateline;
	public String message;
	public boolean isSendSuccess = true;
}
