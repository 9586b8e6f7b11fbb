package com.melrotix.home.logic;

import android.content.Context;

import com.melrotix.home.data.param.MBlogParam;
import com.melrotix.home.datasource.CheckDigDataSource;
import com.melrotix.home.datasource.MBlogDetailDataSource;
import com.melrotix.home.datasource.MBlogListDataSource;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.net.NetCenter;
import com.melrotix.home.net.NetUtil;
import com.melrotix.home.utils.ApiUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MBlogLogic {

    public Context m_Context;

    public MBlogLogic(Context context) {
        m_Context = context;
    }

    /**
     * Converts the param to its publish map and returns only the reply code.
     */
    public int publish(MBlogParam mBlogParam) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        HashMap map = (HashMap) mBlogParam.mblog2PublishParam();
        System.out.println("查看哈希map--->"+map);
        return nc.publishMBlog(map).code;
    }

    /**
     * Builds the URL and parses the reply here instead of in NetCenter. list supplies extra query
     * parameters for the given type.
     */
    public MBlogListDataSource getList(ApiUtils.MBlogListType type, List<NameValuePair> list) {
        String reponseStr = NetUtil.get(ApiUtils.getInstance(m_Context).getMBlogListApi(type, list));
        MBlogListDataSource ds = new MBlogListDataSource();
        ds.fromJson(reponseStr);
        return ds;
    }

    /**
     * 
     * @param blogId
     * @return code
     */
    public int addMBlogFavorite(String blogId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.addMBlogFavorite(blogId);
        return ds.code;
    }

    public int deleteMBlog(String blogId) {
        return NetCenter.getNetInstance(m_Context).deleteMBlog(blogId).code;
    }
    
    public int deleteMBlogFavorite(String blogId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.deleteMBlogFavorite(blogId);
        return ds.code;
    }

    /**
     * Returns the whole result so callers can read more than the code.
     */
    public OperationDataSource checkMBlogFavorite(String blogId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.checkMBlogFavorite(blogId);
        return ds;
    }
    
    /**
     * Returns the whole dig-check result, not just the code.
     */
    public CheckDigDataSource checkMblogDig(String mblogId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        CheckDigDataSource ds = nc.checkMblogDig(mblogId);
        return ds;
    }
    
    public OperationDataSource digMblog(String mblogId) {
        NetCenter nc = NetCenter.getNetInstance(m_Context);
        OperationDataSource ds = nc.digMblog(mblogId);
        return ds;
    }
    
    public MBlogDetailDataSource getDetail(String mblogId){
    	return NetCenter.getNetInstance(m_Context).getMBlogDetail(mblogId);
    }
}
