package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.datasource.TopicListDataSource;
import com.melrotix.home.net.NetCenter;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Topic requests through NetCenter. Only delete reduces the result to its code.
 */
public class TopicLogic {

    public Context m_Context;

    public TopicLogic(Context context) {
        m_Context = context;
    }

    public TopicListDataSource getList(List<NameValuePair> paramList) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        
        return nc.getTopicList(paramList);
    }

    public OperationDataSource addTopicFavorite(String topicId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.addTopicFavorite(topicId);
    }

    public int deleteTopicFavorite(String topicId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.deleteTopicFavorite(topicId);
        return ds.code;
    }
    
    public OperationDataSource checkTopicFavorite(String topicId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.checkTopicFavorite(topicId);
        return ds;
    }
}
