package com.melrotix.home.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melrotix.home.data.param.RegisterParam;
import com.melrotix.home.datasource.AccountDataSource;
import com.melrotix.home.models.Account;
import com.melrotix.home.net.NetCenter;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.ApiUtils;
import com.melrotix.home.utils.Utils;

import desire.net.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description : 用户登陆注册管理类
 */
public class AccountLogic extends BaseLogic {

    /**
     * Every stored account is a row in this table. status=1 marks the single account that
     * autoLogin and getLoginAccount pick up.
     */
    private static final String TABLE_ACCOUNT = "jsg_account";

    public Context m_Context;

    public AccountLogic(Context context) {
        super(context);
        m_Context = context;
    }

    /**
     * Uses the token stored for this nick first, and asks the server with the password only when
     * none is stored. Returns the login reply code, an error code from the token reply, or 600
     * when the stored login is refused with code 13.
     */
    public int switchAccount(String nick, String passwd) {
        String token = getTokenByUserName(nick);
        System.out.println("数据库里有没有token----->"+token);
        if (token == null) {
            String tokenResponse = Utils.getToken(nick, passwd);
            System.out.println("向服务器取得的token是多少----->"+tokenResponse);
            // A "600" reply is not parsed, so token stays null for the login below.
            if (!tokenResponse.equals("600")) {
                HashMap<String, Object> tokenMap = Utils.json2HashMap(tokenResponse);
                if (tokenMap != null && tokenMap.size() > 0) {
                    // A "code" key means the token request was refused. Its value must be a
                    // numeric string, or parseInt throws.
                    if (tokenMap.get("code") != null) {
                        // 返回服务器错误码
                        return Integer.parseInt((String) tokenMap.get("code"));
                    } else {
                        token = (String) tokenMap.get("access_token");
                    }
                }
            }
        }
        String loginUrl = ApiUtils.getInstance(m_Context).getLoginApi();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("__API__[access_token]", token);
        params.put("__API__[app_key]", "YOUR_APP_KEY");
        params.put("__API__[output]", "json");
        params.put("__API__[auth_type]", "oauth2");
        System.out.println("aaaaaaaatoken----->"+token);        
        String responseStr = HttpUtil.post(loginUrl,params);
        
        AccountDataSource ds = new AccountDataSource();
        ds.fromJson(responseStr);
        int code = ds.code;
        if (code == 200) {
            // The login reply does not carry the token, so the one used for this request is
            // attached before saving.
            ds.account.token = token;
            this.save(ds);
        } else if (code == 13) {
            deleteByNick(nick);
            code = 600;
        }
        return code;
    }

    /**
     * Makes the given account the active row and the current account. A null account or one
     * without a token is ignored.
     */
    public void switchAccount(Account account) {
        if (account == null || TextUtils.isEmpty(account.token)) {
            return;
        }
        addAccount(account);
        AccountUtils.set(account);
    }
    
    /**
     * 
     * @description 注册
     * @param registerParam
     * @return
     */
    public int register(RegisterParam registerParam) {
        Map<String, Object> map = registerParam.toMap();
        AccountDataSource ads = NetCenter.getNetInstance(m_Context).register(map);
        this.save(ads);
        return ads.code;
    }

    /**
     * Only a 200 reply whose account has a token is stored. Any other reply leaves the table and
     * the current account unchanged.
     */
    protected void save(AccountDataSource ds) {
        if (ds.code == 200) {
            Account account = ds.account;
            if (null != account && !TextUtils.isEmpty(account.token)) {
                addAccount(account);
                AccountUtils.set(account);
            }
        }
    }
    
    /**
     * Returns null when no row has this nick. If several rows share the nick, the last one read
     * wins.
     */
    public String getTokenByUserName(String nick) {
        String token = null;

        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();

        // 调用moveToNext()一行一行读取数据，（每循环一次，指针向下移动一行）当指针移动到数据库表的最后一个位置时，结束循环。
        Cursor cursor = db.query(TABLE_ACCOUNT, 
                new String[] { "token" },
                "nick=?", 
                new String[] { nick }, null, null, null);

        while (cursor.moveToNext()) {
            // 调用getColumnIndex(String columnName)方法，获取该列在当前行对应的索引值。
            String tempToken = cursor.getString(cursor.getColumnIndex("token"));
            token = tempToken;
        }
        // clean context
        cursor.close();
        db.close();
        return token;
    }
    
    /**
     * 添加一个用户
     * 
     * @param account
     */
    public void addAccount(Account account) {
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        String uid = account.uid;
        String selectCountSql = "SELECT COUNT(*) FROM " + TABLE_ACCOUNT + " WHERE uid=?";
        Cursor c = db.rawQuery(selectCountSql, new String[] { uid });
        int num = 0;
        if (null != c && c.getCount() > 0) {
            c.moveToFirst();
            num = c.getInt(0);
        }

        // set all status to 0
        db.execSQL("UPDATE " + TABLE_ACCOUNT + " SET status=0");
        if (num == 0) {
            // insert
            Integer uidInter = new Integer(uid);
            Integer statusInter = new Integer(1);
            String sql = "INSERT INTO " + TABLE_ACCOUNT 
                    + "(uid,nick,email,status,token) VALUES(?,?,?,?,?)";
            Object[] param = new Object[] { uidInter, account.nick, account.email, statusInter, account.token };
            db.execSQL(sql, param);
        } else {
            // update
            db.execSQL("UPDATE " + TABLE_ACCOUNT + " SET status=1 WHERE uid=?", new Object[] { uid });
        }

        c.close();
        db.close();
    }

    /**
     * @description : 自动登陆
     * @return
     */
    public boolean autoLogin() {
        boolean result = false;
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT + " WHERE status=1", null);
        if (c != null && c.moveToFirst()) {
            Account account = new Account();
            account.uid = String.valueOf(c.getInt(c.getColumnIndex("uid")));
            account.nick = c.getString(c.getColumnIndex("nick"));
            account.email = c.getString(c.getColumnIndex("email"));
            account.status = c.getInt(c.getColumnIndex("status"));
            account.token = c.getString(c.getColumnIndex("token"));
            AccountUtils.set(account);
            result = true;
        }
        c.close();
        db.close();
        return result;
    }

    /**
     * Never returns null. When no row is active, the Account has only default field values.
     */
    public Account getLoginAccount() {
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT + " WHERE status=1", null);
        Account account = new Account();
        if (c != null && c.moveToFirst()) {
            account.uid = String.valueOf(c.getInt(c.getColumnIndex("uid")));
            account.nick = c.getString(c.getColumnIndex("nick"));
            account.email = c.getString(c.getColumnIndex("email"));
            account.status = c.getInt(c.getColumnIndex("status"));
            account.token = c.getString(c.getColumnIndex("token"));
        }
        c.close();
        db.close();
        return account;
    }

    /**
     * get account list
     * 
     * @return
     */
    public List<Account> getList() {
        List<Account> result = new ArrayList<Account>();
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        // The active account, if any, comes first.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ACCOUNT + " ORDER BY status DESC", null);
        Account account;
        if (c != null) {
            while (c.moveToNext()) {
                account = new Account();
                account.uid = String.valueOf(c.getInt(c.getColumnIndex("uid")));
                account.nick = c.getString(c.getColumnIndex("nick"));
                account.email = c.getString(c.getColumnIndex("email"));
                account.status = c.getInt(c.getColumnIndex("status"));
                account.token = c.getString(c.getColumnIndex("token"));
                result.add(account);
            }
        }
        c.close();
        db.close();
        return result;
    }

    public void delete(String uid) {
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ACCOUNT + " WHERE uid=?", new Object[] { uid });
        db.close();
    }
    
    public void deleteByNick(String nick){
        SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ACCOUNT + " WHERE nick=?", new Object[] { nick });
        db.close();        
    }
    
    /**
     * 
     * @description 退出系统
     */
    public void logout() {
    }

}
