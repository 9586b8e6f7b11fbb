/*
 * Hosts a sliding menu whose left and centre panes are filled by a LeftMenuFragment and a
 * CenterMblogFragment, both created and committed together in init during onCreate, after which
 * doSomeService starts the background services. The left fragment later reaches the centre
 * fragment through getCentetView, and both fragments drive the menu through showLeft. The back key
 * is consumed in every case: with a nonzero menu scroll offset it calls showLeft, otherwise it
 * opens the close-app dialog. Umeng analytics sessions are opened in onResume and closed in
 * onPause.
 */
package com.melrotix.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.R;
import com.melrotix.home.data.param.ChannelCategoryGlobal;
import com.melrotix.home.service.GetAppConstansService;
import com.melrotix.home.service.GetChannelCategoryService;
import com.melrotix.home.service.NoticeService;
import com.melrotix.home.service.NotificationCenterService;
import com.melrotix.home.service.TopNotificationService;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;
import com.melrotix.home.view.SlidingMenu;

public class HomeMblogFragmentActivity extends FragmentActivity {
	
	private SlidingMenu mSlidingMenu;
	private LeftMenuFragment  leftMenuFragment;
	/**
	 * Kept public and also returned by getCentetView; LeftMenuFragment reads it from its
	 * onCreateView to drive the centre list.
	 */
	public CenterMblogFragment centetMblogFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mblog_fragment);
		// init must follow setContentView because it looks up the sliding menu view in that
		// layout; the services start only after the fragments exist.
		init();
		doSomeService();
	}
	
	private void init()
	{
		mSlidingMenu = (SlidingMenu) findViewById(R.id.home_mblog_fragment);  
		mSlidingMenu.setLeftView(this.getLayoutInflater().inflate(R.layout.left_frame,null));  
		mSlidingMenu.setCenterView(this.getLayoutInflater().inflate(R.layout.center_frame,null));  
		// Both fragments go into one transaction; each field is assigned before commit, so
		// getCentetView already returns the centre fragment when the left fragment builds its
		// view.
		FragmentTransaction t= this.getSupportFragmentManager().beginTransaction();  
		leftMenuFragment = new LeftMenuFragment();  
		t.replace(R.id.left_frame, leftMenuFragment);  
		centetMblogFragment = new CenterMblogFragment();
		t.replace(R.id.center_frame, centetMblogFragment);  
		t.commit();
	}
	
	public CenterMblogFragment getCentetView(){  
        return centetMblogFragment;  
    }  
	
	public LeftMenuFragment getLeftView(){  
        return leftMenuFragment;  
    }
	
	public void showLeft()
	{
		mSlidingMenu.showLeftView();
	}
	
	public void setMenuBtn(Button rightButton)
	{
		mSlidingMenu.setMenuBtn(rightButton);
	}
	
	public void setMenuBtn(PullToRefreshListView listView)
	{
		mSlidingMenu.setMenuList(listView);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A nonzero scroll offset is passed to showLeft instead of leaving the screen.
			if(mSlidingMenu.getScrX() != 0)
			{
				showLeft();
				return true;
			}
			else
			{
				Utils.showAlertDialog_CloseApp(this);
				// Returning true keeps the default back handling from finishing the activity;
				// closing is left to the dialog.
				return true;
			}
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
	
	private void doSomeService()
	{
		// The static flag makes the full category fetch start once, then blocks it on later
		// creations until something sets the flag back to true.
		if(ChannelCategoryGlobal.isNeedGetData)
		{
			/**频道数据**/
			Intent mIntent_getChannelCategory = new Intent(this, GetChannelCategoryService.class);
			mIntent_getChannelCategory.putExtra("categoryType", "all");/*全部*/
			this.startService(mIntent_getChannelCategory);
			
			ChannelCategoryGlobal.isNeedGetData = false;
		}
		
		/*提醒*/
		Intent mIntent_Notice_Service = new Intent(this, NoticeService.class);
		this.startService(mIntent_Notice_Service);
		//登录成功 立即获取系统常量
		Intent mIntent_GetAppConstans = new Intent(this, GetAppConstansService.class);
		// Marks this request as made right after login.
		mIntent_GetAppConstans.putExtra("isLogin", true);
		this.startService(mIntent_GetAppConstans);
		/*静默取top消息*/
		this.startService(new Intent(this ,TopNotificationService.class));
		/*静默取消息中心消息*/
		this.startService(new Intent(this ,NotificationCenterService.class));
	}
}
