package net.belritec.t;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.utils.Utils;

public class WLXAboutActivity extends Activity {

	private Button top_back;
	private TextView versionTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.wlx_about);

		TextView tv =(TextView) this.findViewById(R.id.text_about_bottom);
		TextView tv2=(TextView) this.findViewById(R.id.text_about_bottom_two);
		tv2.setText(this.getString(R.string.copyright).split("#")[0]);
		tv.setText(this.getString(R.string.copyright).split("#")[1]);
		top_back = (Button) this.findViewById(R.id.wlx_about_titleBackButton);
		versionTextView = (TextView) this.findViewById(R.id.wlx_tvVersionName);
		String version = this.getString(R.string.version_name);
		// version_name is a format string with one placeholder that receives the installed app
		// version.
		version = String.format(version, Utils.getAppVersionName(this));
		versionTextView.setText(version);
		
		
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WLXAboutActivity.this.finish();
			}
		});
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
