/*
 * Adds, deletes or checks the favorite state of microblog tid, taken from params[0], according to
 * the op passed to the constructor (101, 102 or 103). onPostExecute then updates
 * MBlogDetailActivity.m_isFav, the favorite TextView and toasts. fromWhere 202 marks the detail
 * page, where tvFav is disabled in onPreExecute and re-enabled at the end of onPostExecute. The
 * delete and check paths touch tvFav whatever fromWhere is, so they require the constructor that
 * takes the TextView.
 */
package com.melrotix.home.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotix.home.MBlogDetailActivity;
import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.utils.Utils;

import org.apache.http.HttpStatus;

public class MblogFavoriteTask extends AsyncTask<String, Void, Void> {
	private static final int FROM_MBLOG_LIST = 201;
	private static final int FROM_MBLOG_DETAIL = 202;
	private static final int OP_FAV_ADD = 101;
	private static final int OP_FAV_DELETE = 102;
	private static final int OP_FAV_CHECK = 103;
	private String tid;
	/**
	 * Stays -1 for an unknown op, and onPostExecute's default branch then does nothing beyond
	 * re-enabling.
	 */
	private int code = -1;
	private int op;
	private int fromWhere = -1;
	private Context context;
	private TextView tvFav;
	/**
	 * Replaced by the server's result only in the check operation; "1" and "0" are the values
	 * onPostExecute acts on.
	 */
	private String isfavorite = "0";

	public MblogFavoriteTask(Context context, int op, int fromWhere) {
		super();
		this.context = context;
		this.op = op;
		this.fromWhere = fromWhere;
	}

	public MblogFavoriteTask(Context context, int op, TextView tvFav,
			int fromWhere) {
		super();
		this.context = context;
		this.op = op;
		this.tvFav = tvFav;
		this.fromWhere = fromWhere;
	}

	@Override
	protected void onPreExecute() {
		if (fromWhere == FROM_MBLOG_DETAIL) {
			tvFav.setEnabled(false);
		} else if (fromWhere == FROM_MBLOG_LIST) {
			// RESERVERD
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		tid = params[0];
		// Only the network call happens here; all view and flag changes wait for onPostExecute on
		// the UI thread.
		switch (op) {
		case OP_FAV_ADD:
			code = Controller.getInstance(context).addMBlogFavorite(tid);
			break;
		case OP_FAV_DELETE:
			code = Controller.getInstance(context).deleteMBlogFavorite(tid);
			break;
		case OP_FAV_CHECK:
			OperationDataSource dataSource = Controller.getInstance(context)
					.checkMBlogFavorite(tid);
			code = dataSource.code;
			isfavorite = dataSource.result;
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		switch (op) {
		case OP_FAV_ADD:
			// The message starts as the failure text and switches to success only on 200. From the
			// list page (201) the toast is the only visible effect.
			int messageId = R.string.tips_fav_fail;
			if (code == HttpStatus.SC_OK) {
				if (fromWhere == FROM_MBLOG_DETAIL) {
					MBlogDetailActivity.m_isFav = true;
					tvFav.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.toolbar_unfav_icon, 0, 0);
					tvFav.setText(R.string.cancle_collect);
				}

				messageId = R.string.tips_fav_success;
			}

			Utils.showToast(context, messageId, Toast.LENGTH_SHORT);
			break;
		case OP_FAV_DELETE:
			// This reuses the messageId declared in the add case, since all switch cases share one
			// scope.
			messageId = R.string.tips_cancle_fav_fail;
			if (code == HttpStatus.SC_OK) {
				MBlogDetailActivity.m_isFav = false;

				messageId = R.string.tips_cancle_fav_success;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.toolbar_fav_icon, 0, 0);
				tvFav.setText(R.string.bookmark);
			}
			Utils.showToast(context, messageId, Toast.LENGTH_SHORT);
			break;
		case OP_FAV_CHECK:
			// "1" sets m_isFav and shows the unfavorite icon and text. "0" only clears the flag
			// and leaves the view as it was. A non-200 code or any other value changes nothing.
			if (code == HttpStatus.SC_OK && isfavorite.equals("1")) {
				MBlogDetailActivity.m_isFav = true;
				tvFav.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.toolbar_unfav_icon, 0, 0);
				tvFav.setText(R.string.cancle_collect);
			} else if (code == HttpStatus.SC_OK && isfavorite.equals("0")) {
				MBlogDetailActivity.m_isFav = false;
			}
			break;

		default:
			break;
		}
		// This pairs with the disable in onPreExecute, so the detail page's favorite button is
		// usable again after every op.
		if (fromWhere == FROM_MBLOG_DETAIL) {
			tvFav.setEnabled(true);
		}
	}
}
