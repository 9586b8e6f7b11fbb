/*
 * Either checks whether a post has already been dug or digs it, chosen by params[0] being
 * "CHECK_DIG" or "ADD_DIG", with params[1] as the post tid. Both branches repeat their controller
 * call while the code is 600. Only a successful CHECK_DIG changes the views: it shows the count
 * and, when isdig equals STATE_DIG, switches to the active look and disables the button. ADD_DIG
 * only returns its code.
 */
package net.belritec.t.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.CheckDigDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.models.MBlog;

/**
 * 微博顶操作的异步任务
 * 
 *
 */
public class DigMblogAsyncTask extends AsyncTask<String, Void, Integer> {
	//未顶的状态
	private int STATE_NOT_DIG = 0;
	//顶了的状态
	private int STATE_DIG = 1;
	//上下文Conext
	private Context context;
	//顶View整体
	private RelativeLayout rl_dig;
	//顶View图标
	private ImageView iv_IsDig;
	//顶View的数字
	private TextView tv_digNum;
	//顶数字的上浮效果
	private TextView tv_digNumAddOne;
	//执行动画
	private Animation animation;
	//操作类型
	private String type;
	/**
	 * 顶数据返回用对象
	 */
	private OperationDataSource dataSource ;
	/**
	 * 检测顶数据返回用对象
	 */
	private CheckDigDataSource checkDigDataSource;
	private MBlog blog;
	
	/**
	 * The short constructor leaves the float-up text, the animation and the post null; only the
	 * views used by CHECK_DIG are set.
	 */
	public DigMblogAsyncTask(Context context,RelativeLayout rl_dig,ImageView iv_IsDig,TextView tv_digNum){
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
	}
	public DigMblogAsyncTask(Context context,RelativeLayout rl_dig,ImageView iv_IsDig,TextView tv_digNum,TextView tv_digNumAddOne,Animation animation,MBlog blog){
		this.context = context;
		this.rl_dig = rl_dig;
		this.iv_IsDig = iv_IsDig;
		this.tv_digNum = tv_digNum;
		this.tv_digNumAddOne = tv_digNumAddOne;
		this.blog = blog;
		this.animation = animation;
	}
	@Override
	protected Integer doInBackground(String... params) {
		type = params[0];
		String tid = params[1];//微博的Tid
		// Stays -1 when the type matches neither branch.
		int code =-1;
		if(type.equals("CHECK_DIG")){
			// Retried with no limit while the server answers 600.
			do {
				//检测是否顶
				checkDigDataSource = Controller.getInstance(context).checkMblogDig(tid);
				code = checkDigDataSource.code;
			} while (code == 600);
		}else if(type.equals("ADD_DIG")){
			do {
				//顶
				dataSource = Controller.getInstance(context).digMblog(tid);
				code = dataSource.code;
			} while (code == 600);
		}
		return code;
	}
	
	@Override
	protected void onPostExecute(Integer ret) {
		if (type.equals("CHECK_DIG") && ret == 200) {
			// Appending "" turns the count into a string, so setText does not read the int as a
			// resource id.
			tv_digNum.setText(checkDigDataSource.checkDig.digcounts + "");
			if (checkDigDataSource.checkDig.isdig == STATE_DIG) {
				iv_IsDig.setBackgroundResource(R.drawable.icon_for_active);
				tv_digNum.setTextColor(context.getResources().getColor(R.color.red));
				rl_dig.setBackgroundResource(R.drawable.button_vote_active);
				// Disabling the view blocks another dig once the post is marked as dug.
				rl_dig.setEnabled(false);
			}
		}
	}

}
