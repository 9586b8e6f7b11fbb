package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.models.Friend;
import net.belritec.t.view.NoLineClickSpan;
import net.belritec.t.zxing.CaptureActivity;
import net.belritec.t.zxing.ZxingResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The square, searching posts and users, topics and the QR scanner. */
public class SquareTest extends AppTestBase {
	private MainTabActivity app;

	private SquareActivity square() {
		app = startApp().get();
		return (SquareActivity) tab(app, R.id.ID_MAIN_SEARCH, "search");
	}

	/**
	 * Clicks a cell and peeks at what it started without consuming it, so next() can still take
	 * it. Returns null when the cell opened a dialog instead.
	 */
	private String grid(SquareActivity sq, int pos) {
		GridView g = (GridView) sq.findViewById(R.id.gridView);
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
		Intent i = shadowOf(sq).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void squareGridOpensListsPeopleGroupsAndScanner() {
		user("bob");
		post("甲");
		post("乙");
		user("alice");
		SquareActivity sq = square();
		grid(sq, 1);
		SquareMBlogListActivity look = next(sq, SquareMBlogListActivity.class);
		assertEquals("乙|甲|", posts(look, 2));
		assertEquals(context.getString(R.string.lookaround), ((TextView) look.findViewById(R.id.titleText)).getText().toString());
		// Comments on 甲 (index 1) and forwards 乙 (index 0). Cell 2 then lists only 甲, and cell 3
		// only 乙.
		assertEquals(200, controller().publishMBlog(new MBlogParam(context, "评论", false, look.mblogs.listMBlog.get(1).tid)));
		assertEquals(200, controller().publishMBlog(new MBlogParam(context, "转发", look.mblogs.listMBlog.get(0).tid, false)));
		grid(sq, 2);
		assertEquals("甲|", posts(next(sq, SquareMBlogListActivity.class), 1));
		grid(sq, 3);
		assertEquals("乙|", posts(next(sq, SquareMBlogListActivity.class), 1));

		assertEquals(FindPeopleActivity.class.getName(), grid(sq, 0));
		// Consumes the people screen's intent so the loop below reads the group screens.
		shadowOf(sq).getNextStartedActivity();
		String[] groups = { "net.belritec.t.qun.MyQunListActivity", "net.belritec.t.qun.QunCategoryFirstActivity" };
		for (int i = 0; i < 2; i++) {
			// Cell 4 opens a dialog: item 0 is my groups, item 1 is categories.
			grid(sq, 4);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(groups[i], shadowOf(sq).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(CaptureActivity.class.getName(), grid(sq, 5));
	}

	@Test
	public void searchPostsAndUsersByKeyword() {
		user("bobby");
		post("今天天气很好");
		post("明天下雨");
		user("alice");
		SquareActivity sq = square();
		sq.findViewById(R.id.btnSearch).performClick();
		assertEquals(context.getString(R.string.tips_search_keyword_is_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sq).getNextStartedActivity());
		((TextView) sq.findViewById(R.id.AutoCompleteTextView01)).setText("天气");
		sq.findViewById(R.id.btnSearch).performClick();
		SearchActivity search = next(sq, SearchActivity.class);
		// Each search's list lives under "search_mblog" or "search_user" plus the keyword.
		assertEquals("今天天气很好|", posts((MBlogListActivity) search.getLocalActivityManager().getActivity("search_mblog天气"), 1));

		TextView keyword = (TextView) search.findViewById(R.id.AutoCompleteTextView01);
		keyword.setText("bo");
		((RadioButton) search.findViewById(R.id.rbSearchUser)).setChecked(true);
		search.findViewById(R.id.btnSearch).performClick();
		MemberListActivity users = (MemberListActivity) search.getLocalActivityManager().getActivity("search_userbo");
		waitFor(() -> users.getMemberListCount() == 1);
		ListView lv = (ListView) users.findViewById(R.id.memberListView);
		// Item 0 of the member list is not a member.
		assertEquals("bobby", ((Friend) lv.getAdapter().getItem(1)).nick);

		// the server refuses keywords under 2 bytes (119): the app shows an empty list, without a tip
		keyword.setText("x");
		((RadioButton) search.findViewById(R.id.rbSearchWeibo)).setChecked(true);
		search.findViewById(R.id.btnSearch).performClick();
		MBlogListActivity one = (MBlogListActivity) search.getLocalActivityManager().getActivity("search_mblogx");
		waitFor(() -> !one.isFirstLoading);
		assertEquals(0, one.getMBlogListCount());
		// No footer means no tip is shown for the refused keyword.
		assertEquals(0, one.m_lvMain.getFooterViewsCount());
	}

	@Test
	public void followedTopicsATopicsPostsFollowingAndWriting() {
		user("bob");
		post("看#风景#");
		post("别的");
		user("alice");
		// Followed before the app starts, so the profile's topic count already includes it.
		assertEquals(200, controller().addTopicFavorite("风景").code);
		app = startApp().get();
		Activity more = tab(app, R.id.ID_MAIN_MORE, "more");
		((ListView) more.findViewById(R.id.moreItemsListView)).performItemClick(null, 0, 0);
		UserDetailInfoActivity me = next(more, UserDetailInfoActivity.class);
		waitFor(() -> "alice".equals(((TextView) me.mblogHead.findViewById(R.id.tv_userinfo_detail_head_nickname)).getText().toString()));
		me.mblogHead.findViewById(R.id.ll_userinfo_detail_head_topicCount).performClick();
		TopicListActivity topics = next(me, TopicListActivity.class);
		waitFor(() -> topics.getTopicListCount() == 1);
		topics.m_lvMain.performItemClick(null, 1, 1);
		TopicMBlogListActivity topic = next(topics, TopicMBlogListActivity.class);
		assertEquals("看#风景#|", posts(topic, 1));

		Button attend = (Button) topic.findViewById(R.id.topic_toolbar_attend);
		// Each step holds the label to expect and the toast after a click (0 means no click).
		// Followed first, then unfollowed, then followed again.
		int[][] steps = { { R.string.del_attention_topic, 0 }, { R.string.attention_topic, R.string.del_attention_topic_success },
				{ R.string.del_attention_topic, R.string.attention_topic_success } };
		for (int[] step : steps) {
			if (step[1] != 0) {
				attend.performClick();
			}
			// The button is disabled while its request runs, so the wait needs both enabled and
			// the new label.
			waitFor(() -> attend.isEnabled() && context.getString(step[0]).equals(attend.getText().toString()));
			if (step[1] != 0) {
				assertEquals(context.getString(step[1]), ShadowToast.getTextOfLatestToast());
			}
		}

		topic.findViewById(R.id.topic_toolbar_comment).performClick();
		EditorActivity editor = next(topic, EditorActivity.class);
		EditText text = (EditText) editor.findViewById(R.id.et_mblog);
		// Writing from a topic starts with the topic and a space.
		assertEquals("#风景# ", text.getText().toString());
		text.append("真美");
		send(editor, R.string.publish_new_blog_success);
		topic.findViewById(R.id.titleSave).performClick();
		assertEquals("#风景# 真美|看#风景#|", posts(topic, 2));
	}

	@Test
	public void scannedQrCodeShowsItsTextWithLinks() throws Exception {
		user("alice");
		SquareActivity sq = square();
		grid(sq, 5);
		CaptureActivity capture = next(sq, CaptureActivity.class);
		// The fake holder does not call its callbacks, so they are run here to make the capture
		// screen open the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// camera is private and read by reflection.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());

		// a frame without a code, then frames of the code (640x480 NV21, the shadow camera's preview size)
		byte[] blank = new byte[640 * 480 * 3 / 2];
		// 640x480 NV21 is 460800 bytes, the first 307200 being the Y plane. 255 makes that plane
		// white.
		Arrays.fill(blank, (byte) 255);
		byte[] qr = blank.clone();
		String result = "扫码关注 @bob 和 #风景# http://t.example.com/bob";
		BitMatrix m = new QRCodeWriter().encode(result, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// Only Y bytes are written, at row*640+col. The 400x400 code spans x 120..519 and
				// y 40..439, centred in 640x480. Dark modules are 0.
				qr[(y + 40) * 640 + x + 120] = m.get(x, y) ? 0 : (byte) 255;
			}
		}
		// A frame without a code must not end the screen.
		shadowOf(camera).invokePreviewCallback(blank);
		// Decoding runs asynchronously, so frames are fed until the screen finishes.
		waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(qr);
			return capture.isFinishing();
		});
		ZxingResultActivity shown = next(capture, ZxingResultActivity.class);
		TextView tv = (TextView) shown.findViewById(R.id.tv_zxingResult);
		assertEquals(result, tv.getText().toString());
		Spanned s = (Spanned) tv.getText();
		// Three links: @bob, #风景# and the URL.
		assertEquals(3, s.getSpans(0, s.length(), NoLineClickSpan.class).length);
	}
}
