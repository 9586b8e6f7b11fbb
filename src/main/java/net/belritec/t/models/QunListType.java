/*
 * Supplies the codes 0 and 1, which select between the two group list kinds.
 */
package net.belritec.t.models;

public class QunListType {
	// 我的群列表
	public static int TYPE_MY_QUNLIST = 0;
	// 一个ID的群列表
	public static int TYPE_ONE_QUNLIST = 1;
}
