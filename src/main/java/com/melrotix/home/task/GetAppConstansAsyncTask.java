/*
 * Fetches app-wide constants from the server in the background and copies them into static
 * Constants fields on the UI thread. The Boolean passed to execute selects the request and which
 * fields are stored: true stores role type and id, false stores ajax time, face and registration
 * status. A dataSource already assigned to the public field skips the request, and its code is
 * returned.
 */
package com.melrotix.home.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.GetAppConstansDataSource;
import com.melrotix.home.utils.Constants;

/**
 * 从服务器获取AJAX_TIME和UC_FACE等常量的异步任务
 */
public class GetAppConstansAsyncTask extends AsyncTask<Boolean, Void, Integer>{
	public Context context;
	public GetAppConstansDataSource dataSource;
	public boolean isLogin;
	
	public GetAppConstansAsyncTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Boolean... params) {
		// Kept in a field so onPostExecute can choose which constants to store.
		isLogin = params[0];
		if(dataSource == null){
		// 请求暂时故障（600）时隔一秒重试，至多三次
		int tries = 0;
		do{
			if(tries > 0)
				SystemClock.sleep(1000);
			dataSource = Controller.getInstance(context).getAppConstansDataSource(isLogin);
		}while(dataSource.code == 600 && ++tries < 3);
		return dataSource.code;
		}
		
		return dataSource.code;
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any code other than 200 leaves all Constants fields at their previous values.
		if(result == 200){
			if(isLogin){
				Constants.ROLE_TYPE = dataSource.appResult.user_role.role_type;
				Constants.ROLE_ID = dataSource.appResult.user_role.role_id;
			}else{
				// Multiplied by 1000, so a server value of 5 is stored as 5000.
				Constants.AJAX_TIME = dataSource.appResult.ajax_time * 1000;
				Constants.UC_FACE = dataSource.appResult.uc_face;
				Constants.REGSTATUS = dataSource.appResult.regstatus;
			}
		}
	}

	

}
