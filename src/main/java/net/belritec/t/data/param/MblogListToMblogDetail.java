/*
 * Static position of the list item whose detail screen was opened, shared between the list and the
 * detail screen.
 */
package net.belritec.t.data.param;

/**
 * 列表中打开详情的微博位置
 */
public class MblogListToMblogDetail {
	public static int whichPosition;
}
