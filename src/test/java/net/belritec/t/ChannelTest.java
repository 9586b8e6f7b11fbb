package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.fragment.CenterMblogFragment;
import net.belritec.t.fragment.HomeMblogFragmentActivity;
import net.belritec.t.qun.QunMblogListActivity;
import net.belritec.t.service.GetAppConstansService;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A channel's pages (from a post's link, from the left menu), following it, writing into it, choosing it. */
public class ChannelTest extends AppTestBase {
	private HomeMblogFragmentActivity home;
	private CenterMblogFragment center;

	@After
	public void forgetStatics() { // the app keeps these in statics: not into the tests after
		// Without this, a channel chosen or a role loaded in one test would carry into the next.
		ChannelEdit.publishToWhichChannel_ID = ChannelEdit.publishTOWhichParent_ID = ChannelEdit.wantPulishToWhichChannel_NAME = null;
		ChannelEdit.isCanSelectChannel = ChannelEdit.isFromChannel = false;
		Constants.ROLE_ID = Constants.ROLE_TYPE = "";
	}

	/** Posts in the channel: the new post's tid. */
	private String post(String text, String ch) {
		post(text, "channel", ch);
		// The newest post of the "new" list is the one just published.
		return controller().getMBlogList(MBlogListType.MBlogListTypeNew, null).mblogs.listMBlog.get(0).tid;
	}

	/** The app's start, with the channel tree and the user's role loaded; the home feed then holds n posts. */
	private void openHome(int n) throws Exception {
		// Cleared so the wait below sees the role loaded by this start, not one left from before.
		Constants.ROLE_ID = "";
		home = (HomeMblogFragmentActivity) startApp().get().getLocalActivityManager().getActivity("home");
		center = home.getCentetView();
		run(GetChannelCategoryService.class);
		run(GetAppConstansService.class);
		// 4 rows: the menu's header and the three first channels.
		waitFor(() -> ((ListView) home.findViewById(R.id.menuList)).getCount() == 4 && !Constants.ROLE_ID.isEmpty());
		loaded(n);
	}

	private String loaded(int n) {
		waitFor(() -> center.getMBlogListCount() == n && home.findViewById(R.id.pb_topbar).getVisibility() == View.GONE);
		// With n == 0 mblogs is not read.
		return n == 0 ? "" : texts(center.mblogs);
	}

	/** The channel link of the newest post of the home feed. */
	private ChannelGroupActivity channelOfFirstPost() {
		ListView list = (ListView) home.findViewById(R.id.homeScrollmblogListView);
		// Position 0 is the list's header, so 1 is the newest post.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_whichChannel).performClick();
		return next(home, ChannelGroupActivity.class);
	}

	private String page(ChannelGroupActivity g, String tab, int n) {
		return posts((MBlogListActivity) g.getLocalActivityManager().getActivity(tab), n);
	}

	/** Writes through the editor, then runs the publishing service. */
	private void write(EditorActivity e, String text) {
		((TextView) e.findViewById(R.id.et_mblog)).setText(text);
		send(e, R.string.publish_new_blog_success);
	}

	/** c writes in the channel, a follows c and opens the app. */
	private void followedPostIn(String ch, String text, boolean dug) throws Exception {
		user("c");
		String c = AccountUtils.get(context).uid;
		String tid = post(text, ch);
		user("a");
		controller().addFollow(c);
		if (dug) {
			controller().digMblog(tid);
		}
		openHome(1);
	}

	@Test
	public void channelFromAPostLinkByDigTimeAndRecommended() throws Exception {
		user("b");
		user("c");
		String c = AccountUtils.get(context).uid;
		// x gets two digs (b, a) and y one, the latest. So the dig tab puts y first and the
		// recommended tab x.
		String x = post("甲", "2"), y = post("乙", "2");
		post("丙", "2");
		login("b");
		controller().digMblog(x);
		user("a");
		controller().addFollow(c);
		controller().digMblog(x); // dug most
		controller().digMblog(y); // dug last
		openHome(3);
		ChannelGroupActivity g = channelOfFirstPost();
		assertEquals("国内", ((TextView) g.findViewById(R.id.tv_channelGroup_title)).getText().toString());
		assertEquals("乙|甲|", page(g, "dig", 2));
		assertEquals("丙|乙|甲|", page(g, "new", 3));
		assertEquals("甲|乙|", page(g, "rec", 2));
		g.findViewById(R.id.bt_channelGroup_rec).performClick();
		// The recommended button moves the pager to page 2.
		assertEquals(2, g.channelGroupViewPager.getCurrentItem());
	}

	@Test
	public void followAndUnfollowFeedsMyChannels() throws Exception {
		followedPostIn("2", "甲", true);
		ChannelGroupActivity g = channelOfFirstPost();
		Button attend = (Button) g.findViewById(R.id.bt_channelGroupAttend);
		// Each step is {button text expected, toast after a click}. A toast of 0 means no click,
		// so the first step checks the starting state.
		int[][] steps = { { R.string.attention_channel, 0 }, { R.string.del_attention_channel, R.string.attention_channel_success },
				{ R.string.attention_channel, R.string.del_attention_channel_success } };
		for (int[] step : steps) {
			if (step[1] != 0) {
				attend.performClick();
				waitToast(step[1]);
			}
			waitFor(() -> context.getString(step[0]).equals(attend.getText().toString()));
			// Right after following, "my channels" holds the post. After unfollowing, the
			// refreshed feed below is empty.
			if (step[1] == R.string.attention_channel_success) {
				home.findViewById(R.id.ll_menuHeadMyChannel).performClick(); // the left menu's "my channels"
				assertEquals("甲|", loaded(1));
			}
		}
		home.findViewById(R.id.iv_topbar_refresh).performClick();
		loaded(0);
	}

	@Test
	public void leftMenuChannelThenWriteChoosingTheChannel() throws Exception {
		followedPostIn("2", "甲", false);
		((ListView) home.findViewById(R.id.menuList)).performItemClick(null, 1, 1); // 新闻, with its sub-channels
		assertEquals("甲|", loaded(1));
		home.findViewById(R.id.iv_topbar_publishMblog).performClick();
		EditorActivity e = next(home, EditorActivity.class);
		e.findViewById(R.id.select_channel).performClick();
		GoodhereActivity choose = next(e, GoodhereActivity.class);
		ViewGroup first = (ViewGroup) choose.findViewById(R.id.llfirstchannel);
		ListView right = (ListView) choose.findViewById(R.id.list_right);
		first.getChildAt(2).performClick(); // 公告: admins only
		right.performItemClick(null, 0, 0);
		assertEquals("您没有权限在该频道发布微博", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		first.getChildAt(0).performClick();
		assertEquals(3, right.getCount()); // 全部 国内 国际
		right.performItemClick(null, 1, 1);
		// Robolectric does not return the chooser's result to the editor by itself, so it is
		// passed on by hand.
		assertEquals(10, shadowOf(choose).getResultCode());
		e.onActivityResult(0, 10, shadowOf(choose).getResultIntent());
		assertEquals("发布到频道:国内", ((TextView) e.findViewById(R.id.select_channel)).getText().toString());
		e.findViewById(R.id.select_channel).performClick(); // opens on the parent chosen before
		assertEquals(3, ((ListView) next(e, GoodhereActivity.class).findViewById(R.id.list_right)).getCount());
		write(e, "乙");
		home.findViewById(R.id.iv_topbar_refresh).performClick();
		assertEquals("乙|甲|", loaded(2));
	}

	@Test
	public void adminWritesIntoAnAdminsOnlyChannel() throws Exception {
		user("管理员");
		post("公告一", "6");
		openHome(1);
		ChannelGroupActivity g = channelOfFirstPost();
		g.findViewById(R.id.bt_channelGroupComment).performClick();
		EditorActivity e = next(g, EditorActivity.class);
		// Opened from a channel page, the editor has that channel already chosen.
		assertEquals("公告", ((TextView) e.findViewById(R.id.select_channel)).getText().toString());
		write(e, "公告二");
		((MBlogListActivity) g.getLocalActivityManager().getActivity("new")).reloadMBlogList();
		assertEquals("公告二|公告一|", page(g, "new", 2));

		// then writing in a group: the post stays in the group, not in the channel chosen before
		post("群一", "qun", "1");
		QunMblogListActivity qun = myGroup(1);
		qun.findViewById(R.id.titleBack).performClick(); // "write"
		write(next(qun, EditorActivity.class), "群二");
		qun.findViewById(R.id.titleSave).performClick();
		assertEquals("群二|群一|", posts(qun, 2));
	}

	@Test
	public void writingNeedsTheRoleInThePurview() throws Exception {
		user("管理员");
		String admin = AccountUtils.get(context).uid;
		post("公告一", "6");
		user("a");
		controller().addFollow(admin);
		openHome(1);
		// User a's role is "1", which may not post in channel 6.
		assertEquals("1", Constants.ROLE_ID);
		ChannelGroupActivity g = channelOfFirstPost();
		g.findViewById(R.id.iv_channelGroup_publishMblog).performClick();
		assertEquals("您没有权限在该频道发布微博", ShadowToast.getTextOfLatestToast());
		// Refused: no editor was started.
		assertNull(shadowOf(g).getNextStartedActivity());
	}
}
