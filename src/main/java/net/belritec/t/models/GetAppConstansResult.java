/*
 * Groups app-wide settings with a nested wording object and user role. Both are created in the
 * constructor, so they are not null on a new instance.
 */
package net.belritec.t.models;

public class GetAppConstansResult {
	public GetAppChangeWord changeWord;
	public int ajax_time;
	public String regstatus;
	public int uc_face;
	public int channel_must;
	public GetAppUserRole user_role;  

     public GetAppConstansResult(){
        changeWord=new GetAppChangeWord();
        user_role=new GetAppUserRole();
    }
}
