/*
 * Lists posts for the signed-in account through the base list activity, with the account nickname
 * in the title bar. On resume, a static flag on MainTabActivity decides whether to clear the list
 * and reload it with the account's current uid and token. The back key opens a confirmation dialog
 * instead of leaving the screen.
 */
package net.belritec.t;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.Utils;

public class HomeMBlogListActivity extends MBlogListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, getString(R.string.main_edit),
				AccountUtils.get(this).nick, getString(R.string.main_reload));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MainTabActivity.RELOAD_HOME_MBLOG_LIST){//需要刷新时重新加载首页列表
			super.setTitleBar(1, getString(R.string.main_edit),
					AccountUtils.get(this).nick, getString(R.string.main_reload));
			// The flag is cleared even when the reload below is skipped, so a request made during
			// the first load is dropped.
			MainTabActivity.RELOAD_HOME_MBLOG_LIST = false;
			if(!super.isFirstLoading){
			Log.v("Debug-onres", "onres");
			super.clearData();
			// Uid and token are read again from AccountUtils because the account may have changed
			// since the last load.
			super.setUid(AccountUtils.get(this).uid);
			super.setToken(AccountUtils.get(this).token);
			super.reload();
			}
		}
	}

	private void exit() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.tips);
		adb.setMessage(R.string.tips_exit);
		adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Services are stopped before the app exits.
				Utils.stopAllService(HomeMBlogListActivity.this);
				Utils.exit(HomeMBlogListActivity.this);
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning true consumes the back key, so the activity is not finished unless the
			// dialog is confirmed.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
