/*
 * Shows one channel: it reads the channel id, name and posting-permission list from the launching
 * intent and embeds three list activities as pages of a ViewPager, ordered by "dig", "new" and
 * "rec". Tab buttons move the pager, and the pager's page-change listener calls switchTab, so the
 * button highlight follows both taps and swipes. ChannelFavoriteThread checks, adds or removes the
 * channel as a favourite on a worker thread and posts the result back through handler. The posted
 * result updates isFav and the bottom follow button. publishMblog writes the target channel into
 * ChannelEdit's static fields before opening the post editor.
 */
package net.belritec.t;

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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

public class ChannelGroupActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Created on the main thread, so runnables that ChannelFavoriteThread posts here run on the UI
	 * thread; handleMessage is empty because only post() is used.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};
	public Intent intentDig;
	public Intent intentNew;
	public Intent intentRec;
	public MessageGroupPagerAdapter messageGroupPagerAdapter;
	public Button bt_channelGroup_dig, bt_channelGroup_new,
			bt_channelGroup_rec,bt_bottomAttend,bt_bottomPulish;
	public ViewPager channelGroupViewPager;
	public ImageView iv_back,iv_pulishMblog;
	public TextView tv_title;
	/**
	 * purview holds a comma-separated list of role ids allowed to post in this channel; an empty
	 * string lets anyone post (see publishMblog).
	 */
	private String ch_id,purview;
	private String ch_name;
	/**
	 * Written only inside the runnable posted to handler; onClick reads it to choose between add
	 * and delete.
	 */
	private boolean isFav = false;
	public List<View> aryViews = new ArrayList<View>();
	/**
	 * These values are both ViewPager positions and aryViews indexes, so they must match the order
	 * in which onCreate adds the views.
	 */
	private final static int TAB_DIG = 0,
			TAB_NEW = 1, TAB_REC = 2;
	/**
	 * Ids under which the LocalActivityManager keeps each embedded activity.
	 */
	private final static String FLG_DIG = "dig",
			FLG_NEW = "new", FLG_REC = "rec";
	private int currentTab = TAB_DIG;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.channel_group_activity);
		ch_id = getIntent().getStringExtra("net.belritec.t.intent.extra.CHANNEL_ID");
		ch_name = getIntent().getStringExtra("net.belritec.t.intent.extra.CHANNEL_NAME");
		purview = getIntent().getStringExtra("net.belritec.t.intent.extra.CHANNEL_PURVIEW");
		iv_back = (ImageView) findViewById(R.id.iv_channelGroup_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_channelGroup_title);
		iv_pulishMblog = (ImageView) findViewById(R.id.iv_channelGroup_publishMblog);
		iv_pulishMblog.setOnClickListener(this);
		bt_bottomAttend = (Button)findViewById(R.id.bt_channelGroupAttend);
		bt_bottomAttend.setOnClickListener(this);
		bt_bottomPulish = (Button)findViewById(R.id.bt_channelGroupComment);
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
		// Each child activity reads "ch_id" to build its list request.
		intentDig.putExtra("ch_id", ch_id);
		intentNew.putExtra("ch_id", ch_id);
		intentRec.putExtra("ch_id", ch_id);
		messageGroupPagerAdapter = new MessageGroupPagerAdapter();
		tv_title.setText(ch_name);
		aryViews.clear();
		// startActivity creates the child activity and returns its window; its decor view becomes
		// a page. The add order sets page 0 to dig, 1 to new and 2 to rec.
		aryViews.add(getLocalActivityManager()
				.startActivity(FLG_DIG, intentDig).getDecorView());
		aryViews.add(getLocalActivityManager()
				.startActivity(FLG_NEW, intentNew).getDecorView());
		aryViews.add(getLocalActivityManager()
				.startActivity(FLG_REC, intentRec).getDecorView());
		// The page-change listener is attached only below, so the first page's highlight is set by
		// hand here.
		switchTab(TAB_DIG);
		channelGroupViewPager.setAdapter(messageGroupPagerAdapter);
		channelGroupViewPager
				.setOnPageChangeListener(new MessageTabChangeListener());
		// Starts the background favourite check so the follow button shows the current state.
		checkChannelFav();
	}

	/**
	 * Tab buttons only move the pager; the highlight changes later through
	 * MessageTabChangeListener. The follow button acts on isFav as the last finished request left
	 * it.
	 */
	public void onClick(View v) {
		if (v == bt_channelGroup_dig) {
			channelGroupViewPager.setCurrentItem(TAB_DIG);
		}else if (v == bt_channelGroup_new) {
			channelGroupViewPager.setCurrentItem(TAB_NEW);
		}else if (v == bt_channelGroup_rec) {
			channelGroupViewPager.setCurrentItem(TAB_REC);
		}else if (v == iv_back) {
			finish();
		}else if (v == iv_pulishMblog) {
			publishMblog();
		}else if (v == bt_bottomAttend) {
			if(isFav){
				deleteChannelFav();
			}else{
				addChannelFav();
			}
		}else if (v == bt_bottomPulish) {
			publishMblog();
		}
	}
	/**
	 * Example: with purview "3,7" and Constants.ROLE_ID "7", split gives ["3","7"], the second
	 * entry matches and the editor opens. With ROLE_ID "5" nothing matches and a no-permission
	 * toast is shown. An empty purview skips the check.
	 */
	private void publishMblog(){
		String [] purviews = new String(purview).split(",");
		if(!purview.equals("")){
			for(int i = 0;i < purviews.length;i ++){
				if(Constants.ROLE_ID.equals(purviews[i])){
					ChannelEdit.isCanSelectChannel = true;
					ChannelEdit.isFromChannel = true;
					ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
					ChannelEdit.publishToWhichChannel_ID = ch_id;
					Utils.publishNewBlog(this, false, null);
					return;
				}
			}
			Utils.showToast(this, "您没有权限在该频道发布微博", 1);
			return;
		}else{
			// Same four ChannelEdit fields as the permitted branch above, so the editor preselects
			// this channel.
			ChannelEdit.isCanSelectChannel = true;
			ChannelEdit.isFromChannel = true;
			ChannelEdit.wantPulishToWhichChannel_NAME = ch_name;
			ChannelEdit.publishToWhichChannel_ID = ch_id;
			Utils.publishNewBlog(this, false, null);
		}
	}
	/**
	 * Marks exactly one tab button as selected for 0, 1 or 2; any other value leaves the buttons
	 * unchanged but is still stored in currentTab.
	 */
	protected void switchTab(int tab) {
		if (tab == TAB_DIG) {
			bt_channelGroup_dig.setSelected(true);
			bt_channelGroup_new.setSelected(false);
			bt_channelGroup_rec.setSelected(false);
		} else if (tab == TAB_NEW) {
			bt_channelGroup_dig.setSelected(false);
			bt_channelGroup_new.setSelected(true);
			bt_channelGroup_rec.setSelected(false);
		} else if (tab == TAB_REC) {
			bt_channelGroup_dig.setSelected(false);
			bt_channelGroup_new.setSelected(false);
			bt_channelGroup_rec.setSelected(true);
		}
		currentTab = tab;
	}

	/**
	 * Serves the prebuilt activity views in aryViews, so pages are only attached to and detached
	 * from the pager, never built here. instantiateItem returns the view itself as the page key,
	 * so isViewFromObject compares by identity.
	 */
	private class MessageGroupPagerAdapter extends PagerAdapter{

		public MessageGroupPagerAdapter() {
			super();
		}

		public void destroyItem(View collection, int pos, Object obj) {
			((ViewPager) collection).removeView(aryViews.get(pos));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return aryViews.size();
		}

		/**
		 * The child index passed to addView does not set page order; the pager places pages by
		 * their position.
		 */
		public Object instantiateItem(View collection, int pos) {
			((ViewPager) collection).addView(aryViews.get(pos), 0);
			return aryViews.get(pos);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		public void restoreState(Parcelable p, ClassLoader c) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	class MessageTabChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Fires for swipes and for the setCurrentItem calls made by the tab buttons.
		 */
		public void onPageSelected(int pos) {
			switchTab(pos);
		}
	}
	/**
	 * Runs one favourite operation on a new thread; the outcome reaches the UI through handler.
	 */
	private void doChannelFav(int op){
		new Thread(new ChannelFavoriteThread(ChannelGroupActivity.this, handler, op,
				ch_id)).start();
	}
	private void checkChannelFav(){
		doChannelFav(ChannelFavoriteThread.FAV_CHECK);
	}
	private void addChannelFav(){
		doChannelFav(ChannelFavoriteThread.FAV_ADD);
	}
	private void deleteChannelFav(){
		doChannelFav(ChannelFavoriteThread.FAV_DEL);
	}
	/**
	 * Despite its name this is a Runnable. run makes the call on the worker thread and stores the
	 * status in code; for add and check it also stores the response in operationDataSource. It
	 * then posts a UI step that reads those fields, and a code of 200 counts as success.
	 */
	class ChannelFavoriteThread implements Runnable {
		public static final int FAV_ADD = 101;
		public static final int FAV_DEL = 102;
		public static final int FAV_CHECK = 103;
		private Handler m_handler;
		private int m_op;
		private Context m_c;
		private String ch_id;
		private int code;
		private OperationDataSource operationDataSource;
		
		public ChannelFavoriteThread(Context context, Handler handler, int op,String ch_id) {
			this.ch_id = ch_id;
			m_c = context;
			m_handler = handler;
			m_op = op;
		}

		public void run() {

			switch (m_op) {
			case FAV_ADD:
				operationDataSource= Controller.getInstance(m_c).addChannelFavorite(ch_id);
				code = operationDataSource.code;
				break;
			case FAV_DEL:
				// Delete yields only a status code, so operationDataSource stays unset for this op
				// and the UI step does not read it for delete.
				code = Controller.getInstance(m_c).deleteChannelFavorite(ch_id);
				break;
			case FAV_CHECK:
				operationDataSource= Controller.getInstance(m_c).checkChannelFavorite(ch_id);
				code = operationDataSource.code;
			default:
				break;
			}

			// Posted after code and operationDataSource are set, so the UI step sees this
			// request's result.
			m_handler.post(new Runnable() {

				public void run() {
					if (code == 200) {
						int resId = 0;
						switch (m_op) {
						case FAV_ADD:
							resId = R.string.attention_channel_success;
							isFav = true;
							break;

						case FAV_DEL:
							resId = R.string.del_attention_channel_success;
							isFav = false;
							break;
						case FAV_CHECK:
							// A check result of "1" means the channel is followed; any other
							// result leaves isFav as it was.
							if(operationDataSource.result.equals("1")){
								isFav = true;
							}
							break;

						default:
							break;
						}
						// After every successful op, including check, the button shows the
						// unfollow icon and label when followed, and the follow ones otherwise.
						if(isFav){
							bt_bottomAttend.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.toolbar_unfav_icon, 0, 0);
							bt_bottomAttend.setText(R.string.del_attention_channel);
						}else{
							bt_bottomAttend.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.toolbar_fav_icon, 0, 0);
							bt_bottomAttend.setText(R.string.attention_channel);
						}
						// The check runs silently; only add and delete show a success toast.
						if(m_op != FAV_CHECK && resId > 0){
							Utils.showToast(m_c, resId, Toast.LENGTH_SHORT);
						}

					} else {
						// A failed check shows nothing. A failed add or delete shows its own
						// failure text, and error_403 remains only for any other op.
						if (m_op != FAV_CHECK) {
							int resId = R.string.error_403;
							switch (m_op) {
							case FAV_ADD:
								resId = R.string.attention_channel_fail;
								break;

							case FAV_DEL:
								resId = R.string.del_attention_channel_fail;
								break;

							default:
								break;
							}
							Utils.showToast(m_c, resId, Toast.LENGTH_SHORT);
						}
					}

					// Re-enables the follow button whatever the outcome.
					bt_bottomAttend.setEnabled(true);
				}

			});

		}
	}
	
	/**
	 * Paired with onResume below to report each session to the Umeng analytics SDK.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/***
	 * 友盟
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
