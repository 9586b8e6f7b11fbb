/*
 * Keeps the device's accounts in a local table and logs in against the server. switchAccount(nick,
 * password) reuses a stored token or fetches one with Utils.getToken, then posts it to the login
 * API. On code 200 it hands the result to save, which writes the row through addAccount and makes
 * it current with AccountUtils.set. The status column holds the login state: addAccount sets every
 * row to 0 and then its own uid to 1, so autoLogin, getLoginAccount and getList find the current
 * account as the status=1 row. Every database method opens the writable database from BaseLogic's
 * helper and closes it before returning.
 */
package net.belritec.t.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import desire.net.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.datasource.AccountDataSource;
import net.belritec.t.models.Account;
import net.belritec.t.net.NetCenter;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

/**
 * Account Factory.
 * 
 */
public class AccountLogic extends BaseLogic{

	/**
	 * Same context as BaseLogic.c; used here to reach ApiUtils and NetCenter.
	 */
	public Context m_Context;
	/**
	 * Every query here uses this table, with columns uid, nick, email, status and token; a status
	 * of 1 marks the current account.
	 */
	private static final String TABLE_ACCOUNT = "jsg_account";

	public AccountLogic(Context context) {
		super(context);
		m_Context = context;

	}

	/**
	 * 切换账户，返回错误吗，返回200为成功登陆
	 * 
	 * @param nick
	 * @param password
	 * @return
	 */
	public int switchAccount(String nick, String password) {
		// A stored token for this nick skips the token request; only a null result leads to a
		// fresh fetch with the password.
		String token = getTokenByUserName(nick);
		System.out.println("数据库里有没有token----->" + (token != null));
		if (token == null) {
			String result = Utils.getToken(nick, password);
			System.out.println("向服务器取得的token是多少----->" + (result != null));
			if (!result.equals("600")) {
				HashMap<String,Object> json2HashMap = Utils.json2HashMap(result);
				if (json2HashMap != null && json2HashMap.size() > 0) {

					// A "code" key in the token response ends the call with that code, parsed from
					// a String, and no login post is made; otherwise access_token becomes the
					// token.
					if (json2HashMap.get("code") != null) {

						return Integer.parseInt((String)json2HashMap.get("code"));
					} else {
						token = (String)json2HashMap.get("access_token");
					}
				}

			}

		}

		String requestUrl = ApiUtils.getInstance(m_Context).getLoginApi();

		String apikey = "YOUR_APP_KEY";
		HashMap<String, String> params = new HashMap<String, String>();
		// 拼装一个OAuth2.0的验证方式
		params.put("__API__[access_token]", token);
		params.put("__API__[app_key]", apikey);
		params.put("__API__[output]", "json");
		params.put("__API__[auth_type]", "oauth2");
		System.out.println("aaaaaaaatoken----->" + (token != null));
		String a = HttpUtil.post(requestUrl, params);

		AccountDataSource accountDataSource = new AccountDataSource();
		accountDataSource.fromJson(a);
		int code = accountDataSource.code;
		if (code == 200) {
			// The token is copied onto the parsed account because save skips any account whose
			// token is empty.
			accountDataSource.account.token = token;
			save(accountDataSource);
			// 登录成功了
		} else if (code == 13)
		{
			// Code 13 removes the stored row for this nick, so the next call finds no token and
			// asks Utils.getToken again; the caller gets 600 instead of 13.
			this.deleteByNick(nick);

			return 600;

		}

		return code;
	}
	
	/**
	 * Makes an already built account current without a server call; it is ignored when null or
	 * when its token is empty.
	 */
	public void  switchAccount(Account account){
		if( account!=null && ! TextUtils.isEmpty( account.token) ){
			addAccount( account );
			AccountUtils.set( account );
		}
		
	}
	

	/**
	 * 注册，返回错误码，200为成功
	 * 
	 * @param reg
	 */
	public int register(RegisterParam reg) {
		Map<String, Object> params = reg.toMap();

		// save stores the account only when the code is 200, so a failed registration leaves the
		// table unchanged; the code is returned either way.
		AccountDataSource accountDataSource = NetCenter.getNetInstance(
				m_Context).register(params);
		save(accountDataSource);

		return accountDataSource.code;
	}

	/**
	 * 登录成功后对返回登录结果数据的相关处理，如保存到数据库等
	 */
	protected void save(AccountDataSource accountDataSource) {

		if (accountDataSource.code == 200) {
			Account account = accountDataSource.account;
			if (account != null && !TextUtils.isEmpty(account.token)) {
				addAccount(account);
				AccountUtils.set(account);
			}
		}
	}
	
	/**
	 * 根据传过来的username 查询数据库 看是否有该用户 并获取token
	 * 
	 */
	public String getTokenByUserName(String username) {
		String token = null;
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		Cursor cursor = DB.query(TABLE_ACCOUNT, new String[] { "token" },
				"nick=?", new String[] { username }, null, null, null);
		// If several rows share the nick, the loop keeps the token of the last row the cursor
		// returns; with no row the result is null.
		while (cursor.moveToNext()) {
			token = cursor.getString(cursor.getColumnIndex("token"));
		}
		cursor.close();
		DB.close();
		return token;
		
	}


	public void addAccount(Account account) {
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		String uid = account.uid;
		Cursor queryCursor = DB.rawQuery("SELECT COUNT(*) FROM "
				+ TABLE_ACCOUNT + " WHERE uid=?", new String[] { uid });
		int recNum = 0;
		if (queryCursor != null && queryCursor.getCount() > 0) {
			queryCursor.moveToFirst();
			recNum = queryCursor.getInt(0);
		}

		// 首先全部设为未登录状态
		DB.execSQL("UPDATE " + TABLE_ACCOUNT + " SET status=0");
		if (recNum == 0) {// 如果数据库不存在这个帐号，就插入，否则就设置状态即可
			// uid must parse as an integer; a non-numeric uid throws NumberFormatException after
			// every status has already been reset to 0.
			Integer uidInt = new Integer(uid);
			Integer statusInt = new Integer(1);
			DB.execSQL(
					"INSERT INTO "
							+ TABLE_ACCOUNT
							+ "(uid,nick,email,status,token) VALUES(?,?,?,?,?)",
					new Object[] { uidInt, account.nick, account.email,
							statusInt, account.token });
		} else {
			// An existing row keeps its stored nick, email and token; only its status changes.
			// Example: with uid 5 at status 1 and uid 7 at status 0, adding uid 7 leaves 5 at 0
			// and 7 at 1.
			DB.execSQL("UPDATE " + TABLE_ACCOUNT
					+ " SET status=1 WHERE uid=?", new Object[] { uid });
		}
		queryCursor.close();
		// 不用则关闭
		DB.close();
	}

	/**
	 * 自动登录，将数据库中当前状态的账号取出，如果存在的话，表示已经登录过 。
	 * 
	 * @return
	 */
	public boolean autoLogin() {
		boolean hasLoggedin = false;
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		Cursor queryCursor = DB.rawQuery("SELECT * FROM " + TABLE_ACCOUNT
				+ " WHERE status=1", null);
		// Only the first status=1 row is used; it becomes the current account in AccountUtils and
		// true is returned, while no match returns false and leaves AccountUtils untouched.
		if (queryCursor != null && queryCursor.moveToFirst()) {
			Account account = new Account();
			account.uid = String.valueOf(queryCursor.getInt(queryCursor
					.getColumnIndex("uid")));
			account.nick = queryCursor.getString(queryCursor
					.getColumnIndex("nick"));
			account.email = queryCursor.getString(queryCursor
					.getColumnIndex("email"));
			account.status = queryCursor.getInt(queryCursor
					.getColumnIndex("status"));
			account.token = queryCursor.getString(queryCursor
					.getColumnIndex("token"));
			AccountUtils.set(account);
			hasLoggedin = true;
		}
		queryCursor.close();
		// 不用则关闭
		DB.close();
		return hasLoggedin;
	}

	public Account getLoginAccount() {
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		Cursor queryCursor = DB.rawQuery("SELECT * FROM " + TABLE_ACCOUNT
				+ " WHERE status=1", null);
		// Never returns null: with no status=1 row the caller gets a new Account with unset
		// fields, and unlike autoLogin, AccountUtils is not updated.
		Account account = new Account();
		if (queryCursor != null && queryCursor.moveToFirst()) {
			account.uid = String.valueOf(queryCursor.getInt(queryCursor
					.getColumnIndex("uid")));
			account.nick = queryCursor.getString(queryCursor
					.getColumnIndex("nick"));
			account.email = queryCursor.getString(queryCursor
					.getColumnIndex("email"));
			account.status = queryCursor.getInt(queryCursor
					.getColumnIndex("status"));
			account.token = queryCursor.getString(queryCursor
					.getColumnIndex("token"));
		}
		queryCursor.close();
		// 不用则关闭
		DB.close();
		return account;
	}

	/**
	 * 获取全部账户，当前登录的排在前面
	 * 
	 * @return
	 */
	public List<Account> getList() {
		List<Account> accounts = new ArrayList<Account>();
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		// Sorting by status descending puts the status=1 row ahead of the others; SQLite decides
		// the order among the rest.
		Cursor queryCursor = DB.rawQuery("SELECT * FROM " + TABLE_ACCOUNT
				+ " ORDER BY status DESC", null);
		if (queryCursor != null) {
			while (queryCursor.moveToNext()) {
				Account account = new Account();
				account.uid = String.valueOf(queryCursor.getInt(queryCursor
						.getColumnIndex("uid")));
				account.nick = queryCursor.getString(queryCursor
						.getColumnIndex("nick"));
				account.email = queryCursor.getString(queryCursor
						.getColumnIndex("email"));
				account.status = queryCursor.getInt(queryCursor
						.getColumnIndex("status"));
				account.token = queryCursor.getString(queryCursor
						.getColumnIndex("token"));

				accounts.add(account);
			}
		}
		queryCursor.close();
		// 不用则关闭
		DB.close();
		return accounts;
	}

	/**
	 * 根据用户标识，删除
	 * 
	 * @param uid
	 */
	public void delete(String uid) {
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		DB.execSQL("DELETE FROM " + TABLE_ACCOUNT + " WHERE uid=?",
				new Object[] { uid });
		// 不用则关闭
		DB.close();
	}

	/**
	 * Removes every row with this nick; switchAccount calls it when the login returns code 13.
	 */
	public void deleteByNick(String nick) {
		SQLiteDatabase DB = dataBaseHelper.getWritableDatabase();
		DB.execSQL("DELETE FROM " + TABLE_ACCOUNT + " WHERE nick=?",
				new Object[] { nick });
		// 不用则关闭
		DB.close();
	}

	public void logout() {

	}
}
