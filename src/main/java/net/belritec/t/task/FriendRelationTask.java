/*
 * Runs one friend-relation action (follow, unfollow, blacklist, unblacklist or relation lookup)
 * for one user off the UI thread and shows the resulting relation on a button. onPreExecute
 * disables the button. doInBackground chooses the call from the integer passed to execute and
 * updates friendState only when that call returns 200. onPostExecute shows a failure toast for the
 * four change actions, restyles the button and re-enables it. The final state is also written into
 * the friendState field of the launching activity, chosen by the fromWhichActivity string, so the
 * context must be that activity.
 */
package net.belritec.t.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import net.belritec.t.MBlogDetailActivity;
import net.belritec.t.R;
import net.belritec.t.UserDetailInfoActivity;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.datasource.UserInfoDataSource;
import net.belritec.t.net.NetCenter;
import net.belritec.t.utils.Utils;

/**
 * 
 * @Discription 好友关系操作
 *
 */
public class FriendRelationTask extends AsyncTask<Integer, Void, Void> {

	/** 关注好友操作 */
	private final int FRIEND_OP_ADD_FOLLOW = 501;
	/** 取消关注操作 */
	private final int FRIEND_OP_DEL_FOLLOW = 502;
	/** 加入黑名单操作 */
	private final int FRIEND_OP_ADD_BLACKLIST = 503;
	/** 取消黑名单操作 */
	private final int FRIEND_OP_DEL_BLACKLIST = 504;
	/** 查看与好友的关系操作 */
	private final int FRIEND_OP_CHECK = 505;

	/**
	 * These are the relation codes held in friendState. setOperationButton styles the button only
	 * for 0 to 4, so FRIEND_STATUS_MYSELF or any other value leaves the button as it was.
	 */
	private static final int FRIEND_STATUS_ALL_NOT_FOLLOW = 0;
	private static final int FRIEND_STATUS_FOLLOW = 1; // 我关注的好友
	private static final int FRIEND_STATUS_NOT_FOLLOW = 2; // 非关注
	private static final int FRIEND_STATUS_ALL_FOLLOW = 3; // 我关注的好友并且该好友也关注我
	private static final int FRIEND_STATUS_BLACKLIST = 4; // 此好友已被你加入黑名单
	private static final int FRIEND_STATUS_MYSELF = -1; // 我自己

	private Context context;
	private FetchUserParam fetchUserParam;
	private int type;
	private Button btnOperation;
	/** 用户	 ID*/
	private String uid;
	/**
	 * Holds the result of the last change call. It stays 0 for a lookup or an unknown type, and 0
	 * produces no toast.
	 */
	private int code;

	/**
	 * Starts as the caller's known relation and is overwritten only on a 200 result, so a failed
	 * call leaves the button showing the previous state.
	 */
	private int friendState;// 好友的好友关系
	private String fromWhichActivity;

	/**
	 * This constructor leaves fetchUserParam null, so a FRIEND_OP_CHECK run would pass null to
	 * getUserInfo. Lookups need the other constructor.
	 */
	public FriendRelationTask(Context context, Button btnOperation, String uid,
			int friendState, String fromWhichActivity) {
		this.context = context;
		this.btnOperation = btnOperation;
		this.uid = uid;
		this.friendState = friendState;
		this.fromWhichActivity = fromWhichActivity;
	}

	public FriendRelationTask(Context context, Button btnOperation, String uid,
			int friendState, String fromWhichActivity,
			FetchUserParam fetchUserParam) {
		this.context = context;
		this.btnOperation = btnOperation;
		this.uid = uid;
		this.friendState = friendState;
		this.fromWhichActivity = fromWhichActivity;
		this.fetchUserParam = fetchUserParam;
	}

	/**
	 * Disabling the button here, on the UI thread, stops a second tap from starting another task
	 * until onPostExecute re-enables it.
	 */
	@Override
	protected void onPreExecute() {
		startFriendOperation();
	}

	@Override
	protected Void doInBackground(Integer... type) {
		// Only the first argument is read. Because the operation constants are private, callers
		// pass the raw number, 501 to 505. Any other value runs no call and leaves the state
		// unchanged.
		this.type = type[0];
		switch (this.type) {
		case FRIEND_OP_ADD_FOLLOW:
			code = Controller.getInstance(context).addFollow(this.uid);
			if (code == 200) {
				// Following always sets 1, even if the other user already follows back (3). The
				// button looks the same for both states.
				this.friendState = FRIEND_STATUS_FOLLOW;
			}
			break;
		case FRIEND_OP_DEL_FOLLOW:
			code = Controller.getInstance(context).deleteFollow(this.uid);
			if (code == 200) {
				this.friendState = FRIEND_STATUS_NOT_FOLLOW;
			}
			break;
		case FRIEND_OP_ADD_BLACKLIST:
			code = Controller.getInstance(context).addBlack(this.uid);
			if (code == 200) {
				this.friendState = FRIEND_STATUS_BLACKLIST;
			}
			break;
		case FRIEND_OP_DEL_BLACKLIST:
			code = Controller.getInstance(context).delBlack(this.uid);
			if (code == 200) {
				// Removing from the blacklist sets 2 (not followed) instead of restoring an
				// earlier follow.
				this.friendState = FRIEND_STATUS_NOT_FOLLOW;
			}
			break;
		case FRIEND_OP_CHECK:
			UserInfoDataSource dataSource = NetCenter.getNetInstance(context)
					.getUserInfo(fetchUserParam);
			// A lookup that does not return 200 keeps the passed-in state and shows no toast.
			if (dataSource.code == 200) {
				friendState = dataSource.userInfo.is_follow_relation;
			}
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void ret) {
		// Lookups are skipped here because code is never set for them.
		if (this.type != FRIEND_OP_CHECK) {
			if (code != 200) {
				int stringId = 0;
				switch (this.type) {
				case FRIEND_OP_ADD_FOLLOW:
					stringId = R.string.tips_add_follow_fail;
					break;
				case FRIEND_OP_DEL_FOLLOW:
					stringId = R.string.tips_del_follow_fail;
					break;
				case FRIEND_OP_ADD_BLACKLIST:
					stringId = R.string.tips_add_black_fail;
					break;
				case FRIEND_OP_DEL_BLACKLIST:
					stringId = R.string.tips_del_black_fail;
					break;
				}
				if (stringId != 0) {
					Utils.showToast(context, stringId, Toast.LENGTH_SHORT);
				}
			}
		}

		// 根据好友的为关系，设置“关注”按钮的文字
		setOperationButton(context, this.friendState, this.btnOperation);

		finishFriendOperation();
	}

	/**
	 * This is static so activities can style the button from a known state without running a task.
	 * For example, state 3 gives the cancel-follow label and state 4 the remove-from-blacklist
	 * label.
	 */
	public static void setOperationButton(Context context, int friendState,
			Button btnOperation) {
		if (friendState == FRIEND_STATUS_FOLLOW
				|| friendState == FRIEND_STATUS_ALL_FOLLOW) {
			btnOperation.setText(context.getString(R.string.cancle_follow));
			btnOperation
					.setBackgroundResource(R.drawable.follow_cancel_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		} else if (friendState == FRIEND_STATUS_NOT_FOLLOW
				|| friendState == FRIEND_STATUS_ALL_NOT_FOLLOW) {
			btnOperation.setText(context.getString(R.string.follow));
			btnOperation.setBackgroundResource(R.drawable.follow_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		} else if (friendState == FRIEND_STATUS_BLACKLIST) {
			btnOperation.setText(context.getString(R.string.cancle_black_user));
			btnOperation
					.setBackgroundResource(R.drawable.follow_cancel_button_selector);
			btnOperation.setVisibility(View.VISIBLE);
		}
	}

	// 开始关注好友操作
	private void startFriendOperation() {
		this.btnOperation.setEnabled(false);
	}

	// 结束好友关注操作
	private void finishFriendOperation() {
		this.btnOperation.setEnabled(true);
		setWhichActivityFriendState(fromWhichActivity);
	}

	private void setWhichActivityFriendState(String fromWhichActivity) {
		// Compares the string against literal class names, and the cast then requires the context
		// to be that activity. An unmatched string updates nothing, and a null string throws
		// NullPointerException.
		if (fromWhichActivity.equals("MBlogDetailActivity")) {
			((MBlogDetailActivity) context).friendState = this.friendState;
		} else if (fromWhichActivity.equals("UserDetailInfoActivity")) {
			((UserDetailInfoActivity) context).friendState = this.friendState;
		}
	}
}
