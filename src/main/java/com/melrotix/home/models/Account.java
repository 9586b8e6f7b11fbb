/*
 * Holds an account's identity, token and role, with each string field starting empty rather than
 * null.
 */
package com.melrotix.home.models;

public class Account {
	public String uid;
	public String nick;
	public String email;
	public int status;
	public String token;
	public String role_id;
	public String role_type;
	
	public Account() {
		uid = "";
		nick = "";
		email = "";
		status = 0;
		token = "";
		role_id = "";
		role_type = "";
	}
}
