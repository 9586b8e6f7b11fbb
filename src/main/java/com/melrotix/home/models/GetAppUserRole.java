/*
 * Holds a role id and role type as strings, null until set.
 */
package com.melrotix.home.models;

public class GetAppUserRole {
	public String role_id ;
	public String role_type ;
}
