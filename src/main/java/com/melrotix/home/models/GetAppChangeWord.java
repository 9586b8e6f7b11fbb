/*
 * Holds six string fields, all null until assigned.
 */
package com.melrotix.home.models;

public class GetAppChangeWord {
	public String account;
	public String weiqun ;
	public String p_weibo ;
	public String n_weibo ;
	public String username ;
	public String dig ;
	
}
