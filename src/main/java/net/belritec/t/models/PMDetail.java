/*
 * Holds one message's sender, recipient, text and time; isSendSuccess starts true.
 */
package net.belritec.t.models;

/**
 * 私信详情
 */
public class PMDetail {
	public String msgId;
	public String msgFromUid;
    public String msgFromName;
	public String msgToUid;
	public String msgToName;
	public String fromFace;
	public String message;
	public String dateline;
	public boolean isSendSuccess = true;
}
