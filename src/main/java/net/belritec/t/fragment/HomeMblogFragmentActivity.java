/*
 * Hosts the home screen as a sliding menu with a left menu fragment and a center fragment. It
 * routes the back key through the menu, reports resume and pause to the analytics agent, and
 * starts background services. onCreate builds the layout and fragments first, then starts the
 * services.
 */
package net.belritec.t.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.R;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.service.GetAppConstansService;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.service.NoticeService;
import net.belritec.t.service.NotificationCenterService;
import net.belritec.t.service.TopNotificationService;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;
import net.belritec.t.view.SlidingMenu;

public class HomeMblogFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	/**
	 * Public and also returned by getCentetView, so other classes reach the center fragment either
	 * way.
	 */
	public CenterMblogFragment centetMblogFragment;
	private LeftMenuFragment leftMenuFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mblog_fragment);

		init();
		doSomeService();
	}

	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.home_mblog_fragment);

		// The left and center layouts are inflated and given to the sliding menu before the
		// transaction, so the left_frame and center_frame containers that the replace calls target
		// exist when it runs.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));

		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();

		leftMenuFragment = new LeftMenuFragment();
		t.replace(R.id.left_frame, leftMenuFragment);

		centetMblogFragment = new CenterMblogFragment();
		t.replace(R.id.center_frame, centetMblogFragment);

		t.commit();
	}
	
	public CenterMblogFragment getCentetView() {
		return centetMblogFragment;
	}
	
	public LeftMenuFragment getLeftView() {
		return leftMenuFragment;
	}
	
	public void showLeft(){
		mSlidingMenu.showLeftView();
	}
	
	public void setMenuBtn(Button menuBtn) {
		mSlidingMenu.setMenuBtn(menuBtn);
	}
	
	/**
	 * Overload that registers a list with the sliding menu instead of a button, through
	 * setMenuList.
	 */
	public void setMenuBtn(PullToRefreshListView m_lvMain) {
		mSlidingMenu.setMenuList(m_lvMain);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a non-zero horizontal scroll, back brings the left view into place; at zero it
			// opens the close-app dialog. The key is consumed in both cases, so back never reaches
			// the default handling.
			if(mSlidingMenu.getScrX() != 0) {
				showLeft();
			} else {
				Utils.showAlertDialog_CloseApp(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void doSomeService() {
		Intent intent = null;
		// The channel category fetch runs only while the shared static flag is true and then
		// clears it, so later creations of this activity skip it; the other four services start
		// every time.
		if (ChannelCategoryGlobal.isNeedGetData) {
			intent = new Intent(this, GetChannelCategoryService.class);
			intent.putExtra("categoryType", "all");
			this.startService(intent);
			ChannelCategoryGlobal.isNeedGetData = false;
		}
		intent = new Intent(this, NoticeService.class);
		this.startService(intent);
		
		intent = new Intent(this, GetAppConstansService.class);
		intent.putExtra("isLogin", true);
		this.startService(intent);
		
		intent = new Intent(this, TopNotificationService.class);
		this.startService(intent);
		
		intent = new Intent(this, NotificationCenterService.class);
		this.startService(intent);
		
	}
}
