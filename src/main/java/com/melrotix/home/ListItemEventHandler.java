/*
 * Callbacks for list item events by position, plus showing and hiding a progress bar.
 */
package com.melrotix.home;

public interface ListItemEventHandler
{
	public void handleListItemEvent(int pos,int type);
	public void handleListItemEvent(int pos,String type);
	
	public void showProgressBar();
	public void dismissProgressBar();
}
