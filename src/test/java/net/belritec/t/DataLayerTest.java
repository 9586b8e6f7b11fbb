package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.logic.AccountLogic;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.Utils;

import org.junit.Test;

/** The rules of the data layer that every screen rests on. */
public class DataLayerTest extends AppTestBase {

	@Test
	public void accountsStayInSqliteAndAutoLoginPicksTheCurrentOne() {
		AccountLogic logic = new AccountLogic(context);
		// No stored account before the first login.
		assertFalse(logic.autoLogin());
		user("alice");
		user("bob");
		assertEquals(2, logic.getList().size());
		// Clearing the in-memory account makes autoLogin read the stored current one, the last
		// logged in.
		AccountUtils.set(null);
		assertTrue(logic.autoLogin());
		assertEquals("bob", AccountUtils.get(context).nick);
		logic.deleteByNick("bob");
		// Deleting the current account leaves no auto login, though alice is still stored.
		assertFalse(logic.autoLogin());
	}

	@Test
	public void listDataSourceReadsSuccessErrorAndNetworkFailure() {
		MBlogListDataSource ok = new MBlogListDataSource();
		ok.fromJson("{\"code\":200,\"result\":{\"total\":\"21\",\"page\":1,\"page_next\":\"2\",\"topics\":[{\"tid\":\"5\",\"uid\":\"1\",\"nickname\":\"alice\",\"content\":\"hi\",\"dateline\":\"1700000000\"}]}}");
		assertEquals(200, ok.code);
		assertEquals(21, ok.mblogs.iTotalNum);
		assertEquals(2, ok.mblogs.page_next);
		assertEquals("5", ok.mblogs.listMBlog.get(0).tid);
		MBlogListDataSource expired = new MBlogListDataSource();
		// A code sent as the string "13" is read as a number. A non-list result leaves the list
		// empty.
		expired.fromJson("{\"code\":\"13\",\"result\":\"token\"}");
		assertEquals(13, expired.code);
		assertTrue(expired.mblogs.listMBlog.isEmpty());
		MBlogListDataSource down = new MBlogListDataSource();
		// A body that is only a number is read as the code.
		down.fromJson("600");
		assertEquals(600, down.code);
		OperationDataSource odd = new OperationDataSource();
		odd.fromJson("{\"code\":2.5,\"result\":\"x\"}");
		// A code with a fraction is read as 400.
		assertEquals(400, odd.code);
	}

	@Test
	public void formatDateGivesRelativeTimes() {
		long now = System.currentTimeMillis();
		assertEquals(context.getString(R.string.just), Utils.formatDate(String.valueOf(now - 10000), context));
		// 5 min 1 s ago shows "5" and the minutes word. 10 s ago shows the "just" word.
		assertEquals("5" + context.getString(R.string.minutes_ago), Utils.formatDate(String.valueOf(now - 5 * 60000 - 1000), context));
		// Three days ago falls back to the month date format.
		assertEquals(new java.text.SimpleDateFormat(context.getString(R.string.date_format_month)).format(new java.util.Date(now - 3 * 86400000L)),
				Utils.formatDate(String.valueOf(now - 3 * 86400000L), context));
	}
}
