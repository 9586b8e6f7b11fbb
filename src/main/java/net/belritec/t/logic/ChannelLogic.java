/*
 * Wraps channel calls on the NetCenter instance for the stored context. It fetches the category
 * list with the caller's query pairs, and adds, removes or checks a channel favorite by id.
 */
package net.belritec.t.logic;

import android.content.Context;

import java.util.List;

import net.belritec.t.datasource.ChannelCategoryDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.net.NetCenter;

import org.apache.http.NameValuePair;

public class ChannelLogic {

	public Context m_Context;

	public ChannelLogic(Context context) {
		m_Context = context;
	}

	public ChannelCategoryDataSource getChannelCategory(List<NameValuePair> getData) {
		
		return NetCenter.getNetInstance(m_Context).getChannelCategory(getData);
	
	}
	
	
	public OperationDataSource addChannelFavorite(String ch_id){
		
		OperationDataSource operationDataSource= NetCenter.getNetInstance(m_Context).addChannelFavorite(ch_id);
		return operationDataSource;
	}
	/**
	 * Unlike add and check, this returns only the result code and drops the rest of the
	 * OperationDataSource.
	 */
	public int deleteChannelFavorite(String ch_id) {
		
		OperationDataSource operationDataSource= NetCenter.getNetInstance(m_Context).deleteChannelFavorite(ch_id);
		return operationDataSource.code;
	}
	
	public OperationDataSource checkChannelFavorite(String ch_id){
		OperationDataSource operationDataSource= NetCenter.getNetInstance(m_Context).checkChannelFavorite(ch_id);
		return operationDataSource;
	}



}
