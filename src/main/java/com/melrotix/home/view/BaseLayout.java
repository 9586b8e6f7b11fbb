/*
 * Assembles a screen from three inflated parts stacked in one RelativeLayout: a title bar pinned
 * to the top, the caller's content layout placed below it, and a wait-tips box centered over both.
 * The constructor then looks up the title bar's buttons and text into public fields.
 * setButtonTypeAndInfo configures those fields either as a three-button group or as a left button,
 * a title and a right button chosen by label. showWaitTips and cancelWaitTips toggle the wait box,
 * which starts hidden.
 */
package com.melrotix.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotix.home.MyApplication;
import com.melrotix.home.R;

/**
 * Layout with a title bar on top, the custom content layout given by
 * {@code contentId} below it and a centered wait tips view.
 */
public class BaseLayout extends RelativeLayout {
	public static final int TITLE_BUTTON_HEIGHT = 49;
	public static final int TITLE_BUTTON_MARGIN = 15;
	public static final int TITLE_BUTTON_PADDING = 15;
	public final static int TYPE_BUTTON_GROUP = 0;
	public final static int TYPE_NORMAL = 1;

	/**
	 * TitleBar
	 */

	public View viewTitleBar;
	/**
	 * E.g.: Left button like: "Back" or "Edit"
	 */

	public Button leftButton;
	/**
	 * E.g.: Right button like: "Refresh" or "Save"
	 */

	public Button rightButton;
	/**
	 * E.g.: Text in TitleBar.
	 */

	public TextView tvInfo;

	/**
	 * E.g.:Atme Cmt Msg (a,b,c three buttons group)
	 */
	public LinearLayout lyButtonGroup;

	public Button mButton1;

	public Button mButton2;
	public Button mButton3;
	public RelativeLayout progressButton;

	public LinearLayout llWaitTips;
	public TextView tvWaitTips;

	/**
	 * setButtonTypeAndInfo sets these to true when a left label, a right label or the reload label
	 * is given. Nothing here resets them to false.
	 */
	public boolean m_lbExists = false;
	public boolean m_rbExists = false;
	public boolean m_rbIsReload = false;

	public BaseLayout(Context context, int contentId) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		viewTitleBar = inflater.inflate(R.layout.titlebar, null);
		// Each mode case, and any unknown mode, yields 45dp, so the mode does not change the
		// height at present.
		int height = dp2px(45);
		switch (MyApplication.getTitleDisplayMode()) {
		case 0:
			height = dp2px(45);
			break;
		case 1:
			height = dp2px(45);
			break;
		case 2:
			height = dp2px(45);
			break;
		default:
			break;
		}
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, height);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		this.addView(viewTitleBar, relativeParams);

		View content = inflater.inflate(contentId, null);
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Anchors the content to the view with id lyTitleBar inside the title bar layout, so the
		// content starts beneath the bar.
		relativeParams2.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		this.addView(content, relativeParams2);

		View waitview = inflater.inflate(R.layout.wait_tips, null);
		RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams3
				.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		// Added last, so it is drawn on top of the content when shown.
		this.addView(waitview, relativeParams3);

		// These lookups run only after all three parts are added, because findViewById searches
		// this layout's whole subtree.
		leftButton = (Button) findViewById(R.id.titleBack);
		rightButton = (Button) findViewById(R.id.titleSave);
		tvInfo = (TextView) findViewById(R.id.titleText);
		lyButtonGroup = (LinearLayout) findViewById(R.id.titleembededButtons);

		mButton1 = (Button) findViewById(R.id.titleat);
		mButton2 = (Button) findViewById(R.id.titlecomment);
		mButton3 = (Button) findViewById(R.id.titlemessage);
		progressButton = (RelativeLayout) findViewById(R.id.rlProgressBar);

		llWaitTips = (LinearLayout) findViewById(R.id.llWaitTips);
		tvWaitTips = (TextView) findViewById(R.id.tvWaitTips);

		llWaitTips.setVisibility(View.GONE);

	}

	private int dp2px(int dp) {
		// Converts dp to pixels, rounding to the nearest value by adding 0.5 before truncation. At
		// density 1.5, 45dp gives 67.5 + 0.5 = 68 px.
		return (int) (this.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * Set the button type
	 * 
	 * @param buttonType
	 *            The defined button type
	 * @param lable1
	 *            Label of left button
	 * @param lable2
	 *            Title text
	 * @param lable3
	 *            Label of right button
	 */
	public void setButtonTypeAndInfo(int buttonType, String lable1,
			String lable2, String lable3) {
		// Hidden first so that only TYPE_BUTTON_GROUP shows the group, and every other type leaves
		// it gone.
		lyButtonGroup.setVisibility(View.GONE);
		switch (buttonType) {
		case TYPE_BUTTON_GROUP:
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			tvInfo.setVisibility(View.GONE);
			lyButtonGroup.setVisibility(View.VISIBLE);
			break;
		case TYPE_NORMAL://titlebar的按钮 btn1 btn2
			Resources res = getResources();
			if (TextUtils.isEmpty(lable1)) {
				leftButton.setVisibility(View.GONE);
			} else {
				m_lbExists = true;
				String edit = res.getString(R.string.main_edit);
				String back = res.getString(R.string.imageviewer_back);
				// Labels are matched case-insensitively against localized strings. The edit and
				// back labels get an icon background and no text.
				if (lable1.equalsIgnoreCase(edit)) {
					Drawable d = res.getDrawable(R.drawable.top_msg);
					leftButton.setBackgroundDrawable(d);
				} else if (lable1.equalsIgnoreCase(back)) {
					Drawable d = res.getDrawable(R.drawable.top_back);
					leftButton.setBackgroundDrawable(d);
				} else {
					Drawable d = res.getDrawable(R.drawable.title_button);
					leftButton.setBackgroundDrawable(d);
					leftButton.setText(lable1);
					// Padding, margin and height here are raw pixel values and are not converted
					// with dp2px.
					leftButton.setPadding(15, 0, 15, 0);
					RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
					rp.rightMargin = 15;
					rp.height = 49;
					leftButton.setLayoutParams(rp);
				}
			}

			// An empty title label leaves the current title text unchanged.
			if (!TextUtils.isEmpty(lable2)) {
				setTitle(lable2);
			}

			if (TextUtils.isEmpty(lable3)) {
				rightButton.setVisibility(View.GONE);
			} else {
				m_rbExists = true;
				String home = res.getString(R.string.main_home);
				String reload = res.getString(R.string.main_reload);
				String lvChange = res.getString(R.string.main_lvchange);
				String regist = res.getString(R.string.account_regist_titlebtn);
				if (lable3.equalsIgnoreCase(home)) {
					Drawable d = res.getDrawable(R.drawable.top_home);
					rightButton.setBackgroundDrawable(d);
				} else if (lable3.equalsIgnoreCase(reload)) {
					Drawable d = res.getDrawable(R.drawable.top_refresh);
					rightButton.setBackgroundDrawable(d);
					// Only the reload label sets this flag.
					m_rbIsReload = true;
				} else if (lable3.equalsIgnoreCase(lvChange)) {
					Drawable d = res.getDrawable(R.drawable.recommend_list);
					rightButton.setBackgroundDrawable(d);
				} else if (lable3.equalsIgnoreCase(regist)) {
					Drawable d = res.getDrawable(R.drawable.top_refresh);
					rightButton.setBackgroundDrawable(d);
					rightButton.setText(lable3);
				} else {
					Drawable d = res.getDrawable(R.drawable.send_mblog);
					rightButton.setBackgroundDrawable(d);
					rightButton.setText(lable3);
					rightButton.setPadding(15, 0, 15, 0);
					RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
					rp.rightMargin = 15;
					rp.height = 49;
					rightButton.setLayoutParams(rp);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set the Title Text for The Title Bar.
	 * 
	 * @param info
	 *            Title Text
	 */
	public void setTitle(String info) {
		// The spannable buffer lets spans be attached to the title text after it is set.
		tvInfo.setText(info, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Shows the centered wait box with the given message until cancelWaitTips hides it again.
	 */
	public void showWaitTips(String str) {
		llWaitTips.setVisibility(View.VISIBLE);
		tvWaitTips.setText(str);
	}

	public void cancelWaitTips() {
		llWaitTips.setVisibility(View.GONE);
	}
}
