/*
 * Runs a compose screen whose launch mode, read from the intent, sets the title, which controls
 * appear and what is sent. Text is edited in the EditBlogView field; the face panel splices
 * bracketed tokens into it, and FaceClickHelper, TopicHelper and AtHelper call back into this
 * activity. A picture comes from the camera or gallery, passes through ImageRotationActivity, and
 * returns through static fields of MainTabActivity read in onResume into savePath. Sending from
 * the title bar packs text, mode-specific ids and the picture path into a bundle for
 * PublishMblogService, then finishes.
 */
package com.melrotix.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.data.param.CommentParam;
import com.melrotix.home.data.param.MBlogParam;
import com.melrotix.home.service.PublishMblogService;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.EditBlogView;
import com.melrotix.home.view.FaceView;

import desire.FileUtil;
import desire.android.DeviceInfo;

import java.io.File;
import java.io.Serializable;

public class EditorActivity extends BaseActivity {
	/**
	 * Read from the LAUCH_MODE extra in onCreate; each value picks a branch in onLauchModeChanged
	 * and in the send switch of handleTitleBarEvent, where NEW_BLOG and TOPIC fall to the default
	 * OTHERS type.
	 */
	public static enum LauchMode  // 从上一个activity传进来的类型
	{
		NEW_BLOG, FEEDBACK, FORWARD, COMMENT, TOPIC
	}

	/**
	 * Path of the attached picture, copied from MainTabActivity.picAbsolute in onResume; it stays
	 * null until a picture is picked up, and on send it becomes image_path only if a file is found
	 * there.
	 */
	String savePath = null;
	public EditBlogView m_etMb;
	private ImageButton m_ibAt;
	private ImageButton m_ibTopic;
	private ImageButton m_ibPic, m_ibFace;
	/**
	 * Mirrors the checkbox state and is sent as bothCheck in FORWARD and COMMENT modes.
	 */
	private boolean m_bothCheck = false;
	private CheckBox m_cbPublishSelect; //判断是否添加评论
	private TextView m_tvSelectDesc;
	private LauchMode m_lm;
	private FaceClickHelper m_FaceClickHelper;
	private ImageLoadingHelper m_ImageLoadingHelper;  //管理图片的加载
	private AtHelper m_AtHelper;
	private TopicHelper m_TopicHelper;
	/**
	 * Where the camera writes its capture; the file name is built once in onCreate, so every
	 * capture in this screen reuses it.
	 */
	private File m_sdcardTempFile;
	private ProgressDialog m_dlgProgress;
	/**
	 * False from PublishTask.onPreExecute until onPostExecute or onCancelled; the title-bar send
	 * does nothing while it is false.
	 */
	private boolean m_TaskFree = true;
	private String m_strInitText = null;
	/**
	 * True once a picture is shown, which makes the picture button open the dialog variant that
	 * also offers deletion.
	 */
	public boolean insertPicFlg = false;

	private static final int REQUEST_CODE_GALLERY = 100;
	private static final int REQUEST_CODE_CAMERA = 101;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_ALERT_IMPORT = 1001;
	static final int DIALOG_ALERT_IMPORT_DELETE = 1002;
	static final int DIALOG_ALERT_CLEAR_TEXT = 1003;

	/**
	 * Built only in COMMENT mode; the COMMENT send branch reads its totid.
	 */
	private CommentParam cp = null;//封装评论或转发内容的一个bean类
	/**
	 * Set only in FORWARD mode, from the TID extra.
	 */
	private String strForwarTid = null;

	// 当前内容字数限制
	private int m_iTextLimit = 140;
	// 当前内容字数
	private int m_iCurrentTextLength = 0;

	private String content;
	/**
	 * Compared with the result code, not the request code, so any returning activity that answers
	 * with 10 is taken as a channel choice.
	 */
	private static final int SELECT_CHANNEL_OK = 10;
	private Button m_selectchannel;
	public ImageView m_insertPicView;
	/**
	 * When non-null, hides channel or extra-option controls and is added to the send bundle as
	 * qid.
	 */
	private String qid;  //圈ID

	FaceView m_FaceView;
	public LinearLayout firstChannelLinearLayout, secondChannelLinearLayout, myChannelLinearLayout;
	public TextView tv_noChannel;
	
	/**
	 * Wraps the face name in brackets and inserts it at the cursor, then rebuilds highlighting and
	 * moves the cursor past the token. Example: text "hi", cursor at 1, face "smile" gives
	 * "h[smile]i" with cursor at 1 + 7 = 8.
	 */
	private FaceView.FaceAdapter m_FaceAdapter = new FaceView.FaceAdapter() {
		@Override
		public void doAction(int position, String content) {
			EditBlogView et = m_etMb;
			int selection_start = et.getSelectionStart();
			int selection_end = et.getSelectionStart();
			content = "[" + content + "]";
			String head = et.getText().toString();
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(head, 0, selection_start);
			sb.append(content);
			sb.append(head, selection_end, head.length());
			// head is a plain string, so earlier spans are gone and highlighting must be applied
			// again over the whole builder.
			com.melrotix.home.utils.Utils.highlightContent(EditorActivity.this, sb);
			et.setText(sb, EditBlogView.BufferType.SPANNABLE);
			et.setSelection(selection_start + content.length());
		}
	};
	
	
	/**
	 * Views used by onLauchModeChanged are bound before it runs, and m_strInitText is only set
	 * inside it, so the initial-text check has to follow that call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.editor);
		initPopupWindow();
		initSound();
		m_InputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		m_selectchannel = (Button) findViewById(R.id.select_channel);
		m_selectchannel.setOnClickListener(this);
		// A channel name left in the static ChannelEdit state is shown on the button.
		if (ChannelEdit.wantPulishToWhichChannel_NAME != null) {
			m_selectchannel.setText(ChannelEdit.wantPulishToWhichChannel_NAME);
		}

		m_ibPic = (ImageButton) this.findViewById(R.id.ib_insert_pic);
		m_ibPic.setOnClickListener(this);
		m_ibTopic = (ImageButton) this.findViewById(R.id.ib_insert_topic);
		m_ibTopic.setOnClickListener(this);
		m_ibAt = (ImageButton) this.findViewById(R.id.ib_insert_at);
		m_ibAt.setOnClickListener(this);
		m_ibFace = (ImageButton) this.findViewById(R.id.ib_face_keyboard);
		m_ibFace.setOnClickListener(this);//处理表情按钮显示

		m_etMb = (EditBlogView) this.findViewById(R.id.et_mblog);
        m_etMb.setOnClickListener(this);
		m_FaceView = (FaceView) this.findViewById(R.id.face_view);
		m_FaceView.setFaceAdapter(m_FaceAdapter);
		m_FaceClickHelper = new FaceClickHelper(this);

		File dir = AppDirHelper.getNetInstance(this).getTmpDir();
		// currentThreadTimeMillis is the calling thread's running time, not a wall-clock time, so
		// it only serves to vary the name.
		String fileName = "belritec_tmp_" + SystemClock.currentThreadTimeMillis() + ".jpg";
		m_sdcardTempFile = new File(dir, fileName);
		
		//插入图片
		m_ImageLoadingHelper = new ImageLoadingHelper(this); 
		m_insertPicView = (ImageView) findViewById(R.id.iv_insertpic);
		m_TopicHelper = new TopicHelper(this);
		m_AtHelper = new AtHelper(this);
		m_cbPublishSelect = (CheckBox) findViewById(R.id.rb_comment_sametime);
		m_cbPublishSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					m_bothCheck = true;
				} else {
					m_bothCheck = false;
				}
			}
		});
		m_tvSelectDesc = (TextView) findViewById(R.id.tv_extra_feature_desc);
		m_tvSelectDesc.setOnClickListener(this);

		Intent it = this.getIntent();
		// The intent must carry this extra, since onLauchModeChanged switches on the value.
		m_lm = (LauchMode) it.getSerializableExtra("com.melrotix.home.intent.extra.LAUCH_MODE");
		qid = it.getStringExtra("com.melrotix.home.intent.extra.QUN_ID");
		onLauchModeChanged(m_lm);

		if (m_strInitText != null || !TextUtils.isEmpty(m_strInitText)) {
			setEditText(m_strInitText);
		}

		enterListener = new EditBlogView.OnEnterListener(){

			@Override
			public void onEnterKey() {
				
			}
		};
		m_etMb.setOnEnterListener(enterListener);
	}
	/**
	 * Not cancelable, so the dialog stays up until closeProgressDialog, which expects this method
	 * to have run first.
	 */
	private void showProgressDialog(int message_res) {
		m_dlgProgress = ProgressDialog.show(this, null, getString(message_res));
		m_dlgProgress.setCancelable(false);
	}
	private void closeProgressDialog() {
		m_dlgProgress.dismiss();
	}
	
	/**
	 * Sets the title and per-mode visibility, and pulls mode extras: INIT_TEXT for NEW_BLOG, TID
	 * for FORWARD, TO_TID for COMMENT. With a group id, NEW_BLOG hides channel selection while
	 * FORWARD and COMMENT hide the extra-option checkbox and its label.
	 */
	private void onLauchModeChanged(LauchMode new_mode) { //根据lauchMode来判断设置标题栏
		String title = null;
		switch (new_mode) {
		case NEW_BLOG:
			if (qid != null) {
				m_selectchannel.setVisibility(View.GONE);
			}
			title = getString(R.string.title_new_mblog);
			Serializable serstr = (Serializable) getIntent().getSerializableExtra("com.melrotix.home.intent.extra.INIT_TEXT");
			if (serstr != null) {
				m_strInitText = serstr.toString();
			}
			break;
		case FEEDBACK:
			title = getString(R.string.feedback);
			m_selectchannel.setVisibility(View.GONE);
			break;
		case FORWARD:
			// FORWARD starts with the forward title string already in the editor.
			m_etMb.setText(R.string.title_forward_mblog);
			m_ibPic.setVisibility(View.GONE);
			m_selectchannel.setVisibility(View.GONE);
			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.forward_add_comment);
			title = getString(R.string.title_forward_mblog); 
			
			Serializable sertid = (Serializable) getIntent().getSerializableExtra("com.melrotix.home.intent.extra.TID");
			if (sertid != null) {
				strForwarTid = sertid.toString();
			} 
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}
			break;
		case COMMENT:
			m_selectchannel.setVisibility(View.GONE);
			m_ibPic.setVisibility(View.GONE);
			findViewById(R.id.ll_operation_thesame).setVisibility(View.VISIBLE);
			m_tvSelectDesc.setText(R.string.comment_add_forward);
			title = getString(R.string.title_comment_mblog);
			// Defaults to an empty string when TO_TID is absent, so CommentParam always gets a
			// non-null id.
			String totid = "";
			Serializable serTotid = (Serializable) getIntent().getSerializableExtra("com.melrotix.home.intent.extra.TO_TID");
			if (serTotid != null) {
				totid = serTotid.toString();
			} 
			if (qid != null) {
				m_cbPublishSelect.setVisibility(View.INVISIBLE);
				m_tvSelectDesc.setVisibility(View.INVISIBLE);
			}
			cp = new CommentParam(this, totid);
			break;
		case TOPIC: 
			break;
		}

		// Each branch passes the same arguments, so the title bar looks the same whatever the
		// ChannelEdit flags hold.
		if (ChannelEdit.isCanSelectChannel) {
			if (ChannelEdit.isFromChannel) {
				super.setTitleBar(1, getString(R.string.imageviewer_back), title, getString(R.string.title_button_send));
			} else {
				super.setTitleBar(1, getString(R.string.imageviewer_back), title, getString(R.string.title_button_send));
			}
		} else {
			super.setTitleBar(1, getString(R.string.imageviewer_back), title, getString(R.string.title_button_send));
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_extra_feature_desc: {
			// Toggling the box from its label fires the change listener, which keeps m_bothCheck
			// in step.
			if (m_cbPublishSelect.isChecked()) {
				m_cbPublishSelect.setChecked(false);
			} else {
				m_cbPublishSelect.setChecked(true);
			}
		}
			break;
		case R.id.ib_insert_pic: {
			// The delete option is offered only while a picture is attached.
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
		}
			break;
		case R.id.ib_insert_topic: {
			m_TopicHelper.insertTopicTips();
		}
			break;
		case R.id.ib_insert_at: {
			m_AtHelper.insertAtTips();
		}
			break;
		case R.id.ib_face_keyboard:
			m_FaceClickHelper.onClick(v);
			break;
		case R.id.iv_insertpic:
			showDialog(DIALOG_ALERT_IMPORT_DELETE);
			break;
		// The clear dialog is shown only when there is text to clear.
		case R.id.ll_text_limit_unit:
			if (!TextUtils.isEmpty(m_etMb.getText().toString())) {
				showDialog(DIALOG_ALERT_CLEAR_TEXT);
			}
			break;
		case R.id.et_mblog:
			// Tapping the text while the face panel is open switches back to the keyboard.
			m_FaceClickHelper.displayInputMethod();
			break;
		case R.id.select_channel:
			startActivityForResult(new Intent(EditorActivity.this, GoodhereActivity.class), 0);
			return;// 注意这里 return
		case R.id.btnImageAdd:
			if (insertPicFlg) {
				showDialog(DIALOG_ALERT_IMPORT_DELETE);
			} else {
				showDialog(DIALOG_ALERT_IMPORT);
			}
			break;
		default:
			super.onClick(v);
		}

	}
	public void setFaceViewVisibility(boolean show){
		if(show){
			m_FaceView.setVisibility(View.VISIBLE);
		}else{
			m_FaceView.setVisibility(View.GONE);
		}
	}
	public void showFaceImageSrc(){
		m_ibFace.setImageResource(R.drawable.btn_insert_face);
	}
	public void showKeyBoardImageSrc(){
		m_ibFace.setImageResource(R.drawable.btn_insert_keyboard);
	}
	InputMethodManager m_InputMethodManager;
	/**
	 * Does nothing before onCreate binds the manager and editor; hiding is skipped unless the
	 * keyboard is active for the editor.
	 */
	public void setInputMethodVisibility(boolean show){
		if(m_InputMethodManager == null || m_etMb == null){
			return;
		}
		if(show){//show Input Method 
			m_InputMethodManager.showSoftInput(m_etMb, 0);
		}else{//hide Input Method 
			if(m_InputMethodManager.isActive(m_etMb)){
				m_InputMethodManager.hideSoftInputFromWindow(
				m_etMb.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Passing the temp file as EXTRA_OUTPUT makes the camera save there; onActivityResult then
	 * reads that file instead of the returned intent.
	 */
	private void goToCameraActivity() {
		if (com.melrotix.home.utils.Utils.hasSDCardMounted()) {
            if(m_sdcardTempFile == null){
            	return;
            }
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_sdcardTempFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			Utils.showToast(this, R.string.sdcard_not_exists, Toast.LENGTH_SHORT);
		}
	}

	private void goToMediaActivity() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results use the temp file only if it exists; gallery results use the returned
		// URI. Either goes to ImageRotationActivity through startActivity, not for a result, so
		// the picture comes back in onResume.
		if ((requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY) && resultCode == RESULT_OK) {
			Uri uri = null;
			if (requestCode == REQUEST_CODE_CAMERA) {
				if (com.melrotix.home.utils.Utils.hasFileExists(m_sdcardTempFile)) {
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

		// Expects a "selectok" extra whenever the result code is 10.
		if (resultCode == SELECT_CHANNEL_OK) {
			Bundle b = data.getExtras(); // data为B中回传的Intent
			String str = b.getString("selectok"); // str即为回传的值
			m_selectchannel.setText(str);
		}

	}
	/**
	 * Both picture ids share one item list: 0 camera, 1 gallery, and 2 delete, which exists only
	 * in the delete variant. Dialogs shown with showDialog are built once per id and reused.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_ALERT_IMPORT:
		case DIALOG_ALERT_IMPORT_DELETE: {
			builder.setTitle(R.string.menu_settings);
			String camera = getString(R.string.menu_camera);
			String gallery = getString(R.string.menu_gallery);
			String delete = getString(R.string.menu_delete_image);
			CharSequence[] items;
			if (id == DIALOG_ALERT_IMPORT_DELETE) {
				items = new CharSequence[] { camera, gallery, delete };
			} else {
				items = new CharSequence[] { camera, gallery };
			}
			dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						goToCameraActivity();
						break;
					case 1:
						goToMediaActivity();
						break;
					case 2:
						deleteSDCardTempFile();
						break;
					default:
						Log.v("EDITOR", "Image Dialog onClick Error");
					}
				}
			}).create();
		}
			break;
		case DIALOG_ALERT_CLEAR_TEXT:
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.tips_clear_text);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming empties the editor.
					m_etMb.setText("");
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Back asks for confirmation; confirming deletes picture files, resets the ChannelEdit flags
	 * and finishes. Other keys go to super, and the method returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按键的键盘值为返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips_exit_edit);

			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSDCardTempFile();

					ChannelEdit.isFromChannel = false;
					ChannelEdit.isCanSelectChannel = false;

					finish();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Removes the camera file and any saved picture and resets the picture UI and flag; savePath
	 * itself is not reset, which is why the send path checks that the file exists.
	 */
	private void deleteSDCardTempFile() { //删除sdcard文件，并删除图片
		FileUtil.deleteDependon(m_sdcardTempFile);

		// delete bitmap resource
		m_ibPic.setVisibility(View.VISIBLE);
		m_insertPicView.setImageBitmap(null);
		m_insertPicView.setVisibility(View.GONE);
		m_ImageLoadingHelper.reset();

		if (savePath != null) {
			File file = new File(savePath);
			if (file.exists()) {
				FileUtil.deleteDependon(file);
			}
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
		// Paired with the analytics resume call in onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void handleTitleBarEvent(int event_origin) {
		switch (event_origin) {
		case 0: {
			if (m_TaskFree) {
				content = m_etMb.getText().toString();
				if (content == null || TextUtils.isEmpty(content)) {
					Utils.showToast(this, R.string.publish_content_not_emtpy, Toast.LENGTH_SHORT);
				} else {
					String picPath =savePath;
					
					System.out.println("sdf----->" + picPath);
					// No file at savePath, for instance after the picture was deleted, means
					// image_path is sent as an empty string.
					if(!FileUtil.hasExists(picPath)){
						picPath = "";
					}
					Intent intent = new Intent(this, PublishMblogService.class);   //启动发送留言的服务
					Bundle bundle = new Bundle();
					// NEW_BLOG and TOPIC take the default branch and are sent as type OTHERS.
					switch (m_lm) {
					case FEEDBACK:
						String dn = DeviceInfo.getDeviceInfo(this).getDeviceName();
						String os = DeviceInfo.getDeviceInfo(this).getDeviceSoftwareVersion();
						// Feedback text is prefixed with a label, the version string and name,
						// device name and OS version, space-separated, before the user's text.
						content = getString(R.string.android_feedback) + getString(R.string.version) + Utils.getAppVersionName(this) + " " + dn + " " + os + " " + content;
						bundle.putString("type", "FEEDBACK");
						bundle.putString("content", content);
						bundle.putString("image_path", picPath);
						break;
					case FORWARD:
						bundle.putString("type", "FORWARD");
						bundle.putString("content", content);
						bundle.putBoolean("bothCheck", m_bothCheck);
						bundle.putString("forwardTid", strForwarTid);
						bundle.putString("image_path", picPath);
						if (qid != null) {
							bundle.putString("qid", qid);
						}
						break;
					case COMMENT:
						bundle.putString("type", "COMMENT");
						bundle.putString("content", content);
						bundle.putBoolean("bothCheck", m_bothCheck);
						bundle.putString("totid", cp.totid);
						bundle.putString("image_path", picPath);
						if (qid != null){
							bundle.putString("qid", qid);
						}
						break;
					default:
						bundle.putString("type", "OTHERS");//发送默认内容
						bundle.putString("content", content);
						bundle.putString("image_path", picPath);

						if (qid != null) {
							bundle.putString("qid", qid);
						}
						break;
					}
					intent.putExtras(bundle);
					startService(intent);
					// The toast below uses the application context because the activity is already
					// finishing.
					finish();
					// Only the camera file is deleted here; the picture at savePath, whose path is
					// in the bundle, is left in place.
					FileUtil.deleteDependon(m_sdcardTempFile);             //删除sdcard中的文件
					Utils.showToast(getApplicationContext(),
							getResources().getString(R.string.publishing), Toast.LENGTH_LONG);//提示正在发送
				}
			}

		}
			break;
		case 1: {
			ChannelEdit.isFromChannel = false;
			ChannelEdit.isCanSelectChannel = false;
			finish();
		}
			break;
		}
	}

	/**
	 * Highlights the text, then puts the cursor at its end.
	 */
	private void setEditText(String string) {//设置编辑框中的文本内容
		SpannableString ss = new SpannableString(string);
		Utils.highlightContent(this, ss);
		EditBlogView et = m_etMb;
		et.setText(ss, EditBlogView.BufferType.SPANNABLE);
		et.setSelection(ss.length());
	}

	private EditBlogView.OnEnterListener enterListener;
	/**
	 * Runs on each resume while MainTabActivity.isFromImageRotation is set; if decoding fails the
	 * current picture state is left as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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

	private SoundPool sp;
	private int music;
	
	/**
	 * Pool of up to ten streams; loading is asynchronous, and the sound is played when a publish
	 * succeeds.
	 */
	private void initSound() {
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.newblogtoast, 1);
	}
	public PopupWindow mPopupWindow;
	public View layout;
	/**
	 * Height is fixed at 500 pixels; an empty BitmapDrawable background lets the PopupWindow close
	 * on an outside touch or back.
	 */
	public void initPopupWindow() { //初始化提示面板 
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.select_publish_which_channel_activity, null);
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, 500, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	// /////////////////////////////////////////////////////////////////////////
	// 发送留言
	public class PublishTask extends AsyncTask<MBlogParam, Void, Integer> { //发送留言的异步任务

		/**
		 * Runs off the UI thread; the starting 250 is replaced by the controller's status code.
		 */
		@Override
		protected Integer doInBackground(MBlogParam... params) {
			int reValue = 250;
			Controller controller = Controller.getInstance(EditorActivity.this);
			reValue = controller.publishMBlog(params[0]);
			return reValue;
		}

		@Override
		protected void onCancelled() {
			closeProgressDialog();
			m_TaskFree = true;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			m_TaskFree = true;
			int res = result.intValue();
			Log.v("Send PM", res + "");

			if (res == 200) {
				int res_id = R.string.publish_success;
				switch (m_lm) {
				case NEW_BLOG:  //新建留言
					res_id = R.string.publish_new_blog_success;
					break;
				case FORWARD:   //转发留言
					res_id = R.string.publish_forward_success;
					break;
				case COMMENT:   //评论留言
					res_id = R.string.publish_comment_success;
					break;
				}
				String message = getString(res_id);
				sp.play(music, 1, 1, 0, 0, 1);
				Utils.showToast(EditorActivity.this, message, Toast.LENGTH_SHORT);
				deleteSDCardTempFile();
				
				finish();

			} else {
				String error_message = getString(R.string.publish_fail);
				if (res == 420) {
					error_message = EditorActivity.this.getString(R.string.publish_content_not_emtpy);
				} else if (res == 300) {
					error_message = EditorActivity.this.getString(R.string.error_300);
				}
				Utils.showToast(EditorActivity.this, error_message, Toast.LENGTH_SHORT);
			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.publish_wait);
			m_TaskFree = false;
		}
	}

}
