package net.belritec.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.fragment.HomeMblogFragmentActivity;
import net.belritec.t.logic.DownloadService;
import net.belritec.t.service.AppStatusService;
import net.belritec.t.utils.Utils;

/**
 * 主界面：底部标签（首页、消息、广场、联系人、更多）
 * 
 */
public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	public static final String ACTION_LOGIN = "net.belritec.t.action.LOGIN";
	public static final String ACTION_RELOGIN = "net.belritec.t.action.RELOGIN";
	private static final String ACTION_NOTICE = "net.belritec.t.action.NOTICE";
	private static final String ACTION_NEW_VERSION = "net.belritec.t.action.NEW_VERSION";
	private static final String EXTRA = "net.belritec.t.intent.extra.";

	// 账号变化后各标签页需要重新加载
	public static boolean RELOAD_HOME_MBLOG_LIST = false;
	public static boolean RELOAD_AT_MY_MBLOG_LIST = false;
	public static boolean RELOAD_COMMENT_MY_MBLOG_LIST = false;
	public static boolean RELOAD_MESSAGE_GROUP = false;
	public static boolean RELOAD_PM = false;
	public static boolean RELOAD_USER_INFO = false;
	// 旋转图片后返回编辑界面
	public static boolean isFromImageRotation = false;
	public static String picAbsolute;
	// 主界面已关闭（程序退出）
	public static boolean m_IsFinished = false;

	private static final String TAB_HOME = "home";
	private static final String TAB_NEWS = "news";
	private static final String TAB_SEARCH = "search";
	private static final String TAB_CONTACT = "contact";
	private static final String TAB_MORE = "more";

	private TabHost m_TabHost;
	private Intent m_NewsIntent;
	private TextView m_tvHomeNumber;
	private TextView m_tvMessageNumber;
	private BroadcastReceiver m_Receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is static and outlives a closed instance, so it is cleared again on every
		// create. onDestroy sets it back to true.
		m_IsFinished = false;
		ChannelCategoryGlobal.isNeedGetData = true;
		// An explicit RELOGIN action, or a failed auto login, goes to the login screen before any
		// view or receiver is set up. m_Receiver then stays null.
		if (ACTION_RELOGIN.equals(getIntent().getAction())
				|| !Controller.getInstance(this).autoLogin()) {
			relogin();
			return;
		}
		setContentView(R.layout.start_activity);
		m_tvHomeNumber = (TextView) findViewById(R.id.tv_noticeHomeScrollAllNumber);
		m_tvMessageNumber = (TextView) findViewById(R.id.tv_noticeMessageAllNumber);

		m_Receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ACTION_NOTICE.equals(intent.getAction())) {
					// The "release_shouye_number" request clears the home count before the badges
					// are redrawn.
					if ("release_shouye_number".equals(intent.getStringExtra("dowhat"))) {
						NoticeNumber.new_topic = 0;
					}
					showNoticeNumber();
				} else {
					// The filter only holds ACTION_NOTICE and ACTION_NEW_VERSION, so anything
					// reaching this branch is a version check result.
					showNewVersion(intent);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_NOTICE);
		filter.addAction(ACTION_NEW_VERSION);
		// From API 33 a dynamic receiver must state its export flag. Not exported means only this
		// app's broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_Receiver, filter);
		}

		// This intent object is kept so handleIntent can add the "noticecenter" extra to it later.
		m_NewsIntent = new Intent(this, MessageGroupActivity.class);
		m_TabHost = getTabHost();
		addTab(TAB_HOME, new Intent(this, HomeMblogFragmentActivity.class));
		addTab(TAB_NEWS, m_NewsIntent);
		addTab(TAB_SEARCH, new Intent(this, SquareActivity.class));
		addTab(TAB_CONTACT, new Intent(this, FriendTabActivity.class));
		addTab(TAB_MORE, new Intent(this, MoreActivity.class));
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);

		startService(new Intent(this, AppStatusService.class));
		showNoticeNumber();
		// This runs last because it needs the tabs and the radio group to exist.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls must see the newest intent, not the one that first started the
		// activity.
		setIntent(intent);
		if (ACTION_RELOGIN.equals(intent.getAction())) {
			relogin();
			return;
		}
		if (ACTION_LOGIN.equals(intent.getAction())) {
			// 切换了账号，已打开的各标签页重新加载
			RELOAD_HOME_MBLOG_LIST = true;
			RELOAD_AT_MY_MBLOG_LIST = true;
			RELOAD_COMMENT_MY_MBLOG_LIST = true;
			RELOAD_MESSAGE_GROUP = true;
			RELOAD_PM = true;
			RELOAD_USER_INFO = true;
		}
		handleIntent(intent);
	}

	private void addTab(String tag, Intent intent) {
		m_TabHost.addTab(m_TabHost.newTabSpec(tag).setIndicator(tag)
				.setContent(intent));
	}

	/**
	 * 没有登录的账号或当前账号被删除：进入登录界面
	 */
	private void relogin() {
		startActivity(new Intent(this, SwitchUserActivity.class));
		finish();
	}

	private void handleIntent(Intent intent) {
		int notice = intent.getIntExtra("noticecenter", 0);
		if (notice != 0) {
			// 通知栏点击：打开消息页的对应子页
			m_NewsIntent.putExtra("noticecenter", notice);
			// An already created news tab does not read its content intent again. The new intent
			// is set on it directly, and a reload is flagged.
			Activity news = getLocalActivityManager().getActivity(TAB_NEWS);
			if (news != null) {
				news.setIntent(m_NewsIntent);
				RELOAD_MESSAGE_GROUP = true;
			}
			((RadioButton) findViewById(R.id.ID_MAIN_NEWS)).setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.ID_MAIN_HOME:
			m_TabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case R.id.ID_MAIN_NEWS:
			m_TabHost.setCurrentTabByTag(TAB_NEWS);
			break;
		case R.id.ID_MAIN_SEARCH:
			m_TabHost.setCurrentTabByTag(TAB_SEARCH);
			break;
		case R.id.ID_MAIN_CONTACT:
			m_TabHost.setCurrentTabByTag(TAB_CONTACT);
			break;
		case R.id.ID_MAIN_MORE:
			m_TabHost.setCurrentTabByTag(TAB_MORE);
			break;
		}
	}

	/**
	 * 标签上的新消息数
	 */
	private void showNoticeNumber() {
		// showNumber hides a badge at zero or below. The message badge is the sum of @ mentions,
		// comments and private messages.
		showNumber(m_tvHomeNumber, NoticeNumber.new_topic);
		showNumber(m_tvMessageNumber, NoticeNumber.at_new
				+ NoticeNumber.comment_new + NoticeNumber.newpm);
	}

	private void showNumber(TextView tv, int number) {
		tv.setText(String.valueOf(number));
		tv.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 版本检查结果：600/601 有新版本，提示升级
	 */
	private void showNewVersion(Intent intent) {
		int code = intent.getIntExtra(EXTRA + "CODE", 0);
		// Only 600 and 601 offer an upgrade. Other codes show a toast only for a "manual" check:
		// 409 gives check_version_error, anything else gives is_new_version.
		if (code != 600 && code != 601) {
			if ("manual".equals(intent.getStringExtra(EXTRA + "MODE"))) {
				Utils.showToast(this, code == 409 ? R.string.check_version_error
						: R.string.is_new_version, 0);
			}
			return;
		}
		// The URL may be null if the extra is missing. It is captured final for the click
		// listener.
		final String url = intent.getStringExtra(EXTRA + "DOWNLOAD_URL");
		boolean must = intent.getIntExtra(EXTRA + "MUST_UPGRADE", 0) == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tips_upgrade) + " "
				+ intent.getStringExtra(EXTRA + "VERSION"));
		builder.setMessage(intent.getStringExtra(EXTRA + "UPGRADE_TIPS"));
		// For a required upgrade the dialog cannot be cancelled and has no "later" button.
		builder.setCancelable(!must);
		builder.setPositiveButton(R.string.upgrade_now,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent download = new Intent(MainTabActivity.this,
								DownloadService.class);
						download.putExtra("download_url", url);
						startService(download);
					}
				});
		if (!must) {
			builder.setNegativeButton(R.string.upgrade_next, null);
		}
		builder.show();
	}

	@Override
	protected void onDestroy() {
		if (m_Receiver != null) {
			// m_Receiver is null when onCreate returned early through relogin.
			unregisterReceiver(m_Receiver);
		}
		m_IsFinished = true;
		super.onDestroy();
	}
}
