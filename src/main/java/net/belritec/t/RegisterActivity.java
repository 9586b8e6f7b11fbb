/*
 * Registration screen that reads email, password, confirmation and nickname, then validates them
 * locally with checkData. Each failure code from checkData is mapped to a toast. Valid input
 * starts RegisterTask, which calls the controller's register off the UI thread. On 200 the app
 * opens the main tab screen and this screen finishes; other codes are mapped to error strings.
 * m_TaskFree blocks duplicate submissions while a request is running.
 */
package net.belritec.t;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.utils.Utils;

/**
 * 注册账号
 * 
 */
public class RegisterActivity extends BaseActivity {
	private EditText m_etEmail;// 电子邮箱
	private EditText m_etPwd;// 密码
	private EditText m_etConfirmPwd;// 确认密码
	private EditText m_etNick;// 昵称
	private Button m_btnRegister;// 注册

	private String m_strEmail;
	private String m_strPwd;
	private String m_strConfirmPwd;
	private String m_strNick;
	/**
	 * Cleared when a request starts and set again in onPostExecute or onCancelled.
	 */
	private boolean m_TaskFree = true;
	private RegisterParam m_regParam;
	private ProgressDialog m_dlgProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.register);
		setTitleBar(1, getString(R.string.imageviewer_back),
				getString(R.string.account_regist_titlebtn), null);
		m_etEmail = (EditText) findViewById(R.id.etEmail);
		m_etPwd = (EditText) findViewById(R.id.etPwd);
		m_etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
		m_etNick = (EditText) findViewById(R.id.etNick);
		m_btnRegister = (Button) findViewById(R.id.bnRegist);
		m_btnRegister.setOnClickListener(this);
	}

	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.bnRegist:
			register();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		m_strEmail = m_etEmail.getText().toString();
		m_strPwd = m_etPwd.getText().toString();
		m_strConfirmPwd = m_etConfirmPwd.getText().toString();
		m_strNick = m_etNick.getText().toString();

		int ret = checkData();

		switch (ret) {
		case 200:
			// 输入的信息正确
			if (m_TaskFree) {
				m_TaskFree = false;
				m_regParam = new RegisterParam(this, m_strEmail, m_strPwd,
						m_strConfirmPwd, m_strNick);
				RegisterTask rTask = new RegisterTask();
				rTask.execute(m_regParam);
			}

			break;
		case 320:
			showToast(R.string.error_320);
			break;
		case 325:
			showToast(R.string.error_325);
			break;
		case 329:
			showToast(R.string.error_329);
			break;
		case 332:
			showToast(R.string.error_332);
			break;
		case 333:
			showToast(R.string.error_333);
			break;
		}

	}

	/**
	 * 注册信息检测
	 */
	private int checkData() {
		// Checks run in order and the first failure wins. Empty email and empty password together
		// give only 332. The email format (329) is checked before the password. An empty
		// confirmation with a non-empty password gives 325.
		int resId = 200;
		if (TextUtils.isEmpty(m_strEmail))// 邮箱不能为空
		{
			resId = 332;
		} else if (!Utils.checkEmail(m_strEmail)) {
			resId = 329;
		} else if (TextUtils.isEmpty(m_strPwd))// 密码不能为空
		{
			resId = 320;
		} else if (!m_strPwd.equals(m_strConfirmPwd))// 密码校验
		{
			resId = 325;
		} else if (TextUtils.isEmpty(m_strNick)) {
			resId = 333;
		}

		return resId;
	}

	@Override
	protected void handleTitleBarEvent(int index) {
		// Title bar button 1 goes to the switch-user screen and closes this one.
		if (index == 1) {
			Intent intent = new Intent(this, SwitchUserActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void showProgressDialog(int resId) {
		String strTips = getString(resId);
		m_dlgProgress = ProgressDialog.show(this, null, strTips);
		// Made non-cancelable so the user cannot dismiss it while the request runs.
		m_dlgProgress.setCancelable(false);
	}

	/**
	 * 注册任务
	 * 
	 */
	public class RegisterTask extends
			AsyncTask<RegisterParam, Void, Integer> {
		protected Integer doInBackground(RegisterParam... params) {
			// Turns the controller's register result into the integer code used by onPostExecute.
			int ret = Integer.valueOf(Controller.getInstance(RegisterActivity.this).register(
					params[0]));
			System.out.println("code是多少-----》"+ret);
			return ret;
		}

		@Override
		protected void onCancelled() {
			m_TaskFree = true;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// The progress dialog is dismissed before any result is handled.
			m_dlgProgress.dismiss();
			int resId = 0;
			if (ret == 200) {
				showToast(R.string.register_success);
				Intent intent = new Intent(RegisterActivity.this,
						MainTabActivity.class);
				startActivity(intent);
				finish();
			} else {
				switch (ret) {
				case 403:
					resId = R.string.error_403;
					break;
				case 324:
					resId = R.string.error_324;
					break;
				case 325:
					resId = R.string.error_325;
					break;
				case 326:
					resId = R.string.error_326;
					break;
				case 327:
					resId = R.string.error_327;
					break;
				case 328:
					resId = R.string.error_328;
					break;
				case 329:
					resId = R.string.error_329;
					break;
				case 330:
					resId = R.string.error_330;
					break;
				case -1:
					resId = R.string.error_minus_1;
					break;
				case -2:
					resId = R.string.error_minus_2;
					break;
				case -3:
					resId = R.string.error_minus_3;
					break;
				case -4:
					resId = R.string.error_minus_4;
					break;
				case -5:
					resId = R.string.error_minus_5;
					break;
				case -6:
					resId = R.string.error_minus_6;
					break;
				case -7:
					resId = R.string.error_minus_7;
					break;
				}
				showToast(resId);
			}
			// Releases the guard so the user can submit again after an error.
			m_TaskFree = true;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.register_wait);
			m_TaskFree = false;
		}
	}
	/**
	 * Reports resume and pause to the analytics agent, keeping this screen's session timing.
	 */
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
