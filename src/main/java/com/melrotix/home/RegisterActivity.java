/*
 * Collects email, password, confirmation and nickname, checks them locally, then sends a
 * registration request on a background task. checkData returns 200 or a numeric error code, and
 * register maps that code to a toast. Only a 200 starts a RegisterTask, and m_TaskFree keeps at
 * most one request outstanding. The task shows a modal progress dialog, maps the server's code to
 * a message, and on 200 opens MainTabActivity and closes this screen. Title-bar button 1 returns
 * to SwitchUserActivity.
 */
package com.melrotix.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.RegisterParam;
import com.melrotix.home.utils.Utils;

import org.apache.http.HttpStatus;

public class RegisterActivity extends BaseActivity {
    private RegisterParam m_regParam;

    private String m_strEmail;
    private String m_strPwd;
    private String m_strConfirmPwd;
    private String m_strNick;

    private EditText m_etEmail;
    private EditText m_etPwd;
    private EditText m_etConfirmPwd;
    private EditText m_etNick;

    private Button m_btnRegister;

    private ProgressDialog m_dlgProgress;

    /**
     * False from the register tap until the task finishes or is cancelled; while it is false,
     * further taps send nothing.
     */
    private boolean m_TaskFree = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setView(R.layout.register);

        setTitleBar(1,
                getString(R.string.imageviewer_back),
                getString(R.string.account_regist_titlebtn), null);

        m_etEmail = (EditText) findViewById(R.id.etEmail);
        m_etPwd = (EditText) findViewById(R.id.etPwd);
        m_etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
        m_etNick = (EditText) findViewById(R.id.etNick);
        m_btnRegister = (Button) findViewById(R.id.bnRegist);
        // onClick handles the register button; any other id goes to BaseActivity.
        m_btnRegister.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bnRegist:
                register();
                break;

            default:
                super.onClick(v);
                break;
        }
    }


    private void register() {

        // The fields are read on every tap, so edits made since the last attempt are validated.
        m_strEmail = m_etEmail.getText().toString();
        m_strPwd = m_etPwd.getText().toString();
        m_strConfirmPwd = m_etConfirmPwd.getText().toString();
        m_strNick = m_etNick.getText().toString();

        // The local codes use the same numbers as some server results handled in RegisterTask,
        // such as 325 and 329.
        int code = checkData();
        switch (code) {
            case HttpStatus.SC_OK:
                if (m_TaskFree) {
                    // Clearing the flag before execute stops a second tap from starting another
                    // request.
                    m_TaskFree = false;
                    m_regParam = new RegisterParam(this, m_strEmail, m_strPwd, m_strConfirmPwd, m_strNick);
                    RegisterTask task = new RegisterTask();
                    task.execute(m_regParam);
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

            default:
                break;
        }


    }

    /**
     * Checks run in a fixed order and the first failure wins: empty email 332, bad email 329,
     * empty password 320, mismatch 325, empty nickname 333, otherwise 200. For example, a valid
     * email with a blank password and a blank nickname returns 320.
     */
    private int checkData() {

        if (TextUtils.isEmpty(m_strEmail)) {
            return 332;
        }

        if (!Utils.checkEmail(m_strEmail)) {
            return 329;
        }

        if (TextUtils.isEmpty(m_strPwd)) {
            return 320;
        }

        if (!m_strPwd.equals(m_strConfirmPwd)) {
            return 325;
        }

        if (TextUtils.isEmpty(m_strNick)) {
            return 333;
        }

        return HttpStatus.SC_OK;

    }


    @Override
    protected void handleTitleBarEvent(int id) {
        // Id 1 matches the first argument of setTitleBar in onCreate.
        switch (id) {
            case 1:
                Intent intent = new Intent(RegisterActivity.this, SwitchUserActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }

    private void showProgressDialog(int res) {

        m_dlgProgress = ProgressDialog.show(this,
                null, getString(res));
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        m_dlgProgress.setCancelable(false);
    }

    public class RegisterTask extends AsyncTask<RegisterParam, Void, Integer> {

        @Override
        protected Integer doInBackground(RegisterParam... params) {
            //向服务器发送注册请求
            int code = Integer.valueOf(Controller.getInstance(RegisterActivity.this).register(params[0]));
            System.out.println("code是多少-----》" + code);
            return code;
        }

        @Override
        protected void onCancelled() {
            // Frees the guard so another tap can register.
            m_TaskFree = true;
        }

        @Override
        protected void onPostExecute(Integer result) {
            m_dlgProgress.dismiss();
            int res = 0;
            int code = result;
            // Maps the server's code to a message resource; a code not listed leaves res at 0.
            switch (code) {
                case 403:
                    res = R.string.error_403;
                    break;

                case 324:
                    res = R.string.error_324;
                    break;

                case 325:
                    res = R.string.error_325;
                    break;
                case 329:
                    res = R.string.error_329;
                    break;
                case 326:
                    res = R.string.error_326;
                    break;
                case 327:
                    res = R.string.error_327;
                    break;

                case 328:
                    res = R.string.error_328;
                    break;

                case 330:
                    res = R.string.error_330;
                    break;

                case -1:
                    res = R.string.error_minus_1;
                    break;

                case -2:
                    res = R.string.error_minus_2;
                    break;

                case -3:
                    res = R.string.error_minus_3;
                    break;
                case -4:
                    res = R.string.error_minus_4;
                    break;

                case -5:
                    res = R.string.error_minus_5;
                    break;
                case -6:
                    res = R.string.error_minus_6;
                    break;

                case -7:
                    res = R.string.error_minus_7;
                    break;

                case HttpStatus.SC_OK:
                    res = R.string.register_success;
                    // On success the toast is shown here, then the main screen opens and finish
                    // removes this screen from the back stack.
                    showToast(res);

                    Intent intent = new Intent(RegisterActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }

            // Every non-200 result shows its mapped message, since 200 already showed its own
            // toast above.
            if (code != HttpStatus.SC_OK) {
                showToast(res);
            }

            m_TaskFree = true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible while the
            // request is in flight.
            showProgressDialog(R.string.register_wait);
            m_TaskFree = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
