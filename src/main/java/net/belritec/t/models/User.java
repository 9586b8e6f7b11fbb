/*
 * Holds a user's login identity and session token, and can fill them from a JSON response whose
 * fields sit under a result object.
 */
package net.belritec.t.models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String nick;
	public String uid;
	public int gender;
	public String password;
	public String signature;
	public int status;
	public String token;
	public String face;
	
	public User() {
		
	}
	
	public User(String paramNick, String paramUid,
			int paramGender, String paramSignature) {
		this.nick = paramNick;
		this.uid = paramUid;
		this.gender = paramGender;
		this.signature = paramSignature;
	}
	
	/**
	 * Fills this instance from the JSON text and returns it. It returns null if result or any read
	 * key is missing or has the wrong type, and fields assigned before the failure stay set on
	 * this object. name comes from the username key and token from jsg_session, and the input must
	 * be non-null because it is trimmed first.
	 */
	public User initFromString(String strJson) {
		strJson = strJson.trim();
		User paramUser = this;
		try {
			parser = new JSONObject(strJson);
			JSONObject jsonResult = parser.getJSONObject("result");
			
			paramUser.name = jsonResult.getString("username").toString();
			Log.v("Error",paramUser.name);
			paramUser.nick = jsonResult.getString("nick");
			paramUser.uid = jsonResult.getString("uid");
			paramUser.gender = jsonResult.getInt("gender");
			paramUser.signature = jsonResult.getString("signature");
			paramUser.token = jsonResult.getString("jsg_session");
		} catch (JSONException e) {
			Log.e("Error", "Parse User Info Error");
			paramUser = null;
		}
		return paramUser;
	}
	
}
