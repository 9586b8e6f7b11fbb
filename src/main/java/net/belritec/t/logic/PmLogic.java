/*
 * Private-message operations backed by the NetCenter instance for the stored context. The two list
 * methods pass the caller's query pairs through and return the parsed data source, while send and
 * delete keep only the result code of the returned OperationDataSource.
 */
package net.belritec.t.logic;

import android.content.Context;

import java.util.List;

import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.datasource.PMDetailListDataSource;
import net.belritec.t.datasource.PMListDataSource;
import net.belritec.t.net.NetCenter;

import org.apache.http.NameValuePair;

public class PmLogic {

	public Context m_Context;

	public PmLogic(Context context) {
		m_Context = context;
	}

	public PMListDataSource getList(List<NameValuePair> getData) {
		
		return NetCenter.getNetInstance(m_Context).getPmList(getData);
	
	}
	
	public PMDetailListDataSource getDetailList(List<NameValuePair> getData) {
		
		return NetCenter.getNetInstance(m_Context).getPmDetailList(getData);
	
	}
	
	/**
	 * Returns only the code; the rest of the OperationDataSource is discarded.
	 */
	public int send(String receive, String content) {
		
		OperationDataSource opDataSource =NetCenter.getNetInstance(m_Context).sendPMessage(receive, content);
		return opDataSource.code;
	
	}
	
	public int delete(String pmid) {
		
		OperationDataSource opDataSource =NetCenter.getNetInstance(m_Context).deletePMessage(pmid);
		return opDataSource.code;
	
	}


}
