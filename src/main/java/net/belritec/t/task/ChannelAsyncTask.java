/*
 * Loads the channel categories in the background, copies them into static fields of
 * ChannelCategoryGlobal, and reports the outcome by broadcast. doInBackground repeats the
 * controller call while the code is 600, and refills the global data only when the code is 200 and
 * the first parameter is "all". onPostExecute then broadcasts CHANNEL_CATEGORY for 200, shows a
 * toast for 12, and broadcasts CHANNEL_CATEGORY_FAIL for any other code.
 */
package net.belritec.t.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.datasource.ChannelCategoryDataSource;
import net.belritec.t.models.Channel;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;

/**
 * 获取频道分类的异步任务
 *
 */
public class ChannelAsyncTask extends AsyncTask<String, Void, Integer> {

	public Context context;

	public String categoryType;

	/**
	 * Sent with every request, including retries; it stays empty unless the caller adds pairs
	 * before execute.
	 */
	public List<NameValuePair> otherParams;

	public NameValuePair nameValuePair;

	public ChannelCategoryDataSource dataSource;

	public ChannelAsyncTask(Context context) {
		this.context = context;
		otherParams = new ArrayList<NameValuePair>();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// execute must get at least one string, or params[0] throws.
		categoryType = params[0];
		// Code 600 is retried immediately, with no delay and no retry limit.
		do {
			dataSource = Controller.getInstance(context).getChannelCategory(
					otherParams);
		} while (dataSource.code == 600);
		if (dataSource.code == 200) {
			// For any other category type the response is fetched but the globals are left
			// untouched; the code is still returned.
			if (categoryType.equals("all")) {
				// 赋值给全局变量
				ChannelCategoryGlobal.channelCategory = dataSource.channelCategory;
				List<Channel> firstData = dataSource.channelCategory.first;
				List<Channel> secondData = dataSource.channelCategory.second;
				List<Channel> myData = dataSource.channelCategory.mychannel;
				ChannelCategoryGlobal.firstChannel = firstData;
				ChannelCategoryGlobal.secondChannel = secondData;
				ChannelCategoryGlobal.myChannel = myData;
				// 频道的数量
				ChannelCategoryGlobal.channelFirstNum = firstData.size();
				ChannelCategoryGlobal.channelSecondNum = secondData.size();
				ChannelCategoryGlobal.channelMyNum = myData.size();

				// 将频道的信息转换到数组里面保存
				int first = firstData.size();
				int second = secondData.size();
				int my = myData.size();
				// Clearing first makes the lists mirror only the latest response instead of piling
				// up entries from earlier runs.
				ChannelCategoryGlobal.firstCh_Id.clear();
				ChannelCategoryGlobal.firstCh_Name.clear();
				ChannelCategoryGlobal.firstPurview.clear();
				// The three lists are filled in step, so index i in the id, name and purview lists
				// refers to the same channel; three channels give three entries in each list.
				for (int i = 0; i < first; i++) {
					String ch_id = firstData.get(i).ch_id;
					ChannelCategoryGlobal.firstCh_Id.add(ch_id);
					String ch_name = firstData.get(i).ch_name;
					ChannelCategoryGlobal.firstCh_Name.add(ch_name);
					String purview = firstData.get(i).purview;
					ChannelCategoryGlobal.firstPurview.add(purview);
				}
				ChannelCategoryGlobal.secondCh_Id.clear();
				ChannelCategoryGlobal.secondCh_Name.clear();
				ChannelCategoryGlobal.secondPurview.clear();
				for (int i = 0; i < second; i++) {
					String ch_id = secondData.get(i).ch_id;
					ChannelCategoryGlobal.secondCh_Id.add(ch_id);
					String ch_name = secondData.get(i).ch_name;
					ChannelCategoryGlobal.secondCh_Name.add(ch_name);
					String purview = secondData.get(i).purview;
					ChannelCategoryGlobal.secondPurview.add(purview);
				}
				ChannelCategoryGlobal.myCh_Id.clear();
				ChannelCategoryGlobal.myCh_Name.clear();
				ChannelCategoryGlobal.myPurview.clear();
				for (int i = 0; i < my; i++) {
					String ch_id = myData.get(i).ch_id;
					ChannelCategoryGlobal.myCh_Id.add(ch_id);
					String ch_name = myData.get(i).ch_name;
					ChannelCategoryGlobal.myCh_Name.add(ch_name);
					String purview = myData.get(i).purview;
					ChannelCategoryGlobal.myPurview.add(purview);
				}
			}
		}
		// The code is returned for every category type, and onPostExecute reacts to it on the UI
		// thread.
		return dataSource.code;
	}

	@Override
	protected void onPostExecute(Integer ret) {
		if (ret == 200) {
			Intent intent = new Intent("net.belritec.t.action.CHANNEL_CATEGORY");
			context.sendBroadcast(intent);
		} else if (ret == 12) {
			Utils.showToast(context, R.string.ip_is_invalid, Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent(
					"net.belritec.t.action.CHANNEL_CATEGORY_FAIL");
			context.sendBroadcast(intent);
		}
	}

}
