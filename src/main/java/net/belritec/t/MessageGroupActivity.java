package net.belritec.t;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

/**
 * Hosts the at, comment and message lists as child activities inside a ViewPager, with three title
 * buttons acting as tabs. The tab index, pager page and aryViews index are the same number.
 */
public class MessageGroupActivity extends ActivityGroup implements
		View.OnClickListener {

	private Button btnTitleBack;
	private Button btnTitleSave;
	private TextView tvTitleText;
	private LinearLayout llTitleembededButtons;
	public static Button btnTitleAt;
	public static Button btnTitleComment;
	public static Button btnTitleMessage;

	private ViewPager viewPager;
	private MessageGroupPagerAdapter messageGroupPagerAdapter;
	private ArrayList<View> aryViews = new ArrayList<View>();

	private Intent intentAtMy;
	private Intent intentCommentMy;
	private Intent intentMessage;

	private static final int TAB_AT_MY = 0;
	private static final int TAB_COMMENT_MY = 1;
	private static final int TAB_MESSAGE = 2;
	private static final String FLG_AT_MY = "ay_my";
	private static final String FLG_COMMENT_MY = "comment_my";
	private static final String FLG_MESSAGE = "message";
	private int currentTab = 0;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.message_group);

		btnTitleBack = (Button) findViewById(R.id.titleBack);
		btnTitleBack.setVisibility(View.GONE);
		btnTitleSave = (Button) findViewById(R.id.titleSave);
		btnTitleSave.setVisibility(View.GONE);
		tvTitleText = (TextView) findViewById(R.id.titleText);
		tvTitleText.setVisibility(View.GONE);
		llTitleembededButtons = (LinearLayout) findViewById(R.id.titleembededButtons);
		llTitleembededButtons.setVisibility(View.VISIBLE);
		btnTitleAt = (Button) findViewById(R.id.titleat);
		btnTitleAt.setOnClickListener(this);
		btnTitleComment = (Button) findViewById(R.id.titlecomment);
		btnTitleComment.setOnClickListener(this);
		btnTitleMessage = (Button) findViewById(R.id.titlemessage);
		btnTitleMessage.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vpMessageGroup);
		messageGroupPagerAdapter = new MessageGroupPagerAdapter();
		// init must run before setAdapter, because getCount reads aryViews and init also picks
		// currentTab from the launching intent.
		init();
		switchTab(currentTab);
		viewPager.setAdapter(messageGroupPagerAdapter);
		viewPager.setOnPageChangeListener(new MessageTabChangeListener());
		viewPager.setCurrentItem(currentTab);
		// 当前的MessageGroupActivity是否已经初始化
		NoticeNumber.isInitMessageGroup = true;
		// 在标题按钮上显示新消息数量
		if (NoticeNumber.at_new > 0) {
			// Only the first non-zero count gets a badge, checked in the order at, comment,
			// message.
			btnTitleAt.setText(getString(R.string.main_at) + "("
					+ NoticeNumber.at_new + ")");
		} else if (NoticeNumber.comment_new > 0) {
			btnTitleComment.setText(getString(R.string.main_comment) + "("
					+ NoticeNumber.comment_new + ")");
		} else if (NoticeNumber.newpm > 0) {
			btnTitleMessage.setText(getString(R.string.main_message) + "("
					+ NoticeNumber.newpm + ")");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// 当有新通知来到时，马上切换到那种类型来显示
		Intent mintent = new Intent();
		// Pending counts override the current tab, checked in the same order: at, comment,
		// message.
		if (NoticeNumber.at_new > 0) {
			currentTab = 0;
			viewPager.setCurrentItem(currentTab);
			mintent.setAction("net.belritec.t.action.ACTION_AT_NEW");
			this.sendBroadcast(mintent);
		} else if (NoticeNumber.comment_new > 0) {
			currentTab = 1;
			mintent.setAction("net.belritec.t.action.ACTION_COMMENT_NEW");
			viewPager.setCurrentItem(currentTab);
		} else if (NoticeNumber.newpm > 0) {
			mintent.setAction("net.belritec.t.action.ACTION_PM_NEW");
			currentTab = 2;
			viewPager.setCurrentItem(currentTab);
		}
		this.sendBroadcast(mintent);
		Constants.APP_IS_START = -1;
		if (MainTabActivity.RELOAD_MESSAGE_GROUP) {// 判断是否需要重新加载
			// Cleared before the rebuild so the rebuild happens once per request. init re-reads
			// the launch intent, so currentTab may change back to the tab that intent names.
			MainTabActivity.RELOAD_MESSAGE_GROUP = false;
			init();
			switchTab(currentTab);
			messageGroupPagerAdapter.notifyDataSetChanged();
		}
	}

	// 初始化各标签页
	protected void init() {
		// 初始化提醒我，留言我，消息的Intent
		intentAtMy = new Intent(this, AtMyMBlogListActivity.class);
		intentCommentMy = new Intent(this, CommentMyMBlogListActivity.class);
		intentMessage = new Intent(this, PMListActivity.class);
		// 根据通知类型选择初始标签页

		switch (getIntent().getIntExtra("noticecenter", 0)) {
		case 300:
			currentTab = TAB_AT_MY;
			intentAtMy.putExtra("noticecenter", 1);
			break;
		case 301:
			currentTab = TAB_COMMENT_MY;
			intentCommentMy.putExtra("noticecenter", 1);
			break;
		case 302:
			currentTab = TAB_MESSAGE;
			intentMessage.putExtra("noticecenter", 1);
			break;

		default:
			break;
		}
		// The add order must follow TAB_AT_MY, TAB_COMMENT_MY, TAB_MESSAGE, because the pager uses
		// the list index as the tab.
		aryViews.clear();
		aryViews.add(getLocalActivityManager().startActivity(FLG_AT_MY,
				intentAtMy).getDecorView());
		aryViews.add(getLocalActivityManager().startActivity(FLG_COMMENT_MY,
				intentCommentMy).getDecorView());
		aryViews.add(getLocalActivityManager().startActivity(FLG_MESSAGE,
				intentMessage).getDecorView());

	}

	/**
	 * For tabs 0 to 2, exactly one title button is selected. Other values change no button but are
	 * still stored.
	 */
	protected void switchTab(int tab) {
		if (tab == TAB_AT_MY) {
			btnTitleAt.setSelected(true);
			btnTitleComment.setSelected(false);
			btnTitleMessage.setSelected(false);
		} else if (tab == TAB_COMMENT_MY) {
			btnTitleAt.setSelected(false);
			btnTitleComment.setSelected(true);
			btnTitleMessage.setSelected(false);
		} else if (tab == TAB_MESSAGE) {
			btnTitleAt.setSelected(false);
			btnTitleComment.setSelected(false);
			btnTitleMessage.setSelected(true);
		}

		currentTab = tab;
	}

	class MessageTabChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * Swipes and button taps both arrive here. A broadcast goes out only when that type has
		 * unread items, and then the buttons follow the page.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case TAB_AT_MY:
				if (NoticeNumber.at_new > 0) {
					Intent mintent = new Intent();
					mintent.setAction("net.belritec.t.action.ACTION_AT_NEW");
					MessageGroupActivity.this.sendBroadcast(mintent);
				}
				break;
			case TAB_COMMENT_MY:
				if (NoticeNumber.comment_new > 0) {
					Intent mintent2 = new Intent();
					mintent2.setAction("net.belritec.t.action.ACTION_COMMENT_NEW");
					MessageGroupActivity.this.sendBroadcast(mintent2);
				}
				break;
			case TAB_MESSAGE:
				if (NoticeNumber.newpm > 0) {
					Intent mintent3 = new Intent();
					mintent3.setAction("net.belritec.t.action.ACTION_PM_NEW");
					MessageGroupActivity.this.sendBroadcast(mintent3);
				}
				break;
			}
			switchTab(position);
		}
	}

	/**
	 * Only moves the pager; onPageSelected then updates the buttons.
	 */
	public void onClick(View v) {
		if (v == btnTitleAt) {
			viewPager.setCurrentItem(TAB_AT_MY);
		} else if (v == btnTitleComment) {
			viewPager.setCurrentItem(TAB_COMMENT_MY);
		} else if (v == btnTitleMessage) {
			viewPager.setCurrentItem(TAB_MESSAGE);
		}
	}

	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Utils.stopAllService(MessageGroupActivity.this);
						Utils.exit(MessageGroupActivity.this);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog dialgExit = builder.create();
		dialgExit.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed to ask for confirmation. Confirming stops all services before exiting.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Pages are the child activities' decor views, built by init rather than created on demand.
	 */
	private class MessageGroupPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.v("debug-in","destroyItem");
			((ViewPager) arg0).removeView(aryViews.get(arg1));

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return aryViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.v("debug-in","instantiateItem");
			((ViewPager) arg0).addView(aryViews.get(arg1), 0);
			return aryViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check works because instantiateItem returns the view itself.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved here; the pages are rebuilt by init.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			Log.v("debug-in","startUpdate");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
