/*
 * Drives the home timeline of the main tab activity under Robolectric. Accounts, follows and posts
 * are set up through the API controller before the screen opens. openHome then starts the app and
 * picks out the home activity, its center fragment and the post ListView, which the helpers loaded
 * and drag act on. Because loaded waits for the top bar's progress bar to be hidden and then
 * checks the post count, each change to the list in a test is followed by a loaded call before
 * anything is asserted. From that screen the tests reach the left menu, post rows, browse mode,
 * favourites and the top-post notification.
 */
package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.fragment.CenterMblogFragment;
import net.belritec.t.fragment.HomeMblogFragmentActivity;
import net.belritec.t.models.MBlog;
import net.belritec.t.service.GetAppConstansService;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.service.TopNotificationService;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.utils.DataBaseHelper;
import net.belritec.t.view.NoLineClickSpan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home timeline, its left menu, the post rows and the list rules, my favourites, the top posts. */
public class HomeTimelineTest extends AppTestBase {
	/**
	 * Set by openHome and set again each time it runs, so after a relaunch these point at the new
	 * screen's views.
	 */
	private ActivityController<MainTabActivity> app;
	private HomeMblogFragmentActivity home;
	private CenterMblogFragment center;
	private ListView list;

	/**
	 * Looks through the list the controller returns for MBlogListTypeNew, as the logged-in account
	 * sees it, and matches the exact raw text. It returns null when no post in that response
	 * matches.
	 */
	private String tidOf(String text) {
		for (MBlog m : controller().getMBlogList(MBlogListType.MBlogListTypeNew, null).mblogs.listMBlog) {
			if (m.raw_content.equals(text)) {
				return m.tid;
			}
		}
		return null;
	}

	private void openHome() {
		app = startApp();
		// The home screen lives in the tab activity's local activity manager under the id "home".
		home = (HomeMblogFragmentActivity) app.get().getLocalActivityManager().getActivity("home");
		center = home.getCentetView();
		list = (ListView) home.findViewById(R.id.homeScrollmblogListView);
	}

	/** The first post of the list once its load is over; it then holds n posts. */
	private MBlog loaded(int n) {
		// Waits for the top bar's progress bar to be GONE before reading the count, so the count
		// is not taken from the list as it was before the load.
		waitFor(() -> home.findViewById(R.id.pb_topbar).getVisibility() == View.GONE);
		assertEquals(n, center.getMBlogListCount());
		return center.mblogs.listMBlog.get(0);
	}

	/** Drags on the list right of the rows' avatars, which take their own taps. */
	private void drag(int action, float y) {
		// Every event has down time and event time 0 and x = 200. A DOWN at y 10 followed by MOVE
		// and UP at y 800 makes the long downward pull that the first test uses to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200, y, 0));
	}

	@Test
	public void homeTimelineNewestFirstWithRefreshAndMore() {
		user("b");
		// 21 posts are one more than the 20 the first page shows, so a more row appears and the
		// second page brings the total to 21.
		for (int i = 0; i < 21; i++) {
			post("b的第" + i + "条");
		}
		String b = AccountUtils.get(context).uid;
		user("c");
		// a never follows c, so this post must not appear; the exact counts of 20 and 21 below
		// check that.
		post("没人关注的c");
		user("a");
		assertEquals(200, controller().addFollow(b));
		openHome();
		assertEquals("b的第20条", loaded(20).raw_content);
		assertEquals(22, list.getCount()); // header + 20 + "more"
		// Position 21 is the more row, after the header and the 20 posts. Clicking it appends the
		// next page, so the list ends with b's first post.
		list.performItemClick(list.getAdapter().getView(21, null, list), 21, 21);
		assertEquals("b的第20条", loaded(21).raw_content);
		assertEquals("b的第0条", center.mblogs.listMBlog.get(20).raw_content);
		assertEquals(22, list.getCount()); // no more row on the last page

		// a's own post reaches a's feed. After the pull the list holds one page of 20 again, with
		// this post on top and the second page gone.
		post("a刚发的");
		drag(MotionEvent.ACTION_DOWN, 10);
		drag(MotionEvent.ACTION_MOVE, 800);
		drag(MotionEvent.ACTION_UP, 800);
		assertEquals("a刚发的", loaded(20).raw_content);
	}

	@Test
	public void leftMenuSwitchesTheFeed() {
		user("c");
		post("频道里的微博", "channel", "2");
		post("c的微博");
		user("a");
		post("a的微博");
		// The favourite channel and the dig on c's channel post are what the my-channel and
		// recommend entries show further down.
		assertEquals(200, controller().addChannelFavorite("1").code);
		assertEquals(200, controller().digMblog(tidOf("频道里的微博")).code);
		openHome();
		// At first only a's own post is in a's feed, since a follows no one yet.
		assertEquals("a的微博", loaded(1).raw_content);

		// The menu fills only after the category service has run, and the test runs services by
		// hand.
		run(GetChannelCategoryService.class);
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		waitFor(() -> menu.getCount() == 4); // header + 新闻 生活 公告
		// Position 1 is the first channel after the header; picking it swaps the feed to that
		// channel's posts.
		menu.performItemClick(null, 1, 1);
		assertEquals("频道里的微博", loaded(1).raw_content);

		home.findViewById(R.id.ll_mblog_squre).performClick();
		// The square shows all three posts, with a's latest on top.
		assertEquals("a的微博", loaded(3).raw_content);
		home.findViewById(R.id.ll_menuHeadMyChannel).performClick(); // my channels, by dig
		assertEquals("频道里的微博", loaded(1).raw_content);
		home.findViewById(R.id.ll_menuHeadRecommend).performClick(); // dug posts
		assertEquals("频道里的微博", loaded(1).raw_content);
		home.findViewById(R.id.ll_menuHeadMyHome).performClick();
		assertEquals("a的微博", loaded(1).raw_content);

		// back → 确定退出, then the launcher again: the new main screen's menu lists each channel once
		for (int i = 0; i < 2; i++) { // the first closes the left menu when it is open
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Answers the exit dialog that the second back press opened.
		confirm();
		// Clears the record of the first launch's started services, so that run below acts on
		// those the second launch starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		openHome();
		run(GetChannelCategoryService.class);
		ListView again = (ListView) home.findViewById(R.id.menuList);
		waitFor(() -> again.getCount() == 4);
		// firstCh_Name is a static list, and the second launch fills it again. If the names were
		// added on top of the old ones, each would appear twice and this equality would fail.
		assertEquals(Arrays.asList("新闻", "生活", "公告"), ChannelCategoryGlobal.firstCh_Name);
	}

	@Test
	public void postRowWithLinksPictureCountsAndBrowseMode() throws Exception {
		// 老王 is registered so that the @老王 mention names a real user; b, set up last, is the
		// author.
		user("老王");
		user("a");
		user("b");
		// Two mentions and one topic give the three link spans checked below. picture() attaches
		// an image, so ivMblog is visible.
		assertEquals(200, controller().publishMBlog(new MBlogParam(context, "你好@a 看#风景# @老王", picture())));
		openHome();
		loaded(1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("b", ((TextView) row.findViewById(R.id.tvNick)).getText().toString());
		// With no comments, forwards or digs, each counter shows its label instead of a number.
		assertEquals("评论", ((TextView) row.findViewById(R.id.tv_mblogDetailComNum)).getText().toString());
		assertEquals("转发", ((TextView) row.findViewById(R.id.tv_mblogDetailRecNum)).getText().toString());
		assertEquals("赞", ((TextView) row.findViewById(R.id.tv_mblogDetailDigNum)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivMblog).getVisibility());
		TextView content = (TextView) row.findViewById(R.id.tvContent);
		Spanned text = (Spanned) content.getText();
		// The test takes the spans in the order @a, @老王, #风景#: two open a profile by nick, and the
		// third opens a topic.
		NoLineClickSpan[] links = text.getSpans(0, text.length(), NoLineClickSpan.class);
		assertEquals(3, links.length);
		links[0].onClick(content);
		Intent user = shadowOf(home).getNextStartedActivity();
		assertEquals(UserDetailInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("a", user.getStringExtra("net.belritec.t.intent.extra.NICK_NAME"));
		links[1].onClick(content);
		assertEquals("老王", shadowOf(home).getNextStartedActivity().getStringExtra("net.belritec.t.intent.extra.NICK_NAME"));
		links[2].onClick(content);
		assertEquals("风景", shadowOf(home).getNextStartedActivity().getStringExtra("net.belritec.t.intent.extra.TOPIC_NAME"));

		// long press → "browse mode": text only, font 20
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		// Item 4 of the long-press menu opens the browse-mode settings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		SettingBrowseModeActivity mode = next(home, SettingBrowseModeActivity.class);
		mode.findViewById(R.id.llScriptureBrowseMode).performClick();
		SeekBar size = (SeekBar) mode.findViewById(R.id.sbFontSize);
		// The assertion below expects progress 50 to give a font size of 20 sp.
		size.setProgress(50);
		// Called by hand because setProgress alone does not end a drag.
		mode.onStopTrackingTouch(size);
		// Pausing and resuming makes the home list take up the new mode before its row is built
		// again.
		app.pause().resume();
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ivMblog).getVisibility());
		// 20 sp is turned into pixels with scaledDensity and compared within 0.01.
		assertEquals(20f * context.getResources().getDisplayMetrics().scaledDensity,
				((TextView) row.findViewById(R.id.tvContent)).getTextSize(), 0.01f);
	}

	@Test
	public void boldTextWithADollarSignShowsInItsRow() {
		user("a");
		post("[b]咖啡$5[/b]");
		openHome();
		loaded(1);
		View row = list.getAdapter().getView(1, null, list);
		// The [b] tags are gone, and the $5 after them stays as written.
		assertEquals("咖啡$5", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void emptyListShowsNoDataRow() {
		user("a");
		openHome();
		// With no posts, the list gets a single footer, the no-data row, and the tips text reads
		// the no-posts message.
		waitFor(() -> list.getFooterViewsCount() == 1);
		assertEquals(context.getString(R.string.tips_no_mblog),
				((TextView) home.findViewById(R.id.tvTips)).getText().toString());
	}

	@Test
	public void constantsThatCannotBeFetchedLeaveTheListFreeToReload() {
		user("a");
		post("一条");
		openHome();
		loaded(1);
		// Once the server is stopped, both the constants fetch and the reload fail. The reload
		// must still run and end in the error_600 toast.
		server.stop();
		run(GetAppConstansService.class);
		center.reload();
		waitToast(R.string.error_600);
	}

	@Test
	public void refusedTokenOpensLogin() {
		user("a");
		// Writes a token into the account table directly, so the server turns down the home
		// screen's first request.
		new DataBaseHelper(context).getWritableDatabase().execSQL("UPDATE jsg_account SET token='expired'");
		openHome();
		// On that refusal the home activity finishes, shows the token toast and starts the
		// switch-user screen.
		waitFor(home::isFinishing);
		assertEquals(context.getString(R.string.token_failure), ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(SwitchUserActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void myFavouritesFromOwnProfile() {
		user("b");
		post("值得收藏");
		user("a");
		post("a自己的");
		assertEquals(200, controller().addMBlogFavorite(tidOf("值得收藏")));
		openHome();
		loaded(1);
		// Row 1 is a's own post, the only one in a's feed, so its avatar opens a's own profile.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ivAuthor).performClick();
		UserDetailInfoActivity me = next(home, UserDetailInfoActivity.class);
		me.findViewById(R.id.ll_userinfo_detail_head_favoriteCount).performClick();
		MyFavoriteMBlogListActivity fav = next(me, MyFavoriteMBlogListActivity.class);
		waitFor(() -> fav.getMBlogListCount() == 1);
		assertEquals("值得收藏", fav.mblogs.listMBlog.get(0).raw_content);
	}

	@Test
	public void topPostsFromTheNotification() throws Exception {
		user("管理员");
		post("置顶公告");
		user("a");
		openHome();
		TopNotificationService top = run(TopNotificationService.class).get();
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		// Stopping the service and interrupting its thread ends the polling, so no further
		// notification arrives during the test.
		top.onDestroy();
		top.thread.interrupt();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Sending the notification's content intent opens the top-post list.
		n.contentIntent.send();
		TopMblogListActivity list = next(home, TopMblogListActivity.class);
		waitFor(() -> list.getMBlogListCount() == 1);
		assertEquals("置顶公告", list.mblogs.listMBlog.get(0).raw_content);
	}
}
