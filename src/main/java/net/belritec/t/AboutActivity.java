/*
 * Shows the about screen with the shared title bar, a back button and a version label, and reports
 * resume and pause to the Umeng analytics agent.
 */
package net.belritec.t;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.utils.Utils;

public class AboutActivity extends BaseActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setView(R.layout.abuout);
		super.setTitleBar(BaseActivity.LEFT_BUTTON, this.getString(R.string.imageviewer_back), this.getString(R.string.title_about),
				null);
		TextView versionNumber = (TextView) findViewById(R.id.tvVersionName);
		String version = this.getString(R.string.version_name);
		// version_name is a format pattern; the installed app's version name from Utils is
		// substituted into it.
		version = String.format(version, Utils.getAppVersionName(this));
		versionNumber.setText(version);
	}

	protected void handleTitleBarEvent(int paramInt)
	{
		switch (paramInt)
		{
		case BaseActivity.LEFT_BUTTON:
			// Back is the only title-bar event this screen handles; it just closes the screen.
			this.finish();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
