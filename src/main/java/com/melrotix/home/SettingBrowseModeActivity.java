/*
 * Settings screen for the MBlog browse mode and font size, both kept in the default
 * SharedPreferences. Tapping one of three rows stores its mode number under "browse_mode" and
 * moves the check icon to that row through setSelected. A seek bar sets sizes from 15.0 to 20.0 in
 * steps of 0.1. While the bar is dragged, the label and the preview text follow it; the size is
 * written under "mblog_font_size" only when the finger lifts. onResume moves the bar to match the
 * saved size.
 */
package com.melrotix.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class SettingBrowseModeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	private LinearLayout llImageBrowseMode;
	private ImageView ivImageBrowseMode;
	private LinearLayout llCharacterBrowseMode;
	private ImageView ivCharacterBrowseMode;
	private LinearLayout llScriptureBrowseMode;
	private ImageView ivScriptureBrowseMode;

	private SharedPreferences sp;
	/**
	 * Stored mode: 1 for llImageBrowseMode, 2 for llScriptureBrowseMode, 3 for
	 * llCharacterBrowseMode; it defaults to 1.
	 */
	private int browseMode = 1;
	private TextView tvFontSize;
	private SeekBar sbFontSize;
	private float fontSize;

	private TextView tvPreviewContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.browse_mode);

		super.setTitleBar(1, getString(R.string.imageviewer_back),
				getString(R.string.moreitems_browsemode), null);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		browseMode = sp.getInt("browse_mode", 1);

		llImageBrowseMode = (LinearLayout) findViewById(R.id.llImageBrowseMode);
		llImageBrowseMode.setOnClickListener(this);
		ivImageBrowseMode = (ImageView) findViewById(R.id.ivImageBrowseMode);

		llScriptureBrowseMode = (LinearLayout) findViewById(R.id.llScriptureBrowseMode);
		llScriptureBrowseMode.setOnClickListener(this);
		ivScriptureBrowseMode = (ImageView) findViewById(R.id.ivScriptureBrowseMode);

		llCharacterBrowseMode = (LinearLayout) findViewById(R.id.llCharacterBrowseMode);
		llCharacterBrowseMode.setOnClickListener(this);
		ivCharacterBrowseMode = (ImageView) findViewById(R.id.ivCharacterBrowseMode);

		sbFontSize = (SeekBar) findViewById(R.id.sbFontSize);
		// A maximum of 50 steps at 0.1 each caps the size at 15.0 + 5.0 = 20.0.
		sbFontSize.setMax(50);
		sbFontSize.setOnSeekBarChangeListener(this);
		// The saved size defaults to 15.0, which is also the seek bar's zero point.
		fontSize = sp.getFloat("mblog_font_size", 15.0f);
		tvFontSize = (TextView) findViewById(R.id.tvFontSize);
		tvFontSize.setText("" + fontSize);
		tvPreviewContent = (TextView) findViewById(R.id.tvPreviewContent);
		tvPreviewContent.setTextSize(fontSize);

		setSelected();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// 进度条每格代表 0.1 号字，从 15 号起
		int progress = (int) ((fontSize - 15.0f) * 10.0f);
		// The default 15.0 gives progress 0 and a saved 17.5 gives 25; a size below 15 gives a
		// negative value, which the seek bar clamps to 0.
		sbFontSize.setProgress(progress);
	}

	/**
	 * 设置选中
	 */
	protected void setSelected() {
		// A mode outside 1 to 3 matches no case and leaves all three icons as they are.
		switch (browseMode) {
		case 1:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_on));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			break;
		case 2:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_on));
			break;
		case 3:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_on));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_buttonless_off));
			break;
		}
	}

	@Override
	protected void handleTitleBarEvent(int position) {
		// Position 1 finishes the screen; other title bar positions are ignored.
		switch (position) {
		case 1:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == llImageBrowseMode || v == llCharacterBrowseMode || v == llScriptureBrowseMode) {
			int browseMode = 1;
			if (v == llImageBrowseMode) {
				browseMode = 1;
			} else if (v == llScriptureBrowseMode) {
				browseMode = 2;
			} else if (v == llCharacterBrowseMode) {
				browseMode = 3;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("browse_mode", browseMode);

			this.browseMode = browseMode;
			setSelected();

			// commit writes synchronously, so the new mode is stored before the click handler
			// returns.
			editor.commit();
			editor.clear();
		} else {
			// Views other than the three mode rows go to the base activity's click handling.
			super.onClick(v);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label and the preview follow the drag; the fontSize field and the stored value
		// change in onStopTrackingTouch. For example, progress 25 shows 17.5.
		float fontSize = 15.0f + progress / 10.0f;
		tvFontSize.setText("" + fontSize);
		tvPreviewContent.setTextSize(fontSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The size is saved once, when the touch ends, not on every step.
		fontSize = 15.0f + progress / 10.0f;

		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("mblog_font_size", fontSize);
		setSelected();

		editor.commit();
		editor.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
