package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.GetAppConstansDataSource;
import com.melrotix.home.net.NetCenter;

public class GetAppConstansLogic {

    public Context m_Context;

    public GetAppConstansLogic(Context context) {
        m_Context = context;
    }
    
    //重新加载APP站点设置
    public GetAppConstansDataSource getAppConstansDataSource(boolean reload) {
        return NetCenter.getNetInstance(m_Context).getAppConstansDataSource(reload);
    }
}
