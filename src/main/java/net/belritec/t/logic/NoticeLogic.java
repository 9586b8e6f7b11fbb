/*
 * Fetches notice data and the new-topic count through the NetCenter instance for the stored
 * context, returning each data source unchanged; num is passed straight through.
 */
package net.belritec.t.logic;

import android.content.Context;

import net.belritec.t.datasource.NewTopicDataSource;
import net.belritec.t.datasource.NoticeDataSource;
import net.belritec.t.net.NetCenter;

public class NoticeLogic {

	public Context m_Context;

	public NoticeLogic(Context context) {
		m_Context = context;
	}

	
	/**
	 * 请求通知 返回一个数据对象，里面有对应的数据信息
	 * 
	 */
	public NoticeDataSource getNoticeDataSource() {
		
		
		return NetCenter.getNetInstance(m_Context).getNoticeDataSource();
	
	}
	
	/**
	 * 新话题数
	 * 
	 */
	public NewTopicDataSource getNewTopicDataSource(int num) {
		
		
		return NetCenter.getNetInstance(m_Context).getNewTopicDataSource(num);
	
	}


}
