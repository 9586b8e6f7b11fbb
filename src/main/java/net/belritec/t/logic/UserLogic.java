/*
 * Serves user profiles through a local SQLite table that caches server responses, and forwards
 * profile edits and avatar uploads to the network layer. Unless refresh is set, getUserInfo reads
 * the row with fetchUser first and uses it while its dateline is within the three-day limit.
 * Otherwise it asks the server and stores a successful result with addUser. Each database method
 * opens the helper's writable database and closes it before its normal return. clearUserInfo
 * empties the table, so the next lookup goes to the server.
 */
package net.belritec.t.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.belritec.t.cache.Cache;
import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.data.param.ProfileParam;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.datasource.UserInfoDataSource;
import net.belritec.t.models.UserInfo;
import net.belritec.t.net.NetCenter;

public class UserLogic extends BaseLogic {
	/**
	 * Every query and write here targets this table, so changing the name points all of them at a
	 * different table.
	 */
	private static final String TABLE_USERINFO = "jsg_userinfo_version_two";
	public Context m_Context;

	public UserLogic(Context context) {
		super(context);
		m_Context = context;
	}

	public UserInfoDataSource getUserInfo(String uid, boolean refresh) {
		// A null nick means that when the uid is empty or "0", fetchUser finds no key and returns
		// null, and the request goes to the server.
		return getUserInfo(new FetchUserParam(uid, null), refresh);
	}

	public UserInfoDataSource getUserInfo(FetchUserParam param, boolean refresh) {
		UserInfoDataSource dataSource = null;
		UserInfo userInfo = null;
		// A refresh skips the local read, so even a fresh cached row is replaced by a server
		// request.
		if(!refresh){
			userInfo = fetchUser(param);
		}
		// 缓存有效期为3天
		if (!refresh && userInfo != null
				&& Cache.isEffective(userInfo.dateline, 3 * 24 * 3600)) {
			// Builds a success result with code 200, so callers see a cache hit the same way they
			// see a server success.
			dataSource = new UserInfoDataSource();
			dataSource.userInfo = userInfo;
			dataSource.code = 200;
		} else {
			dataSource = NetCenter.getNetInstance(c).getUserInfo(param);
			// Only a 200 response is written to the cache; a failure leaves any existing row
			// untouched.
			if (dataSource.code == 200) {
				addUser(dataSource.userInfo);
			}
		}
		return dataSource;
	}

	public void addUser(UserInfo userInfo) {
		if (userInfo != null) {
			SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
			// Values are listed in the same order as the columns in the statement below; the last
			// one stamps the row with the current time in milliseconds, which fetchUser reads back
			// as dateline.
			Object[] args = {userInfo.uid, userInfo.nick, userInfo.gender,
					userInfo.face, userInfo.face_original, userInfo.mblog_num,
					userInfo.follower_num, userInfo.fans_num,
					userInfo.topic_num, userInfo.signature, userInfo.aboutme,
					userInfo.province, userInfo.city,
					System.currentTimeMillis() };
			// Fourteen placeholders match the fourteen listed columns one to one, so adding or
			// removing a column means changing both the list and the args array.
			DB.execSQL(
					"REPLACE INTO "
							+ TABLE_USERINFO
							+ "(uid, nick, gender, face, face_original, mblog_num, "
							+ "follower_num, fans_num, topic_num, " +
									"signature,aboutme, province, city, dateline) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
			DB.close();
		}
	}

	public UserInfo fetchUser(FetchUserParam param) {
		UserInfo userInfo = null;
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		Cursor cursor = null;
		// A uid takes priority over a nick, and a uid of "0" counts as no uid: uid "0" with nick
		// "abc" is looked up by nick.
		if (param.uid != null && !TextUtils.isEmpty(param.uid)&&!param.uid.equals("0")) {
			cursor = DB.rawQuery("SELECT * FROM " + TABLE_USERINFO
					+ " WHERE uid=?", new String[] { param.uid });
		} else if (param.nick != null && !TextUtils.isEmpty(param.nick)) {
			cursor = DB.rawQuery("SELECT * FROM " + TABLE_USERINFO
					+ " WHERE nick=?", new String[] { param.nick });
		} else {
			// With neither key set, null is returned and getUserInfo treats it as a cache miss.
			return null;
		}

		if (cursor != null && cursor.getCount() > 0) {
			// Only the first matching row is read, which matters when several rows share a nick.
			if (cursor.moveToFirst()) {
				userInfo = new UserInfo();
				userInfo.uid = cursor.getString(cursor.getColumnIndex("uid"));
				userInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
				userInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
				userInfo.face = cursor.getString(cursor.getColumnIndex("face"));
				userInfo.face_original = cursor.getString(cursor
						.getColumnIndex("face_original"));
				userInfo.mblog_num = cursor.getInt(cursor
						.getColumnIndex("mblog_num"));
				userInfo.follower_num = cursor.getInt(cursor
						.getColumnIndex("follower_num"));
				userInfo.fans_num = cursor.getInt(cursor
						.getColumnIndex("fans_num"));
				userInfo.topic_num = cursor.getInt(cursor
						.getColumnIndex("topic_num"));
				userInfo.signature = cursor.getString(cursor
						.getColumnIndex("signature"));
				userInfo.aboutme = cursor.getString(cursor.getColumnIndex("aboutme"));
				userInfo.province = cursor.getString(cursor.getColumnIndex("province"));
				userInfo.city = cursor.getString(cursor.getColumnIndex("city"));
				// Fields not stored in the table, such as favorite_num, vip_pic, the relation
				// flags and role, keep their UserInfo defaults on a cache hit.
				userInfo.dateline = cursor.getLong(cursor
						.getColumnIndex("dateline"));
			}
		}
		cursor.close();
		DB.close();
		return userInfo;
	}

	public int edit(ProfileParam pp)
	{
		OperationDataSource ods = NetCenter.getNetInstance(m_Context).editProfile(pp);
		return ods.code;
	}
	
	public int upLoadFace(String filePath)
	{
		OperationDataSource ds = NetCenter.getNetInstance(m_Context).upLoadFace(filePath);
		return ds.code;
	}
	
	public void clearUserInfo() {
        SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
        // Removes every cached profile, not just one user's row.
        DB.execSQL("DELETE FROM " + TABLE_USERINFO);
        DB.close();
    }

}
