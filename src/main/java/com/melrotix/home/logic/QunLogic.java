package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.QunCategoryDataSource;
import com.melrotix.home.datasource.QunListDataSource;
import com.melrotix.home.net.NetCenter;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Group list and category requests through NetCenter. Each paramList is passed on unchanged.
 */
public class QunLogic {

    public Context m_Context;

    public QunLogic(Context context) {
        m_Context = context;
    }

    public QunListDataSource getMyQunList(List<NameValuePair> paramList) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getMyQunList(paramList);
    }

    public QunListDataSource getOneQunList(List<NameValuePair> paramList) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getOneQunList(paramList);
    }

    public QunCategoryDataSource getQunCategory(List<NameValuePair> paramList) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getQunCategory(paramList);
    }

}
