/*
 * Holds a root tid, a target tid and a reply flag, set once in the constructor and read through
 * getters.
 */
package com.melrotix.home.models;

public class CommentMessage{

    private String m_strRootId, m_strIsHuiFu, m_strToTid;

    /**
     * Arguments are stored by meaning, not by field order: the second goes to the target tid and
     * the third to the flag.
     */
    public CommentMessage(String mroots, String toTid, String isHuiFu) {
        super();
        m_strRootId = mroots;
        m_strIsHuiFu = isHuiFu;
        m_strToTid = toTid;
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
