/*
 * Fetches the channel category tree in the background, retrying while the server returns code 600.
 * For the type "all" on a 200 response, it publishes the result into static fields of
 * ChannelCategoryGlobal. These are the raw first, second and my-channel lists, their sizes, and
 * per-channel id, name and purview lists. The code returned by doInBackground drives
 * onPostExecute. A code of 200 broadcasts CHANNEL_CATEGORY, 12 shows an invalid-IP toast, and any
 * other code broadcasts CHANNEL_CATEGORY_FAIL.
 */
package com.melrotix.home.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelCategoryGlobal;
import com.melrotix.home.datasource.ChannelCategoryDataSource;
import com.melrotix.home.models.Channel;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ChannelAsyncTask extends AsyncTask<String, Void, Integer> {
	public ChannelCategoryDataSource dataSource;
	public String categoryType;
	public Context context;
	public NameValuePair nameValuePair;
	/**
	 * Starts as an empty list from the constructor, and callers may add to it before execute. The
	 * same list is sent unchanged on every retry.
	 */
	public List<NameValuePair> otherParams;
	
	public ChannelAsyncTask(Context context) {
		this.context = context;
		otherParams = new ArrayList<NameValuePair>();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// params[0] must be supplied. Any value other than "all" still performs the request and
		// returns its code but stores nothing globally.
		categoryType = params[0];

		// 请求暂时故障（600）时重试
		do {
			// The retry loop has no limit; it repeats as long as the response code is 600.
			dataSource = Controller.getInstance(context).getChannelCategory(
					otherParams);
		} while (dataSource.code == 600);

		if (dataSource.code == 200 && categoryType.equals("all")) {
			ChannelCategoryGlobal.channelCategory = dataSource.channelCategory;
			List<Channel> firstChannel = dataSource.channelCategory.first;
			List<Channel> secondChannel = dataSource.channelCategory.second;
			List<Channel> myChannel = dataSource.channelCategory.mychannel;
			
			ChannelCategoryGlobal.firstChannel = firstChannel;
			ChannelCategoryGlobal.secondChannel = secondChannel;
			ChannelCategoryGlobal.myChannel = myChannel;
			
			// The sizes are stored beside the lists so readers have the counts at hand.
			ChannelCategoryGlobal.channelFirstNum = firstChannel.size();
			ChannelCategoryGlobal.channelSecondNum = secondChannel.size();
			ChannelCategoryGlobal.channelMyNum = myChannel.size();
			
			int firstSize = firstChannel.size();
			int secondSize = secondChannel.size();
			int myChannelSize = myChannel.size();
			
			// Each loop appends channel i's id, name and purview to three lists in the same order,
			// so entries at the same position describe the same channel.
			for (int i = 0; i < firstSize; i++) {
				String ch_id = firstChannel.get(i).ch_id;
				ChannelCategoryGlobal.firstCh_Id.add(ch_id);
				String ch_name = firstChannel.get(i).ch_name;
				ChannelCategoryGlobal.firstCh_Name.add(ch_name);
				String purView = firstChannel.get(i).purview;
				ChannelCategoryGlobal.firstPurview.add(purView);
			}
			for (int i = 0; i < secondSize; i++) {
				String ch_id = secondChannel.get(i).ch_id;
				ChannelCategoryGlobal.secondCh_Id.add(ch_id);
				String ch_name = secondChannel.get(i).ch_name;
				ChannelCategoryGlobal.secondCh_Name.add(ch_name);
				String purView = secondChannel.get(i).purview;
				ChannelCategoryGlobal.secondPurview.add(purView);
			}
			for (int i = 0; i < myChannelSize; i++) {
				String ch_id = myChannel.get(i).ch_id;
				ChannelCategoryGlobal.myCh_Id.add(ch_id);
				String ch_name = myChannel.get(i).ch_name;
				ChannelCategoryGlobal.myCh_Name.add(ch_name);
				String purView = myChannel.get(i).purview;
				ChannelCategoryGlobal.myPurview.add(purView);
			}
		}
		return dataSource.code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 200) {
			Intent intent = new Intent("com.melrotix.home.action.CHANNEL_CATEGORY");
			context.sendBroadcast(intent);
		} else if(result == 12){
			Utils.showToast(context, R.string.ip_is_invalid, Toast.LENGTH_LONG);
		}
		else {
			Intent intent = new Intent("com.melrotix.home.action.CHANNEL_CATEGORY_FAIL");
			context.sendBroadcast(intent);
		}
	}
}
