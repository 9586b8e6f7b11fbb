/*
 * Two int codes for the kind of group list; they are static but not final.
 */
package com.melrotix.home.models;

public class QunListType {
	public static int TYPE_MY_QUNLIST = 0;
	public static int TYPE_ONE_QUNLIST = 1;
}
