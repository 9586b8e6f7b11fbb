package net.belritec.t.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.belritec.t.service.NotificationCenterService;
import net.belritec.t.service.TopNotificationService;

public class BootBroadcastReceiver extends BroadcastReceiver {  
	
	
    @Override
    public void onReceive(Context context, Intent intent) {  
		// Starts both background pollers; each service ignores a repeated start while its own
		// isAlive flag is still set.
		Intent intent_topNotification = new Intent(context, TopNotificationService.class);
		context.startService(intent_topNotification);
		
		Intent intent_notificationCenter = new Intent(context, NotificationCenterService.class);
		context.startService(intent_notificationCenter);
				
    }
}
