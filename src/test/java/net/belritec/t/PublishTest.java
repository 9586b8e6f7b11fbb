package net.belritec.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.fragment.HomeMblogFragmentActivity;
import net.belritec.t.models.MBlog;
import net.belritec.t.service.PublishMblogService;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.view.EditBlogView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a post, a picture post, a comment, a forward and feedback through EditorActivity and PublishMblogService. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestBase {
	private MainTabActivity app;

	/**
	 * Starts a fresh app each call and keeps it in app; the returned controller is for the editor
	 * that the home tab's publish button started.
	 */
	private ActivityController<EditorActivity> fromHome() {
		app = startApp().get();
		app.getLocalActivityManager().getActivity("home").findViewById(R.id.iv_topbar_publishMblog).performClick();
		return nextController(app, EditorActivity.class);
	}

	/** Types over the selection, as the keyboard does. */
	private void type(EditBlogView et, String s) {
		// Replaces the selected range, then puts the cursor after the inserted text. With a
		// placeholder selected, typing "乙" leaves "@乙" and the cursor behind it.
		int a = et.getSelectionStart();
		et.getText().replace(a, et.getSelectionEnd(), s);
		et.setSelection(a + s.length());
	}

	/** The newest post of the home timeline of a freshly started app. */
	private MBlog homeTop() {
		// Starting a new app reloads the home list from the server, so a post sent just before is
		// included. This also replaces app.
		app = startApp().get();
		HomeMblogFragmentActivity home = (HomeMblogFragmentActivity) app.getLocalActivityManager().getActivity("home");
		// The list fills asynchronously, so reading get(0) before this wait could fail.
		waitFor(() -> home.getCentetView().getMBlogListCount() > 0);
		return home.getCentetView().mblogs.listMBlog.get(0);
	}

	@Test
	public void newPostWithFaceAtAndTopicShowsOnHome() {
		register("乙");
		user("甲");
		EditorActivity e = fromHome().get();
		EditBlogView et = e.m_etMb;
		type(et, "你好");
		e.findViewById(R.id.ib_face_keyboard).performClick();
		assertEquals(View.VISIBLE, e.findViewById(R.id.face_view).getVisibility());
		((android.widget.GridView) e.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		assertEquals(1, ((Spanned) et.getText()).getSpans(0, et.length(), ImageSpan.class).length);
		e.findViewById(R.id.ib_insert_at).performClick();
		// The @ button inserts a selected placeholder, so the next type() replaces it instead of
		// appending.
		assertEquals("请输入用户昵称", et.getText().subSequence(et.getSelectionStart(), et.getSelectionEnd()).toString());
		type(et, "乙");
		// The cursor moves to the end so the topic goes after the nickname and not inside it.
		et.setSelection(et.length());
		e.findViewById(R.id.ib_insert_topic).performClick();
		assertEquals("请输入话题", et.getText().subSequence(et.getSelectionStart(), et.getSelectionEnd()).toString());
		type(et, "天气");
		assertEquals("你好[微笑]@乙 #天气#", et.getText().toString());
		send(e, R.string.publish_new_blog_success);
		assertEquals("你好[微笑]@乙 #天气#", homeTop().raw_content);
	}

	@Test
	public void emptyTextIsRefused() {
		user("甲");
		EditorActivity e = fromHome().get();
		e.findViewById(R.id.titleSave).performClick();
		assertEquals(context.getString(R.string.publish_content_not_emtpy), ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void galleryPictureIsRotatedCompressedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user("甲");
		// Random opaque pixels barely compress, so the PNG stays over the 320000 bytes checked
		// below. Seed 1 makes the file the same on every run. The OR sets alpha to 0xff.
		int[] px = new int[800 * 600];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			px[i] = r.nextInt() | 0xff000000;
		}
		File picked = new File(context.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(px, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file must be larger than the reduced copy's limit, or the size check after
		// picking would prove nothing.
		assertTrue(picked.length() > 320000);
		ActivityController<EditorActivity> ec = fromHome();
		EditorActivity e = ec.get();
		e.findViewById(R.id.ib_insert_pic).performClick();
		// Item 1 of the picture dialog is the gallery, as the ACTION_PICK check shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ImageRotationActivity rot = next(e, ImageRotationActivity.class);
		// picAbsolute is where the app wrote its reduced copy, read here before and after
		// rotating.
		File small = new File(MainTabActivity.picAbsolute);
		assertTrue(small.length() > 0 && small.length() < 320000);
		rot.findViewById(R.id.iv_rotationRight).performClick();
		rot.findViewById(R.id.iv_rotationYES).performClick();
		assertTrue(rot.isFinishing());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(MainTabActivity.picAbsolute, o);
		assertEquals(150, o.outWidth); // a quarter of 600x800 once turned
		// Coming back from the rotation screen is played as a pause and resume. The picture row is
		// checked after it.
		ec.pause().resume();
		assertEquals(View.VISIBLE, e.m_insertPicView.getVisibility());
		type(e.m_etMb, "看图");
		send(e, R.string.publish_new_blog_success);
		assertEquals(1, homeTop().image_list.size());
	}

	/** 甲's post "原文", opened from the home list once its detail has loaded. */
	private MBlogDetailActivity openPost() {
		user("甲");
		post("原文");
		app = startApp().get();
		ListView list = (ListView) app.getLocalActivityManager().getActivity("home").findViewById(R.id.homeScrollmblogListView);
		waitFor(() -> list.getCount() > 1);
		list.performItemClick(null, 1, 0);
		MBlogDetailActivity d = next(app, MBlogDetailActivity.class);
		// The detail screen's views are used only after its first load has ended.
		waitFor(() -> !d.isFirstLoading);
		return d;
	}

	@Test
	public void commentAndForwardWithTheirBoxesRaiseTheCounts() {
		MBlogDetailActivity d = openPost();
		d.commentHead.findViewById(R.id.btn_comment).performClick();
		EditorActivity e = next(d, EditorActivity.class);
		// A comment cannot carry a picture.
		assertEquals(View.GONE, e.findViewById(R.id.ib_insert_pic).getVisibility());
		TextView box = (TextView) e.findViewById(R.id.tv_extra_feature_desc);
		assertEquals(context.getString(R.string.comment_add_forward), box.getText().toString());
		type(e.m_etMb, "评论");
		box.performClick(); // also forward
		send(e, R.string.publish_comment_success);
		d.findViewById(R.id.tvForward).performClick();
		e = next(d, EditorActivity.class);
		// A forward starts with the forward title text already in the box.
		assertEquals(context.getString(R.string.title_forward_mblog), e.m_etMb.getText().toString());
		assertEquals(context.getString(R.string.forward_add_comment), ((TextView) e.findViewById(R.id.tv_extra_feature_desc)).getText().toString());
		send(e, R.string.publish_forward_success);
		// Reads back tid "1", the post made in openPost. Forwards are 2: the comment with its box
		// ticked, plus the forward itself. Replys are 1.
		MBlog m = controller().getMBlogDetail("1").mblogDetail;
		assertEquals(1, m.replys);
		assertEquals(2, m.forwards);
	}

	@Test
	public void aCommentAndAForwardSentTogetherEachShowTheirOwnTip() {
		MBlogDetailActivity d = openPost();
		d.commentHead.findViewById(R.id.btn_comment).performClick();
		EditorActivity e = next(d, EditorActivity.class);
		type(e.m_etMb, "评论");
		// Pressed without send(), so both services are only started and not yet run.
		e.findViewById(R.id.titleSave).performClick();
		d.findViewById(R.id.tvForward).performClick();
		next(d, EditorActivity.class).findViewById(R.id.titleSave).performClick();
		// The last two started services are the comment, then the forward.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// the one service gets both before either ends
		Robolectric.buildService(PublishMblogService.class, sent.get(sent.size() - 2)).create().startCommand(0, 1)
				.withIntent(sent.get(sent.size() - 1)).startCommand(0, 2);
		// Both toasts must have been shown; one request finishing must not replace the other's
		// tip.
		waitFor(() -> ShadowToast.showedToast(context.getString(R.string.publish_forward_success)));
		assertTrue(ShadowToast.showedToast(context.getString(R.string.publish_comment_success)));
	}

	@Test
	public void feedbackFromTheMoreTabCarriesTheDevice() {
		user("甲");
		app = startApp().get();
		((ListView) tab(app, R.id.ID_MAIN_MORE, "more").findViewById(R.id.moreItemsListView)).performItemClick(null, 4, 4);
		EditorActivity e = next(app, EditorActivity.class);
		// Feedback has no channel choice.
		assertEquals(View.GONE, e.findViewById(R.id.select_channel).getVisibility());
		type(e.m_etMb, "很好用");
		send(e, R.string.publish_success);
		String text = controller().getMBlogList(MBlogListType.MBlogListTypeNew, null).mblogs.listMBlog.get(0).raw_content;
		// The text is the message, so a failure shows what was sent. Layout: label, version, "1.0
		// ", then the typed text.
		assertTrue(text, text.startsWith(context.getString(R.string.android_feedback) + context.getString(R.string.version) + "1.0 "));
		assertTrue(text.endsWith(" 很好用"));
	}

	@Test
	public void postToAChannelWithoutPurviewIsRefused() {
		user("甲");
		ChannelEdit.publishToWhichChannel_ID = "6"; // 公告: admins only
		try {
			EditorActivity e = fromHome().get();
			type(e.m_etMb, "公告");
			send(e, R.string.error_300);
		} finally {
			// The field is static, so it is cleared even when the send fails; otherwise later
			// tests would publish to this channel.
			ChannelEdit.publishToWhichChannel_ID = null;
		}
		// A refused post must not reach the server.
		assertTrue(controller().getMBlogList(MBlogListType.MBlogListTypeNew, null).mblogs.listMBlog.isEmpty());
	}
}
