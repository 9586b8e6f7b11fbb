/*
 * Serves as both the login screen and the add-account screen, picked by an int launch-mode extra,
 * and switches the signed-in account with the entered nickname or email and password. login()
 * checks the two fields, then starts a LoginTask whose background step calls
 * Controller.switchAccount; the returned code decides between opening the main tabs and showing an
 * error toast. m_TaskFree is shared between login() and the task so that only one login runs at a
 * time. The register button and the right title button both open RegisterActivity and close this
 * screen.
 */
package net.belritec.t;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.controller.Controller;

/**
 * 登录 / 添加账号
 * 
 */
public class SwitchUserActivity extends BaseActivity {
	private EditText m_etNick;// 昵称或邮箱
	private EditText m_etPwd;// 密码
	private int m_LauchMode;// 1：添加账号
	/**
	 * Cleared in onPreExecute and set again in onPostExecute; while it is false, taps on the login
	 * button do nothing.
	 */
	private boolean m_TaskFree = true;
	private ProgressDialog m_dlgProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.login);
		// Only mode 1 gets a back button on the left of the title bar; any other value, including
		// the default 0, leaves it empty.
		m_LauchMode = getIntent().getIntExtra(
				"net.belritec.t.intent.extra.LAUCH_MODE", 0);
		if (m_LauchMode == 1) {
			setTitleBar(1, getString(R.string.imageviewer_back),
					getString(R.string.title_add_account),
					getString(R.string.account_regist_titlebtn));
		} else {
			setTitleBar(1, null, getString(R.string.weibo_login),
					getString(R.string.account_regist_titlebtn));
		}
		m_etNick = (EditText) findViewById(R.id.etLoginUsername);
		m_etPwd = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.bnLogin).setOnClickListener(this);
		findViewById(R.id.bnOtherReg).setOnClickListener(this);
		findViewById(R.id.btnClearNick).setOnClickListener(this);
		findViewById(R.id.btnClearPassword).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnLogin:
			login();
			break;
		case R.id.bnOtherReg:
			register();
			break;
		case R.id.btnClearNick:
			m_etNick.setText("");
			break;
		case R.id.btnClearPassword:
			m_etPwd.setText("");
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void login() {
		// The nickname is trimmed but the password is not, so leading or trailing spaces stay part
		// of the password.
		String nick = m_etNick.getText().toString().trim();
		String pwd = m_etPwd.getText().toString();
		if (TextUtils.isEmpty(nick)) {
			showToast(R.string.error_333);
		} else if (TextUtils.isEmpty(pwd)) {
			showToast(R.string.error_320);
		} else if (m_TaskFree) {
			new LoginTask().execute(nick, pwd);
		}
	}

	private void register() {
		startActivity(new Intent(this, RegisterActivity.class));
		finish();
	}

	@Override
	protected void handleTitleBarEvent(int index) {
		if (index == LEFT_BUTTON) {
			finish();
		} else if (index == RIGHT_BUTTON) {
			register();
		}
	}

	/**
	 * 登录任务
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			m_TaskFree = false;
			m_dlgProgress = ProgressDialog.show(SwitchUserActivity.this, null,
					getString(R.string.login_wait));
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the nickname and params[1] the password, in the order login() passes
			// them to execute.
			return Controller.getInstance(SwitchUserActivity.this)
					.switchAccount(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			m_dlgProgress.dismiss();
			m_TaskFree = true;
			// 200 is success: the main tabs open with ACTION_LOGIN and this screen closes; any
			// other code leaves the form open for another try.
			if (ret == 200) {
				Intent intent = new Intent(SwitchUserActivity.this,
						MainTabActivity.class);
				intent.setAction(MainTabActivity.ACTION_LOGIN);
				startActivity(intent);
				finish();
				return;
			}
			switch (ret) {
			case 600:
				showToast(R.string.error_600);
				break;
			case 10018:
				showToast(R.string.error_10018);
				break;
			default:
				showToast(R.string.main_login_fail);
				break;
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
