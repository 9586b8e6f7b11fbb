/*
 * A user's profile and session token, filled from a JSON reply by initFromString. That method
 * parses the string, copies fields from its "result" object into this instance and returns this.
 * It returns null if any expected key is missing or has the wrong type.
 */
package com.melrotix.home.models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModels implements Serializable {
	private static final long serialVersionUID = 1L;
    public String name;
    public int gender;
    public String face;
    public String nick;
    public String uid;
    public String password;
    public String signature;
    public String token;
    public int status;
    
    public User() {
    }
    
    public User(String nick, String uid, int gender, String signature) {
    	this.nick = nick;
    	this.uid = uid;
    	this.gender = gender;
    	this.signature = signature;
    }
    
    /**
     * Fields are assigned one at a time, so fields read before a failure stay set on this object
     * even when null is returned.
     */
    public User initFromString(String str) {
		String json_info = str.trim();
		User user = this;
		try {
			// The parsed reply replaces the inherited parser and stays on the object afterwards.
			parser = new JSONObject(json_info);
			JSONObject value = parser.getJSONObject("result");
			user.name = value.getString("username").toString();
			Log.v("Error",user.name);
			user.nick = value.getString("nick");
			user.uid = value.getString("uid");
			user.gender = value.getInt("gender");
			user.signature = value.getString("signature");
			// The token is read from the jsg_session key.
			user.token = value.getString("jsg_session");
		} catch (JSONException e) {
			Log.e("Error", "Parse User Info Error");
			user = null;
		}
		return user;
	}
}
