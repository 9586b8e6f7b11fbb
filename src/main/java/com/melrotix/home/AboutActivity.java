/*
 * Shows the about screen: a title bar whose left button closes the activity, and a text line
 * filled with the app version name. Resume and pause are reported to the Umeng analytics agent.
 */
package com.melrotix.home;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.utils.Utils;

public class AboutActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setView(R.layout.abuout);
		// Called after setView, since setTitleBar does nothing until the base layout exists.
		super.setTitleBar(LEFT_BUTTON, getString(R.string.imageviewer_back), getString(R.string.title_about), null);
		
		TextView tvVersionName = (TextView)findViewById(R.id.tvVersionName);
		tvVersionName.setText(String.format(getString(R.string.version_name), Utils.getAppVersionName(this)));
	}
	
	@Override
	protected void handleTitleBarEvent(int button) {
		switch (button) {
		case LEFT_BUTTON:
			finish();
			break;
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
