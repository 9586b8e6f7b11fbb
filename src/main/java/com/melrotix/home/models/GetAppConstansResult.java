/*
 * Holds app-wide settings; the constructor creates both nested objects, so they are not null right
 * after construction.
 */
package com.melrotix.home.models;

public class GetAppConstansResult {
	public GetAppChangeWord changeWord;
	public String regstatus ;
	public GetAppUserRole user_role ;
	public int uc_face ;
	public int channel_must ;
	public int ajax_time ;
	
	public GetAppConstansResult() {
		changeWord=new GetAppChangeWord();
		user_role=new GetAppUserRole();
	}
}
