/*
 * Reads and writes user profiles, using a local SQLite table as a cache in front of network calls
 * made through NetCenter. getUserInfo checks the cache with fetchUser unless a refresh is
 * requested, and it goes to the network when there is no row or the row is stale. Each successful
 * network answer is written back through addUser. edit and upLoadFace go straight to the network
 * and return only the response code, and clearUserInfo empties the table.
 */
package com.melrotix.home.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melrotix.home.cache.Cache;
import com.melrotix.home.data.param.FetchUserParam;
import com.melrotix.home.data.param.ProfileParam;
import com.melrotix.home.datasource.UserInfoDataSource;
import com.melrotix.home.models.UserInfo;
import com.melrotix.home.net.NetCenter;

public class UserLogic extends BaseLogic {
	/**
	 * Name of the local table that holds cached profile rows; every query in this class builds its
	 * SQL from it.
	 */
	private static final String TABLE_USERINFO = "jsg_userinfo_version_two";
	public Context m_Context;

	public UserLogic(Context context) {
		super(context);
		m_Context = context;
	}

	/**
	 * Looks up by uid only, because the nick in the param is null; if uid is empty or "0",
	 * fetchUser finds nothing and the call goes to the network.
	 */
	public UserInfoDataSource getUserInfo(String uid, boolean refresh) {
		FetchUserParam param = new FetchUserParam(uid, null);
		return getUserInfo(param, refresh);
	}

	/**
	 * A fresh cached row comes back wrapped with code 200. Otherwise the network result is
	 * returned as is, whatever its code. With refresh true the cache is not read, but it is still
	 * updated when the call succeeds.
	 */
	public UserInfoDataSource getUserInfo(FetchUserParam param, boolean refresh) {
		UserInfo userInfo = null;
		if (!refresh) {
			userInfo = fetchUser(param);
		}
		UserInfoDataSource ds = null;
		// cached entries stay valid for three days
		if (refresh || userInfo == null
				|| !Cache.isEffective(userInfo.dateline, 3 * 24 * 3600)) {
			ds = NetCenter.getNetInstance(c).getUserInfo(param);
			// Only a 200 answer is cached, so a failed fetch leaves any older row in place.
			if (ds.code == 200) {
				addUser(ds.userInfo);
			}
		} else {
			// Wraps the cached row so callers get the same shape as a network answer.
			ds = new UserInfoDataSource();
			ds.userInfo = userInfo;
			ds.code = 200;
		}
		return ds;
	}

	/**
	 * Writes or overwrites a row with REPLACE INTO, and the fourteen placeholders match the
	 * fourteen columns in order. dateline is set to the current time in milliseconds rather than
	 * taken from the object. Fields outside this column list are not stored.
	 */
	public void addUser(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		db.execSQL(
				"REPLACE INTO "
						+ TABLE_USERINFO
						+ "(uid, nick, gender, face, face_original, mblog_num, follower_num, fans_num, topic_num, signature,"
						+ "aboutme, province, city, dateline) "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { userInfo.uid, userInfo.nick, userInfo.gender,
						userInfo.face, userInfo.face_original,
						userInfo.mblog_num, userInfo.follower_num,
						userInfo.fans_num, userInfo.topic_num,
						userInfo.signature, userInfo.aboutme,userInfo.province,
						userInfo.city,System.currentTimeMillis() });
		db.close();
	}

	/**
	 * Prefers uid and uses nick only when uid is null, empty or "0"; if neither is usable it
	 * returns null without querying. Only the first matching row is read.
	 */
	public UserInfo fetchUser(FetchUserParam param) {
		UserInfo uinfo = null;
		Cursor c = null;
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		if (param.uid != null && !TextUtils.isEmpty(param.uid)
				&& !param.uid.equals("0")) {
			c = db.rawQuery("SELECT * FROM " + TABLE_USERINFO
					+ " WHERE uid=?", new String[] { param.uid });

		} else if (param.nick != null && !TextUtils.isEmpty(param.nick)) {
			c = db.rawQuery("SELECT * FROM " + TABLE_USERINFO
					+ " WHERE nick=?", new String[] { param.nick });
		} else {
			return uinfo;
		}
		// An empty result leaves uinfo null, which getUserInfo treats as a cache miss.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			uinfo = new UserInfo();
			uinfo.uid = c.getString(c.getColumnIndex("uid"));
			uinfo.nick = c.getString(c.getColumnIndex("nick"));
			uinfo.gender = c.getInt(c.getColumnIndex("gender"));
			uinfo.face = c.getString(c.getColumnIndex("face"));
			uinfo.face_original = c.getString(c
					.getColumnIndex("face_original"));
			uinfo.mblog_num = c.getInt(c.getColumnIndex("mblog_num"));
			uinfo.follower_num = c.getInt(c.getColumnIndex("follower_num"));
			uinfo.fans_num = c.getInt(c.getColumnIndex("fans_num"));
			uinfo.topic_num = c.getInt(c.getColumnIndex("topic_num"));
			uinfo.signature = c.getString(c.getColumnIndex("signature"));
			uinfo.aboutme = c.getString(c.getColumnIndex("aboutme"));
			uinfo.province = c.getString(c.getColumnIndex("province"));
			
			uinfo.city = c.getString(c.getColumnIndex("city"));
			uinfo.dateline= c.getLong(c
					.getColumnIndex("dateline"));
		}
		c.close();
		db.close();
		return uinfo;
	}

	/**
	 * Only the response code comes back; the cached row is not changed here, so getUserInfo may
	 * keep serving it until it expires or refresh is passed.
	 */
	public int edit(ProfileParam param) {
		return NetCenter.getNetInstance(m_Context).editProfile(
				param).code;
	}
	
	public int upLoadFace(String path){
		return NetCenter.getNetInstance(m_Context).upLoadFace(path).code;
	}
	/**
	 * Deletes every cached row, so the next getUserInfo for any user goes to the network.
	 */
	public void clearUserInfo(){
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		db.execSQL("DELETE FROM "+TABLE_USERINFO);
		db.close();
	}
}
