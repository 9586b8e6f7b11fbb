package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import microblog.server.MicroblogServer;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.qun.MyQunListActivity;
import net.belritec.t.qun.QunListActivity;
import net.belritec.t.qun.QunMblogListActivity;
import net.belritec.t.service.PublishMblogService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared base of the app's tests: a fresh stub server on a free port for each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MicroblogServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take a free port. The URL properties follow from it.
		server = MicroblogServer.start(0, "stubs/server-data.txt");
		System.setProperty("api.url", server.url());
		// The version URL is the API URL with its file name swapped, e.g. ".../api.php" →
		// ".../m_version.php".
		System.setProperty("version.url", server.url().replace("api.php", "m_version.php"));
		context = RuntimeEnvironment.getApplication();
		// the app's singletons keep the Context of the test before
		for (String singleton : new String[] { "controller.Controller.instance", "utils.ApiUtils.api", "utils.MBlogHelper.mblogHelper", "utils.AccountUtils.account", "net.NetCenter.m_NetInstance", "cache.DataCache.dataCache", "cache.Cache.instance", "utils.AppDirHelper.appDirHelper" }) {
			// The last dot splits class from field, e.g. "net.NetCenter.m_NetInstance" → class
			// net.belritec.t.net.NetCenter, field m_NetInstance.
			int dot = singleton.lastIndexOf('.');
			Field f = Class.forName("net.belritec.t." + singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Controller controller() {
		return Controller.getInstance(context);
	}

	/** Registers a user through the app's own registration call; the password is "pw" + nick. */
	protected void register(String nick) {
		assertEquals(200, controller().register(new RegisterParam(context, nick + "@example.com", "pw" + nick, "pw" + nick, nick)));
	}

	/** Logs in through the app's own login call, as the login screen does. */
	protected void login(String nick) {
		assertEquals(200, controller().switchAccount(nick, "pw" + nick));
	}

	/** Registers and logs in. */
	protected void user(String nick) {
		register(nick);
		login(nick);
	}

	/** The app's start: the launcher activity, created, started and resumed. */
	protected ActivityController<MainTabActivity> startApp() {
		ActivityController<MainTabActivity> app = Robolectric.buildActivity(MainTabActivity.class).setup();
		idle();
		return app;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network work runs on background threads), at most 15 s. */
	protected void waitFor(BooleanSupplier condition) {
		// The condition is checked right after each idle, so one that already holds returns
		// without sleeping. The 20 ms sleeps give background threads time to post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the given one started last, built and resumed like the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	protected <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		// Robolectric removes the intent it returns, so each call gets the next start. With
		// nothing started it is null, and the line after throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> a = Robolectric.buildActivity(type, intent).setup();
		idle();
		return a;
	}

	/** The app's latest start of that service, created and started as the system would. */
	protected <T extends Service> ServiceController<T> run(Class<T> type) {
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// Walks from the end so that the latest start of the service wins.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).getComponent().getClassName().equals(type.getName())) {
				// Flags 0 and start id 1, as for a first start.
				return Robolectric.buildService(type, started.get(i)).create().startCommand(0, 1);
			}
		}
		throw new AssertionError(type + " not started");
	}

	/** Checks the main screen's tab button: that tab's activity. */
	protected Activity tab(MainTabActivity app, int radio, String tag) {
		((RadioButton) app.findViewById(radio)).setChecked(true);
		idle();
		return app.getLocalActivityManager().getActivity(tag);
	}

	/** Publishes through the app's own call. */
	protected void post(String text) {
		post(text, null, null);
	}

	/** Publishes in a channel or group: item "channel" or "qun" with its id. */
	protected void post(String text, String item, String id) {
		MBlogParam p = new MBlogParam(context, text, null);
		if (item != null) {
			p.type = p.item = item;
			p.item_id = id;
		}
		assertEquals(200, controller().publishMBlog(p));
	}

	/** A 1x1 PNG file, for a post's picture. */
	protected String picture() throws IOException {
		File f = new File(context.getCacheDir(), "p.png");
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		return f.getPath();
	}

	/** Presses send: the editor closes; then runs the publishing service it started until its toast shows. */
	protected void send(EditorActivity e, int toast) {
		e.findViewById(R.id.titleSave).performClick();
		assertTrue(e.isFinishing());
		run(PublishMblogService.class);
		waitToast(toast);
	}

	protected void waitToast(int resId) {
		waitFor(() -> context.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses OK in the dialog shown last. */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Square tab → group item → "my groups" (0) or "group categories" (1). */
	protected <T extends Activity> T fromSquare(int which, Class<T> type) {
		Activity sq = tab(startApp().get(), R.id.ID_MAIN_SEARCH, "search");
		((GridView) sq.findViewById(R.id.gridView)).performItemClick(null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(sq, type);
	}

	/** Square → my groups → my only group: its post list, once it holds n posts. */
	protected QunMblogListActivity myGroup(int n) {
		MyQunListActivity mine = fromSquare(0, MyQunListActivity.class);
		groups(mine, 1);
		// The only group sits at position 1 of the list.
		mine.m_lvMain.performItemClick(null, 1, 1);
		QunMblogListActivity qun = next(mine, QunMblogListActivity.class);
		posts(qun, n);
		return qun;
	}

	/** The names of a group list once it holds n groups: "a|b|". */
	protected String groups(QunListActivity l, int n) {
		// Also waits for taskQunListFree, so the load task is over and not only the count reached.
		waitFor(() -> l.qunListAdapter.getQunListCount() == n && l.taskQunListFree);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(l.qunListAdapter.getItem(i).name).append('|');
		}
		return s.toString();
	}

	/** The texts of a post list once it holds n posts, newest first: "a|b|". */
	protected String posts(MBlogListActivity list, int n) {
		waitFor(() -> list.getMBlogListCount() == n);
		return texts(list.mblogs);
	}

	/**
	 * Each raw_content followed by '|', e.g. "a", "b" → "a|b|". An empty list gives "".
	 */
	protected static String texts(MBlogList l) {
		StringBuilder s = new StringBuilder();
		for (MBlog m : l.listMBlog) {
			s.append(m.raw_content).append('|');
		}
		return s.toString();
	}
}
