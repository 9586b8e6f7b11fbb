package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import microblog.server.MicroblogServer;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.models.MBlog;
import net.belritec.t.qun.MyQunListActivity;
import net.belritec.t.qun.OneQunListActivity;
import net.belritec.t.qun.QunCategoryActivity;
import net.belritec.t.qun.QunCategoryFirstActivity;
import net.belritec.t.qun.QunListActivity;
import net.belritec.t.qun.QunMblogListActivity;
import net.belritec.t.service.PublishMblogService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: group categories, a category's groups and my groups with "more", a group's posts, writing inside a group. */
public class QunTest extends AppTestBase {

	private void postIn(String qid, String text) {
		MBlogParam p = new MBlogParam(context, text, null);
		p.type = p.item = "qun";
		p.item_id = qid;
		assertEquals(200, controller().publishMBlog(p));
	}

	/** Square tab → group item → "my groups" (0) or "group categories" (1). */
	private <T extends Activity> T fromSquare(int which, Class<T> type) {
		MainTabActivity app = startApp().get();
		((RadioButton) app.findViewById(R.id.ID_MAIN_SEARCH)).setChecked(true);
		idle();
		Activity sq = app.getLocalActivityManager().getActivity("search");
		((GridView) sq.findViewById(R.id.gridView)).performItemClick(null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return next(sq, type);
	}

	private String groups(QunListActivity l, int n) {
		waitFor(() -> l.qunListAdapter.getQunListCount() == n && l.taskQunListFree);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(l.qunListAdapter.getItem(i).name).append('|');
		}
		return s.toString();
	}

	private String posts(MBlogListActivity l, int n) {
		waitFor(() -> l.getMBlogListCount() == n);
		StringBuilder s = new StringBuilder();
		for (MBlog m : l.mblogs.listMBlog) {
			s.append(m.raw_content).append('|');
		}
		return s.toString();
	}

	@Test
	public void categoriesTheirGroupsAndAGroupsPosts() {
		user("b");
		postIn("2", "路上");
		user("a");
		QunCategoryFirstActivity cats = fromSquare(1, QunCategoryFirstActivity.class);
		waitFor(() -> cats.qunCategoryAdapter.getCount() == 2);
		View row = cats.qunCategoryAdapter.getView(0, null, cats.m_lvMain);
		assertEquals("兴趣", ((TextView) row.findViewById(R.id.tv_qunCategoryName)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.tv_qunCategoryNum)).getText().toString());
		cats.m_lvMain.performItemClick(null, 0, 0);
		OneQunListActivity list = next(cats, OneQunListActivity.class);
		assertEquals("背包客|摄影爱好者|", groups(list, 2)); // most members first, sub-categories included
		list.m_lvMain.performItemClick(null, 1, 1);
		QunMblogListActivity qun = next(list, QunMblogListActivity.class);
		assertEquals("路上|", posts(qun, 1));
		assertEquals("背包客", ((TextView) qun.findViewById(R.id.titleText)).getText().toString());
	}
}
