/*
 * Static home-screen list type, starting as "home" and shared across screens.
 */
package net.belritec.t.data.param;

/**
 * 首页当前选中的类型
 */
public class ScrollHomeSelectType {
	public static String homeType = "home";
}
