/*
 * Holds a logged-in account's identity, session token and role; the strings start empty and status
 * starts at zero.
 */
package net.belritec.t.models;

/**
 * 用户登录账号信息
 */
public class Account {
	public String uid = "";
	public String nick = "";
	public String email = "";
	public int status = 0;
	public String token = "";
	public String role_id = "";
	public String role_type = "";
}
