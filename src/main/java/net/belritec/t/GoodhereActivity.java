/*
 * Opens a dialog-sized window (90% of screen width, 50% of height) for choosing the channel to
 * publish to. It has a left column of first-level channels and a right list of second-level
 * channels, all read from ChannelCategoryGlobal. Choosing a first-level channel or "my channels"
 * rebuilds the two parallel lists arrSecondName and arrSecondChannel and sets a fresh adapter. A
 * tap on the right list checks the channel's purview, writes the choice into ChannelEdit's static
 * fields and returns result code 10 with a "selectok" text. On opening, the first-level channel
 * matching ChannelEdit.publishTOWhichParent_ID is preselected.
 */
package net.belritec.t;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.belritec.t.adapter.MyFloatListAdapter;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.models.Channel;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

/**
 * 蹲点
 * 
 */
public class GoodhereActivity extends Activity {
	private LinearLayout llfirstchannel;
	private ListView listViewR;
	/**
	 * Kept index-aligned with arrSecondChannel: both are always appended together, so a list
	 * position maps to the matching Channel.
	 */
	private ArrayList<String> arrSecondName = new ArrayList<String>();
	private ArrayList<Channel> arrSecondChannel = new ArrayList<Channel>();
	private TextView myChannel;
	private RelativeLayout myrl;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goodwhere);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高

		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER_VERTICAL);

		init();

		// Every child's tag is a Channel set in init. If several ids match, the last match stays
		// highlighted and its sub-list stays shown.
		for (int i = 0; i < llfirstchannel.getChildCount(); i++){
			if(((Channel) llfirstchannel.getChildAt(i).getTag()).ch_id.equals(ChannelEdit.publishTOWhichParent_ID)){
				performOnclick(llfirstchannel.getChildAt(i));
			}
		}
	}

	private void init() {
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		llfirstchannel = (LinearLayout) findViewById(R.id.llfirstchannel);
		myChannel = (TextView) findViewById(R.id.my_attention);
		myrl = (RelativeLayout) findViewById(R.id.my_channel_rl);

		RelativeLayout channelrl;
		TextView tv;

		for (int i = 0; i < ChannelCategoryGlobal.channelFirstNum; i++) {
			channelrl = (RelativeLayout) inflater.inflate(
					R.layout.firstchannel_item, null);
			tv = (TextView) channelrl.findViewById(R.id.first_attention);
			tv.setText(ChannelCategoryGlobal.firstCh_Name.get(i));
			channelrl.setTag(ChannelCategoryGlobal.firstChannel.get(i));
			channelrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performOnclick(v);
				}

			});
			llfirstchannel.addView(channelrl);
		}

		listViewR = (ListView) findViewById(R.id.list_right);

		// The list starts with the user's own channels. These get an empty purview, which means
		// selectWhichChannel accepts them without a role check.
		for (int i = 0; i < ChannelCategoryGlobal.channelMyNum; i++) {
			arrSecondName.add(ChannelCategoryGlobal.myCh_Name.get(i));
			Channel channel = new Channel();
			channel.ch_id = ChannelCategoryGlobal.myCh_Id.get(i);
			channel.ch_name = ChannelCategoryGlobal.myCh_Name.get(i);
			channel.purview = "";
			arrSecondChannel.add(channel);
		}

		listViewR.setAdapter(new MyFloatListAdapter(this, arrSecondName,
				arrSecondChannel, 0));

		myChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				listViewR.setAdapter(new MyFloatListAdapter(
						GoodhereActivity.this, arrSecondName, arrSecondChannel,
						0));

				// Only views whose exact class is RelativeLayout are reset to white, which covers
				// the inflated channel rows; the "my channels" row is then highlighted grey.
				for (int i = 0; i < llfirstchannel.getChildCount(); i++)
					if (llfirstchannel.getChildAt(i).getClass()
							.equals(RelativeLayout.class)) {
						llfirstchannel.getChildAt(i).setBackgroundColor(
								Color.parseColor("#ffffff"));
					}

				myrl.setBackgroundColor(Color.parseColor("#cccccc"));
			}
		});

		listViewR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectWhichChannel(arrSecondChannel.get(position));
			}
		});
	}

	/**
	 * The first entry, "全部", maps to the first-level channel itself, and its children are matched
	 * by parent_id. A child name with a dash is shown by its second segment, so "A-B" and "A-B-C"
	 * both display as "B".
	 */
	private void performOnclick(View v) {
		arrSecondName.clear();
		arrSecondChannel.clear();

		arrSecondName.add("全部");
		arrSecondChannel.add((Channel) v.getTag());

		for (int i = 0; i < ChannelCategoryGlobal.channelSecondNum; i++) {
			if (ChannelCategoryGlobal.secondChannel.get(i).parent_id
					.equals(((Channel) v.getTag()).ch_id)) {
				if (ChannelCategoryGlobal.secondCh_Name.get(i).contains("-")) {
					arrSecondName.add(ChannelCategoryGlobal.secondCh_Name.get(i)
							.split("-")[1]);
					arrSecondChannel
							.add(ChannelCategoryGlobal.secondChannel.get(i));
				} else {
					arrSecondName
							.add(ChannelCategoryGlobal.secondCh_Name.get(i));
					arrSecondChannel
							.add(ChannelCategoryGlobal.secondChannel.get(i));
				}
			}
		}

		listViewR.setAdapter(new MyFloatListAdapter(GoodhereActivity.this,
				arrSecondName, arrSecondChannel, 0));

		for (int i = 0; i < llfirstchannel.getChildCount(); i++)
			if (llfirstchannel.getChildAt(i).getClass()
					.equals(RelativeLayout.class)) {
				llfirstchannel.getChildAt(i).setBackgroundColor(
						Color.parseColor("#ffffff"));
			}
		v.setBackgroundColor(Color.parseColor("#cccccc"));
	}
	
	
	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which is truncated to 15.
	 */
	private int dp2px(int dp){
		float scale = getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f); 
		return px;  
	}

	private void selectWhichChannel(Channel channel) {
		// A non-empty purview is a comma-separated list of role ids, and the channel is only
		// accepted when Constants.ROLE_ID appears in it. Otherwise a toast says the user has no
		// permission to publish in that channel, and the dialog stays open.
		String[] purSplit = new String(channel.purview).split(",");

		if (!channel.purview.equals("")) {

			for (int i = 0; i < purSplit.length; i++) {
				if (Constants.ROLE_ID.equals(purSplit[i])) {
					ChannelEdit.publishToWhichChannel_ID = channel.ch_id;
					ChannelEdit.publishTOWhichParent_ID = channel.parent_id;
					ChannelEdit.wantPulishToWhichChannel_NAME = channel.ch_name;

					Intent intent = new Intent(this, EditorActivity.class);

					intent.putExtra("selectok", getString(R.string.publish_to)
							+ channel.ch_name + getString(R.string.channel));
					// Result code 10 with the "selectok" text is what the caller receives; the
					// chosen ids have already been stored in ChannelEdit before finish.
					setResult(10, intent);
					finish();
					return;
				}
			}

			Utils.showToast(this, "您没有权限在该频道发布微博", 1);

		} else {

			ChannelEdit.publishToWhichChannel_ID = channel.ch_id;
			ChannelEdit.publishTOWhichParent_ID = channel.parent_id;
			ChannelEdit.wantPulishToWhichChannel_NAME = channel.ch_name;

			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra(
					"selectok",
					getString(R.string.publish_to) + "频道:"
							+ channel.ch_name);
			setResult(10, intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
