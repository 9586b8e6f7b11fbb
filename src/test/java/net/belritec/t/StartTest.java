package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import net.belritec.t.logic.AccountLogic;
import net.belritec.t.models.Account;
import net.belritec.t.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's start, the login screen, registration and account management. */
public class StartTest extends AppTestBase {

	/** With no account logged in the launcher hands over to the login screen. */
	private SwitchUserActivity loginScreen() {
		// With no account, the main screen finishes itself and starts the login screen.
		MainTabActivity main = startApp().get();
		assertTrue(main.isFinishing());
		return next(main, SwitchUserActivity.class);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void login(SwitchUserActivity login, String nick, String pwd) {
		type(login, R.id.etLoginUsername, nick);
		type(login, R.id.etPassword, pwd);
		login.findViewById(R.id.bnLogin).performClick();
	}

	@Test
	public void noAccountGivesLoginScreen() {
		SwitchUserActivity login = loginScreen();
		assertEquals(login.getString(R.string.weibo_login), login.ly.tvInfo.getText().toString());
	}

	@Test
	public void loginGivesMainScreen() {
		register("ann");
		SwitchUserActivity login = loginScreen();
		login(login, "ann", "pwann");
		// Login runs in the background; the screen finishes only on success.
		waitFor(login::isFinishing);
		assertEquals(MainTabActivity.ACTION_LOGIN, shadowOf(login).peekNextStartedActivity().getAction());
		MainTabActivity main = next(login, MainTabActivity.class);
		assertEquals("ann", AccountUtils.get(context).nick);
		// The home tab is hosted inside this main screen.
		assertSame(main, main.getLocalActivityManager().getActivity("home").getParent());
	}

	@Test
	public void wrongPasswordShowsToastAndStays() {
		register("bob");
		SwitchUserActivity login = loginScreen();
		login(login, "bob", "wrong");
		waitToast(R.string.error_10018);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldIsRefused() {
		SwitchUserActivity login = loginScreen();
		login(login, "", "pw");
		waitToast(R.string.error_333);
		login.findViewById(R.id.btnClearPassword).performClick();
		login(login, "ann", "");
		waitToast(R.string.error_320);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerNewUser() {
		SwitchUserActivity login = loginScreen();
		login.findViewById(R.id.bnOtherReg).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.etEmail, "cat@example.com");
		type(reg, R.id.etPwd, "pwcat");
		// A mismatched confirmation is refused before the nickname is checked.
		type(reg, R.id.etConfirmPwd, "other");
		type(reg, R.id.etNick, "cat");
		reg.findViewById(R.id.bnRegist).performClick();
		waitToast(R.string.error_325);
		type(reg, R.id.etConfirmPwd, "pwcat");
		type(reg, R.id.etNick, "  "); // the server trims it: an invalid nickname
		reg.findViewById(R.id.bnRegist).performClick();
		waitToast(R.string.error_minus_1);
		type(reg, R.id.etNick, "cat");
		reg.findViewById(R.id.bnRegist).performClick();
		waitFor(reg::isFinishing);
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		// registering logs nobody in: the main screen asks for a login, which the new account passes
		next(next(reg, MainTabActivity.class), SwitchUserActivity.class);
		login("cat");
	}

	/** More tab → account management. */
	private AccountManageActivity manage(MainTabActivity main) {
		Activity more = tab(main, R.id.ID_MAIN_MORE, "more");
		((ListView) more.findViewById(R.id.moreItemsListView)).performItemClick(null, 2, 2);
		return next(more, AccountManageActivity.class);
	}

	@Test
	public void accountManageSwitchesAndDeletes() throws Exception {
		user("ann");
		user("bob");
		ActivityController<MainTabActivity> app = startApp();
		AccountManageActivity manage = manage(app.get());
		// rows: bob (logged in), ann, "add account"
		((ListView) manage.findViewById(R.id.lvAccountManager)).performItemClick(null, 1, 1);
		assertEquals("ann", AccountUtils.get(context).nick);
		Intent i = shadowOf(manage).getNextStartedActivity();
		assertEquals(MainTabActivity.ACTION_LOGIN, i.getAction());
		// Cleared first, so its being set proves that the switch's intent set it.
		MainTabActivity.RELOAD_PM = false;
		app.newIntent(i);
		assertTrue(MainTabActivity.RELOAD_PM);
		// setBoolean with null needs every RELOAD_ field to be a static boolean.
		for (Field f : MainTabActivity.class.getFields()) {
			if (f.getName().startsWith("RELOAD_")) {
				f.setBoolean(null, false); // static: keep it from the tests after
			}
		}

		manage = manage(app.get());
		manage.findViewById(R.id.titleSave).performClick();
		ListView lv = (ListView) manage.findViewById(R.id.lvAccountManager);
		// After the switch ann is logged in, so row 1 is bob.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.bnDelete).performClick();
		List<Account> left = new AccountLogic(context).getList();
		assertEquals(1, left.size());
		assertEquals("ann", left.get(0).nick);
		// Deleting an account that is not logged in starts nothing.
		assertNull(shadowOf(manage).getNextStartedActivity());
		// deleting the logged-in account sends the main screen back to the login screen
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.bnDelete).performClick();
		i = shadowOf(manage).getNextStartedActivity();
		assertEquals(MainTabActivity.ACTION_RELOGIN, i.getAction());
		app.newIntent(i);
		assertTrue(app.get().isFinishing());
	}
}
