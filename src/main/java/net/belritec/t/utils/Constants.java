package net.belritec.t.utils;

/**
 * 全局常量与运行时状态
 */
public class Constants {
	/** 用户角色类型，"admin" 可删除他人微博/评论 */
	public static String ROLE_TYPE = "";

	/** 用户角色 id，与频道的 purview 比较，决定能否在频道发布 */
	public static String ROLE_ID = "";

	/** 服务器轮询间隔（毫秒） */
	public static int AJAX_TIME = 45000;

	/** 0：允许上传头像；1：头像由 UCenter 管理，不允许上传 */
	public static int UC_FACE = 0;

	/** 注册状态 */
	public static String REGSTATUS = "";

	/** 程序是否在后台：null 未知，true 后台，false 前台 */
	public static Boolean APP_IS_BACK = null;

	/** 消息页要打开的子页：-1 无，300 @我，301 评论，302 私信 */
	public static int APP_IS_START = -1;

	/** 推荐微博通知的轮询间隔（毫秒） */
	public static long NOTIFICATION_TIME = 10 * 60 * 1000L;

	/** 是否播放操作声音（设置项 sound） */
	public static boolean OPERATION_SOUND = true;
}
