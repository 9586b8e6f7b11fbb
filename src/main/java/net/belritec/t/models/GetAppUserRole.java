/*
 * Pairs a role id with its type name as strings, both null by default.
 */
package net.belritec.t.models;

public class GetAppUserRole {
	
	//用户角色id
	public String role_id; 
	//此id的名称
	public String role_type;
}
