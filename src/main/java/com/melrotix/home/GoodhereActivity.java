/*
 * Shows a dialog-sized picker for the channel a post will be published to: a column of first-level
 * channels built from ChannelCategoryGlobal, a "my channels" header, and a right-hand list of the
 * channels under the current choice. Clicking a first-level row or the header refills two parallel
 * lists (names and Channel objects) and rebuilds the list adapter. Tapping a list item runs the
 * permission check in selectWhichChannel. A permitted choice is written into the static
 * ChannelEdit fields and returned with result code 10 plus a "selectok" text, so the caller can
 * read either. On open, the first-level row for the last chosen parent is selected again.
 */
package com.melrotix.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.adapter.MyFloatListAdapter;
import com.melrotix.home.data.param.ChannelCategoryGlobal;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.models.Channel;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;

/**
 * @ClassName: GoodhereActivity
 * @Description: 同步至哪个频道Activity
 */
public class GoodhereActivity extends Activity{

	/**
	 * Holds one inflated row per first-level channel; each row's tag is its Channel, which
	 * performOnclick reads back.
	 */
	private LinearLayout llfirstchannel;
	/**
	 * Labels shown in the right list; index i always describes arrSecondChannel index i, so a list
	 * position maps straight to a Channel.
	 */
	private ArrayList<String> arrSecondName = new ArrayList<String>();
	private ArrayList<Channel> arrSecondChannel = new ArrayList<Channel>();
	private ListView listViewR;
	private LayoutInflater inflater;
	private TextView myChannel;
	private RelativeLayout myrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goodwhere);
	
		// Get screen Width and Height
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window takes half the display height and 90% of its width, e.g. a 1080x1920 display
		// gives a 972x960 dialog.
		lp.height = (int) (display.getHeight() * 0.5); 
		lp.width = (int) (display.getWidth() * 0.9); 
	    getWindow().setAttributes(lp); 
	    
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		init();
		
		// Compares each row tag's string form with the stored parent id and replays the click for
		// a match, so the right list reopens on the previous parent.
		for (int i = 0; i < llfirstchannel.getChildCount(); i++) {
			if (llfirstchannel.getChildAt(i).getTag().toString().equals(ChannelEdit.publishTOWhichParent_ID)) {
				performOnclick(llfirstchannel.getChildAt(i));
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llfirstchannel = (LinearLayout)findViewById(R.id.llfirstchannel);
		myChannel = (TextView)findViewById(R.id.my_attention);
		myrl = (RelativeLayout)findViewById(R.id.my_channel_rl);
		/** 初始化频道层次模型 */
		for (int i = 0; i < ChannelCategoryGlobal.channelFirstNum; i++) {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.firstchannel_item, null);
			((TextView)rl.findViewById(R.id.first_attention)).setText(ChannelCategoryGlobal.firstCh_Name.get(i));
			// The tag carries the whole Channel so the click handler can read its ch_id without
			// another lookup.
			rl.setTag(ChannelCategoryGlobal.firstChannel.get(i));
			rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performOnclick(v);
				}
			});
			llfirstchannel.addView(rl);
		}
		
		listViewR = (ListView)findViewById(R.id.list_right);
		
		// The list starts with the user's own channels; their purview is set to "", so selecting
		// one always takes the open branch in selectWhichChannel.
		for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
			arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
			Channel channel = new Channel();
			channel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
			channel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
			channel.purview = "";
			arrSecondChannel.add(channel);
		}
		
		listViewR.setAdapter(new MyFloatListAdapter(this, arrSecondName,arrSecondChannel ,0));
		
		myChannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lists are cleared and refilled rather than replaced, because the click
				// handlers and the adapter read these same list objects.
				arrSecondName.clear();
				arrSecondChannel.clear();
				for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
					arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
					Channel channel = new Channel();
					channel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
					channel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
					channel.purview = "";
					arrSecondChannel.add(channel);
				}
				
				listViewR.setAdapter(new MyFloatListAdapter(GoodhereActivity.this, arrSecondName,arrSecondChannel ,0));
				
				// Only RelativeLayout children are reset to white, then the header is shaded gray
				// to mark it as the current choice.
				for (int i = 0; i < llfirstchannel.getChildCount(); i++) {
					if (llfirstchannel.getChildAt(i).getClass().equals(RelativeLayout.class)) {
						llfirstchannel.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
					}
				}
				myrl.setBackgroundColor(Color.parseColor("#cccccc"));
			}
		});
		
		listViewR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectWhichChannel(arrSecondChannel.get(position));
			}
		});
		
	}

	/**
	 * Rebuilds the right list for the clicked first-level row and highlights that row.
	 */
	private void performOnclick(View v) {
		/** 一级频道点击事件 */
		arrSecondName.clear();
		arrSecondChannel.clear();
		// The first entry is labelled "全部" but maps to the parent Channel itself, so picking it
		// publishes to the parent.
		arrSecondName.add("全部");
		arrSecondChannel.add((Channel)v.getTag());
		for (int i = 0; i < ChannelCategoryGlobal.channelSecondNum; i++) {
			if (ChannelCategoryGlobal.secondChannel.get(i).parent_id.equals(((Channel)v.getTag()).ch_id)) {
				// Children are found by matching parent_id to the clicked channel's ch_id; a
				// dashed name shows only its second segment, e.g. "体育-足球" is listed as "足球".
				if (ChannelCategoryGlobal.secondCh_Name.get(i).contains("-")) {
					arrSecondName.add(ChannelCategoryGlobal.secondCh_Name.get(i).split("-")[1]);
					arrSecondChannel.add(ChannelCategoryGlobal.secondChannel.get(i));
				} else {
					arrSecondName.add(ChannelCategoryGlobal.secondCh_Name.get(i));
					arrSecondChannel.add(ChannelCategoryGlobal.secondChannel.get(i));
				}
			}
		}
		
		listViewR.setAdapter(new MyFloatListAdapter(GoodhereActivity.this, arrSecondName, arrSecondChannel,0));
		
		// Clears every row's highlight before shading the clicked one, so at most one first-level
		// row is gray after a click.
		for (int i = 0; i < llfirstchannel.getChildCount(); i++) {
			if (llfirstchannel.getChildAt(i).getClass().equals(RelativeLayout.class)) {
				llfirstchannel.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
		v.setBackgroundColor(Color.parseColor("#cccccc"));
	}
	
	/**
	 * Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
	 */
	private int dp2px(int dp) {  //像素转换
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        return (int) (dp * dm.density + 0.5F);  
    }
	
	//选中哪个频道
	private void selectWhichChannel(Channel channel) {
		// purview is a comma-separated list of role ids, e.g. "2,5" becomes {"2","5"}; an empty
		// purview means anyone may publish.
		String[] roles = new String(
				((Channel)(channel)).purview).split(",");
		
		if (!(channel).purview.equals("")) {   //判断有无权限在手机客户端发布频道
			for (int i = 0; i < roles.length; i++) {
				// The first role equal to the user's ROLE_ID accepts the channel; if none match,
				// the loop ends and the toast below is shown.
				if (Constants.ROLE_ID.equals(roles[i])) {
					ChannelEdit.publishToWhichChannel_ID = (channel).ch_id;
					ChannelEdit.publishTOWhichParent_ID = (channel).parent_id;
					ChannelEdit.wantPulishToWhichChannel_NAME = (channel).ch_name;
					Intent intent = new Intent(GoodhereActivity.this,EditorActivity.class);
					intent.putExtra("selectok", getString(R.string.publish_to)+ channel.ch_name + getString(R.string.channel));
					// Result code 10 carries the chosen channel's text back to the caller; the id,
					// parent id and name are passed through ChannelEdit instead.
					setResult(10,intent);
					finish();
					return;
				}
			}   //走到这里说明角色权限不对
			Utils.showToast(GoodhereActivity.this, "您没有权限在该频道发布微博",Toast.LENGTH_LONG);
		} else  {  //该频道允许大家发布微博
			ChannelEdit.publishToWhichChannel_ID = (channel).ch_id;
			ChannelEdit.publishTOWhichParent_ID = (channel).parent_id;
			ChannelEdit.wantPulishToWhichChannel_NAME = (channel).ch_name;
			Intent intent = new Intent(GoodhereActivity.this,EditorActivity.class);
			// The open-channel branch builds its message with a "频道:" prefix instead of the
			// channel string resource suffix.
			intent.putExtra("selectok", getString(R.string.publish_to)+"频道:"+ channel.ch_name );
			setResult(10,intent);
			finish();
		}
	}
	
	/*=========================== 统计 ===========================*/
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics SDK records how long this screen was in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
