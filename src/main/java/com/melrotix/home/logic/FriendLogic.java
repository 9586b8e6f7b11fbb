package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.datasource.FriendListDataSource;
import com.melrotix.home.net.NetCenter;
import com.melrotix.home.utils.ApiUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Follow and blacklist requests through NetCenter. Most methods return only the reply code.
 */
public class FriendLogic {

    public Context m_Context;

    public FriendLogic(Context context) {
        m_Context = context;
    }

    /**
     * Always returns 0 without any request. addBlack and delBlack send the request.
     */
    public int addBlackList(String friend) {
        return 0;
    }
    
    public int delBlackList(String friend){
        return 0;
    }

    public int checkFollow(String uid) {
        return NetCenter.getNetInstance(m_Context).checkFollow(uid).code;
    }

    public int addFollow(String uid) {
        return NetCenter.getNetInstance(m_Context).addFollow(uid).code;
    }

    public int deleteFollow(String uid) {
        return NetCenter.getNetInstance(m_Context).deleteFollow(uid).code;
    }

    public int addBlack(String uid) {
        return NetCenter.getNetInstance(m_Context).addBlack(uid).code;
    }

    public int delBlack(String uid) {
        return NetCenter.getNetInstance(m_Context).delBlack(uid).code;
    }

    /**
     * type and list are passed to NetCenter unchanged.
     */
    public FriendListDataSource getList(ApiUtils.FriendListType type, List<NameValuePair> list) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        return nc.getFriendList(type, list);
    }
}
