/*
 * Pairs a user id with a nickname for fetching a user's profile.
 */
package net.belritec.t.data.param;

/**
 * 获取用户信息的参数，uid为空或"0"时用昵称
 */
public class FetchUserParam {
	public String uid;
	public String nick;

	public FetchUserParam(String uid, String nick) {
		this.uid = uid;
		this.nick = nick;
	}
}
