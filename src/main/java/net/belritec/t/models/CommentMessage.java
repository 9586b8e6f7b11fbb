/*
 * Holds a comment's root id, target id and reply flag, which are set once in the constructor and
 * only read afterwards.
 */
package net.belritec.t.models;

public class CommentMessage {
	private String m_strRootId;
	private String m_strIsHuiFu;
	private String m_strToTid;
	/**
	 * The argument order is root, target, flag, which differs from the order of the field
	 * declarations.
	 */
	public CommentMessage(String paramRootId,String paramToTid,String isHuiFu){
		m_strRootId = paramRootId;
		m_strIsHuiFu = isHuiFu;
		m_strToTid = paramToTid;
	}
	public String getRootTid() {
		return m_strRootId;
	}
	public String getToTid() {
		return m_strToTid;
	}
	public String getHuiFuFlg() {
		return m_strIsHuiFu;
	}
	
	
}
