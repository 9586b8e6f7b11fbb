/*
 * Forwards topic list and topic-favorite requests to the network singleton obtained from the
 * stored context. Most methods return the network data source unchanged; deletion returns only its
 * status code. Each call fetches the instance again with the same context, and no other state is
 * kept between calls.
 */
package net.belritec.t.logic;

import android.content.Context;

import java.util.List;

import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.datasource.TopicListDataSource;
import net.belritec.t.net.NetCenter;

import org.apache.http.NameValuePair;

public class TopicLogic {
	public Context m_Context;

	public TopicLogic(Context context) {
		m_Context = context;
	}

	/**
	 * 获取list
	 * 
	 * @param params
	 */
	public TopicListDataSource getList(List<NameValuePair> params)
	{
		return NetCenter.getNetInstance(m_Context).getTopicList(params);
	}

	/**
	 *用户收藏话题
	 * @param topic
	 */
	public OperationDataSource addTopicFavorite(String topic)
	{
		OperationDataSource ods = NetCenter.getNetInstance(m_Context).addTopicFavorite(topic);
		return ods;
	}
	
	
	/**
	 *用户取消某个话题的收藏
	 * @param topic
	 */
	public int deleteTopicFavorite(String topic)
	{
		OperationDataSource ds = NetCenter.getNetInstance(m_Context).deleteTopicFavorite(topic);
		// Callers get only the code, so anything else carried in the data source is dropped here.
		return ds.code;
	}
	
	/**
	 *检查用户是否收藏某个话题
	 * @param topic
	 */
	public OperationDataSource checkTopicFavorite(String topic)
	{
		OperationDataSource ds = NetCenter.getNetInstance(m_Context).checkTopicFavorite(topic);
		return ds;
	}
	
	
	
}
