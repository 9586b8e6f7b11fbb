/*
 * Holds the email, password and nickname for registration and turns them into the request map.
 */
package net.belritec.t.data.param;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册参数(确认密码已在界面中检查)
 */
public class RegisterParam {
	public String email;
	public String pwd;
	public String nick;

	/**
	 * Neither the context nor confirmPwd is stored.
	 */
	public RegisterParam(Context context, String email, String pwd, String confirmPwd, String nick) {
		this.email = email;
		this.pwd = pwd;
		this.nick = nick;
	}

	/**
	 * The map keys differ from the field names: pwd is sent as "password" and nick as "nickname".
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", email);
		map.put("password", pwd);
		map.put("nickname", nick);
		return map;
	}
}
