package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.logic.AccountLogic;
import net.belritec.t.utils.ApiUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Test;

/** The app's own classes against the stub server. */
public class ServerTest extends AppTestBase {

	@Test
	public void registerTwiceIsRefused() {
		register("carol");
		// Same nickname, different email. Any code other than 200 passes.
		assertNotEquals(200, controller().register(new RegisterParam(context, "c2@example.com", "pw", "pw", "carol")));
	}

	@Test
	public void wrongPasswordGivesTheServersCodeAndSavesNothing() {
		register("dave");
		assertEquals(10018, controller().switchAccount("dave", "wrong"));
		// A failed switch saves no account, so there is nothing to log in with automatically. The
		// right password still works afterwards.
		assertFalse(new AccountLogic(context).autoLogin());
		login("dave");
	}

	@Test
	public void publishedPostComesBackInTheHomeList() {
		user("erin");
		assertEquals(200, controller().publishMBlog(new MBlogParam(context, "第一条微博", "")));
		MBlogListDataSource home = controller().getMBlogList(ApiUtils.MBlogListType.MBlogListTypeHome, new ArrayList<NameValuePair>());
		assertEquals(200, home.code);
		assertEquals("第一条微博", home.mblogs.listMBlog.get(0).raw_content);
		assertEquals("erin", home.mblogs.listMBlog.get(0).nick);
	}
}
