/*
 * Settings screen for browse mode and post font size, both stored in the default shared
 * preferences. Tapping one of three rows saves a mode number (1, 2 or 3) under "browse_mode", and
 * setSelected redraws the three check icons to match. The seek bar maps progress 0..50 to sizes
 * 15.0..20.0 in steps of 0.1. Dragging previews the size live, releasing saves it under
 * "mblog_font_size", and onResume moves the bar back to the stored size.
 */
package net.belritec.t;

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
    private LinearLayout llScriptureBrowseMode;
    private LinearLayout llCharacterBrowseMode;
    private ImageView ivImageBrowseMode;
    private ImageView ivScriptureBrowseMode;
    private ImageView ivCharacterBrowseMode;
    private SeekBar sbFontSize;
    private TextView tvFontSize;
    private TextView tvPreviewContent;
    private SharedPreferences sp;
    /**
     * 1 is also the default read from preferences when nothing is stored.
     */
    private int browseMode = 1;
    private float fontSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setView(R.layout.browse_mode);
        super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.moreitems_browsemode), null);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        browseMode = sp.getInt("browse_mode", 1);

        llImageBrowseMode = (LinearLayout)findViewById(R.id.llImageBrowseMode);
        llImageBrowseMode.setOnClickListener(this);
        ivImageBrowseMode = (ImageView)findViewById(R.id.ivImageBrowseMode);

        llScriptureBrowseMode = (LinearLayout)findViewById(R.id.llScriptureBrowseMode);
        llScriptureBrowseMode.setOnClickListener(this);
        ivScriptureBrowseMode = (ImageView)findViewById(R.id.ivScriptureBrowseMode);

        llCharacterBrowseMode = (LinearLayout)findViewById(R.id.llCharacterBrowseMode);
        llCharacterBrowseMode.setOnClickListener(this);
        ivCharacterBrowseMode = (ImageView)findViewById(R.id.ivCharacterBrowseMode);

        sbFontSize = (SeekBar)findViewById(R.id.sbFontSize);
        // With the mapping progress / 10 + 15, a maximum of 50 caps the size at 20.0.
        sbFontSize.setMax(50);
        sbFontSize.setOnSeekBarChangeListener(this);

        // 15.0 is both the default size and the size at progress 0.
        fontSize = sp.getFloat("mblog_font_size", 15.0f);
        tvFontSize = (TextView)findViewById(R.id.tvFontSize);
        tvFontSize.setText(fontSize + "");

        tvPreviewContent = (TextView)findViewById(R.id.tvPreviewContent);
        tvPreviewContent.setTextSize(fontSize);

        setSelected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // This reverses the progress mapping: a size of 17.5 gives (17.5 - 15.0) * 10 = 25.
        // Setting the progress fires onProgressChanged, which refreshes the label and the preview.
        int progress = (int) ((fontSize - 15.0f) * 10);
        sbFontSize.setProgress(progress);
    }

    protected void setSelected() {
        // Mode 1 checks the image row, 2 the scripture row and 3 the character row. Any other
        // stored value leaves the icons as they are.
        switch (browseMode) {
            case 1:
                ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_on));
                ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                break;
            case 2:
                ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_on));
                break;
            case 3:
                ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_on));
                ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_check_buttonless_off));
                break;
        }
    }

    @Override
    protected void handleTitleBarEvent(int paramInt) {
        // Button 1 is the back button configured in onCreate.
        if (paramInt == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are passed to the base activity.
        if (v == llImageBrowseMode || v == llCharacterBrowseMode || v == llScriptureBrowseMode) {
            int mode = 1;
            if (v == llImageBrowseMode) {
                mode = 1;
            } else if (v == llScriptureBrowseMode) {
                mode = 2;
            } else if (v == llCharacterBrowseMode) {
                mode = 3;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("browse_mode", mode);

            // The field and the icons are updated before commit writes the value.
            browseMode = mode;
            setSelected();

            editor.commit();
            editor.clear();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // For example, progress 25 gives 25 / 10 + 15.0 = 17.5. Only the label and the preview
        // change here, and nothing is saved while dragging.
        float f = (float)progress / 10f + 15.0f;
        tvFontSize.setText(f + "");
        tvPreviewContent.setTextSize(f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The size is saved only when the drag ends, so fontSize holds the last released size,
        // which onResume restores.
        fontSize = (float)progress / 10f + 15.0f;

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
