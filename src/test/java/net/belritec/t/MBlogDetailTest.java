/*
 * Opens post detail screens from the home list and checks the head, comments, digs, follows,
 * favourites, deletion, commenting and the picture viewer. The helpers set data up through the
 * controller, and login switches the acting account. open starts the app as a given user, clicks a
 * row and returns the detail screen only after its first load is over and its favourite control is
 * enabled. Uids and tids follow creation order, so the tests hard-code them: in twoUsers 乙 is uid
 * 1 and the pictured post is tid 1, and later posts and comments take the next tids.
 */
package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.belritec.t.animation.Rotate3dAnimation;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.gallery.DragImageView;
import net.belritec.t.qun.OneQunListActivity;
import net.belritec.t.qun.QunCategoryFirstActivity;
import net.belritec.t.qun.QunMblogListActivity;
import net.belritec.t.service.GetAppConstansService;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A post with its comments and pictures, from the home list. */
public class MBlogDetailTest extends AppTestBase {
	/**
	 * 150 NUL chars, each replaced by 长. The result is long enough that the tests must wait for
	 * the full text to end with its last marker.
	 */
	private static final String LONG = new String(new char[150]).replace('\0', '长');

	/** Logs in as nick and publishes: a post (to null), or a comment on tid; tids count from 1. */
	private void post(String nick, String text, String to, boolean pic) throws Exception {
		login(nick);
		// picture() is only called when a picture is wanted.
		String path = pic ? picture() : null;
		// When to is null, a new post is sent with the optional picture path. Otherwise the text
		// is sent as a comment on tid to.
		assertEquals(200, controller().publishMBlog(to == null ? new MBlogParam(context, text, path) : new MBlogParam(context, text, false, to)));
	}

	/** 甲 (uid 2) follows 乙 (uid 1), who posts tid 1 with a picture. */
	private void twoUsers() throws Exception {
		// 乙 is registered before 甲 so that 乙 gets uid 1, the id that addFollow uses below.
		register("乙");
		user("甲");
		post("乙", "有图的微博", null, true);
		// post left 乙 logged in, so 甲 logs in again before following.
		login("甲");
		assertEquals(200, controller().addFollow("1"));
	}

	/** Starts the app as nick and opens the post at that row of the home list. */
	private MBlogDetailActivity open(String nick, int row) {
		login(nick);
		Activity home = startApp().get().getLocalActivityManager().getActivity("home");
		ListView list = (ListView) home.findViewById(R.id.homeScrollmblogListView);
		// The list has a header before the posts, so post r sits at position r + 1 and the list
		// needs more than r + 1 items before the click.
		waitFor(() -> list.getCount() > row + 1);
		list.performItemClick(null, row + 1, 0);
		MBlogDetailActivity d = next(home, MBlogDetailActivity.class);
		// Waits for both conditions, so the head and the favourite check have both come back
		// before the test acts.
		waitFor(() -> !d.isFirstLoading && d.findViewById(R.id.tvFav).isEnabled());
		return d;
	}

	private View head(MBlogDetailActivity d, int id) {
		// commentHead is the header of the comment list, holding the post itself.
		return d.commentHead.findViewById(id);
	}

	/** Runs the constants service the home screen started, until the role is known. */
	private void role(String type) {
		run(GetAppConstansService.class);
		// ROLE_TYPE is a static that the service sets, so the wait ends once the fetched role is
		// in place.
		waitFor(() -> type.equals(Constants.ROLE_TYPE));
	}

	private AlertDialog more(MBlogDetailActivity d) {
		d.findViewById(R.id.tv_mblogDetailMore).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void postFromHomeShowsAuthorTextPictureAndCommentsByDigOrTime() throws Exception {
		twoUsers();
		// The two comments take tids 2 and 3. 乙's dig on tid 2 puts 先评 first in the default order,
		// which is by digs.
		post("甲", "先评", "1", false);
		post("甲", "后评", "1", false);
		login("乙");
		assertEquals(200, controller().digMblog("2").code);
		MBlogDetailActivity d = open("甲", 0);
		assertEquals(d.getString(R.string.main_reload), ((TextView) d.findViewById(R.id.titleSave)).getText().toString()); // its word, not only its picture
		assertEquals("乙", ((TextView) head(d, R.id.tvNick)).getText().toString());
		assertEquals("有图的微博", ((TextView) head(d, R.id.tvContent)).getText().toString());
		// The head counts both comments.
		assertEquals("2", ((TextView) head(d, R.id.tv_mblog_detail_head_commentCount)).getText().toString());
		assertEquals("先评", d.commentMbBlogList.listMBlog.get(0).raw_content);
		// The small picture's address is the server's api.php url with that part swapped for
		// img/1_s.png. Its cached file appearing shows that the head image was downloaded.
		String small = server.url().replace("api.php", "img/1_s.png");
		waitFor(() -> new File(AppDirHelper.getNetInstance(d).getMBlogImagePath(small)).exists());
		// Ordering by time brings the later comment, 后评, to the top.
		head(d, R.id.tv_mblog_detail_head_orderby_new).performClick();
		waitFor(() -> d.getCommentCount() == 2 && "后评".equals(d.commentMbBlogList.listMBlog.get(0).raw_content));
		// started again with its intent, as after a turn of the screen: the post has left the session
		assertTrue(Robolectric.buildActivity(MBlogDetailActivity.class, d.getIntent()).setup().get().isFinishing());
	}

	@Test
	public void fullCommentListOpensACommentAsAPost() throws Exception {
		user("甲");
		// A group post in group 2, tid 1, followed by a comment on it, tid 2.
		post("群帖", "qun", "2");
		post("甲", "一条评论", "1", false);
		QunCategoryFirstActivity cats = fromSquare(1, QunCategoryFirstActivity.class);
		waitFor(() -> cats.qunCategoryAdapter.getCount() == 2);
		cats.m_lvMain.performItemClick(null, 0, 0);
		OneQunListActivity list = next(cats, OneQunListActivity.class);
		groups(list, 2);
		list.m_lvMain.performItemClick(null, 1, 1); // 背包客, group 2
		QunMblogListActivity qun = next(list, QunMblogListActivity.class);
		posts(qun, 1);
		// Long-presses the group post at position 1, after the list header.
		qun.m_lvMain.getOnItemLongClickListener().onItemLongClick(qun.m_lvMain, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // view comments
		CommentListActivity c = next(qun, CommentListActivity.class);
		// The group id travels to the comment list in the intent.
		assertEquals("2", c.getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID"));
		waitFor(() -> c.getMBlogListCount() == 1);
		// Position 1 is the comment, after the header; it opens as a post of its own.
		c.m_lvMain.performItemClick(null, 1, 0);
		MBlogDetailActivity comment = next(c, MBlogDetailActivity.class);
		assertEquals("一条评论", ((TextView) head(comment, R.id.tvContent)).getText().toString());
	}

	@Test
	public void longPostAndLongCommentShowInFull() throws Exception {
		register("乙");
		user("甲");
		post("甲", LONG + "完", null, false);
		post("乙", LONG + "评完", "1", false);
		MBlogDetailActivity d = open("甲", 0);
		TextView content = (TextView) head(d, R.id.tvContent);
		// Only the full text ends with 完, so this waits until the whole post is shown.
		waitFor(() -> content.getText().toString().endsWith("完"));
		// Position 1 is the long comment; item 2 of its menu opens the full-text screen.
		d.commentListView.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		LookCommentLongTextActivity l = next(d, LookCommentLongTextActivity.class);
		TextView full = (TextView) l.findViewById(R.id.tv_lookLongText);
		waitFor(() -> full.getText().toString().endsWith("评完"));
	}

	@Test
	public void digRaisesTheCountButOwnPostIsRefused() throws Exception {
		twoUsers();
		post("甲", "自己的", null, false);
		// Row 1 is 乙's tid 1, the older post; row 0 is 甲's own tid 2.
		MBlogDetailActivity d = open("甲", 1);
		head(d, R.id.rl_detail_dig).performClick();
		// The count already reads 1 right after the click. The wait below checks that the server
		// recorded the dig.
		assertEquals("1", ((TextView) head(d, R.id.tv_detail_mblogDetailDigNum)).getText().toString());
		waitFor(() -> controller().checkMblogDig("1").checkDig.digcounts == 1);
		d.finish();
		MBlogDetailActivity again = open("甲", 1); // reopened: the check shows it dug, no second dig
		// The dig control becomes disabled once the check reports that 甲 has dug.
		waitFor(() -> !head(again, R.id.rl_detail_dig).isEnabled());
		assertEquals("1", ((TextView) head(again, R.id.tv_detail_mblogDetailDigNum)).getText().toString());
		again.finish();
		MBlogDetailActivity own = open("甲", 0);
		// On 甲's own post the click is refused with a toast, and no dig reaches the server for tid
		// 2.
		head(own, R.id.rl_detail_dig).performClick();
		assertEquals(context.getString(R.string.can_not_dig_owm_mblog), ShadowToast.getTextOfLatestToast());
		assertEquals(0, controller().checkMblogDig("2").checkDig.digcounts);
	}

	@Test
	public void followFromTheDetailActsOnItsAuthorAfterAnotherDetail() throws Exception {
		twoUsers();
		post("甲", "自己的", null, false);
		MBlogDetailActivity d = open("甲", 1);
		// 甲 follows 乙, so the button first reads as cancel-follow.
		waitFor(() -> d.getString(R.string.cancle_follow).equals(d.bt_Fav.getText().toString()));
		MBlogDetailActivity own = open("甲", 0); // another detail opened, then back to 乙's
		waitFor(own.bt_Fav::isEnabled);
		// The click on the first detail, after another detail has opened, must unfollow 乙, its own
		// author, not 甲.
		d.bt_Fav.performClick();
		waitFor(() -> d.getString(R.string.follow).equals(d.bt_Fav.getText().toString()));
	}

	@Test
	public void favouriteTogglesAndIsSeenOnOpening() throws Exception {
		twoUsers();
		MBlogDetailActivity d = open("甲", 0);
		TextView fav = (TextView) d.findViewById(R.id.tvFav);
		fav.performClick();
		// m_isFav is static, so it is read from the class once the favourite request has finished
		// and re-enabled the button.
		waitFor(() -> fav.isEnabled() && MBlogDetailActivity.m_isFav);
		assertEquals(context.getString(R.string.tips_fav_success), ShadowToast.getTextOfLatestToast());
		// The server's favourite check answers "1" once the post is a favourite and "0" after it
		// is removed.
		assertEquals("1", controller().checkMBlogFavorite("1").result);
		d.finish();
		TextView again = (TextView) open("甲", 0).findViewById(R.id.tvFav);
		// A freshly opened detail reads the favourite state back and shows the cancel label.
		assertEquals(context.getString(R.string.cancle_collect), again.getText().toString());
		again.performClick();
		waitFor(() -> again.isEnabled() && !MBlogDetailActivity.m_isFav);
		assertEquals("0", controller().checkMBlogFavorite("1").result);
	}

	@Test
	public void ownerAndAdminMayDeleteOthersMayNot() throws Exception {
		twoUsers();
		// The admin is registered third, after 乙 and 甲.
		register("管理员");
		// 乙's second post is tid 2, the newest, so it is row 0 for both 甲 and the admin.
		post("乙", "第二条", null, false);
		MBlogDetailActivity d = open("甲", 0);
		role("normal");
		// A normal user gets only one item in the more menu, and the server itself turns down 甲's
		// delete of tid 2.
		assertEquals(1, shadowOf(more(d)).getItems().length);
		assertNotEquals(200, controller().deleteMBlog("2"));
		d.finish();
		login("管理员");
		// The admin follows 乙 so that 乙's posts reach the admin's home list.
		assertEquals(200, controller().addFollow("1"));
		d = open("管理员", 0);
		role("admin");
		// For an admin, item 1 of the more menu deletes the post; confirm answers the dialog.
		shadowOf(more(d)).clickOnItem(1);
		confirm();
		MBlogDetailActivity deleting = d;
		waitFor(deleting::isFinishing);
		assertEquals(context.getString(R.string.delete_mblog_success), ShadowToast.getTextOfLatestToast());
		// Once tid 2 is deleted, the detail request no longer succeeds.
		assertNotEquals(200, controller().getMBlogDetail("2").code);
	}

	@Test
	public void commentFromTheDetailShowsThereAndForwardOpensTheEditor() throws Exception {
		twoUsers();
		MBlogDetailActivity d = open("甲", 0);
		head(d, R.id.btn_comment).performClick();
		EditorActivity e = next(d, EditorActivity.class);
		e.m_etMb.setText("好评");
		// send waits for the comment-published toast.
		send(e, R.string.publish_comment_success);
		// The detail's comment list reloads and shows the new comment.
		waitFor(() -> d.getCommentCount() == 1);
		assertEquals("好评", d.commentMbBlogList.listMBlog.get(0).raw_content);
		d.findViewById(R.id.tvForward).performClick();
		// Forward starts the editor in FORWARD mode with tid 1, which the test reads from the
		// started intent.
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(EditorActivity.LauchMode.FORWARD, i.getSerializableExtra("net.belritec.t.intent.extra.LAUCH_MODE"));
		assertEquals("1", i.getStringExtra("net.belritec.t.intent.extra.TID"));
	}

	/**
	 * Builds an event with one pointer per x value, all at y 100. Pointer ids are {0} for one
	 * finger and {0, 1} otherwise, so only one or two x values are passed.
	 */
	private MotionEvent touch(int action, float... x) {
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = x[i];
			c[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, x.length, x.length == 1 ? new int[] { 0 } : new int[] { 0, 1 }, c, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pictureOpensInTheViewerDragsZoomsSavesAndEnlarges() throws Exception {
		twoUsers();
		MBlogDetailActivity d = open("甲", 0);
		head(d, R.id.ivItem).performClick();
		ImageViewerActivity v = next(d, ImageViewerActivity.class);
		// The picture's larger form, img/1_p.png, is what the viewer downloads as its original.
		String middle = server.url().replace("api.php", "img/1_p.png");
		View circle = v.findViewById(R.id.loading_cirle_view);
		waitFor(() -> new File(AppDirHelper.getNetInstance(v).getOriginalImagePath(middle)).exists() && circle.getVisibility() == View.GONE);
		DragImageView photo = (DragImageView) v.findViewById(R.id.ivPhoto);
		int left = photo.getLeft(), width = photo.getWidth();
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// A one-finger move of 30 px moves the view's left edge by 30.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130));
		assertEquals(left + 30, photo.getLeft());
		// 261 is ACTION_POINTER_DOWN (5) for pointer index 1 (1 << 8), with a second finger at
		// 200. The move below widens the gap from 100 to 200, so the view grows.
		photo.dispatchTouchEvent(touch(261, 100, 200));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		assertTrue(photo.getWidth() > width);
		v.findViewById(R.id.btnSave).performClick();
		// The save toast names the saved file, an img_ name, as its second word; the file must not
		// be empty.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("img_"));
		assertTrue(new File(ShadowToast.getTextOfLatestToast().split(" ")[1]).length() > 0);

		// Built straight from an intent that carries the picture's url.
		ImageEnlargeActivity e = Robolectric.buildActivity(ImageEnlargeActivity.class, new Intent().putExtra("url", middle)).setup().get();
		View pic = e.findViewById(R.id.tupian_chakan);
		e.findViewById(R.id.iv_turnRight).performClick();
		pic.performClick();
		// After turning right, tapping the picture starts a Rotate3dAnimation.
		assertTrue(pic.getAnimation() instanceof Rotate3dAnimation);
	}
}
