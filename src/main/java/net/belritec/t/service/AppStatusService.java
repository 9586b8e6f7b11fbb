package net.belritec.t.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import net.belritec.t.utils.Constants;

/**
 * 程序是否在前台
 *
 */
public class AppStatusService extends Service {
	 private ActivityManager activityManager;
	 private String packageName;
	 private Thread pollThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager=( ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName=getPackageName();
         
        // Only one poll thread runs per service; a start command while it is alive reuses it.
        if (pollThread == null || !pollThread.isAlive()) {
        pollThread = new Thread(){
        	public void run() {
        		 try {      
        			 	// Once a second this writes Constants.APP_IS_BACK, which the notice
        			 	// services read to decide whether to fetch.
        			 	while(true){
        		            Thread.sleep(1000);   
        		              if (isAppOnForeground()) {  
        		            	  Constants.APP_IS_BACK = false;  
        		              } else {  
        		            	  Constants.APP_IS_BACK = true;  
        		              }      
        		        } 
        		  } catch (Exception e) {  
        		        	  e.printStackTrace();  
        		  } 
        	}
        };
        pollThread.start();
        }
        
        
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (pollThread != null) {
			pollThread.interrupt();
			pollThread = null;
		}
		super.onDestroy();
	}
	
	 
	 private boolean isAppOnForeground() {
		 boolean isForegroound = false;
	        // Returns a list of application processes that are running on the
	        // device
	        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	                .getRunningAppProcesses();
	        // A null process list counts as background.
	        if (appProcesses == null)
	            return isForegroound;

	        // Foreground needs both a process name equal to the package name and foreground
	        // importance; any other importance counts as background.
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	            // The name of the process that this object is associated with.
	            if (appProcess.processName.equals(packageName)
	                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            	isForegroound =true;;
	            }
	        }
	        return isForegroound;
	    }
}
