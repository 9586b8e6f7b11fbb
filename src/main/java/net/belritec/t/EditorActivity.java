/*
 * Hosts a single compose screen that writes a new post, feedback, a forward or a comment,
 * depending on a launch-mode extra read in onCreate. onCreate wires the views, reads the mode and
 * optional group id, and hands off to onLauchModeChanged, which hides controls, reads
 * mode-specific extras and sets the title bar. Picture attachment runs through a dialog, then the
 * camera or gallery, then ImageRotationActivity; the chosen file comes back through
 * MainTabActivity's static fields, which onResume reads into savePath. Pressing send in the title
 * bar packs the text, image path and ids into a Bundle for PublishMblogService and closes the
 * editor. Static ChannelEdit flags are shared with other screens and are reset whenever the editor
 * is left via back.
 */
package net.belritec.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import desire.FileUtil;
import desire.android.DeviceInfo;

import java.io.File;
import java.io.Serializable;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.service.PublishMblogService;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.EditBlogView;
import net.belritec.t.view.FaceView;

/**
 * 编辑新微博、转发微博、评论微博、图片微博等的Activity
 */
public class EditorActivity extends BaseActivity {
	/**
	 * Only NEW_BLOG, FEEDBACK, FORWARD and COMMENT have cases in onLauchModeChanged, so TOPIC gets
	 * a null title; NEW_BLOG and TOPIC are both sent to the service as type "OTHERS".
	 */
	public enum LauchMode {
		NEW_BLOG, /* 新微博 */
		FEEDBACK, /* 反馈 */
		FORWARD, /* 转发 */
		COMMENT, /* 评论 */
		TOPIC /* 话题 */
	};

	/**
	 * 拍照的功能请求码
	 */
	private static final int REQUEST_CODE_CAMERA = 101;
	/**
	 * 从相册选择
	 */
	private static final int REQUEST_CODE_GALLERY = 100;
	/**
	 * Compared against the result code, not the request code, in onActivityResult; the channel
	 * picker itself is started with request code 0.
	 */
	private static final int SELECT_CHANNEL_OK = 10;

	public LinearLayout myChannelLinearLayout;
	public LinearLayout firstChannelLinearLayout;
	public LinearLayout secondChannelLinearLayout;
	public View layout;
	public PopupWindow mPopupWindow;
	public TextView tv_noChannel;

	private Button m_selectchannel;
	private ImageButton m_ibPic;
	private ImageButton m_ibTopic;
	private ImageButton m_ibAt;
	private ImageButton m_ibFace;
	private TextView m_ivTextLimit;
	public EditBlogView m_etMb;
	public ImageView m_insertPicView;

	/**
	 * Set by onResume once a picture is shown and cleared by deleteSDCardTempFile; it decides
	 * whether the picture dialog offers the extra delete item.
	 */
	public boolean insertPicFlg = false;
	FaceView m_FaceView;
	InputMethodManager m_InputMethodManager;
	/** 存储拍照得到的图片的文件. */
	private File m_sdcardTempFile;

	private FaceClickHelper m_FaceClickHelper;
	private ImageLoadingHelper m_ImageLoadingHelper;
	private TopicHelper m_TopicHelper;
	private AtHelper m_AtHelper;

	private CheckBox m_cbPublishSelect;
	private TextView m_tvSelectDesc;

	private LauchMode m_lm; /* 编辑器启动方式 */
	private boolean m_bothCheck = false;

	private ProgressDialog m_dlgProgress;

	static final int DIALOG_ALERT_IMPORT = 1001;
	static final int DIALOG_ALERT_IMPORT_DELETE = 1002;
	static final int DIALOG_ALERT_CLEAR_TEXT = 1003;

	/**
	 * False while a PublishTask is running; the send handler does nothing until it is true again.
	 */
	private boolean m_TaskFree = true;

	private String m_strInitText = null;

	private CommentParam cp = null;
	private String strForwarTid = null;

	private int m_iTextLimit = 140;
	private int m_iCurrentTextLength = 0;

	private EditBlogView.OnEnterListener enterListener;

	private String qid;
	private String content;

	private SoundPool sp;// 声明一个SoundPool
	private int music;// 定义一个整型用load（）；来设置suondID

	/**
	 * Inserts the face name as a bracketed tag at the cursor, e.g. text "ab" with the cursor at 1
	 * and face "smile" becomes "a[smile]b", with the cursor moved to 1 + 7 = 8, just after the
	 * closing bracket.
	 */
	private FaceView.FaceAdapter m_FaceAdapter = new FaceView.FaceAdapter() {

		@Override
		public void doAction(int iRes, String strFace) {
			EditBlogView ebView = m_etMb;
			int iStart = ebView.getSelectionStart();
			int iEnd = ebView.getSelectionStart();

			strFace = "[" + strFace + "]";
			// toString drops any spans, so the text is rebuilt plainly and highlighting is
			// reapplied below.
			String strBlogText = ebView.getText().toString();
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(strBlogText, 0, iStart);
			ssb.append(strFace);
			int iLen = strBlogText.length();
			ssb.append(strBlogText, iEnd, iLen);

			// Re-highlights the whole rebuilt text, because the old spans were lost when the
			// buffer was turned into a String.
			Utils.highlightContent(EditorActivity.this, ssb);

			ebView.setText(ssb, BufferType.SPANNABLE);
			ebView.setSelection(iStart + strFace.length());
		}
	};

	String savePath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.editor);

		initPopupWindow();
		/*
		 * 初始化发布成功的提示音
		 */
		initSound();
		/*
		 * 输入法管理
		 */
		m_InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		m_selectchannel = (Button) findViewById(R.id.select_channel);
		m_selectchannel.setOnClickListener(this);
		// The chosen channel name is kept in a static field, so a choice made earlier in the
		// session is shown again here.
		if (ChannelEdit.wantPulishToWhichChannel_NAME != null) {
			m_selectchannel.setText(ChannelEdit.wantPulishToWhichChannel_NAME);
		}
		/* 添加图片 */
		m_ibPic = (ImageButton) findViewById(R.id.ib_insert_pic);
		m_ibPic.setOnClickListener(this);
		/* 添加话题 */
		m_ibTopic = (ImageButton) findViewById(R.id.ib_insert_topic);
		m_ibTopic.setOnClickListener(this);
		/* 添加at用户 */
		m_ibAt = (ImageButton) findViewById(R.id.ib_insert_at);
		m_ibAt.setOnClickListener(this);
		/* 添加表情 */
		m_ibFace = (ImageButton) findViewById(R.id.ib_face_keyboard);
		m_ibFace.setOnClickListener(this);
		m_etMb = (EditBlogView) findViewById(R.id.et_mblog);
		m_etMb.setOnClickListener(this);

		m_FaceView = (FaceView) findViewById(R.id.face_view);
		m_FaceView.setFaceAdapter(m_FaceAdapter);
		m_FaceClickHelper = new FaceClickHelper(this);

		File extFile = AppDirHelper.getNetInstance(this).getTmpDir();
		// currentThreadTimeMillis is the CPU time of the calling thread, not wall-clock time; it
		// only serves to vary the temp file name the camera writes into.
		long time = SystemClock.currentThreadTimeMillis();
		String strTempFileName = "belritec_tmp_" + time + ".jpg";
		m_sdcardTempFile = new File(extFile, strTempFileName);

		m_ImageLoadingHelper = new ImageLoadingHelper(this);
		/* 编辑器中显示图片 */
		m_insertPicView = (ImageView) findViewById(R.id.iv_insertpic);

		m_TopicHelper = new TopicHelper(this);
		m_AtHelper = new AtHelper(this);
		m_cbPublishSelect = (CheckBox) findViewById(R.id.rb_comment_sametime);
		// The checkbox state is mirrored into m_bothCheck, which is sent as "bothCheck" in the
		// forward and comment bundles.
		m_cbPublishSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							m_bothCheck = true;
						} else {
							m_bothCheck = false;
						}
					}
				});
		m_tvSelectDesc = (TextView) findViewById(R.id.tv_extra_feature_desc);
		// Tapping the description text toggles the checkbox, via the matching case in onClick.
		m_tvSelectDesc.setOnClickListener(this);

		// The caller must supply this extra, because onLauchModeChanged switches on it, and
		// switching on a null enum throws a NullPointerException.
		m_lm = (LauchMode) getIntent().getSerializableExtra(
				"net.belritec.t.intent.extra.LAUCH_MODE");

		// A non-null group id hides the channel selector or the "do both" option, and is forwarded
		// to the service as "qid".
		qid = (String) getIntent().getStringExtra("net.belritec.t.intent.extra.QUN_ID");

		// Must run before the initial-text check below, because for NEW_BLOG it is what fills
		// m_strInitText.
		onLauchModeChanged(m_lm);

		if (m_strInitText != null || !TextUtils.isEmpty(m_strInitText)) {
			setEditText(m_strInitText);
		}

		enterListener = new EditBlogView.OnEnterListener() {
			@Override
			public void onEnterKey() {
			}
		};

		m_etMb.setOnEnterListener(enterListener);
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until PublishTask closes it;
	 * closeProgressDialog relies on this having run first.
	 */
	private void showProgressDialog(int iRes) {
		String strTips = getString(iRes);
		m_dlgProgress = ProgressDialog.show(this, null, strTips);
		m_dlgProgress.setCancelable(false);
	}

	private void closeProgressDialog() {
		m_dlgProgress.dismiss();
	}

	private void onLauchModeChanged(LauchMode lm) {
		String strTitle = null;
		Serializable s = null;
		switch (lm) {
		case NEW_BLOG:// 发布
			if (qid != null) {
				m_selectchannel.setVisibility(View.GONE);
			}
			strTitle = getString(R.string.title_new_mblog);
			// 发表新微博时可带初始文本
			s = getIntent().getSerializableExtra("net.belritec.t.intent.extra.INIT_TEXT");
			if (s != null) {
				m_strInitText = s.toString();
			}
			break;
		case FEEDBACK:// 反馈
			strTitle = getString(R.string.feedback);
			m_selectchannel.setVisibility(View.GONE);
			break;
		case FORWARD:// 转发
			// A forward starts with the forward title string as its text.
			m_etMb.setText(R.string.title_forward_mblog);
			m_ibPic.setVisibility(View.GONE);
			m_selectchannel.setVisibility(View.GONE);
			// Forward and comment both reveal the row that lets one action also do the other.
			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.forward_add_comment);
			strTitle = getString(R.string.title_forward_mblog);
			s = getIntent().getSerializableExtra("net.belritec.t.intent.extra.TID");
			if (s != null) {
				strForwarTid = s.toString();
			}
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}
			break;
		case COMMENT:// 评论
			m_selectchannel.setVisibility(View.GONE);
			m_ibPic.setVisibility(View.GONE);
			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.comment_add_forward);
			strTitle = getString(R.string.title_comment_mblog);
			// Stays an empty string when the caller passes no target id.
			String totid = "";
			s = getIntent().getSerializableExtra("net.belritec.t.intent.extra.TO_TID");
			if (s != null) {
				totid = s.toString();
			}
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}
			cp = new CommentParam(this, totid);
			break;
		}
		// Whichever flags are set, the title bar gets a back label and a send label; presses
		// arrive in handleTitleBarEvent.
		if (ChannelEdit.isCanSelectChannel) {
			if (ChannelEdit.isFromChannel) {
				super.setTitleBar(1, getString(R.string.imageviewer_back),
						strTitle, getString(R.string.title_button_send));
			} else {
				super.setTitleBar(1, getString(R.string.imageviewer_back),
						strTitle, getString(R.string.title_button_send));
			}
		} else {
			super.setTitleBar(1, getString(R.string.imageviewer_back),
					strTitle, getString(R.string.title_button_send));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; ids not listed fall through to BaseActivity.
		int iResId = v.getId();
		switch (iResId) {
		case R.id.tv_extra_feature_desc: {
			if (m_cbPublishSelect.isChecked()) {
				m_cbPublishSelect.setChecked(false);
			} else {
				m_cbPublishSelect.setChecked(true);
			}
			break;
		}
		case R.id.ib_insert_pic: {
			// With a picture already attached, the dialog adds a third item that deletes it.
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
			break;
		}
		case R.id.ib_insert_topic: {
			m_TopicHelper.insertTopicTips();
			break;
		}
		case R.id.ib_insert_at: {
			m_AtHelper.insertAtTips();
			break;
		}
		case R.id.ib_face_keyboard: {
			m_FaceClickHelper.onClick(v);
			break;
		}
		case R.id.iv_insertpic: {
			showDialog(DIALOG_ALERT_IMPORT_DELETE);
			break;
		}
		case R.id.ll_text_limit_unit:
			// The confirmation to clear the text only appears when there is text to clear.
			if (!TextUtils.isEmpty(m_etMb.getText().toString())) {
				showDialog(DIALOG_ALERT_CLEAR_TEXT);
			}
			break;
		case R.id.et_mblog: {
			m_FaceClickHelper.displayInputMethod();
			break;
		}
		case R.id.select_channel: {
			// The channel picker answers with result code SELECT_CHANNEL_OK and a "selectok"
			// extra.
			Intent intent = new Intent(this, GoodhereActivity.class);
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.btnImageAdd:
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
			break;

		default: {
			super.onClick(v);
		}
			break;
		}
	}

	/**
	 * 设置文字表情图标界面的可视
	 * 
	 * @param isVisble
	 *            true :可视,false:不可视
	 */
	public void setFaceViewVisibility(boolean isVisble) {
		if (isVisble) {
			m_FaceView.setVisibility(View.VISIBLE);
		} else {
			m_FaceView.setVisibility(View.GONE);
		}
	}

	/**
	 * 表情按钮置为表情图标
	 * 
	 */
	public void showFaceImageSrc() {
		m_ibFace.setImageResource(R.drawable.btn_insert_face);
	}

	/**
	 * 表情按钮置为键盘图标
	 * 
	 */
	public void showKeyBoardImageSrc() {
		m_ibFace.setImageResource(R.drawable.btn_insert_keyboard);
	}

	/**
	 * 设置输入法的显示或隐藏
	 * 
	 * @param isVisible
	 */
	public void setInputMethodVisibility(boolean isVisible) {
		// Does nothing until onCreate has set both the manager and the editor.
		if (m_InputMethodManager != null && m_etMb != null) {
			if (isVisible) {
				m_InputMethodManager.showSoftInput(m_etMb, 0);
			} else {
				// Hides the keyboard only while the editor is its active target.
				if (m_InputMethodManager.isActive(m_etMb)) {
					m_InputMethodManager.hideSoftInputFromWindow(
							m_etMb.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	/**
	 * 转入拍摄照片界面
	 */
	private void goToCameraActivity() {
		// The camera writes into the temp file on external storage, so without mounted storage the
		// user gets a toast and nothing starts.
		if (Utils.hasSDCardMounted()) {
			if (null != m_sdcardTempFile) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(m_sdcardTempFile);
				// With EXTRA_OUTPUT set, the camera saves the full image to the temp file, so the
				// result is read from that file rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		} else {
			Utils.showToast(this, R.string.sdcard_not_exists, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 转入媒体选择界面
	 */
	private void goToMediaActivity() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The gallery returns the chosen image's content URI in the result intent's data.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Both image sources end in one Uri handed to ImageRotationActivity; its result comes back
		// later through onResume, not through this method.
		if ((requestCode == REQUEST_CODE_CAMERA)
				|| (requestCode == REQUEST_CODE_GALLERY)) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				if (requestCode == REQUEST_CODE_CAMERA) {
					// A camera that returns OK without writing the file leaves uri null, so
					// nothing is launched.
					if (Utils.hasFileExists(m_sdcardTempFile)) {
						uri = Uri.fromFile(m_sdcardTempFile);
					}
				} else {
					uri = data.getData();
				}
				if (uri != null) {
					Intent intent = new Intent(this, ImageRotationActivity.class);
					intent.putExtra("uri", uri);
					startActivity(intent);
				}
			}
		}
		// Checked for every returned result, whatever the request code, and shows the chosen
		// channel name on the button.
		if (resultCode == SELECT_CHANNEL_OK) {
			Bundle extras = data.getExtras();
			String result = extras.getString("selectok");
			m_selectchannel.setText(result);
		}
	}

	@Override
	protected Dialog onCreateDialog(int iDialogId) {
		// Dialogs are built by showDialog id and reused by the framework afterwards; item order
		// matters, since the listener maps 0 to camera, 1 to gallery and 2 to delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog result = null;
		switch (iDialogId) {
		case DIALOG_ALERT_IMPORT:
		case DIALOG_ALERT_IMPORT_DELETE:
			builder.setTitle(R.string.menu_settings);
			String strCamera = getString(R.string.menu_camera);
			String strGallery = getString(R.string.menu_gallery);
			String strDeleteImage = getString(R.string.menu_delete_image);

			CharSequence[] menusAry = null;
			if (iDialogId == DIALOG_ALERT_IMPORT_DELETE) {
				menusAry = new CharSequence[] { strCamera, strGallery,
						strDeleteImage };
			} else {
				menusAry = new CharSequence[] { strCamera, strGallery };
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 转入拍摄照片
						goToCameraActivity();
						break;
					case 1: // 转入媒体选择
						goToMediaActivity();
						break;
					case 2: // 删除已经插入的图片
						deleteSDCardTempFile();
						break;
					default:
						Log.v("EDITOR", "Image Dialog onClick Error");
					}
				}
			};
			result = builder.setItems(menusAry, listener).create();
			break;
		case DIALOG_ALERT_CLEAR_TEXT:
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.tips_clear_text);

			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming empties the editor; the dialog closes itself after a
							// button press.
							m_etMb.setText("");
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			result = builder.create();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always asks first; confirming removes the temp images, resets the shared channel
		// flags so the next editor starts fresh, and closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips_exit_edit);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSDCardTempFile();
							ChannelEdit.isFromChannel = false;
							ChannelEdit.isCanSelectChannel = false;
							EditorActivity.this.finish();
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else
			super.onKeyDown(keyCode, event);
		// Every key, including back, reports false; the superclass result is not returned.
		return false;
	}

	/**
	 * Removes both the camera temp file and the rotated image at savePath, and restores the
	 * picture button; used by the delete item, the back confirmation and a successful PublishTask.
	 */
	private void deleteSDCardTempFile() {
		FileUtil.deleteDependon(m_sdcardTempFile);
		m_ibPic.setVisibility(View.VISIBLE);
		m_insertPicView.setImageBitmap(null);
		m_insertPicView.setVisibility(View.GONE);
		m_ImageLoadingHelper.reset();
		if (savePath != null) {
			File savaFile = new File(savePath);
			if (savaFile.exists())
				FileUtil.deleteDependon(savaFile);
		}
		insertPicFlg = false;
	}

	protected void onDestory() {
		deleteSDCardTempFile();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {

		// Event 1 is the back label, 0 is send, and 5 does nothing.
		if (eventId == 1) {
			ChannelEdit.isFromChannel = false;
			ChannelEdit.isCanSelectChannel = false;
			finish();
		} else if (eventId == 5) {

		} else if (eventId == 0) {
			if (m_TaskFree) {
				// 获取编辑框的文字
				content = m_etMb.getText().toString();
				if (content == null || TextUtils.isEmpty(content)) {
					Utils.showToast(this, R.string.publish_content_not_emtpy,
							Toast.LENGTH_SHORT);
					return;
				}

				// The image path is sent only if the file exists; otherwise an empty string tells
				// the service there is no attachment.
				String image = savePath;
				System.out.println("sdf----->" + image);
				if (!FileUtil.hasExists(image)) {
					image = "";
				}

				Intent intent = new Intent(this, PublishMblogService.class);
				Bundle bundle = new Bundle();
				switch (m_lm) {
				case FEEDBACK:
					String deviceName = DeviceInfo.getDeviceInfo(EditorActivity.this)
							.getDeviceName();
					String deviceVersion = DeviceInfo
							.getDeviceInfo(EditorActivity.this)
							.getDeviceSoftwareVersion();
					// Feedback text becomes the feedback prefix, the version label, the app
					// version name, then the device name, software version and the user's text,
					// separated by single spaces.
					content = new StringBuilder(getString(R.string.android_feedback))
							.append(getString(R.string.version))
							.append(Utils.getAppVersionName(EditorActivity.this))
							.append(" ").append(deviceName).append(" ")
							.append(deviceVersion).append(" ").append(content)
							.toString();
					bundle.putString("type", "FEEDBACK");
					bundle.putString("content", content);
					bundle.putString("image_path", image);
					break;
				case FORWARD:
					bundle.putString("type", "FORWARD");
					bundle.putString("content", content);
					bundle.putBoolean("bothCheck", m_bothCheck);
					bundle.putString("forwardTid", strForwarTid);
					bundle.putString("image_path", image);
					if (qid != null) {
						bundle.putString("qid", qid);
					}
					break;
				case COMMENT:
					bundle.putString("type", "COMMENT");
					bundle.putString("content", content);
					bundle.putBoolean("bothCheck", m_bothCheck);
					bundle.putString("totid", cp.totid);
					bundle.putString("image_path", image);
					if (qid != null) {
						bundle.putString("qid", qid);
					}
					break;
				// NEW_BLOG and TOPIC both reach this case.
				default: {
					bundle.putString("type", "OTHERS");
					bundle.putString("content", content);
					bundle.putString("image_path", image);
					if (qid != null) {
						bundle.putString("qid", qid);
					}
					break;
				}
				}
				intent.putExtras(bundle);
				// The service does the posting after the editor closes; only the camera temp file
				// is deleted here, while the file at savePath, whose path is in the bundle, is
				// kept.
				startService(intent);
				finish();
				FileUtil.deleteDependon(m_sdcardTempFile);
				Utils.showToast(getApplicationContext(), getResources()
						.getString(R.string.publishing), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Highlights the initial text and puts the cursor at its end, ready for typing.
	 */
	private void setEditText(String strContent) {
		SpannableString stringBuilder = new SpannableString(strContent);
		Utils.highlightContent(this, stringBuilder);
		m_etMb.setText(stringBuilder, BufferType.SPANNABLE);
		m_etMb.setSelection(stringBuilder.length());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The image rotation screen reports its output through these static fields; a null bitmap,
		// for example from a file that cannot be decoded, leaves the editor unchanged.
		if (MainTabActivity.isFromImageRotation) {
			Bitmap bitmap = BitmapFactory.decodeFile(MainTabActivity.picAbsolute);
			if (bitmap != null) {
				m_ibPic.setVisibility(View.GONE);
				m_insertPicView.setImageBitmap(bitmap);
				m_insertPicView.setVisibility(View.VISIBLE);
				m_insertPicView.setOnClickListener(this);
				insertPicFlg = true;
				savePath = MainTabActivity.picAbsolute;
			}
		}
	}

	private void initSound() {
		// 初始化声音
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.newblogtoast, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
	}

	/**
	 * Posts through the Controller on a background thread and returns its status code;
	 * onPreExecute shows the progress dialog and locks m_TaskFree, and onPostExecute or
	 * onCancelled closes it and unlocks.
	 */
	public class PublishTask extends AsyncTask<MBlogParam, Void, Integer> {
		@Override
		protected Integer doInBackground(MBlogParam... params) {
			int iRet = 250;
			MBlogParam param = params[0];
			Controller controller = Controller.getInstance(EditorActivity.this);
			iRet = controller.publishMBlog(param);
			return iRet;
		}

		@Override
		protected void onCancelled() {
			closeProgressDialog();
			m_TaskFree = true;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			closeProgressDialog();
			m_TaskFree = true;
			int code = ret.intValue();
			Log.v("Send PM", "" + code);
			String strPublishTips = null;
			// 200 means success: a mode-specific message, the sound, removal of the temp images
			// and closing; 300 and 420 get their own messages, any other code a generic failure,
			// and the editor stays open with its text.
			if (code == 200) {
				int resId;
				switch (m_lm) {
				case NEW_BLOG:
					resId = R.string.publish_new_blog_success;
					break;
				case FORWARD:
					resId = R.string.publish_forward_success;
					break;
				case COMMENT:
					resId = R.string.publish_comment_success;
					break;
				default:
					resId = R.string.publish_success;
					break;
				}
				strPublishTips = getString(resId);
				// Plays at full volume on both channels, normal priority, once, at rate 1.
				sp.play(music, 1, 1, 0, 0, 1); // 第一个参数为声音ID，第2个参数为左声道，第3个为右声道，第4个为优先级，第5个为是否循环播放，0为不循环，-1为循环
				Utils.showToast(EditorActivity.this, strPublishTips,
						Toast.LENGTH_SHORT);
				deleteSDCardTempFile();
				finish();
			} else {
				if (code == 300) {
					strPublishTips = getString(R.string.error_300);
				} else if (code == 420) {
					strPublishTips = getString(R.string.publish_content_not_emtpy);
				} else {
					strPublishTips = getString(R.string.publish_fail);
				}
				Utils.showToast(EditorActivity.this, strPublishTips,
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.publish_wait);
			m_TaskFree = false;
		}
	}

	/**
	 * Inflates the channel list into a focusable popup, as wide as its content and 500 pixels
	 * high; setting a background drawable is what lets a PopupWindow close when touched outside.
	 */
	public void initPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = mLayoutInflater.inflate(
				R.layout.select_publish_which_channel_activity, null);

		mPopupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, 500,
				true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
	}
}
