/*
 * Shows the text decoded from a scanned code. onCreate reads the "result" extra, passes it through
 * MBlogHelper.highlightContent to get a Spannable, and shows it in a TextView whose
 * LinkMovementMethod lets the clickable spans react to taps. The left title bar button closes the
 * screen, and resume and pause are reported to MobclickAgent.
 */
package net.belritec.t.zxing;

import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.BaseActivity;
import net.belritec.t.R;
import net.belritec.t.utils.MBlogHelper;

public class ZxingResultActivity extends BaseActivity {

	private String result;
	private TextView tv_result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this precedes setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setView(R.layout.zxing_result_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.scan_code_result), null);
		
		// The launching intent must carry extras with a "result" string.
		result = getIntent().getExtras().getString("result");
		tv_result = (TextView)findViewById(R.id.tv_zxingResult);
		Spannable s = MBlogHelper.getInstance(this).highlightContent(result);
        tv_result.setText(s);
        // Without this movement method, taps would not reach the spans in the text.
        tv_result.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint the TextView draws behind a pressed link.
        tv_result.setHighlightColor(getResources().getColor(R.color.transparent));
        tv_result.setLinkTextColor(getResources().getColor(R.color.mblog_link));
	}
	
	@Override
	protected void handleTitleBarEvent(int item) {
		// 1: left title bar button
		if (item == 1) {
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so each resume has a matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
