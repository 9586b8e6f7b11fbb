/*
 * Lazily created singleton that keeps the context from its first getInstance call. isEffective
 * tests a timestamp in milliseconds against a lifetime in seconds: a time 90 s old with cacheTime
 * 60 gives 90 > 60, false. clear wipes the stored user info and then the whole app directory.
 */
package net.belritec.t.cache;

import android.content.Context;

import desire.FileUtil;

import net.belritec.t.logic.UserLogic;
import net.belritec.t.utils.AppDirHelper;

public class Cache {
	private static Cache instance;
	private Context m_Context;
	
	public Cache(Context paramContext) {
		this.m_Context = paramContext;
	}

	public static Cache getInstance(Context paramContext) {
		if (instance == null) {
			instance = new Cache(paramContext);
		}
		return instance;
	}
	
	public static boolean isEffective(long time, int cacheTime) {
		Long addTime = Long.valueOf(time);
		Long curTime = Long.valueOf(System.currentTimeMillis());
		Long timeInterval = Long.valueOf((curTime.longValue() - addTime.longValue()) / 1000L);
		boolean effective = timeInterval.longValue() <= cacheTime;
		return effective;
	}

	public void clear() {
		UserLogic userLogic = new UserLogic(m_Context);
		userLogic.clearUserInfo();
		FileUtil.clearDir(AppDirHelper.getNetInstance(m_Context)
				.getAppDir().getAbsolutePath());
	}
}
