/*
 * Base for the app's screens. setView wraps a content layout in a BaseLayout that carries a title
 * bar and three extra buttons, records display metrics, and routes their clicks to
 * handleTitleBarEvent with a button constant. Subclasses must call setView before using the title
 * bar, wait tips or title text, since those use ly. It also keeps a list of extra request
 * parameters.
 */
package com.melrotix.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrotix.home.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected abstract void handleTitleBarEvent(int button);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static final int LEFT_BUTTON = 1;
	public static final int RIGHT_BUTTON = 0;
	public static final int BG_BUTTON1 = 2;
	public static final int BG_BUTTON2 = 3;
	public static final int BG_BUTTON3 = 4;
	public static final int MIDDLE_BUTTON = 5;
	
	protected BaseLayout ly;
	
	protected RelativeLayout titleBar;
	
	/**
	 * Compares the clicked view by identity against the BaseLayout buttons; clicks on any other
	 * view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(ly.leftButton == v) {
			handleTitleBarEvent(LEFT_BUTTON);
		} else if(ly.rightButton== v) {
			handleTitleBarEvent(RIGHT_BUTTON);
		} else if(ly.tvInfo== v) {
			handleTitleBarEvent(MIDDLE_BUTTON);
		} else if(ly.mButton1 == v) {
			handleTitleBarEvent(BG_BUTTON1);
		} else if(ly.mButton2 == v) {
			handleTitleBarEvent(BG_BUTTON2);
		} else if(ly.mButton3 == v) {
			handleTitleBarEvent(BG_BUTTON3);
		}
	}
	
	protected void setDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// Stores width, height and density dpi in MyApplication; setView calls this before
		// building the layout.
		MyApplication.setDisplay(display.getWidth(), display.getHeight(), dm.densityDpi);
	}
	
	/**
	 * 设置title bar类型
	 * 
	 * @param nType 标题栏类型
	 * @param strLeft 标题栏左侧文字
	 * @param strMiddle 标题栏中间文字
	 * @param strRight 右侧文字
	 */
	protected void setTitleBar(int nType, String strLeft, String strMiddle, 
										String strRight) {
		// Unlike the other title bar helpers, this one does nothing when setView has not yet run.
		if(ly != null) {
			ly.setButtonTypeAndInfo(nType, strLeft, strMiddle, strRight);
		}
	}
	
	/**
	 * 显示/隐藏标题栏 
	 * 
	 * @param bShow
	 */
	protected void showTitleBar(boolean bShow) {
		if(bShow) {
			ly.viewTitleBar.setVisibility(View.VISIBLE);
		} else {
			ly.viewTitleBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param nLayoutID layout resource
	 * 此参数只是设置普通的 无 标题栏的layout
	 */
	protected void setView(int nLayoutID) {
		setDisplay();
		ly = new BaseLayout(this, nLayoutID);
		setContentView(ly);
		ly.leftButton.setOnClickListener(this);
		ly.tvInfo.setOnClickListener(this);
		ly.rightButton.setOnClickListener(this);
		ly.mButton1.setOnClickListener(this);
		ly.mButton2.setOnClickListener(this);
		ly.mButton3.setOnClickListener(this);
	}
	
	/**
	 * 显示中间文案的内容
	 * @param strInfo 文案内容
	 */
	public void showWaitTips(String strInfo) {
		ly.showWaitTips(strInfo);
	}
	
	/**
	 * 显示中间文案的内容
	 * @param nResId 文案内容的资源ID
	 */
	public void showWaitTips(int nResId) {
	    showWaitTips(getString(nResId));
	}
	
	/**
	 * 取消掉文案
	 */
	public void cancelWaitTips() {
		ly.cancelWaitTips();
	}
	
	/**
	 * 显示toast
	 * @param msgId toast显示的资源ID
	 */
	protected void showToast(int msgId) {
		Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void setTitleMessage(String strMsg ) {
		ly.tvInfo.setText(strMsg);
	}
	
	/**
	 * Starts as an empty list. setOtherParams appends to it, and resetOtherParams replaces the
	 * contents in place, so any caller holding the list from getOtherParams sees the change.
	 */
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	public void setOtherParams(NameValuePair params) {
		if(otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(params);
	}
	
	public List<NameValuePair> getOtherParams() {
		return otherParams;
	}
	
	public void resetOtherParams(List<NameValuePair> data) {
		otherParams.clear();
		otherParams.addAll(data);
	}
}
