package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import microblog.server.MicroblogServer;
import net.belritec.t.qun.MyQunListActivity;
import net.belritec.t.qun.OneQunListActivity;
import net.belritec.t.qun.QunCategoryActivity;
import net.belritec.t.qun.QunCategoryFirstActivity;
import net.belritec.t.qun.QunMblogListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Group categories, a category's groups and my groups with "more", a group's posts, writing inside a group. */
public class QunTest extends AppTestBase {

	/** Writes in the editor the screen opened (it carries the group), runs the publishing service until its toast. */
	private void write(Activity from, String text, int toast) {
		// Every write in this class happens in group 1.
		EditorActivity e = next(from, EditorActivity.class);
		assertEquals("1", e.getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID"));
		((TextView) e.findViewById(R.id.et_mblog)).setText(text);
		send(e, toast);
	}

	@Test
	public void categoriesTheirGroupsAndAGroupsPosts() {
		user("b");
		// post() with "qun" writes into the group of that id.
		post("路上", "qun", "2");
		user("a");
		QunCategoryFirstActivity cats = fromSquare(1, QunCategoryFirstActivity.class);
		// Categories load asynchronously; the stub data holds two.
		waitFor(() -> cats.qunCategoryAdapter.getCount() == 2);
		View row = cats.qunCategoryAdapter.getView(0, null, cats.m_lvMain);
		assertEquals("兴趣", ((TextView) row.findViewById(R.id.tv_qunCategoryName)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.tv_qunCategoryNum)).getText().toString());
		cats.m_lvMain.performItemClick(null, 0, 0);
		OneQunListActivity list = next(cats, OneQunListActivity.class);
		assertEquals("背包客|摄影爱好者|", groups(list, 2)); // most members first, sub-categories included
		// Row 0 is not a group. Position 1 is the first group, 背包客, as the title check below
		// shows.
		list.m_lvMain.performItemClick(null, 1, 1);
		QunMblogListActivity qun = next(list, QunMblogListActivity.class);
		assertEquals("路上|", posts(qun, 1));
		assertEquals("背包客", ((TextView) qun.findViewById(R.id.titleText)).getText().toString());
	}

	@Test
	public void subCategoriesOpenTheirGroups() {
		user("a");
		// nothing in the app opens this screen (the square opens QunCategoryFirstActivity): built directly
		QunCategoryActivity cats = Robolectric.buildActivity(QunCategoryActivity.class).setup().get();
		ExpandableListView lv = cats.m_lvMain;
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
		lv.expandGroup(0);
		assertEquals("兴趣", ((TextView) lv.getExpandableListAdapter().getGroupView(0, true, null, lv)).getText().toString());
		assertEquals("旅行", ((TextView) lv.getExpandableListAdapter().getChildView(0, 1, true, null, lv)).getText().toString());
		lv.performItemClick(null, 2, 2); // 兴趣 摄影 [旅行] 同城
		assertEquals("背包客|", groups(next(cats, OneQunListActivity.class), 1));
	}

	@Test
	public void myGroupsEmptyThenPagedWithMore() throws Exception {
		// One category with 21 groups, one more than a page of 20, so a second page exists.
		File data = new File(context.getCacheDir(), "qun.txt");
		StringBuilder s = new StringBuilder("quncat 1 0 兴趣\n");
		for (int i = 1; i <= 21; i++) {
			s.append("qun ").append(i).append(" 1 群").append(i).append('\n');
		}
		Files.write(data.toPath(), s.toString().getBytes("UTF-8"));
		// The shared server is replaced by one loaded from this file. Port 0 takes any free port,
		// so api.url must point at the new one.
		server.stop();
		server = MicroblogServer.start(0, data.getPath());
		System.setProperty("api.url", server.url());
		user("a");
		MyQunListActivity mine = fromSquare(0, MyQunListActivity.class);
		ListView lv = mine.m_lvMain;
		// The footer appears only after the first load, and an empty list shows the no-groups tip
		// in it.
		waitFor(() -> lv.getFooterViewsCount() == 1);
		assertEquals(context.getString(R.string.tips_no_quns), ((TextView) mine.vFooter.findViewById(R.id.tvTips)).getText().toString());
		for (int i = 1; i <= 21; i++) {
			post("第" + i, "qun", "" + i); // writing in a group joins it
		}
		// titleSave reloads the list.
		mine.findViewById(R.id.titleSave).performClick();
		groups(mine, 20);
		assertEquals(22, lv.getCount()); // header + 20 + "more"
		// The footer's own view is passed for position 21, the "more" row.
		lv.performItemClick(lv.getAdapter().getView(21, null, lv), 21, 21);
		groups(mine, 21);
		assertEquals(22, lv.getCount()); // last page: no "more" row
	}

	@Test
	public void writeCommentAndForwardInsideAGroup() {
		user("b");
		post("b的", "qun", "1");
		user("a");
		post("a的", "qun", "1");
		QunMblogListActivity qun = myGroup(2);
		qun.findViewById(R.id.titleBack).performClick(); // "write"
		write(qun, "新帖", R.string.publish_new_blog_success);
		qun.findViewById(R.id.titleSave).performClick();
		assertEquals("新帖|a的|b的|", posts(qun, 3));
		for (int which = 0; which < 2; which++) { // comment, forward
			// Position 3 counts the header, so it is b的, listMBlog index 2. Both the comment and
			// the forward go to it.
			qun.m_lvMain.getOnItemLongClickListener().onItemLongClick(qun.m_lvMain, null, 3, 3);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			write(qun, which == 0 ? "评" : "转", which == 0 ? R.string.publish_comment_success : R.string.publish_forward_success);
		}
		qun.findViewById(R.id.titleSave).performClick();
		assertEquals("转|新帖|a的|b的|", posts(qun, 4));
		// After the forward puts 转 first, b的 is at index 3. Only the comment counts as a reply.
		assertEquals(1, qun.mblogs.listMBlog.get(3).replys);
	}
}
