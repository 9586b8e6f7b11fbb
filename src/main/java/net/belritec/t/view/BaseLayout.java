/*
 * Wraps a screen's content layout in a RelativeLayout, with a title bar on top, the content below
 * it, and a hidden wait-tips overlay centred above both. The constructor inflates and stacks the
 * three parts and stores the title bar widgets in public fields. setButtonTypeAndInfo then sets up
 * the title bar either as a left button, title and right button, or as an embedded button group.
 * showWaitTips and cancelWaitTips show and hide the overlay.
 */
package net.belritec.t.view;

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

import net.belritec.t.MyApplication;
import net.belritec.t.R;

public class BaseLayout extends RelativeLayout {
	public static final int TYPE_BUTTON_GROUP = 0;
	public static final int TYPE_NORMAL = 1;

	/**
	 * These sizes are applied to title buttons that get the generic background. They are set as
	 * raw pixels, not passed through dp2px.
	 */
	public static final int TITLE_BUTTON_HEIGHT = 49;
	public static final int TITLE_BUTTON_PADDING = 15;
	public static final int TITLE_BUTTON_MARGIN = 15;

	public LinearLayout lyButtonGroup;
	public Button leftButton;
	public Button rightButton;
	public TextView tvInfo;
	public View viewTitleBar;
	public Button mButton1;
	public Button mButton2;
	public Button mButton3;
	public RelativeLayout progressButton;
	public LinearLayout llWaitTips;
	public TextView tvWaitTips;

	/**
	 * setButtonTypeAndInfo sets these to true when it shows a left button, a right button, or a
	 * right button labelled as reload. This class never resets them to false.
	 */
	public boolean m_lbExists = false;
	public boolean m_rbExists = false;
	public boolean m_rbIsReload = false;

	/**
	 * Converts dp to pixels, rounding to the nearest whole pixel. For example, 45 dp at density
	 * 1.5 gives 45*1.5+0.5 = 68.0, which truncates to 68.
	 */
	private int dp2px(int dpValue) {
		final float density = getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	public BaseLayout(Context context, int viewId) {
		super(context);
		LayoutInflater operator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.viewTitleBar = operator.inflate(R.layout.titlebar, null);

		int heightTitltBar = dp2px(45);

		// Every display mode yields 45 dp, the same as the default, so the mode does not change
		// the height here.
		int mode = MyApplication.getTitleDisplayMode();
		switch (mode) {
		case 0:
			heightTitltBar = dp2px(45);
			break;
		case 1:
			heightTitltBar = dp2px(45);
			break;
		case 2:
			heightTitltBar = dp2px(45);
			break;
		}

		LayoutParams lpObject = new LayoutParams(LayoutParams.FILL_PARENT,
				heightTitltBar);
		lpObject.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(viewTitleBar, lpObject);

		// The content fills the remaining space and is placed under the view with id lyTitleBar by
		// a RelativeLayout rule.
		View viewMain = operator.inflate(viewId, null);
		LayoutParams lpMain = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lpMain.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
		this.addView(viewMain, lpMain);

		// The overlay is added last, so it is drawn after its siblings and appears above the title
		// bar and content. It starts hidden at the end of the constructor.
		View viewWaitTips = operator.inflate(R.layout.wait_tips, null);
		LayoutParams lpWaitTips = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpWaitTips.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		this.addView(viewWaitTips, lpWaitTips);

		// These lookups succeed because the inflated title bar, content and overlay are now
		// children of this view.
		this.leftButton = (Button) this.findViewById(R.id.titleBack);
		this.rightButton = (Button) this.findViewById(R.id.titleSave);
		this.tvInfo = (TextView) this.findViewById(R.id.titleText);
		this.lyButtonGroup = (LinearLayout) this
				.findViewById(R.id.titleembededButtons);
		this.mButton1 = (Button) this.findViewById(R.id.titleat);
		this.mButton2 = (Button) this.findViewById(R.id.titlecomment);
		this.mButton3 = (Button) this.findViewById(R.id.titlemessage);
		this.progressButton = (RelativeLayout) this
				.findViewById(R.id.rlProgressBar);
		this.llWaitTips = (LinearLayout) this.findViewById(R.id.llWaitTips);
		this.tvWaitTips = (TextView) this.findViewById(R.id.tvWaitTips);
		this.llWaitTips.setVisibility(View.GONE);
	}

	public void setButtonTypeAndInfo(int iMode, String strLeftBtnText,
			String strMid, String strRightBtnText) {
		// The button group is hidden first, so it stays hidden in TYPE_NORMAL or in any unknown
		// mode.
		this.lyButtonGroup.setVisibility(View.GONE);
		Resources resources = getResources();
		switch (iMode) {
		case TYPE_NORMAL:
			// Empty or null text hides the left button. Otherwise the label is compared
			// case-insensitively with string resources to pick a background: the back label gets
			// top_back, and an unmatched label gets the generic title_button look.
			if (TextUtils.isEmpty(strLeftBtnText)) {
				this.leftButton.setVisibility(View.GONE);
			} else {
				m_lbExists = true;
				this.leftButton.setText(strLeftBtnText);
				String strMainEdit = resources.getString(R.string.main_edit);
				String strBackTo = resources.getString(R.string.imageviewer_back);
				if (strLeftBtnText.equalsIgnoreCase(strMainEdit)) {
					Drawable drBg = resources.getDrawable(R.drawable.top_msg);
					this.leftButton.setBackgroundDrawable(drBg);
				} else if (strLeftBtnText.equalsIgnoreCase(strBackTo)) {
					Drawable drBg = resources.getDrawable(R.drawable.top_back);
					this.leftButton.setBackgroundDrawable(drBg);
				} else {
					Drawable drBg = resources
							.getDrawable(R.drawable.title_button);
					this.leftButton.setBackgroundDrawable(drBg);
					this.leftButton.setPadding(TITLE_BUTTON_PADDING, 0,
							TITLE_BUTTON_PADDING, 0);
					// The cast assumes the button's parent is a RelativeLayout; any other parent
					// type would throw ClassCastException.
					LayoutParams llp = (LayoutParams) this.leftButton
							.getLayoutParams();
					llp.rightMargin = TITLE_BUTTON_MARGIN;
					llp.height = TITLE_BUTTON_HEIGHT;
					this.leftButton.setLayoutParams(llp);
				}
			}

			if (!TextUtils.isEmpty(strMid)) {
				setTitle(strMid);
			}

			if (TextUtils.isEmpty(strRightBtnText)) {
				this.rightButton.setVisibility(View.GONE);
			} else {
				m_rbExists = true;
				this.rightButton.setText(strRightBtnText);
				String strHome = resources.getString(R.string.main_home);
				String strReload = resources.getString(R.string.main_reload);
				String strLvChange = resources.getString(R.string.main_lvchange);
				String strRegister = resources
						.getString(R.string.account_regist_titlebtn);
				// The right button is matched the same way. The register label shares the refresh
				// icon with reload but does not set m_rbIsReload.
				if (strRightBtnText.equalsIgnoreCase(strHome)) {
					Drawable drBg = resources.getDrawable(R.drawable.top_home);
					this.rightButton.setBackgroundDrawable(drBg);
				} else if (strRightBtnText.equalsIgnoreCase(strReload)) {
					Drawable drBg = resources
							.getDrawable(R.drawable.top_refresh);
					this.rightButton.setBackgroundDrawable(drBg);
					m_rbIsReload = true;
				} else if (strRightBtnText.equalsIgnoreCase(strLvChange)) {
					Drawable drBg = resources
							.getDrawable(R.drawable.recommend_list);
					this.rightButton.setBackgroundDrawable(drBg);
				} else if (strRightBtnText.equalsIgnoreCase(strRegister)) {
					Drawable drBg = resources
							.getDrawable(R.drawable.top_refresh);
					this.rightButton.setBackgroundDrawable(drBg);
				} else {
					Drawable drBg = resources
							.getDrawable(R.drawable.send_mblog);
					this.rightButton.setBackgroundDrawable(drBg);
					this.rightButton.setPadding(TITLE_BUTTON_PADDING, 0,
							TITLE_BUTTON_PADDING, 0);
					LayoutParams rlp = (LayoutParams) this.rightButton
							.getLayoutParams();
					rlp.rightMargin = TITLE_BUTTON_MARGIN;
					rlp.height = TITLE_BUTTON_HEIGHT;
					this.rightButton.setLayoutParams(rlp);
				}

			}
			break;
		case TYPE_BUTTON_GROUP:
			this.leftButton.setVisibility(View.GONE);
			this.rightButton.setVisibility(View.GONE);
			this.tvInfo.setVisibility(View.GONE);
			this.lyButtonGroup.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setTitle(String strTitle) {
		// SPANNABLE stores the text as a Spannable, so spans can still be applied to it after it
		// is set.
		this.tvInfo.setText(strTitle, TextView.BufferType.SPANNABLE);
	}

	public void showWaitTips(String tips) {
		llWaitTips.setVisibility(View.VISIBLE);
		tvWaitTips.setText(tips);
	}

	public void cancelWaitTips() {
		llWaitTips.setVisibility(View.GONE);
	}
}
