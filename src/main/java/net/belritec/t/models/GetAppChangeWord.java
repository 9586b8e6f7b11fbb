/*
 * Holds six string fields, all null until assigned, carried inside GetAppConstansResult.
 */
package net.belritec.t.models;

public class GetAppChangeWord {
	public String account;
	public String username;
	public String p_weibo;
	public String n_weibo;
	public String weiqun;
	public String dig;
}
