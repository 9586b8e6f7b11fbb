package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.PMDetailListDataSource;
import com.melrotix.home.datasource.PMListDataSource;
import com.melrotix.home.net.NetCenter;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Private message requests through NetCenter. send and delete return only the reply code.
 */
public class PmLogic {

    public Context m_Context;

    public PmLogic(Context context) {
        m_Context = context;
    }

    /**
     * pairs are passed to NetCenter unchanged.
     */
    public PMListDataSource getList(List<NameValuePair> pairs) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getPmList(pairs);
    }
    
    public PMDetailListDataSource getDetailList(List<NameValuePair> pairs) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getPmDetailList(pairs);
    }
    

    /**
     * Sends content to the user named nick.
     */
    public int send(String nick, String content) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.sendPMessage(nick, content).code;
    }

    public int delete(String id) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.deletePMessage(id).code;
    }
}
