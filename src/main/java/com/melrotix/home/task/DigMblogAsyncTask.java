/*
 * Sends a microblog dig request in the background. params[0] selects "CHECK_DIG" or "ADD_DIG", and
 * params[1] is the tid. Both kinds call Controller repeatedly while the code is 600 and return the
 * final code, keeping the response in checkDigDataSource or dataSource. Any other type sends no
 * request and returns -1.
 */
package com.melrotix.home.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.CheckDigDataSource;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.models.MBlog;

public class DigMblogAsyncTask extends AsyncTask<String, Void, Integer> {
	private Context context;
	private RelativeLayout rl_dig;
	private ImageView iv_IsDig;
	private TextView tv_digNum;
	private int STATE_NOT_DIG = 0;
	private int STATE_DIG = 1;
	private TextView tv_digNumAddOne;
	private Animation animation;
	private CheckDigDataSource checkDigDataSource;
	private OperationDataSource dataSource;
	private String type;
	private MBlog blog;

	public DigMblogAsyncTask(Context context, RelativeLayout rl_dig,
			ImageView iv_IsDig, TextView tv_digNum) {
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
	}

	public DigMblogAsyncTask(Context context, RelativeLayout rl_dig,
			ImageView iv_IsDig, TextView tv_digNum, TextView tv_digNumAddOne,
			Animation animation, MBlog blog) {
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
		this.tv_digNumAddOne = tv_digNumAddOne;
		this.blog = blog;
		this.animation = animation;
	}

	@Override
	protected void onPostExecute(Integer result) {
	}

	@Override
	protected Integer doInBackground(String... params) {
		// -1 remains the result when the type matches neither branch.
		int code = -1;
		type = params[0];
		String tid = params[1];
		// 请求暂时故障（600）时重试
		if (type.equals("CHECK_DIG")) {
			// No retry limit applies; the call repeats for as long as the server answers 600.
			do {
				checkDigDataSource = Controller.getInstance(context)
						.checkMblogDig(tid);
				code = checkDigDataSource.code;
			} while (code == 600);
		} else if (type.equals("ADD_DIG")) {

			do {
				dataSource = Controller.getInstance(context).digMblog(tid);
				code = dataSource.code;
			} while (code == 600);
		}
		return code;
	}

}
