/*
 * Fetches app constants off the UI thread and, on a 200 result, copies them into static fields of
 * Constants. When the boolean argument is true it copies the role type and id. Otherwise it copies
 * ajax_time (scaled), uc_face and regstatus.
 */
package net.belritec.t.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.GetAppConstansDataSource;
import net.belritec.t.utils.Constants;

/**
 * App常量获取异步任务
 * 
 *
 */
public class GetAppConstansAsyncTask extends AsyncTask<Boolean, Void, Integer> {

	public Context context;
	
	
	public boolean isLogin;
	
	/**
	 * If dataSource is set before execute, the network call is skipped and its existing code is
	 * returned as is.
	 */
	public GetAppConstansDataSource dataSource ;
	
	public GetAppConstansAsyncTask(Context context){
		this.context = context;
	}
	@Override
	protected Integer doInBackground(Boolean... params) {
		isLogin = params[0];
		if(dataSource==null){
			// Makes up to three calls, retrying after a one-second sleep only on code 600. For
			// example, 600, 600, 200 returns 200 after two pauses, and three 600 results return
			// 600.
			int tries = 0;
			do {
				if (tries > 0) {
					SystemClock.sleep(1000);
				}
				dataSource  = Controller.getInstance(context).getAppConstansDataSource(isLogin);
			} while (dataSource.code == 600 && ++tries < 3);
			return dataSource.code;
		}else{
			return dataSource.code;
		}
	}
	
	@Override
	protected void onPostExecute(Integer ret) {
		// Any code other than 200 leaves Constants untouched.
		if( ret == 200 ){
			if(isLogin){
				Constants.ROLE_TYPE = dataSource.appResult.user_role.role_type;
				Constants.ROLE_ID = dataSource.appResult.user_role.role_id;
			}else{
				// Multiplied by 1000, so a value of 5 is stored as 5000.
				Constants.AJAX_TIME = dataSource.appResult.ajax_time*1000;
				Constants.UC_FACE = dataSource.appResult.uc_face;
				Constants.REGSTATUS = dataSource.appResult.regstatus;
			}
		}
	}

}
