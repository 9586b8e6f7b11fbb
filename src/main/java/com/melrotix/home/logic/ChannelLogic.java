package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.ChannelCategoryDataSource;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.net.NetCenter;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Thin wrappers over NetCenter for channel requests. Results are passed through unchanged.
 */
public class ChannelLogic {

    public Context m_Context;

    public ChannelLogic(Context context) {
        m_Context = context;
    }

    public ChannelCategoryDataSource getChannelCategory(List<NameValuePair> paramList) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getChannelCategory(paramList);
    }

    public OperationDataSource addChannelFavorite(String channelId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.addChannelFavorite(channelId);
    }

    /**
     * Returns only the reply code, while add and check return the whole result.
     */
    public int deleteChannelFavorite(String channelId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.deleteChannelFavorite(channelId);
        return ds.code;
    }
    
    public OperationDataSource checkChannelFavorite(String channelId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.checkChannelFavorite(channelId);
    }
}
