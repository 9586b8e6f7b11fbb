package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.PMDetail;
import net.belritec.t.service.AppStatusService;
import net.belritec.t.service.NoticeService;
import net.belritec.t.service.NotificationCenterService;
import net.belritec.t.service.TopNotificationService;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The @me list, comments on me, private messages, the notice services and the boot receiver. */
public class MessagesTest extends AppTestBase {
	/**
	 * Set by openNews; tab() reads it, so openNews must run before any tab() call.
	 */
	private MessageGroupActivity news;

	/** The counters and the foreground state are process-wide: each test starts as a fresh process would. */
	@Before
	@After
	public void resetNotices() {
		// These counters are static, so values left by an earlier test would throw off the badge
		// and count checks.
		NoticeNumber.at_new = NoticeNumber.comment_new = NoticeNumber.newpm = 0;
		// null means the foreground state is not yet known. A test that needs it waits for FALSE
		// after starting AppStatusService.
		Constants.APP_IS_BACK = null;
		// AppStatusService's loop has no end of its own
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The name is matched by prefix so that nested thread classes, named
			// AppStatusService$..., are also interrupted. They are interrupted but never joined.
			if (t.getClass().getName().startsWith(AppStatusService.class.getName())) {
				t.interrupt();
			}
		}
	}

	/** bob @s alice in a post and sends her a private message; then alice is logged in. */
	private void bobWritesToAlice() {
		register("alice");
		user("bob");
		post("@alice 你好");
		// The message has to be accepted (status 200) before the login switches to alice.
		assertEquals(200, controller().sendPMessage("alice", "在吗"));
		login("alice");
	}

	/**
	 * Pass click as false when the activity was started by an intent that already opens the
	 * messages page.
	 */
	private void openNews(ActivityController<MainTabActivity> app, boolean click) {
		if (click) {
			app.get().findViewById(R.id.ID_MAIN_NEWS).performClick();
		}
		idle();
		// The embedded activity exists only after idle(), so the lookup comes last.
		news = (MessageGroupActivity) app.get().getLocalActivityManager().getActivity("news");
	}

	@SuppressWarnings("unchecked")
	private <T> T tab(String id) {
		return (T) news.getLocalActivityManager().getActivity(id);
	}

	private List<PMDetail> talkWith(String uid) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("uid", uid));
		return controller().getPmDetailList(p).pds.pmDetails;
	}

	private PMDetailListActivity openTalk(Activity from) {
		PMDetailListActivity talk = next(from, PMDetailListActivity.class);
		// The conversation loads in the background, so an empty list here only means it has not
		// arrived yet.
		waitFor(() -> talk.getListCount() > 0);
		return talk;
	}

	/**
	 * The order matters: destroy, then interrupt to wake a sleeping loop, then join. Without the
	 * join the thread could still change the static counters after the test.
	 */
	private void stop(ServiceController<?> s, Thread loop) throws InterruptedException {
		s.destroy();
		loop.interrupt();
		loop.join();
	}

	@Test
	public void atMeAndCommentsOnMe() {
		bobWritesToAlice();
		post("我的微博");
		login("bob");
		// Bob's first entry in the new list is taken to be alice's post just published.
		String tid = controller().getMBlogList(MBlogListType.MBlogListTypeNew, null).mblogs.listMBlog.get(0).tid;
		// Passing tid makes this a comment on that post, which is why it shows in alice's
		// comments-on-me tab.
		assertEquals(200, controller().publishMBlog(new MBlogParam(context, "写得好", false, tid)));
		login("alice");
		openNews(startApp(), true);
		AtMyMBlogListActivity at = tab("ay_my");
		CommentMyMBlogListActivity comments = tab("comment_my");
		waitFor(() -> at.mblogs != null && comments.mblogs != null);
		assertEquals("@alice 你好", at.mblogs.listMBlog.get(0).raw_content);
		MBlog c = comments.mblogs.listMBlog.get(0);
		assertEquals("bob: 写得好", c.nick + ": " + c.raw_content);
	}

	@Test
	public void privateMessages() {
		bobWritesToAlice();
		openNews(startApp(), true);
		news.findViewById(R.id.titlemessage).performClick();
		// The title switches the pager to index 2, where the private messages are.
		assertEquals(2, ((ViewPager) news.findViewById(R.id.vpMessageGroup)).getCurrentItem());
		PMListActivity pms = tab("message");
		waitFor(() -> pms.getListCount() == 1);
		((ListView) pms.findViewById(R.id.pmListView)).performItemClick(null, 1, 1);
		PMDetailListActivity talk = openTalk(pms);
		talk.findViewById(R.id.btnSend).performClick();
		// An empty message is refused with this toast and is not added to the list.
		assertEquals("私信内容不能少于2个字", ShadowToast.getTextOfLatestToast());
		((TextView) talk.findViewById(R.id.etMessage)).setText("你好bob");
		talk.findViewById(R.id.btnSend).performClick();
		// 2 = bob's "在吗" plus this reply.
		assertEquals(2, talk.getListCount());
		String bob = talk.getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		waitFor(() -> talkWith(bob).size() == 2);

		// bob sees it, and deletes it
		String alice = AccountUtils.get(context).uid;
		login("bob");
		// Bob's conversation is opened directly, with pms used only as the starting activity.
		Utils.showPmDetailList(pms, "alice", alice);
		PMDetailListActivity bobs = openTalk(pms);
		ListView lv = (ListView) bobs.findViewById(R.id.lvPmDetail);
		// The list view's adapter wraps the row adapter, so it is unwrapped to reach the PMDetail
		// items. Item 0 is "在吗" and item 1 is the reply.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals("你好bob", ((PMDetail) rows.getItem(1)).message);
		rows.getView(1, null, lv).findViewById(R.id.llMessage).performLongClick();
		// Item 0 of the long-press menu deletes the message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "私信已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, bobs.getListCount());
		List<PMDetail> left = talkWith(alice);
		assertEquals(1, left.size());
		assertEquals("在吗", left.get(0).message);
	}

	@Test
	public void noticeServicePollsIntoTheBadges() throws Exception {
		bobWritesToAlice();
		ActivityController<MainTabActivity> app = startApp();
		TextView badge = (TextView) app.get().findViewById(R.id.tv_noticeMessageAllNumber);
		// The badge stays hidden until a poll has counted something.
		assertEquals(View.GONE, badge.getVisibility());
		run(AppStatusService.class);
		// AppStatusService must have reported the app in front before the notice service starts.
		waitFor(() -> Constants.APP_IS_BACK == Boolean.FALSE);
		ServiceController<NoticeService> notice = run(NoticeService.class);
		// 2 = 1 @me + 1 private message.
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(1, NoticeNumber.at_new);
		assertEquals(1, NoticeNumber.newpm);
		// The service is stopped first, so that no later poll can raise the counters again after
		// the page clears them.
		stop(notice, notice.get().thread);
		// opening the messages page reads the @me list and the private messages: the counters and the badge go
		openNews(app, true);
		AtMyMBlogListActivity at = tab("ay_my");
		PMListActivity pms = tab("message");
		waitFor(() -> at.mblogs != null && pms.getListCount() == 1 && badge.getVisibility() == View.GONE);
		assertEquals(0, NoticeNumber.at_new + NoticeNumber.newpm);
	}

	@Test
	public void bootStartsTheNotificationThatOpensThePrivateMessages() throws Exception {
		register("alice");
		user("bob");
		assertEquals(200, controller().sendPMessage("alice", "在吗"));
		login("alice");
		// The boot receiver only starts TopNotificationService. The notification itself comes from
		// NotificationCenterService, which is run by hand below.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(TopNotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
		ServiceController<NotificationCenterService> center = run(NotificationCenterService.class);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(0) != null);
		stop(center, center.get().thread);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("1条私信,请点击查看.", n.tickerText);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// This extra makes MainTabActivity open the messages page on its own, so openNews is
		// called without a click.
		assertEquals(302, tap.getIntExtra("noticecenter", 0));
		openNews(Robolectric.buildActivity(MainTabActivity.class, tap).setup(), false);
		assertEquals(2, ((ViewPager) news.findViewById(R.id.vpMessageGroup)).getCurrentItem());
		PMListActivity pms = tab("message");
		waitFor(() -> pms.getListCount() == 1);
	}

	@Test
	public void backKeyAsksThenStopsTheServicesAndClosesTheApp() {
		user("alice");
		ActivityController<MainTabActivity> app = startApp();
		Activity home = app.get().getLocalActivityManager().getActivity("home");
		// The back key goes to the embedded home activity, not to MainTabActivity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		idle();
		// m_IsFinished is static and stays set after the test.
		assertTrue(app.get().isFinishing() && MainTabActivity.m_IsFinished);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NoticeService.class.getName(), stopped.getComponent().getClassName());
	}
}
