package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import microblog.server.MicroblogServer;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.utils.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared base of the app's tests: a fresh stub server on a free port for each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MicroblogServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = MicroblogServer.start(0, "stubs/server-data.txt");
		System.setProperty("api.url", server.url());
		System.setProperty("version.url", server.url().replace("api.php", "m_version.php"));
		context = RuntimeEnvironment.getApplication();
		// the app's singletons keep the Context of the test before
		for (String singleton : new String[] { "controller.Controller.instance", "utils.ApiUtils.api", "utils.MBlogHelper.mblogHelper", "utils.AccountUtils.account", "net.NetCenter.m_NetInstance", "cache.DataCache.dataCache", "cache.Cache.instance", "utils.AppDirHelper.appDirHelper" }) {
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
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}
}
