/*
 * Lets the signed-in user edit their own signature, about-me text, gender and portrait, then sends
 * them to the server. Intent extras fill the form through parseExtraParams, which finishes the
 * activity when the passed uid is not the account's uid. A new portrait comes from the camera,
 * through a crop, or from the gallery, and is handed to ImageRotationActivity. onResume then reads
 * the result path from MainTabActivity into savePath. Save builds a ProfileParam and runs
 * ProfileSaveTask in the background. m_TaskFree blocks a second save while one is running.
 */
package net.belritec.t;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import desire.FileUtil;

import java.io.File;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ProfileParam;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

public class EditProfileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes tell apart the camera, gallery and crop results that arrive in
	 * onActivityResult.
	 */
	private static final int DIALOG_ALERT_UPLOAD = 1;
	private static final int REQUEST_CODE_CAMERA = 101;
	private static final int REQUEST_CODE_GALLERY = 100;
	private static final int REQUEST_CODE_CUTPIC = 102;// 裁剪照片

	/**
	 * Holds the values read from the intent extras. For gender, 0 means female and 1 means male,
	 * matching the radio buttons in onCreate and the string sent on save.
	 */
	public class UserProfile {
		public String uid;
		public int gender = 0;
		public String signature;
		public String aboutme;
		public String face;
	}

	private EditText m_etSignature, m_etAboutme;
	private ImageView m_ivPortrait;
	private Button m_btnSave;
	private ProfileParam m_p;
	private UserProfile userProfile;

	private String savePath = null;

	private RadioGroup m_rgSex;
	private RadioButton m_rbrgMale, m_rbrgFmale;
	private boolean m_isMale = false;
	private RelativeLayout m_llUplod;
	private File m_sdcardTempFile = null;

	/**
	 * Set false in onPreExecute and true again in onPostExecute or onCancelled.
	 */
	private boolean m_TaskFree = true;
	private ProgressDialog m_dlgProgress = null;

	/**
	 * Passed to Utils.setSmallHeadImage; its handleMessage ignores every message.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.edit_profile);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.title_edit_profile), getString(R.string.main_home));
		// finish() inside parseExtraParams does not stop the rest of onCreate from running.
		parseExtraParams();

		m_etSignature = (EditText) findViewById(R.id.etSignature);
		m_etAboutme = (EditText) findViewById(R.id.etAboutme);
		m_btnSave = (Button) findViewById(R.id.bnSave);
		m_btnSave.setOnClickListener(this);
		m_rgSex = (RadioGroup) findViewById(R.id.rgSex);
		m_rbrgMale = (RadioButton) findViewById(R.id.rbrgMale);
		m_rbrgMale.setOnCheckedChangeListener(this);
		m_rbrgFmale = (RadioButton) findViewById(R.id.rbrgFemale);
		m_rbrgFmale.setOnCheckedChangeListener(this);
		m_llUplod = (RelativeLayout) findViewById(R.id.llUploadPortrait);
		m_llUplod.setOnClickListener(this);
		m_ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
		if (userProfile != null) {
			m_etSignature.setText(userProfile.signature);
			m_etAboutme.setText(userProfile.aboutme);

			// A gender other than 0 or 1 leaves both buttons unchecked and m_isMale false, so the
			// form saves it as "0".
			if (userProfile.gender == 0) {
				m_rbrgFmale.setChecked(true);
				m_isMale = false;
			} else if (userProfile.gender == 1) {
				m_rbrgMale.setChecked(true);
				m_isMale = true;
			}

			Bitmap headbitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
			Utils.setSmallHeadImage(this, userProfile.face, userProfile.face, m_ivPortrait, handler, headbitmapDefault);
		}
		// The camera writes into this temp path, and onDestroy deletes it. The name uses
		// SystemClock.currentThreadTimeMillis, which is the thread's running time, not wall-clock
		// time.
		File extFile = AppDirHelper.getNetInstance(this).getTmpDir();
		long time = SystemClock.currentThreadTimeMillis();
		String strTempFileName = "belritec_tmp_" + time + ".jpg";
		m_sdcardTempFile = new File(extFile, strTempFileName);
	}

	private void parseExtraParams() {
		userProfile = new UserProfile();
		String uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		if (uid != null) {
			userProfile.uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		}
		// Only the account's own profile is filled from the extras. Any other uid closes the
		// screen.
		if (userProfile.uid.equals(AccountUtils.get(this).uid)) {
			userProfile.gender = getIntent().getIntExtra("net.belritec.t.intent.extra.GENDER", 0);
			String sg = getIntent().getStringExtra("net.belritec.t.intent.extra.SIGNATURE");
			if (sg != null) {
				userProfile.signature = getIntent().getStringExtra("net.belritec.t.intent.extra.SIGNATURE");
			}
			String ab = getIntent().getStringExtra("net.belritec.t.intent.extra.ABOUTME");
			if (ab != null) {
				userProfile.aboutme = getIntent().getStringExtra("net.belritec.t.intent.extra.ABOUTME");
			}
			
			String face = getIntent().getStringExtra("net.belritec.t.intent.extra.FACE");
			if (face != null) {
				userProfile.face = getIntent().getStringExtra("net.belritec.t.intent.extra.FACE");
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.llUploadPortrait:
			// When UC_FACE is 0 the camera/gallery dialog opens, when it is 1 a refusal toast
			// shows, and any other value does nothing.
			if (Constants.UC_FACE == 0) {
				showDialog(DIALOG_ALERT_UPLOAD);
			} else if(Constants.UC_FACE == 1){
				Utils.showToast(EditProfileActivity.this, R.string.can_not_upload_face, Toast.LENGTH_LONG);
			}
			break;
		case R.id.bnSave:
			// Clicks during a running save are ignored, and the network check comes before any
			// work.
			if (m_TaskFree) {
				if (!Utils.checkNetWorkValid(this)) {
					showToast(R.string.tips_no_network);
					return;
				}
				String signature = m_etSignature.getText().toString();
				String aboutme = m_etAboutme.getText().toString();
				String gender = "0";
				if (m_isMale) {
					gender = "1";
				}
				// savePath is non-null only after onResume has loaded a picture from
				// ImageRotationActivity. Otherwise no new portrait path is sent.
				String author = null;
				if (savePath != null) {
					author = savePath;
				}
				m_p = new ProfileParam(aboutme, signature, gender, author);
				ProfileSaveTask task = new ProfileSaveTask();
				task.execute(m_p);
			}

			break;
		default:
			// Ids not handled here, such as title bar buttons, go to BaseActivity.
			super.onClick(v);
			break;
		}
	}

	protected void handleTitleBarEvent(int id) {
		switch (id) {
		// Id 1 just closes the screen. Id 0 opens the home intent first and then closes.
		case 1:
			finish();
			break;
		case 0:
			Intent intent = Utils.getHomeIntent(this);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void goToCameraActivity() {
		
		// ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT makes the camera app write the photo to
		// m_sdcardTempFile rather than return it in the result intent.
		if (Utils.hasSDCardMounted()) {
			if(m_sdcardTempFile != null){
			/* 将File对象转换为Uri并启动照相程序 */
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				Uri uri = Uri.fromFile(m_sdcardTempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定存储路径，这样就可以保存原图了
				startActivityForResult(intent, REQUEST_CODE_CAMERA); // 用户点击了从照相机获取
			}
		} else {
			Toast.makeText(this, R.string.sdcard_not_exists, Toast.LENGTH_SHORT).show();
		}
	}

	private void goToMediaActivity() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results go to the crop step, and only if the temp file was written. Gallery
		// results skip cropping and send the picked uri straight to ImageRotationActivity. Non-OK
		// results are ignored.
		if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == RESULT_OK) {

				if (requestCode == REQUEST_CODE_CAMERA) {

					if (Utils.hasFileExists(m_sdcardTempFile)) {
						Uri uri = Uri.fromFile(m_sdcardTempFile);
						startPhotoZoom(uri); // 开始对图片进行裁剪处理
					}
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						Intent intent = new Intent(EditProfileActivity.this,ImageRotationActivity.class);
						intent.putExtra("uri", uri);
						startActivity(intent);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CUTPIC) { // 从剪切图片返回的数据

			System.out.println("AA------------>"+data);
			if (data != null) {

				Bundle bundle = data.getExtras();

				System.out.println("CC------------>"+bundle);
				// The empty "uri" extra is set first, so a "uri" key inside the crop result bundle
				// would replace it in putExtras.
				Intent intent = new Intent(EditProfileActivity.this,ImageRotationActivity.class);
				intent.putExtra("uri", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids other than DIALOG_ALERT_UPLOAD return null. Item indexes 0 and 1 follow the
		// order of menusAry.
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		Dialog dlg = null;
		switch (id) {
		case DIALOG_ALERT_UPLOAD:
			d.setTitle(R.string.menu_settings);
			String strCamera = getString(R.string.menu_camera);
			String strGallery = getString(R.string.menu_gallery);

			CharSequence[] menusAry = new CharSequence[] { strCamera, strGallery };
			DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 从照相机获取
						goToCameraActivity();
						break;
					case 1:
						// 从相册中获取
						goToMediaActivity();
						break;
					default:
						Log.v("EDITOR", "Image Dialog onClick Error");
					}
				}
			};
			d.setItems(menusAry, myListener);
			dlg = d.create();
			break;
		default:
			break;
		}
		return dlg;
	}

	public class ProfileSaveTask extends AsyncTask<ProfileParam, Void, Integer> {

		@Override
		protected Integer doInBackground(ProfileParam... params) {
			// Only the first param is used. editProfile returns a status code that onPostExecute
			// maps to a message.
			ProfileParam profileParam = params[0];
			return Controller.getInstance(EditProfileActivity.this).editProfile(profileParam);
		}

		protected void onCancelled() {
			m_TaskFree = true;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// m_dlgProgress was created in onPreExecute, so it exists here.
			m_dlgProgress.dismiss();
			m_TaskFree = true;
			int code = ret;
			// Any code not listed below falls back to the error_403 text. For example, a return of
			// 500 shows error_403.
			int resId = R.string.error_403;
			switch (code) {
			case 200:
				resId = R.string.tips_edit_profile_success;
				// On success the uploaded portrait file is deleted and the screen closes. The
				// success toast still shows after finish().
				if(savePath != null){
					File file = new File(savePath);
					if(file.exists()){
						FileUtil.deleteDependon(file);
					}
				}
				EditProfileActivity.this.finish();
				break;
			case 334:
				resId = R.string.error_334;
				break;
			case 335:
				resId = R.string.error_335;
				break;
			case 336:
				resId = R.string.error_336;
				break;
			case 337:
				resId = R.string.error_337;
				break;
			case 338:
				resId = R.string.error_338;
				break;
			case 350:
				resId = R.string.error_350;
				break;
			case 351:
				resId = R.string.error_351;
				break;
			case 352:
				resId = R.string.error_352;
				break;
			default:
				break;
			}
			Utils.showToast(EditProfileActivity.this, resId, Toast.LENGTH_SHORT);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.save_wait);
			m_TaskFree = false;
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the camera temp file whenever the activity is destroyed, whether or not a photo
		// was taken.
		deleteTempImage();
		super.onDestroy();
	}

	private void deleteTempImage() {
		FileUtil.deleteDependon(m_sdcardTempFile);
	}

	private void showProgressDialog(int resId) {
		String strTips = getString(resId);
		m_dlgProgress = ProgressDialog.show(this, null, strTips);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		m_dlgProgress.setCancelable(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each radio change fires for both the button turned off and the one turned on. Only the
		// checked event updates m_isMale.
		if (isChecked) {
			if (buttonView == m_rbrgFmale) {
				m_isMale = false;
			} else if (buttonView == m_rbrgMale) {
				m_isMale = true;
			}
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// ImageRotationActivity leaves its result in MainTabActivity.isFromImageRotation and
		// picAbsolute. If the file cannot be decoded, the portrait and savePath stay unchanged.
		if(MainTabActivity.isFromImageRotation){
			Bitmap bitmap = BitmapFactory.decodeFile(MainTabActivity.picAbsolute);
			
			if (bitmap != null) {
				m_ivPortrait.setImageBitmap(bitmap);
				savePath = MainTabActivity.picAbsolute;
			}
		}
		
	};
	
	/**
	 * Asks the crop activity for a square (1:1) image scaled to 150 by 150, with return-data set
	 * so the result comes back in the intent extras under REQUEST_CODE_CUTPIC.
	 */
	public void startPhotoZoom(Uri uri) {  
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");              
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 150);  
		intent.putExtra("outputY", 150);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, REQUEST_CODE_CUTPIC);  
	}

	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so analytics sees the session end.
		MobclickAgent.onPause(this);
	}

}
