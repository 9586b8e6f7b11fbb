package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import microblog.server.MicroblogServer;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.fragment.CenterMblogFragment;
import net.belritec.t.fragment.HomeMblogFragmentActivity;
import net.belritec.t.logic.DownloadService;
import net.belritec.t.service.NoticeService;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.NoLineClickSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The More tab, settings, browse mode, version check and download, about, the in-app browser. */
public class MoreTest extends AppTestBase {
	private ActivityController<MainTabActivity> app;
	private MoreActivity more;

	/** a logged in (with these posts), the app started on the More tab. */
	private void start(String... posts) {
		user("a");
		open(posts);
	}

	private void open(String... posts) {
		for (String p : posts) {
			post(p);
		}
		app = startApp();
		CenterMblogFragment center = home().getCentetView();
		// The home list is expected to hold at most 20 posts, so 21 posts show 20. The hidden top
		// bar means loading has finished.
		waitFor(() -> center.getMBlogListCount() == Math.min(posts.length, 20) && home().findViewById(R.id.pb_topbar).getVisibility() == View.GONE);
		more = (MoreActivity) tab(app.get(), R.id.ID_MAIN_MORE, "more");
	}

	private HomeMblogFragmentActivity home() {
		return (HomeMblogFragmentActivity) app.get().getLocalActivityManager().getActivity("home");
	}

	private <T extends Activity> T item(int position, Class<T> type) {
		((ListView) more.findViewById(R.id.moreItemsListView)).performItemClick(null, position, position);
		// Pass null for items that open no activity, such as the version check at position 5.
		return type == null ? null : next(more, type);
	}

	/** Clicks the preference of this key, as a tap on its row does. */
	private void tap(SettingActivity s, String key) {
		ListView lv = s.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The adapter items are the Preference objects themselves, so identity comparison
			// finds the row.
			if (lv.getAdapter().getItem(i) == s.findPreference(key)) {
				lv.performItemClick(null, i, i);
			}
		}
	}

	private String summary(SettingActivity s) {
		return s.findPreference("clear_cache").getSummary().toString();
	}

	@Test
	public void moreItemsOpenTheirScreens() {
		start();
		// Seven rows. Position 5 is the version check and position 6 is About.
		assertEquals(7, ((ListView) more.findViewById(R.id.moreItemsListView)).getCount());
		UserDetailInfoActivity me = item(0, UserDetailInfoActivity.class);
		waitFor(() -> "a".equals(((TextView) me.mblogHead.findViewById(R.id.tv_userinfo_detail_head_nickname)).getText().toString()));
		item(1, SettingActivity.class);
		item(2, AccountManageActivity.class);
		item(3, SettingBrowseModeActivity.class);
		EditorActivity feedback = item(4, EditorActivity.class);
		assertEquals(EditorActivity.LauchMode.FEEDBACK, feedback.getIntent().getSerializableExtra("net.belritec.t.intent.extra.LAUCH_MODE"));
		WLXAboutActivity about = item(6, WLXAboutActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.wlx_tvVersionName)).getText().toString());
	}

	@Test
	public void settingsAreReadByTheirUsers() {
		// 21 posts are one more than the 20 shown at first, so only a load-more brings in the last
		// one.
		String[] posts = new String[21];
		for (int i = 0; i < 21; i++) {
			posts[i] = "第" + i + "条";
		}
		register("a");
		user("b");
		post("@a 你好");
		login("a");
		open(posts);
		SettingActivity s = item(1, SettingActivity.class);
		tap(s, "sound");
		tap(s, "auto_load_more");
		tap(s, "notice");
		// Pause and resume make the app reread the settings. The tap above turned sound off.
		app.pause().resume();
		assertFalse(Constants.OPERATION_SOUND);

		tab(app.get(), R.id.ID_MAIN_HOME, "home");
		CenterMblogFragment center = home().getCentetView();
		ListView list = (ListView) home().findViewById(R.id.homeScrollmblogListView);
		// 12 + 10 is taken as reaching the end of the list, so the scroll asks for the next page.
		center.onScroll(list, 12, 10, list.getCount()); // the last row shown
		waitFor(() -> center.getMBlogListCount() == 21);

		// NoticeService skips its poll while notice is off
		Constants.APP_IS_BACK = false;
		NoticeNumber.at_new = 0;
		NoticeService notice = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1).get();
		// TIMED_WAITING means the first poll has finished and the loop is sleeping.
		waitFor(() -> notice.thread.getState() == Thread.State.TIMED_WAITING);
		assertEquals(0, NoticeNumber.at_new);
		tap(s, "notice"); // on again: the next poll (woken early) fetches the @
		notice.thread.interrupt();
		waitFor(() -> NoticeNumber.at_new == 1);
		// The service is destroyed first, then the loop is interrupted, so it wakes and finds the
		// service gone.
		notice.onDestroy();
		notice.thread.interrupt();
		Constants.APP_IS_BACK = null; // as at the app's start
	}

	@Test
	public void clearCacheShowsItsSizeBeforeAndAfter() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		File f = new File(AppDirHelper.getNetInstance(context).getFilesDir("author"), "x");
		// 1 << 20 = 1,048,576 bytes, which the summary shows as "1.00MB".
		Files.write(f.toPath(), new byte[1 << 20]);
		SettingActivity s = item(1, SettingActivity.class);
		assertEquals("1.00MB", summary(s)); // with the cached home list
		tap(s, "clear_cache");
		// The summary reads 0KB at once, while the file is deleted in the background.
		assertEquals("0KB", summary(s));
		waitFor(() -> !f.exists());
		assertEquals("0KB", summary(item(1, SettingActivity.class)));
	}

	@Test
	public void browseModeAndFontSizeUsedByThePostList() {
		start("一条微博");
		SettingBrowseModeActivity m = item(3, SettingBrowseModeActivity.class);
		m.findViewById(R.id.llCharacterBrowseMode).performClick();
		SeekBar size = (SeekBar) m.findViewById(R.id.sbFontSize);
		// Progress 30 is shown as a font size of 18.0.
		size.setProgress(30);
		// setProgress does not fire the end-of-touch callback, so it is called directly.
		m.onStopTrackingTouch(size);
		assertEquals("18.0", ((TextView) item(3, SettingBrowseModeActivity.class).findViewById(R.id.tvFontSize)).getText().toString());

		tab(app.get(), R.id.ID_MAIN_HOME, "home");
		ListView list = (ListView) home().findViewById(R.id.homeScrollmblogListView);
		// With a single post, that post sits at position 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ivAuthor).getVisibility());
		// 18 sp converted to pixels is 18 × scaledDensity.
		assertEquals(18f * context.getResources().getDisplayMetrics().scaledDensity,
				((TextView) row.findViewById(R.id.tvContent)).getTextSize(), 0.01f);
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		start();
		item(5, null);
		// A ProgressDialog shows while the check runs, so the wait is for the dialog that follows
		// it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题，提升了稳定性", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		run(DownloadService.class);
		Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it found.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		File apk = new File(Utils.printSDCardRoot() + "/download/belritec.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("microblog client update 1.1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void noNewVersionGivesItsToast() throws Exception {
		// Port 0 lets the system pick a free port.
		MicroblogServer none = MicroblogServer.start(0, null);
		// The version check reads its address from this property.
		System.setProperty("version.url", none.url().replace("api.php", "m_version.php"));
		start();
		item(5, null);
		waitToast(R.string.is_new_version);
		none.stop(); // the update server can't be reached: no "up to date"
		item(5, null);
		waitToast(R.string.check_version_error);
	}

	@Test
	public void failedDownloadGivesItsToast() {
		// The server has no none.apk, so the download fails.
		Intent i = new Intent(context, DownloadService.class).putExtra("download_url", server.url().replace("api.php", "none.apk"));
		Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
		waitToast(R.string.download_fail);
	}

	@Test
	public void linkOpensTheInAppBrowserUnlessTurnedOff() {
		String url = server.url().replace("api.php", "page.html");
		start("看看 " + url);
		ListView list = (ListView) home().findViewById(R.id.homeScrollmblogListView);
		TextView content = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvContent);
		NoLineClickSpan link = ((Spanned) content.getText()).getSpans(0, content.getText().length(), NoLineClickSpan.class)[0];
		link.onClick(content);
		assertEquals(url, next(home(), WebBrowserActivity.class).m_strUrl);

		// With my_browser toggled, links leave the app as ACTION_VIEW instead of opening
		// WebBrowserActivity.
		tap(item(1, SettingActivity.class), "my_browser");
		link.onClick(content);
		Intent view = shadowOf(home()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}
}
