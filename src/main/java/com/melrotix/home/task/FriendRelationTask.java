/*
 * Runs one follow or blacklist operation for a user id off the UI thread and shows the result on a
 * button. onPreExecute disables the button; the operation code passed to execute picks a
 * Controller call, or a user-info fetch through NetCenter for a check, and only a 200 response
 * replaces friendState. onPostExecute shows a failure toast for the non-check operations, redraws
 * the button from friendState, re-enables it, and copies friendState into the activity named by
 * fromWhichActivity. code and friendState are written in doInBackground and read in onPostExecute,
 * which AsyncTask runs afterwards.
 */
package com.melrotix.home.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melrotix.home.MBlogDetailActivity;
import com.melrotix.home.R;
import com.melrotix.home.UserDetailInfoActivity;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.FetchUserParam;
import com.melrotix.home.datasource.UserInfoDataSource;
import com.melrotix.home.net.NetCenter;
import com.melrotix.home.utils.Utils;

import org.apache.http.HttpStatus;

public class FriendRelationTask extends AsyncTask<Integer, Void, Void> {
	/**
	 * Operation codes read from the first execute argument; any other value falls to the default
	 * branch and changes nothing.
	 */
	private final int FRIEND_OP_ADD_FOLLOW = 501;
	private final int FRIEND_OP_DEL_FOLLOW = 502;
	private final int FRIEND_OP_ADD_BLACKLIST = 503;
	private final int FRIEND_OP_DEL_BLACKLIST = 504;
	private final int FRIEND_OP_CHECK = 505;

	/**
	 * 没有关注任何人
	 */
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0;
	/**
	 * 已关注
	 */
	private static final int FRIEND_STATUS_FOLLOW = 1;
	/**
	 * 未关注
	 */
	private static final int FRIEND_STATUS_NOT_FOLLOW = 2;
	/**
	 * 互相关注
	 */
	private static final int FRIEND_STATUS_ALL_FOLLOW = 3;
	/**
	 * 黑名单中
	 */
	private static final int FRIEND_STATUS_BLACKLIST = 4;
	/**
	 * 自己
	 */
	private static final int FRIEND_STATUS_MYSELF = -1;
	private Button btnOperation;
	/**
	 * Left at 0 by the check operation and by unknown codes, which is why onPostExecute tests the
	 * type before treating a non-200 code as a failure.
	 */
	private int code;
	private String uid;
	/**
	 * Starts as the caller's state and is replaced only on a 200 response, so a failed call
	 * redraws the button with the state it had before.
	 */
	private int friendState;
	private int type;
	private Context context;
	private String fromWhichActivity;
	/**
	 * Set only by the second constructor and used only by the check operation.
	 */
	private FetchUserParam fetchUserParam ;

	public FriendRelationTask(Context context, Button btnOperation, String uid,
			int friendState,String fromWhichActivity) {
		this.context = context;
		this.btnOperation = btnOperation;
		this.uid = uid;
		this.friendState = friendState;
		this.fromWhichActivity = fromWhichActivity;
	}
	
	public FriendRelationTask(Context context, Button btnOperation, String uid,
			int friendState,String fromWhichActivity,FetchUserParam fetchUserParam) {
		this.context = context;
		this.btnOperation = btnOperation;
		this.uid = uid;
		this.friendState = friendState;
		this.fromWhichActivity = fromWhichActivity;
		this.fetchUserParam = fetchUserParam;
	}

	@Override
	protected void onPreExecute() {
		startFriendOperation();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// Only the first argument is read; any further arguments are ignored.
		type = params[0];

		switch (type) {
		case FRIEND_OP_ADD_FOLLOW:
			code = Controller.getInstance(context).addFollow(uid);
			if (code == HttpStatus.SC_OK) {
				friendState = FriendRelationTask.FRIEND_STATUS_FOLLOW;
			}
			break;
		case FRIEND_OP_DEL_FOLLOW:
			code = Controller.getInstance(context).deleteFollow(uid);
			if (code == HttpStatus.SC_OK) {
				friendState = FriendRelationTask.FRIEND_STATUS_NOT_FOLLOW;
			}
			break;

		case FRIEND_OP_ADD_BLACKLIST:
			code = Controller.getInstance(context).addBlack(uid);
			if (code == HttpStatus.SC_OK) {
				friendState = FriendRelationTask.FRIEND_STATUS_BLACKLIST;
			}
			break;
		case FRIEND_OP_DEL_BLACKLIST:
			code = Controller.getInstance(context).delBlack(uid);
			if (code == HttpStatus.SC_OK) {
				// Removing a user from the blacklist always yields the not-followed state,
				// whatever the relation was before blacklisting.
				friendState = FriendRelationTask.FRIEND_STATUS_NOT_FOLLOW;
			}
			break;

		case FRIEND_OP_CHECK:
			UserInfoDataSource dataSource = NetCenter.getNetInstance(context).getUserInfo(fetchUserParam);
			if(dataSource.code == HttpStatus.SC_OK){
				// The server's is_follow_relation value is stored as-is and must be one of the
				// FRIEND_STATUS values for setOperationButton to draw anything.
				friendState = dataSource.userInfo.is_follow_relation;
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (type != FRIEND_OP_CHECK && code != HttpStatus.SC_OK) {
			int messageId = 0;
			switch (type) {
			case FRIEND_OP_ADD_FOLLOW:
				messageId = R.string.tips_add_follow_fail;
				break;
			case FRIEND_OP_DEL_FOLLOW:
				messageId = R.string.tips_del_follow_fail;
				break;
			case FRIEND_OP_ADD_BLACKLIST:
				messageId = R.string.tips_add_black_fail;
				break;
			case FRIEND_OP_DEL_BLACKLIST:
				messageId = R.string.tips_del_black_fail;
				break;
			default:
				break;
			}
			// messageId stays 0 for an unknown code, so no toast is shown for it.
			if (messageId != 0) {
				Utils.showToast(context, messageId, Toast.LENGTH_SHORT);
			}
		}
		// Runs on success and on failure alike, so the button always ends up matching friendState.
		setOperationButton(context, friendState, btnOperation);
		finishFriendOperation();
	}

	/**
	 * Static so callers can draw the button without running a task; for example state 3 gives the
	 * cancel-follow text and background, while FRIEND_STATUS_MYSELF or any unlisted value leaves
	 * text, background and visibility untouched.
	 */
	public static void setOperationButton(Context context, int state,
			Button btnOperation) {
		if (state == FRIEND_STATUS_FOLLOW || state == FRIEND_STATUS_ALL_FOLLOW) {
			btnOperation.setText(context.getString(R.string.cancle_follow));
			btnOperation
					.setBackgroundResource(R.drawable.follow_cancel_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		} else if (state == FRIEND_STATUS_NOT_FOLLOW
				|| state == FRIEND_STATUS_ALL_NOT_FOLLOW) {
			btnOperation.setText(context.getString(R.string.follow));
			btnOperation.setBackgroundResource(R.drawable.follow_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		} else if (state == FRIEND_STATUS_BLACKLIST) {
			btnOperation
					.setText(context.getString(R.string.cancle_black_user));
			btnOperation
					.setBackgroundResource(R.drawable.follow_cancel_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		}
	}
	
	private void startFriendOperation(){
		// While the task runs, the disabled button ignores taps, so a second operation cannot
		// start before this one finishes.
		btnOperation.setEnabled(false);
		
	}
	
	private void finishFriendOperation(){
		btnOperation.setEnabled(true);
		setWhichActivityFriendState(fromWhichActivity);
	}
	
	private void setWhichActivityFriendState(String context){
		// Matches the exact activity name; the cast requires the stored context to be that
		// activity, and any other name leaves every activity unchanged.
		if(context.equals("MBlogDetailActivity")){
			((MBlogDetailActivity) this.context).friendState = friendState;
		}else if(context.equals("UserDetailInfoActivity")){
			((UserDetailInfoActivity) this.context).friendState = friendState;
		}
	}

}
