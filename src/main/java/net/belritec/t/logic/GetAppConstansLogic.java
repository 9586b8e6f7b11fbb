/*
 * Passes the flag to NetCenter's getAppConstansDataSource for the stored context and returns its
 * result unchanged.
 */
package net.belritec.t.logic;

import android.content.Context;

import net.belritec.t.datasource.GetAppConstansDataSource;
import net.belritec.t.net.NetCenter;

public class GetAppConstansLogic  {
	
	

	public Context m_Context;
	


	public GetAppConstansLogic(Context context) {
	
		m_Context = context;

	}


	public GetAppConstansDataSource getAppConstansDataSource(boolean flag){
		
	return	NetCenter.getNetInstance(m_Context).getAppConstansDataSource(flag);
	}
}
