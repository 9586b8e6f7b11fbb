/*
 * Shows one channel as three swipeable pages, ordered by dig, new and rec, with controls to
 * publish into the channel and to follow or unfollow it. onCreate reads the channel id, name and
 * purview from the launching intent, starts the three list activities as embedded children, and
 * hands their window views to a ViewPager. Tab buttons move the pager, and page changes move the
 * tab highlight back through switchTab. Follow state lives in isFav: a ChannelFavoriteThread calls
 * the Controller on a worker thread, then posts its result through handler, where isFav, the
 * bottom button and toasts are updated.
 */
package com.melrotix.home;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroupActivity extends ActivityGroup implements View.OnClickListener {

	private final static String FLG_NEW = "new";
	private final static String FLG_REC = "rec";
	private final static String FLG_DIG = "dig";
	/**
	 * Tab values double as ViewPager page indexes, so they must match the order in which onCreate
	 * adds the pages: dig at 0, new at 1, rec at 2.
	 */
	private final static int TAB_NEW = 1;
	private final static int TAB_REC = 2;
	private final static int TAB_DIG = 0;

	private String ch_id;
	private String ch_name;
	private String purview;
	/**
	 * True while the current user follows this channel; it starts false and is changed only inside
	 * the result that ChannelFavoriteThread posts to the UI thread.
	 */
	private boolean isFav = false;
	
	public ImageView iv_back;
	public TextView tv_title;
	public ImageView iv_pulishMblog;
	public Button bt_bottomAttend;
	public Button bt_bottomPulish;
	public Button bt_channelGroup_dig;
	public Button bt_channelGroup_new;
	public Button bt_channelGroup_rec;
	public ViewPager channelGroupViewPager;
	public List<View> aryViews = new ArrayList<View>();
	public MessageGroupPagerAdapter messageGroupPagerAdapter;

	public Intent intentDig;
	public Intent intentNew;
	public Intent intentRec;

	private int currentTab = TAB_DIG;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.channel_group_activity);

		ch_id = getIntent().getStringExtra("com.melrotix.home.intent.extra.CHANNEL_ID");
		ch_name = getIntent().getStringExtra("com.melrotix.home.intent.extra.CHANNEL_NAME");
		// The purview extra is a comma-separated list of role ids allowed to publish, or empty
		// when anyone may publish; publishMblog reads it.
		purview = getIntent().getStringExtra(
				"com.melrotix.home.intent.extra.CHANNEL_PURVIEW");

		iv_back = (ImageView) findViewById(R.id.iv_channelGroup_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_channelGroup_title);
		iv_pulishMblog =(ImageView) findViewById(R.id.iv_channelGroup_publishMblog);
		iv_pulishMblog.setOnClickListener(this);

		
		bt_bottomAttend = (Button) findViewById(R.id.bt_channelGroupAttend);
		bt_bottomAttend.setOnClickListener(this);
		bt_bottomPulish = (Button) findViewById(R.id.bt_channelGroupComment);
		bt_bottomPulish.setOnClickListener(this);

		bt_channelGroup_dig = (Button) findViewById(R.id.bt_channelGroup_dig);
		bt_channelGroup_new = (Button) findViewById(R.id.bt_channelGroup_new);
		bt_channelGroup_rec = (Button) findViewById(R.id.bt_channelGroup_rec);

		bt_channelGroup_dig.setOnClickListener(this);
		bt_channelGroup_new.setOnClickListener(this);
		bt_channelGroup_rec.setOnClickListener(this);

		channelGroupViewPager = (ViewPager) findViewById(R.id.vp_channelGroup);

		intentDig = new Intent(this, ChannelGroupDigActivity.class);
		intentNew = new Intent(this, ChannelGroupNewActivity.class);
		intentRec = new Intent(this, ChannelGroupRecActivity.class);

		intentDig.putExtra("ch_id", ch_id);
		intentNew.putExtra("ch_id", ch_id);
		intentRec.putExtra("ch_id", ch_id);

		messageGroupPagerAdapter = new MessageGroupPagerAdapter();

		tv_title.setText(ch_name);
		aryViews.clear();
		// Pages are added dig, new, rec, and each view's position in aryViews is its page index,
		// which must agree with the TAB_ constants; each child runs under its own tag and only its
		// decor view is kept.
		aryViews.add(getLocalActivityManager().startActivity(FLG_DIG,
				intentDig).getDecorView());
		aryViews.add(getLocalActivityManager().startActivity(FLG_NEW,
				intentNew).getDecorView());
		aryViews.add(getLocalActivityManager().startActivity(FLG_REC,
				intentRec).getDecorView());
		// 默认显示Dig
		switchTab(TAB_DIG);
		// Setting the adapter after the tab highlight leaves the pager on page 0, the dig page, so
		// pager and buttons agree; the listener added next keeps them in step when the user
		// swipes.
		channelGroupViewPager.setAdapter(messageGroupPagerAdapter);
		channelGroupViewPager
				.setOnPageChangeListener(new MessageTabChangeListener());

		checkChannelFav();

	}

	@Override
	public void onClick(View v) {

		if (v == bt_channelGroup_dig) {
			channelGroupViewPager.setCurrentItem(TAB_DIG);
		} else if (v == bt_channelGroup_new) {
			channelGroupViewPager.setCurrentItem(TAB_NEW);
		} else if (v == bt_channelGroup_rec) {
			channelGroupViewPager.setCurrentItem(TAB_REC);
		}else if(v == iv_back){
			finish();
		}else if(v ==iv_pulishMblog){
			publishMblog();
		}else if(v == bt_bottomAttend){
			if (isFav) {
				deleteChannelFav();
			} else {
				addChannelFav();
			}
		}else if(v ==bt_bottomPulish){
			
			publishMblog();
		}

	}
	
	private void publishMblog(){
		
		String[] arry = new String(purview).split(",");
		
		// a non-empty purview lists the role ids allowed to publish
		if (!purview.equals("")) {

			// Example: purview "3,5" splits into ["3","5"]; if Constants.ROLE_ID is "5", the loop
			// matches on the second entry and opens the composer, otherwise the no-permission
			// toast follows.
			for (int i = 0; i < arry.length; i++) {
				if (Constants.ROLE_ID.equals(arry[i])) {
					// The ChannelEdit statics preset the composer to this channel before
					// Utils.publishNewBlog opens it; the unrestricted branch below repeats the
					// same four assignments.
					ChannelEdit.isCanSelectChannel = true;
					ChannelEdit.isFromChannel = true;
					ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
					ChannelEdit.publishToWhichChannel_ID = ch_id;
					Utils.publishNewBlog(this, false, null);
					return;
				}
			}
			Utils.showToast(this, "您没有权限在该频道发布微博", Toast.LENGTH_LONG);
		} else {
			ChannelEdit.isCanSelectChannel = true;
			ChannelEdit.isFromChannel = true;
			ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
			ChannelEdit.publishToWhichChannel_ID = ch_id;
			Utils.publishNewBlog(this, false, null);
		}
	}

	/**
	 * Selects the button for which and clears the other two; a value outside 0 to 2 changes no
	 * button but is still stored in currentTab.
	 */
	protected void switchTab(int which) {
		if (which == TAB_DIG) {
			bt_channelGroup_dig.setSelected(true);
			bt_channelGroup_new.setSelected(false);
			bt_channelGroup_rec.setSelected(false);
		} else if (which == TAB_NEW) {
			bt_channelGroup_dig.setSelected(false);
			bt_channelGroup_new.setSelected(true);
			bt_channelGroup_rec.setSelected(false);
		} else if (which == TAB_REC) {
			bt_channelGroup_dig.setSelected(false);
			bt_channelGroup_new.setSelected(false);
			bt_channelGroup_rec.setSelected(true);
		}
		currentTab = which;
	}

	class MessageTabChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			switchTab(arg0);
		}
	}

	/**
	 * Serves the three prebuilt child views instead of creating pages; each view is its own page
	 * key, so isViewFromObject is an identity test.
	 */
	private class MessageGroupPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return aryViews.size();
		}

		/**
		 * Detaches the view from the pager but keeps it in aryViews, so instantiateItem can add
		 * the same view again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(aryViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(aryViews.get(arg1), 0);
			return aryViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * add，del，check channel favorite asynchronously implement class
	 */
	class ChannelFavoriteThread implements Runnable {

		/**
		 * Operation codes that choose the Controller call in run and the UI update in the posted
		 * result.
		 */
		public static final int FAV_ADD = 101;
		public static final int FAV_DEL = 102;
		public static final int FAV_CHECK = 103;

		private Context m_c;
		private Handler m_handler;
		private int m_op;
		private String ch_id;
		/**
		 * Status from the Controller, where 200 counts as success; it stays 0 if m_op matches none
		 * of the cases, which leads to the failure branch.
		 */
		private int code;
		private OperationDataSource operationDataSource;

		public ChannelFavoriteThread(Context c, Handler handler, int op,
				String ch_id) {
			this.ch_id = ch_id;
			m_c = c;
			m_handler = handler;
			m_op = op;
		}

		@Override
		public void run() {

			// Runs on the worker thread started by doChannelFav; only the Controller call happens
			// here, and every view or isFav change is posted to the UI thread.
			switch (m_op) {
			case FAV_ADD:
				operationDataSource = Controller.getInstance(m_c)
						.addChannelFavorite(ch_id);
				code =operationDataSource.code;
				break;
			case FAV_DEL:
				code = Controller.getInstance(m_c).deleteChannelFavorite(ch_id);
				break;
			case FAV_CHECK:
				operationDataSource = Controller.getInstance(m_c)
						.checkChannelFavorite(ch_id);
				code = operationDataSource.code;
				break;
			}

			// handler is created along with the activity on the main thread, so this runnable runs
			// there and may touch views and isFav.
			m_handler.post(new Runnable() {
				public void run() {

					if (code == 200) {
						int msg_res = 0;
						switch (m_op) {
						case FAV_ADD:
							isFav = true;
							msg_res = R.string.attention_channel_success;
							break;
						case FAV_DEL:
							isFav = false;
							msg_res = R.string.del_attention_channel_success;
							break;
						case FAV_CHECK:
							// A check sets isFav only when the result is "1"; any other result
							// leaves the current value unchanged.
							if (operationDataSource.result.equals("1")) {
								isFav = true;
							}
						}

						if (isFav) {
							bt_bottomAttend
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.toolbar_unfav_icon, 0, 0);
							bt_bottomAttend.setText(R.string.del_attention_channel);
						} else {
							bt_bottomAttend
									.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.toolbar_fav_icon, 0, 0);
							bt_bottomAttend.setText(R.string.attention_channel);
						}
						// Only add and delete show a success toast; a check updates the button
						// silently, and a failed check is silent too.
						if (m_op != FAV_CHECK && msg_res > 0) {
							Utils.showToast(m_c, msg_res, Toast.LENGTH_SHORT);
						}
					} else {
						if (m_op != FAV_CHECK) {
							int msg_res = R.string.error_403;
							switch (m_op) {
							case FAV_ADD:
								msg_res = R.string.attention_channel_fail;
								break;
							case FAV_DEL:
								msg_res = R.string.del_attention_channel_fail;
								break;
							}
							Utils.showToast(m_c, msg_res, Toast.LENGTH_SHORT);
						}
					}

					bt_bottomAttend.setEnabled(true);
				}
			});
		}

	}

	private void doChannelFav(int op) {
		new Thread((new ChannelFavoriteThread(this, handler, op, ch_id)))
				.start();
	}

	private void checkChannelFav() {
		doChannelFav(ChannelFavoriteThread.FAV_CHECK);
	}

	private void addChannelFav() {
		doChannelFav(ChannelFavoriteThread.FAV_ADD);
	}

	private void deleteChannelFav() {
		doChannelFav(ChannelFavoriteThread.FAV_DEL);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Used only as the target of post from the worker thread; no messages are sent, so
	 * handleMessage does nothing.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

}
