/*
 * Adds, removes or checks the favorite state of the post whose tid is params[0], with the
 * operation (101, 102 or 103) set by the constructor. When fromWhere is 202, tvFav is disabled
 * during the request and its icon and text are updated afterwards. The static
 * MBlogDetailActivity.m_isFav is kept in step, and the add and delete results are shown as toasts.
 */
package net.belritec.t.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import net.belritec.t.MBlogDetailActivity;
import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.utils.Utils;

/**
 * 微博收藏异步操作
 *
 */
public class MblogFavoriteTask extends AsyncTask<String, Void, Void> {

	private static final int FROM_MBLOG_LIST = 201;	//从微博列表发起收藏
	private static final int FROM_MBLOG_DETAIL = 202;	//从微博详情发起收藏
	private static final int OP_FAV_ADD = 101;	//收藏微博
	private static final int OP_FAV_DELETE = 102;	//取消收藏
	private static final int OP_FAV_CHECK = 103; //是否收藏
	
	private Context context;
	private String tid;
	private int op;
	private int code;
	private TextView tvFav;
	private int fromWhere;
	/**
	 * Starts as "0", so the post counts as not favorited unless the check returns another value.
	 */
	private String isfavorite = "0";
	
	public MblogFavoriteTask(Context context,int op,int fromWhere){
		this.fromWhere = -1;
		this.code = -1;
		this.context = context;
		this.op = op;
		this.fromWhere = fromWhere;
	}
	
	/**
	 * tvFav is needed for the check operation and for the detail origin; the other constructor
	 * leaves it null.
	 */
	public MblogFavoriteTask(Context context,int op,TextView tvFav,int fromWhere){
		this.fromWhere = -1;
		this.code = -1;
		this.context = context;
		this.op = op;
		this.tvFav = tvFav;
		this.fromWhere = fromWhere;
	}
	
	@Override
	protected void onPreExecute() {
		if(fromWhere == FROM_MBLOG_DETAIL)
			tvFav.setEnabled(false);
	}
	@Override
	protected Void doInBackground(String... params) {
		this.tid = params[0];
		switch ( op ) {
		case OP_FAV_ADD:
			code = Controller.getInstance(context).addMBlogFavorite(this.tid);
			break;
		case OP_FAV_DELETE:
			code = Controller.getInstance(context).deleteMBlogFavorite(this.tid);
			break;
		case OP_FAV_CHECK:
			OperationDataSource opDataSource = Controller.getInstance(context).checkMBlogFavorite(this.tid);
			code = opDataSource.code;
			// "1" means favorited and "0" means not favorited, as the switch in onPostExecute
			// reads it.
			isfavorite = opDataSource.result;
			break;
		// For an unknown operation code stays -1, and onPostExecute does nothing but the final
		// re-enable.
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void ret) {
		int resId = 0;
		switch (op) {
		case OP_FAV_ADD:
			// The failure text is the default and is replaced only when the code is 200.
			resId = R.string.tips_fav_fail;
			if( code == 200 ){
				if(fromWhere == FROM_MBLOG_DETAIL){
					MBlogDetailActivity.m_isFav = true;
					tvFav.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.toolbar_unfav_icon,0,0);
					tvFav.setText(R.string.cancle_collect);
				}
				resId = R.string.tips_fav_success;
			}
			Utils.showToast(context, resId,Toast.LENGTH_SHORT );
			break;
		case OP_FAV_DELETE:
			resId = R.string.tips_cancle_fav_fail;
			if( code == 200 ){
				// Removing sets m_isFav false from any origin, while adding sets it true only from
				// the detail screen.
				MBlogDetailActivity.m_isFav = false;
				resId = R.string.tips_cancle_fav_success;
				if(fromWhere == FROM_MBLOG_DETAIL){
					tvFav.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.toolbar_fav_icon,0,0);
					tvFav.setText(R.string.bookmark);
				}
				
			}
			Utils.showToast(context, resId,Toast.LENGTH_SHORT );
			break;
			
		//是否已经收藏微博	
		case OP_FAV_CHECK:
			// This branch uses tvFav whatever the origin; values other than "1" or "0" leave
			// m_isFav unchanged.
			if( code == 200 && isfavorite.equals("1")){
				MBlogDetailActivity.m_isFav = true;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.toolbar_unfav_icon,0,0);
				tvFav.setText(R.string.cancle_collect);
			} else if (code == 200 && isfavorite.equals("0")){
				MBlogDetailActivity.m_isFav = false;
			}
			break;
		}
		if(fromWhere == FROM_MBLOG_DETAIL)
			tvFav.setEnabled(true);
	}
	
}
