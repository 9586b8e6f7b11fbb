package com.melrotix.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrotix.home.service.NotificationCenterService;
import com.melrotix.home.service.TopNotificationService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {	
		//手机启动时，启动顶部通知service服务
		context.startService(new Intent(context,TopNotificationService.class));
		// Both services are started on every boot broadcast. Their static isAlive flags keep a
		// repeated start from launching a second polling thread.
		context.startService(new Intent(context,NotificationCenterService.class));
	}
}
