/*
 * Message operations for the stored context: publishing, listing, fetching detail, favorite add,
 * remove and check, dig check and dig, and deletion. Every method except getList delegates to the
 * NetCenter instance. getList builds the list URL with ApiUtils and parses the raw GET response
 * itself into an MBlogListDataSource. Write calls reduce the result to its code, while the check
 * and dig calls return the whole data source.
 */
package net.belritec.t.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.datasource.CheckDigDataSource;
import net.belritec.t.datasource.DeleteMblogDataSource;
import net.belritec.t.datasource.MBlogDetailDataSource;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.net.NetCenter;
import net.belritec.t.net.NetUtil;
import net.belritec.t.utils.ApiUtils;

import org.apache.http.NameValuePair;

public class MBlogLogic {

	public Context m_Context;

	public MBlogLogic(Context context) {
		m_Context = context;
	}

	/**
	 * 发布微博
	 * 
	 * @param blog
	 * @return
	 */
	public int publish(MBlogParam blog) {
		// The map from mblog2PublishParam is cast to a raw HashMap, so it must be a HashMap at
		// runtime or a ClassCastException is thrown.
		HashMap<String, Object> data = (HashMap) blog.mblog2PublishParam();
		System.out.println("查看哈希map--->"+data);
		OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).publishMBlog(data);
		

		return opDataSource.code;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param getData
	 * @return
	 */
	public MBlogListDataSource getList(ApiUtils.MBlogListType listType, List<NameValuePair> getData) {

    // getData reaches the request only through this URL, built for listType; the JSON returned by
    // NetUtil.get is parsed here rather than in NetCenter.
    String api = ApiUtils.getInstance(m_Context).getMBlogListApi(listType, getData);
    String strJsonCode = NetUtil.get(api);
    MBlogListDataSource data = new MBlogListDataSource();
    data.fromJson(strJsonCode);
    
    return data;

	}

	/**
	 * 加收藏
	 * 
	 * @param mblog_id
	 * @return
	 */
	public int addMBlogFavorite(String mblog_id) {
		OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).addMBlogFavorite(mblog_id);
		return opDataSource.code;
	}

	/**
	 * 删除信息
	 * 
	 * @param mblog_id
	 * @return
	 */
	public int deleteMBlog(String mblog_id) {
		DeleteMblogDataSource deleteMblogDataSource = NetCenter.getNetInstance(m_Context).deleteMBlog(mblog_id);
		return deleteMblogDataSource.code;
	}

	/**
	 * 
	 * 删除收藏
	 * 
	 * @param mblog_id
	 * @return
	 */
	public int deleteMBlogFavorite(String mblog_id) {
		OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).deleteMBlogFavorite(mblog_id);
		return opDataSource.code;
	}

	/**
	 * 收藏检查
	 * 
	 * @param mblog_id
	 * @return
	 */
	public OperationDataSource checkMBlogFavorite(String mblog_id) {
		OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).checkMBlogFavorite(mblog_id);
		return opDataSource;
	}

	/**
	 * 检查赞
	 * 
	 * @param mblog_id
	 * @return
	 */
	public CheckDigDataSource checkMblogDig(String mblog_id) {
		// Returns the whole CheckDigDataSource rather than a code, as the favorite check and
		// digMblog do.
		CheckDigDataSource checkDigDataSource= NetCenter.getNetInstance(m_Context).checkMblogDig(mblog_id);
		return checkDigDataSource;
	}

	/**
	 * 点赞
	 * 
	 * @param mblog_id
	 * @return
	 */
	public OperationDataSource digMblog(String mblog_id) {
		OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).digMblog(mblog_id);
		return opDataSource;
	}

	/**
	 * 获取微博消息详情
	 * 
	 * @param mblog_id
	 * @return
	 */
	public MBlogDetailDataSource getDetail(String mblog_id) {
		return  NetCenter.getNetInstance(m_Context).getMBlogDetail(mblog_id);
	}

}
