package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.NewTopicDataSource;
import com.melrotix.home.datasource.NoticeDataSource;
import com.melrotix.home.net.NetCenter;

/**
 * Notice requests through NetCenter; results are passed through unchanged.
 */
public class NoticeLogic {

    public Context m_Context;

    public NoticeLogic(Context context) {
        m_Context = context;
    }
    
    public NoticeDataSource getNoticeDataSource(){
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getNoticeDataSource();
    }
    
    /**
     * timeOffset is handed to NetCenter as is; its unit is set there.
     */
    public NewTopicDataSource getNewTopicDataSource(int timeOffset){
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getNewTopicDataSource(timeOffset);
    }
}
