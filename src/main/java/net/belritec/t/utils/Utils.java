/*
 * Collects the app's static helpers: centered toasts, relative time text, highlighting of faces,
 * mentions and topics, wrappers that load images through AsynImageLoader, SD card paths and JPEG
 * writing, JSON-to-map conversion, token and hash helpers, and launchers for the app's screens.
 * The launchers build Intents whose extra names all start with the EXTRA prefix, and each
 * receiving activity has to read them under the same full names. Several launchers share show(),
 * withQun() and editorIntent(), so the group id is added the same way everywhere.
 */
package net.belritec.t.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import desire.FileUtil;
import desire.android.Session;
import desire.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import net.belritec.t.R;
import net.belritec.t.ChannelGroupActivity;
import net.belritec.t.CommentListActivity;
import net.belritec.t.EditProfileActivity;
import net.belritec.t.EditorActivity;
import net.belritec.t.ImageViewerActivity;
import net.belritec.t.MBlogDetailActivity;
import net.belritec.t.MainTabActivity;
import net.belritec.t.MemberListActivity;
import net.belritec.t.PMDetailListActivity;
import net.belritec.t.SettingActivity;
import net.belritec.t.SquareMBlogListActivity;
import net.belritec.t.TopicListActivity;
import net.belritec.t.TopicMBlogListActivity;
import net.belritec.t.UserDetailInfoActivity;
import net.belritec.t.WebBrowserActivity;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.models.Channel;
import net.belritec.t.models.Qun;
import net.belritec.t.models.Topic;
import net.belritec.t.models.UserInfo;
import net.belritec.t.qun.QunMblogListActivity;
import net.belritec.t.service.AppStatusService;
import net.belritec.t.service.GetAppConstansService;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.service.NoticeService;
import net.belritec.t.service.PublishMblogService;
import net.belritec.t.view.FaceView;

public class Utils {

	// 各界面启动参数（Intent extra）名的前缀
	private static final String EXTRA = "net.belritec.t.intent.extra.";

	/*************************************************************************************************
	 * 提示、界面与文字
	 *************************************************************************************************/

	public static void showToast(Context context, int resId, int duration) {
		// Looks up the string, then uses the text overload, so both overloads show the same
		// centered toast.
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Short duration and centered; returned without being shown, so the caller decides when to
	 * call show().
	 */
	public static Toast createToast(int resId, Context context) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/**
	 * 带进度圈的提示
	 */
	public static Toast createProgressToast(int resId, Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundResource(android.R.drawable.toast_frame);
		// The small inverse-style spinner sits left of the text in a row centered vertically.
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse));
		layout.addView(setTextView(resId, context));
		// The toast keeps the short duration and centered gravity from createToast, but its view
		// is replaced by the spinner-and-text layout.
		Toast toast = createToast(resId, context);
		toast.setView(layout);
		return toast;
	}

	public static TextView setTextView(int resId, Context context) {
		TextView textView = new TextView(context);
		textView.setText(resId);
		textView.setTextColor(Color.WHITE);
		// White text with 10 pixels of left padding, so it sits apart from the spinner.
		textView.setPadding(10, 0, 0, 0);
		return textView;
	}

	/**
	 * 时间显示：一分钟内为“刚刚”，一小时内为“n分钟前”，否则为日期
	 *
	 * @param time 毫秒时间戳
	 */
	public static String formatDate(String time, Context context) {
		// The time must be a decimal millisecond string; anything else throws
		// NumberFormatException.
		long ms = Long.parseLong(time);
		long diff = System.currentTimeMillis() - ms;
		// Times in the future give a negative difference and also fall into this branch.
		if (diff < 60 * 1000L) {
			return context.getString(R.string.just);
		} else if (diff < 60 * 60 * 1000L) {
			// Whole minutes, rounded down: 150,000 ms gives 2 followed by the minutes-ago text.
			return diff / (60 * 1000L) + context.getString(R.string.minutes_ago);
		}
		// Older times are formatted with the pattern stored in the date_format_month string
		// resource.
		return new SimpleDateFormat(context.getString(R.string.date_format_month)).format(new Date(ms));
	}

	/**
	 * 在原文上高亮显示：表情换成图片，@昵称 和 #话题# 着色
	 */
	public static void highlightContent(Context context, Spannable text) {
		// 转换表情
		Matcher matcher = Pattern.compile("\\[(\\S+?)\\]").matcher(text);
		// The match is non-greedy, so "[a][b]" gives two matches, "a" and "b"; names not found in
		// FaceView.facesKeyString stay as plain text.
		while (matcher.find()) {
			Integer resId = FaceView.facesKeyString.get(matcher.group(1));
			if (resId != null) {
				text.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// @昵称 与 #话题#
		int color = context.getResources().getColor(R.color.mblog_link);
		// A mention is @ followed by 1 to 30 letters, digits, underscores, hyphens or characters
		// in the common CJK range. A topic is the shortest #...# without the listed punctuation,
		// so in "#ab#cd#" only "#ab#" is colored.
		matcher = Pattern.compile("@[\\w\\-\\u4e00-\\u9fa5]{1,30}|#[^#\\-\\$\\{\\}\\(\\:\\;\\<\\>\\/]+?#").matcher(text);
		while (matcher.find()) {
			text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 抖动控件（顶的反馈）
	 *
	 * @param horizontal true 左右抖动，false 上下抖动
	 */
	public static void Shake(Context context, View view, boolean horizontal) {
		view.startAnimation(AnimationUtils.loadAnimation(context, horizontal ? R.anim.shake_x : R.anim.shake_y));
	}

	public static boolean checkEmail(String email) {
		// The whole string must match Android's email pattern.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean checkNetWorkValid(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns false when there is no active network as well as when the active one is not
		// connected.
		return info != null && info.isConnected();
	}

	/*************************************************************************************************
	 * 图片：先显示默认图，后台读缓存或下载，通过 handler 显示（key 为缓存文件名）
	 *************************************************************************************************/

	public static void setSmallHeadImage(Context context, String url, String key, ImageView imageView, Handler handler,
			Bitmap bitmapDefault) {
		String path = AppDirHelper.getNetInstance(context).getAuthorPath(key, AppDirHelper.AUTHOR_TYPE_SMALL);
		// cacheSeconds 0 means the cached file never expires; a new loader is made on each call,
		// so calls share the file cache but no memory cache.
		new AsynImageLoader(handler).load(url, path, 0, imageView, bitmapDefault, 0, 0, false, false);
	}

	public static void setVipImage(Context context, String url, String key, ImageView imageView, Handler handler) {
		String path = AppDirHelper.getNetInstance(context).getRenzhengPath(key);
		// There is no default image, so the view keeps whatever it showed until the badge arrives.
		new AsynImageLoader(handler).load(url, path, 0, imageView, null, 0, 0, false, false);
	}

	public static void setSmallPhoto(Context context, String url, String key, ImageView imageView, Handler handler,
			Bitmap bitmapDefault) {
		String path = AppDirHelper.getNetInstance(context).getMBlogImagePath(key);
		new AsynImageLoader(handler).load(url, path, 0, imageView, bitmapDefault, 0, 0, false, false);
	}

	/**
	 * 原图下载完之前先显示的小图，按屏幕大小缩放
	 */
	public static void setSmallPhoto(Context context, String url, String key, ImageView imageView, Handler handler,
			int screenW, int screenH) {
		String path = AppDirHelper.getNetInstance(context).getMBlogImagePath(key);
		// As a preview, it is shown only if the view is still empty, so it is dropped when the
		// full image was displayed first.
		new AsynImageLoader(handler).load(url, path, 0, imageView, null, screenW, screenH, false, true);
	}

	/**
	 * 大图，按屏幕大小缩放；下载进度发给 handler（msg.what 为 0..100，msg.obj 为 url）
	 */
	public static void setOriginalImage(Context context, String url, String key, ImageView imageView, Handler handler,
			int screenW, int screenH) {
		String path = AppDirHelper.getNetInstance(context).getOriginalImagePath(key);
		// Progress goes to the handler while the image downloads; with no default image, the view
		// stays unchanged until the load finishes.
		new AsynImageLoader(handler).load(url, path, 0, imageView, null, screenW, screenH, true, false);
	}

	public static void setOriginalImage(Context context, String url, String key, ImageView imageView, Handler handler,
			Bitmap bitmapDefault) {
		String path = AppDirHelper.getNetInstance(context).getOriginalImagePath(key);
		// Same progress reporting, but with no size limit, so the image is decoded at its own
		// size.
		new AsynImageLoader(handler).load(url, path, 0, imageView, bitmapDefault, 0, 0, true, false);
	}

	/*************************************************************************************************
	 * 文件
	 *************************************************************************************************/

	public static boolean hasSDCardMounted() {
		// True only when external storage is mounted for reading and writing; a read-only mount
		// does not count.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡根目录，末尾没有分隔符
	 */
	public static String printSDCardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean hasFileExists(File file) {
		return FileUtil.hasExists(file);
	}

	public static long getFileSize(String path) {
		// Returns 0 when the file does not exist.
		return new File(path).length();
	}

	/**
	 * 拍照/相册图片的临时目录，末尾没有分隔符
	 */
	public static String getPhotoExternalCachePath() {
		// A "tmp" folder in the same app directory as the compressed images.
		return getSDCardAppDir("tmp");
	}

	/**
	 * 新的压缩图片保存路径
	 */
	public static String getBitmapAbsolute() {
		// Named after the current millisecond, so two calls within the same millisecond get the
		// same path.
		return getSDCardAppDir("yasuo") + File.separator + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 与 AppDirHelper.getFilesDir(type) 相同的 SD 卡目录（不需要 Context）
	 */
	private static String getSDCardAppDir(String type) {
		// Builds <SD root>/net.belritec.t/weibo/<type>.
		return printSDCardRoot() + File.separator + "net.belritec.t" + File.separator + "weibo" + File.separator + type;
	}

	public static void writeBitmapByAbsolute(String path, Bitmap bitmap) {
		// Full JPEG quality.
		writeJpeg(path, bitmap, 100);
	}

	/**
	 * 压缩图片：缩小到长边不超过 1024 像素，再以较低质量重新保存
	 */
	public static void compress_picture(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size until the long side fits; a 3000x2000 photo goes through 3000,
		// 1500 and 750, so it is decoded at 750x500 with a sample size of 4.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 1024) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		// This time the pixels are decoded, at the chosen sample size.
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null) {
			// Overwrites the source file at the same path at quality 75; if decoding failed, the
			// file is left untouched.
			writeJpeg(path, bitmap, 75);
			// Frees the pixels right after writing instead of waiting for garbage collection.
			bitmap.recycle();
		}
	}

	private static void writeJpeg(String path, Bitmap bitmap, int quality) {
		try {
			FileUtil.makesureParentExist(path);
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*************************************************************************************************
	 * 数据与网络
	 *************************************************************************************************/

	/**
	 * JSON 转换为 HashMap：对象为 HashMap，数组为 ArrayList，null 为 null；格式不对返回 null
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> json2HashMap(String text) {
		try {
			// The top level must be a JSON object; invalid JSON or any conversion error returns
			// null.
			return (HashMap<String, Object>) fromJson(new JSONObject(text));
		} catch (Exception e) {
			return null;
		}
	}

	private static Object fromJson(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Nested values are converted recursively, so a whole tree becomes maps and lists.
				map.put(key, fromJson(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes null; strings, numbers and booleans are returned as org.json
		// parsed them.
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * 用昵称和密码向服务器取 access_token
	 *
	 * @return 服务器返回的原文（含 access_token，失败时含 code），网络错误为 "600"
	 */
	public static String getToken(String nick, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", nick);
		params.put("password", password);
		// The token endpoint URL comes from an ApiUtils built without a context; the nickname and
		// password are sent as the "username" and "password" fields.
		return HttpUtil.post(new ApiUtils(null).getApi3("oauth2", "token"), params);
	}

	/**
	 * "104,116,..." 转为字符串
	 */
	public static String asciiToString(String value) {
		StringBuilder sb = new StringBuilder();
		for (String code : value.split(",")) {
			// Each comma-separated decimal becomes one char, so "65, 66" gives "AB"; spaces around
			// the numbers are trimmed, and a non-number throws NumberFormatException.
			sb.append((char) Integer.parseInt(code.trim()));
		}
		return sb.toString();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, so MD5's 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 to be present, so the checked exceptions are rethrown
			// unchecked instead of being declared.
			throw new RuntimeException(e);
		}
	}

	/*************************************************************************************************
	 * 启动界面的共用部分
	 *************************************************************************************************/

	// 打开 cls，带一个字符串参数
	private static void show(Context context, Class<?> cls, String name, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA + name, value);
		context.startActivity(intent);
	}

	// 在群里打开时带上群ID
	private static Intent withQun(Intent intent, boolean isQun, String qid) {
		if (isQun) {
			// Added only when isQun is true, so screens opened outside a group see no QUN_ID
			// extra.
			intent.putExtra(EXTRA + "QUN_ID", qid);
		}
		return intent;
	}

	/*************************************************************************************************
	 * 私信与程序退出
	 *************************************************************************************************/

	// 打开与某人的私信对话
	public static void showPmDetailList(Context context, String nick, String uid) {
		Intent intent = new Intent(context, PMDetailListActivity.class);
		intent.putExtra(EXTRA + "NICK_NAME", nick);
		intent.putExtra(EXTRA + "UID", uid);
		context.startActivity(intent);
	}

	// 停止程序的后台服务（开机启动的通知服务除外）
	public static void stopAllService(Context context) {
		context.stopService(new Intent(context, NoticeService.class));
		context.stopService(new Intent(context, AppStatusService.class));
		context.stopService(new Intent(context, GetAppConstansService.class));
		context.stopService(new Intent(context, GetChannelCategoryService.class));
		context.stopService(new Intent(context, PublishMblogService.class));
	}

	// 退出程序：关闭最外层的主界面
	public static void exit(Context context) {
		// The static flag on MainTabActivity is set before any activity is finished.
		MainTabActivity.m_IsFinished = true;
		// The context must be an Activity; any other context throws ClassCastException.
		Activity host = (Activity) context;
		// Walks up getParent() to the outermost activity, so a call from an activity embedded in a
		// tab finishes the hosting screen.
		while (host.getParent() != null) {
			host = host.getParent();
		}
		host.finish();
	}

	// 退出确认对话框
	public static void showAlertDialog_CloseApp(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.tips_exit);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Services are stopped before the activities close.
				stopAllService(context);
				exit(context);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*************************************************************************************************
	 * 编辑器：新微博、评论、转发、反馈
	 *************************************************************************************************/

	// 编辑器的启动方式（群里打开时带上群ID）
	private static Intent editorIntent(Context context, EditorActivity.LauchMode lm, boolean isQun, String qid) {
		Intent intent = new Intent(context, EditorActivity.class);
		// The enum is stored as a Serializable extra.
		intent.putExtra(EXTRA + "LAUCH_MODE", lm);
		return withQun(intent, isQun, qid);
	}

	// 发新微博
	public static void publishNewBlog(Context context, boolean isQun, String qid) {
		// No initial text and no target post: the editor opens for a blank new post.
		context.startActivity(editorIntent(context, EditorActivity.LauchMode.NEW_BLOG, isQun, qid));
	}

	// 带初始文本（"#话题# "、"@昵称 "）发新微博
	public static void publishNewBlog(Context context, String initText, boolean isQun, String qid) {
		Intent intent = editorIntent(context, EditorActivity.LauchMode.NEW_BLOG, isQun, qid);
		intent.putExtra(EXTRA + "INIT_TEXT", initText);
		context.startActivity(intent);
	}

	// 评论一条微博
	public static void comment(Context context, CommentParam cp, boolean isQun, String qid) {
		Intent intent = editorIntent(context, EditorActivity.LauchMode.COMMENT, isQun, qid);
		// Only the target post id is passed; the root id and reply flag in CommentParam are not
		// sent.
		intent.putExtra(EXTRA + "TO_TID", cp.totid);
		context.startActivity(intent);
	}

	// 转发一条微博
	public static void forward(Context context, String tid, boolean isQun, String qid) {
		Intent intent = editorIntent(context, EditorActivity.LauchMode.FORWARD, isQun, qid);
		// Forwarding sends the post id under TID, while commenting uses TO_TID.
		intent.putExtra(EXTRA + "TID", tid);
		context.startActivity(intent);
	}

	// 意见反馈：设备信息由 EditorActivity 自己加上
	public static void feedback(Context context) {
		// Feedback always opens outside any group.
		context.startActivity(editorIntent(context, EditorActivity.LauchMode.FEEDBACK, false, null));
	}

	/*************************************************************************************************
	 * 设置、内置浏览器、版本与安装
	 *************************************************************************************************/

	// 设置界面
	public static Intent goToSetting(Context context) {
		// Returns the intent without starting it; starting it is left to the caller.
		return new Intent(context, SettingActivity.class);
	}

	// 用内置浏览器打开链接
	public static void openWebBrowser(Context context, String url) {
		show(context, WebBrowserActivity.class, "URL", url);
	}

	// 当前程序的版本名（AndroidManifest 的 versionName）
	public static String getAppVersionName(Context context) {
		try {
			// Returns an empty string if the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 安装下载好的新版本
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/*************************************************************************************************
	 * 微博详情、评论列表、看图
	 *************************************************************************************************/

	// 打开微博详情：参数放进 Session（键为 tid），由 MBlogDetailActivity 取出
	public static void showMBlogDetail(Context context, MBlogDetailParam param, boolean isQun, String qid) {
		// The parameter object is handed over through Session under the post's tid, and the same
		// tid is sent as an extra so the detail screen can find it.
		Session.getSession().put(param.mblog.tid, param);
		Intent intent = new Intent(context, MBlogDetailActivity.class);
		intent.putExtra(EXTRA + "TID", param.mblog.tid);
		context.startActivity(withQun(intent, isQun, qid));
	}

	// 一条微博的全部评论
	public static void showMBlogComment(Context context, String tid, boolean isQun, String qid) {
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra(EXTRA + "TID", tid);
		context.startActivity(withQun(intent, isQun, qid));
	}

	// 看图：images 为中图地址，smallImages 为小图地址
	public static void showInImageViewer(Context context, ArrayList<String> images, ArrayList<String> smallImages) {
		// Starts at the first image.
		showInImageViewer(context, images, smallImages, 0);
	}

	// 看图，从第 position 张开始
	public static void showInImageViewer(Context context, ArrayList<String> images, ArrayList<String> smallImages,
			int position) {
		Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putStringArrayListExtra(EXTRA + "IMAGES", images);
		// The large and small lists go under "IMAGES" and "IMAGE" respectively.
		intent.putStringArrayListExtra(EXTRA + "IMAGE", smallImages);
		intent.putExtra(EXTRA + "IMAGE_POSITION", position);
		context.startActivity(intent);
	}

	/*************************************************************************************************
	 * 用户资料、关注/粉丝/黑名单列表、话题列表、编辑资料
	 *************************************************************************************************/

	// 按用户ID打开用户资料
	public static void showUserInfo(Context context, String uid) {
		show(context, UserDetailInfoActivity.class, "UID", uid);
	}

	// 按昵称打开用户资料（@昵称链接）
	public static void showUserInfoFromNick(Context context, String nick) {
		// Opens the same screen as showUserInfo, but sends NICK_NAME instead of UID.
		show(context, UserDetailInfoActivity.class, "NICK_NAME", nick);
	}

	// 某用户的关注、粉丝或黑名单列表
	public static void showMemberList(Context context, String uid, ApiUtils.FriendListType listType) {
		Intent intent = new Intent(context, MemberListActivity.class);
		intent.putExtra(EXTRA + "UID", uid);
		// The FriendListType enum goes under the LAUCH_MODE name as a Serializable extra.
		intent.putExtra(EXTRA + "LAUCH_MODE", listType);
		context.startActivity(intent);
	}

	// 某用户关注的话题
	public static void showTopicList(Context context, String uid) {
		show(context, TopicListActivity.class, "UID", uid);
	}

	// 编辑本人资料
	public static void editProfile(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, EditProfileActivity.class);
		intent.putExtra(EXTRA + "UID", userInfo.uid);
		intent.putExtra(EXTRA + "GENDER", userInfo.gender);
		intent.putExtra(EXTRA + "SIGNATURE", userInfo.signature);
		intent.putExtra(EXTRA + "ABOUTME", userInfo.aboutme);
		intent.putExtra(EXTRA + "FACE", userInfo.face);
		context.startActivity(intent);
	}

	/*************************************************************************************************
	 * 主界面与广场
	 *************************************************************************************************/

	// 回到主界面
	public static Intent getHomeIntent(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		// CLEAR_TOP closes the activities above an existing main screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	// 回到主界面
	public static void goBackHome(Context context) {
		context.startActivity(getHomeIntent(context));
	}

	// 广场：随便看看
	public static void showLookAround(Context context, boolean autoLogin) {
		showSquareList(context, autoLogin, ApiUtils.MBlogListType.MBlogListTypeNew);
	}

	// 广场：热门评论
	public static void showHotComments(Context context, boolean autoLogin) {
		showSquareList(context, autoLogin, ApiUtils.MBlogListType.MBlogListTypeHotComments);
	}

	// 广场：热门转发
	public static void showHotForwards(Context context, boolean autoLogin) {
		showSquareList(context, autoLogin, ApiUtils.MBlogListType.MBlogListTypeHotForwards);
	}

	// 广场的微博列表
	private static void showSquareList(Context context, boolean autoLogin, ApiUtils.MBlogListType type) {
		Intent intent = new Intent(context, SquareMBlogListActivity.class);
		// This extra uses the lowercase name "auto_login", unlike the other names, which are upper
		// case.
		intent.putExtra(EXTRA + "auto_login", autoLogin);
		intent.putExtra(EXTRA + "LIST_TYPE", type);
		context.startActivity(intent);
	}

	/*************************************************************************************************
	 * 话题、频道、群的微博
	 *************************************************************************************************/

	// 某话题的微博列表
	public static void showTopicMBlogList(Context context, Topic topic) {
		Intent intent = new Intent(context, TopicMBlogListActivity.class);
		intent.putExtra(EXTRA + "TOPIC_ID", topic.id);
		intent.putExtra(EXTRA + "TOPIC_NAME", topic.topicName);
		context.startActivity(intent);
	}

	// 频道的微博
	public static void showChannelMBlogList(Context context, Channel channel) {
		Intent intent = new Intent(context, ChannelGroupActivity.class);
		intent.putExtra(EXTRA + "CHANNEL_ID", channel.ch_id);
		intent.putExtra(EXTRA + "CHANNEL_NAME", channel.ch_name);
		// The channel's purview goes along with its id and name.
		intent.putExtra(EXTRA + "CHANNEL_PURVIEW", channel.purview);
		context.startActivity(intent);
	}

	// 某群的微博
	public static void showQunMBlogList(Context context, Qun qun) {
		Intent intent = new Intent(context, QunMblogListActivity.class);
		intent.putExtra(EXTRA + "QUN_ID", qun.qid);
		intent.putExtra(EXTRA + "QUN_NAME", qun.name);
		context.startActivity(intent);
	}
}
