/*
 * Static flags and ids shared by the editor and the channel screens when publishing to a channel;
 * they start as false or null and nothing here resets them.
 */
package net.belritec.t.data.param;

/**
 * 发布到频道的相关设置
 */
public class ChannelEdit {
	// 编辑器可否选择频道
	public static boolean isCanSelectChannel;
	// 是否从频道进入编辑器
	public static boolean isFromChannel;
	// 要发布到的频道及其一级频道
	public static String publishToWhichChannel_ID;
	public static String publishTOWhichParent_ID;
	// 编辑器中选择的频道
	public static String wantPulishToWhichChannel_NAME;
	public static String wantPulishToWhichChannel_ID;
}
