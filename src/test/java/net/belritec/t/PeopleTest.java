/*
 * Checks profiles, follow and blacklist buttons, member lists, the contact tab, the find-people
 * screens and profile editing against the test server. start registers bob, carol and alice, keeps
 * their uids, has alice follow bob and starts the main tab activity, through whose tabs the other
 * helpers reach each screen. A profile is opened by clicking a nick's row and counts as ready once
 * its header shows that nick. Rows are found by adapter item for Friend rows, or by searching
 * freshly built row views for a matching child. info reads a user's server record directly, so
 * tests check both what the screen shows and what the server stored.
 */
package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.models.Friend;
import net.belritec.t.models.UserInfo;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.Constants;
import net.belritec.t.view.NoLineClickSpan;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profiles, following, blacklist, friend lists and editing one's own profile. */
public class PeopleTest extends AppTestBase {
	private MainTabActivity app;
	/**
	 * Uids read after each account logs in, used for API calls and avatar tags.
	 */
	private String bob, carol, alice;

	/** bob (posting text if any), carol and alice registered; alice logged in, following bob; the app started. */
	private void start(String text) {
		register("bob");
		register("carol");
		user("alice");
		alice = AccountUtils.get(context).uid;
		login("carol");
		carol = AccountUtils.get(context).uid;
		login("bob");
		bob = AccountUtils.get(context).uid;
		if (text != null) {
			post(text);
		}
		login("alice");
		assertEquals(200, controller().addFollow(bob));
		app = startApp().get();
	}

	/**
	 * Adapter position of the first Friend with that nick, or -1 if none. Items that are not
	 * Friend, such as headers, are skipped.
	 */
	private int row(ListView lv, String nick) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Friend && ((Friend) o).nick.equals(nick)) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks nick's row once listed: the profile shown. */
	private UserDetailInfoActivity click(Activity from, ListView lv, String nick) {
		// Waits until the row is listed, then looks it up again for the click, because the lambda
		// does not keep its result.
		waitFor(() -> row(lv, nick) >= 0);
		lv.performItemClick(null, row(lv, nick), 0);
		return shown(next(from, UserDetailInfoActivity.class), nick);
	}

	private UserDetailInfoActivity shown(UserDetailInfoActivity p, String nick) {
		waitFor(() -> nick.equals(text(p, R.id.tv_userinfo_detail_head_nickname)));
		return p;
	}

	/** The profile of nick, opened from the contact tab's list. */
	private UserDetailInfoActivity profile(String nick) {
		// tab opens the contact tab of the main activity and returns its activity.
		Activity friends = tab(app, R.id.ID_MAIN_CONTACT, "contact");
		return click(friends, (ListView) friends.findViewById(R.id.lv_friendTab), nick);
	}

	private static String text(UserDetailInfoActivity p, int id) {
		return ((TextView) p.mblogHead.findViewById(id)).getText().toString();
	}

	private Button op(UserDetailInfoActivity p) {
		return (Button) p.mblogHead.findViewById(R.id.bt_userinfo_detail_head_operation);
	}

	private String str(int resId) {
		return context.getString(resId);
	}

	private void waitText(TextView t, int resId) {
		waitFor(() -> str(resId).equals(t.getText().toString()));
	}

	private static View find(View v, Predicate<View> ok) {
		// Depth-first: the loop does not start when v itself passes or is not a group. Otherwise
		// it returns the first passing descendant in child order, and null when nothing passes.
		for (int i = 0; !ok.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), ok);
			if (f != null) {
				return f;
			}
		}
		return ok.test(v) ? v : null;
	}

	/** The row showing a view that passes ok. */
	private static View row(ListView lv, Predicate<View> ok) {
		// Builds every row fresh, with a null convert view, and searches it.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (find(r, ok) != null) {
				return r;
			}
		}
		return null;
	}

	private UserInfo info(String uid) {
		return controller().getUserInfo(new FetchUserParam(uid, null), true).userInfo;
	}

	@Test
	public void postOpensProfilesByUidAndByNick() {
		// bob's post mentions carol and a nick with no account.
		start("你好 @carol 和 @nobody");
		Activity home = app.getLocalActivityManager().getActivity("home");
		ListView lv = (ListView) home.findViewById(R.id.homeScrollmblogListView);
		// The avatar's tag holds the author's uid, which tells bob's post apart from any other
		// row.
		Predicate<View> avatar = v -> v.getId() == R.id.ivAuthor && bob.equals(v.getTag());
		waitFor(() -> row(lv, avatar) != null);
		View post = row(lv, avatar);
		post.findViewById(R.id.ivAuthor).performClick();
		shown(next(home, UserDetailInfoActivity.class), "bob");

		TextView content = (TextView) find(post, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("@carol"));
		Spanned s = (Spanned) content.getText();
		NoLineClickSpan[] links = s.getSpans(0, s.length(), NoLineClickSpan.class);
		// links[0] is @carol, opened by nick; links[1] is the unknown nick.
		links[0].onClick(content);
		shown(next(home, UserDetailInfoActivity.class), "carol");
		links[1].onClick(content);
		UserDetailInfoActivity unknown = next(home, UserDetailInfoActivity.class);
		// For a nick with no account the profile finishes with the no-such-user toast.
		waitFor(unknown::isFinishing);
		assertEquals(str(R.string.no_this_user), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followButtonAndFansCountFollowTheServer() {
		start(null);
		UserDetailInfoActivity p = profile("bob");
		// Since alice follows bob, the button offers to cancel and bob has one fan.
		assertEquals(str(R.string.cancle_follow), op(p).getText().toString());
		assertEquals("1", text(p, R.id.tv_userinfo_detail_head_fansCount));
		profile("carol"); // another profile opened, then back to bob's: its button still acts on bob
		// The first round unfollows and expects 0 fans; the second follows again and expects 1.
		for (int fans = 0; fans < 2; fans++) {
			op(p).performClick();
			waitText(op(p), fans == 0 ? R.string.follow : R.string.cancle_follow);
			// titleSave reloads the profile so that the fan count comes from the server.
			p.findViewById(R.id.titleSave).performClick();
			String count = "" + fans;
			waitFor(() -> count.equals(text(p, R.id.tv_userinfo_detail_head_fansCount)));
		}
	}

	@Test
	public void blacklistFromProfileAndBack() {
		start(null);
		UserDetailInfoActivity p = profile("bob");
		p.mblogHead.findViewById(R.id.ll_userinfo_detail_head_black).performClick();
		confirm();
		// After the confirm, the button offers to undo the blacklist, and the server stores the
		// relation as 1.
		waitText(op(p), R.string.cancle_black_user);
		assertEquals(1, info(bob).is_blacklist_relation);
		op(p).performClick();
		confirm();
		// Undoing the blacklist sets the button to follow and the server's relation back to 0.
		waitText(op(p), R.string.follow);
		assertEquals(0, info(bob).is_blacklist_relation);
	}

	@Test
	public void followFansAndBlacklistListsWithGallery() {
		start(null);
		// alice blacklists carol before any screen opens, so carol is in the blacklist list below.
		assertEquals(200, controller().addBlack(carol));
		UserDetailInfoActivity me = profile("alice");
		me.mblogHead.findViewById(R.id.ll_userinfo_detail_head_followCount).performClick();
		MemberListActivity follows = next(me, MemberListActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.memberListView);
		waitFor(() -> row(list, "bob") >= 0);
		// titleSave switches the member list to a gallery and back; the gallery holds bob, the one
		// account alice follows.
		follows.findViewById(R.id.titleSave).performClick();
		waitFor(() -> follows.gallery.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
		assertEquals(1, follows.gallery.getAdapter().getCount());
		follows.findViewById(R.id.titleSave).performClick();
		waitFor(() -> follows.isList);

		UserDetailInfoActivity bobs = click(follows, list, "bob");
		// bob's fans list holds alice.
		bobs.mblogHead.findViewById(R.id.ll_userinfo_detail_head_fansCount).performClick();
		MemberListActivity fans = next(bobs, MemberListActivity.class);
		waitFor(() -> row((ListView) fans.findViewById(R.id.memberListView), "alice") >= 0);

		me.mblogHead.findViewById(R.id.ll_userinfo_detail_head_blackCount).performClick();
		ListView bl = (ListView) next(me, MemberListActivity.class).findViewById(R.id.memberListView);
		waitFor(() -> row(bl, "carol") >= 0);
		Button remove = (Button) bl.getAdapter().getView(row(bl, "carol"), null, bl).findViewById(R.id.btnOperation);
		assertEquals(str(R.string.cancle_black_user), remove.getText().toString());
		// The remove button in carol's row turns to add-to-blacklist, and the server clears the
		// relation.
		remove.performClick();
		waitText(remove, R.string.add_to_blacklist);
		assertEquals(0, info(carol).is_blacklist_relation);
	}

	@Test
	public void listRowShownForAnotherBeforeItsAnswerKeepsTheOthersButton() {
		start(null);
		assertEquals(200, controller().addBlack(carol));
		assertEquals(200, controller().addBlack(bob));
		UserDetailInfoActivity me = profile("alice");
		me.mblogHead.findViewById(R.id.ll_userinfo_detail_head_blackCount).performClick();
		ListView bl = (ListView) next(me, MemberListActivity.class).findViewById(R.id.memberListView);
		waitFor(() -> row(bl, "carol") >= 0 && row(bl, "bob") >= 0);
		// carol's Friend item is kept so that the answer to the click can be seen on it.
		Friend c = (Friend) bl.getAdapter().getItem(row(bl, "carol"));
		View r = bl.getAdapter().getView(row(bl, "carol"), null, bl);
		Button b = (Button) r.findViewById(R.id.btnOperation);
		b.performClick();
		// The row view is rebound to bob before carol's answer arrives.
		bl.getAdapter().getView(row(bl, "bob"), r, bl); // scrolled before the answer: the row now shows bob
		waitFor(() -> c.is_follow_relation == 2);
		// The answer updates carol's item, but the button, now bob's, keeps bob's cancel label.
		assertEquals(str(R.string.cancle_black_user), b.getText().toString());
		// A second click acts on bob; carol was already cleared by the first.
		b.performClick();
		waitFor(() -> info(bob).is_blacklist_relation == 0);
		assertEquals(0, info(carol).is_blacklist_relation);
	}

	@Test
	public void friendTabListsAndFindPeople() {
		start("@alice 你好");
		FriendTabActivity contact = (FriendTabActivity) tab(app, R.id.ID_MAIN_CONTACT, "contact");
		// The contact tab opens on its most-attention list.
		waitText((TextView) contact.head.findViewById(R.id.tv_friendTab_typeName), R.string.most_attention);
		waitFor(() -> row((ListView) contact.findViewById(R.id.lv_friendTab), "bob") == 1); // most fans first
		Activity square = tab(app, R.id.ID_MAIN_SEARCH, "search");
		((GridView) square.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		FindPeopleActivity find = next(square, FindPeopleActivity.class);
		// Each entry is a list view id, a position in it and the title expected on the screen that
		// opens.
		int[][] items = { { R.id.GreatepoepleListView, 1, R.string.hall_of_fame }, { R.id.InterestedListView, 0, R.string.usually_atmy },
				{ R.id.InterestedListView, 1, R.string.interested } };
		// Expected first names: no-data for the hall of fame, bob for those who mention alice,
		// carol for people of interest.
		String[] shown = { str(R.string.tips_no_data), "bob", "carol" };
		for (int i = 0; i < 3; i++) {
			((ListView) find.findViewById(items[i][0])).performItemClick(null, items[i][1], 0);
			FriendTabActivity list = next(find, FriendTabActivity.class);
			waitText((TextView) list.head.findViewById(R.id.tv_friendTab_typeName), items[i][2]);
			ListView lv = (ListView) list.findViewById(R.id.lv_friendTab);
			String nick = shown[i];
			waitFor(() -> row(lv, v -> v instanceof TextView && nick.equals(((TextView) v).getText().toString())) != null);
			assertTrue(!nick.equals("carol") || row(lv, "bob") < 0); // interested: not the followed bob
		}
	}

	@Test
	public void editOwnProfileAndAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(null);
		UserDetailInfoActivity me = profile("alice");
		op(me).performClick();
		EditProfileActivity edit = next(me, EditProfileActivity.class);
		// UC_FACE is a static; at 1 the upload is refused with a toast, and it is set back to 0 so
		// the rest can go on.
		Constants.UC_FACE = 1;
		edit.findViewById(R.id.llUploadPortrait).performClick();
		assertEquals(str(R.string.can_not_upload_face), ShadowToast.getTextOfLatestToast());
		Constants.UC_FACE = 0;
		((EditText) edit.findViewById(R.id.etSignature)).setText("签名");
		((EditText) edit.findViewById(R.id.etAboutme)).setText("关于我");
		((RadioButton) edit.findViewById(R.id.rbrgMale)).setChecked(true);
		edit.findViewById(R.id.bnSave).performClick();
		waitFor(edit::isFinishing);
		assertEquals(str(R.string.tips_edit_profile_success), ShadowToast.getTextOfLatestToast());
		// Reloads alice's profile to show the saved signature; the server stores male as gender 1.
		me.findViewById(R.id.titleSave).performClick();
		waitFor(() -> "签名".equals(text(me, R.id.tv_userinfo_detail_head_signature)));
		assertEquals("关于我", info(alice).aboutme);
		assertEquals(1, info(alice).gender);

		// a new avatar, and 女 sent as "2" and read back as 0
		op(me).performClick();
		// The controller is kept so the edit screen can be paused and resumed after the avatar is
		// chosen.
		ActivityController<EditProfileActivity> ec = nextController(me, EditProfileActivity.class);
		EditProfileActivity again = ec.get();
		// The edit screen opens with the saved gender already checked.
		assertTrue(((RadioButton) again.findViewById(R.id.rbrgMale)).isChecked());
		again.findViewById(R.id.llUploadPortrait).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File pic = new File(context.getCacheDir(), "face.jpg");
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(pic));
		// Answers the picker, opened by item 1 of the avatar menu, with a 60×60 JPEG written to
		// the cache dir.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		next(again, ImageRotationActivity.class).findViewById(R.id.iv_rotationYES).performClick();
		// Pausing and resuming lets the edit screen take up the confirmed rotated picture.
		ec.pause().resume();
		((RadioButton) again.findViewById(R.id.rbrgFemale)).setChecked(true);
		again.findViewById(R.id.bnSave).performClick();
		waitFor(again::isFinishing);
		// This static flag is set back by hand after the avatar flow.
		MainTabActivity.isFromImageRotation = false;
		UserInfo changed = info(alice);
		assertEquals(0, changed.gender);
		// The stored avatar address carries a ?v= query; the assertion message is that address.
		assertTrue(changed.face, changed.face.contains("?v="));
		me.findViewById(R.id.titleSave).performClick();
		// After a reload, the small form of the new avatar is downloaded into the avatar cache.
		waitFor(() -> new File(AppDirHelper.getNetInstance(context).getAuthorPath(changed.face, AppDirHelper.AUTHOR_TYPE_SMALL)).exists());
	}
}
