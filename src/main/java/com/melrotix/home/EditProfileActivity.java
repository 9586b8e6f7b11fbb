/*
 * Lets the signed-in user edit their signature, about-me text, gender and portrait, then sends
 * them to the server. Current values arrive as intent extras, and the screen closes if the extras'
 * UID is not the logged-in account. A new portrait comes from the camera (cropped, then
 * ImageRotationActivity) or the gallery (straight to ImageRotationActivity). The rotated image's
 * path is read back in onResume from MainTabActivity into savePath. Saving builds a ProfileParam,
 * and ProfileSaveTask runs Controller.editProfile off the UI thread, then maps the returned code
 * to a message.
 */
package com.melrotix.home;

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
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ProfileParam;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.Constants;
import com.melrotix.home.utils.Utils;

import desire.FileUtil;

import java.io.File;

public class EditProfileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private final static int REQUEST_CODE_GALLERY=100;
	private final static int REQUEST_CODE_CAMERA=101;
	private final static int REQUEST_CODE_CUTPIC = 102;

	/**
	 * Camera output target, named in onCreate inside the app's temp directory and deleted in
	 * onDestroy.
	 */
	private File m_sdcardTempFile=null;
	private EditText m_etSignature,m_etAboutme;
	private static final int DIALOG_ALERT_UPLOAD=1;
	private Button m_btnSave;
	private RadioGroup m_rgSex;
	private RadioButton m_rbrgMale,m_rbrgFmale;
	private RelativeLayout m_llUplod;
	private ImageView m_ivPortrait=null;
	private ProfileParam m_p;
	//包含用户个人信息的类
	private UserProfile userProfile;							
	
	 /**
	  * Blocks a second save while one is running: onPreExecute clears it, and onCancelled and
	  * onPostExecute set it again.
	  */
	 private boolean m_TaskFree=true;
	 private ProgressDialog m_dlgProgress=null;
	 /**
	  * Path of the portrait picked in this session; null means no new portrait, and then face is
	  * sent as null.
	  */
	 private String savePath=null;
	 /**
	  * Mirrors the checked radio button; it stays false, and gender is sent as "0", unless male is
	  * chosen.
	  */
	 private boolean m_isMale=false;
	 
	 /**
	  * Passed to Utils.setSmallHeadImage; handleMessage ignores every message.
	  */
	 protected Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
			}
		};
	         
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.edit_profile);
		
		setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.title_edit_profile), getString(R.string.main_home));

		// parseExtraParams always assigns a new UserProfile, so the null check below always
		// passes. If it calls finish(), the rest of onCreate still runs.
		parseExtraParams();
		m_etSignature=(EditText)findViewById(R.id.etSignature);
		m_etAboutme=(EditText)findViewById(R.id.etAboutme);
		
		m_btnSave=(Button)findViewById(R.id.bnSave);
		m_btnSave.setOnClickListener(this);
		//性别选择
		m_rgSex=(RadioGroup)findViewById(R.id.rgSex);
		m_rbrgMale=(RadioButton)findViewById(R.id.rbrgMale);
		m_rbrgMale.setOnCheckedChangeListener(this);
		m_rbrgFmale=(RadioButton)findViewById(R.id.rbrgFemale);
		m_rbrgFmale.setOnCheckedChangeListener(this);
		
		//上传头像
		m_llUplod=(RelativeLayout)findViewById(R.id.llUploadPortrait);
		m_llUplod.setOnClickListener(this);
		m_ivPortrait=(ImageView)findViewById(R.id.ivPortrait);

		if(userProfile != null){
			m_etSignature.setText(userProfile.signature);
			m_etAboutme.setText(userProfile.aboutme);
			
			// Gender 0 checks female and 1 checks male; any other value checks neither button and
			// leaves m_isMale false.
			if(userProfile.gender == 0){
				m_rbrgFmale.setChecked(true);
				m_isMale=false;
			}
			else if(userProfile.gender == 1){
				m_rbrgMale.setChecked(true);
				m_isMale=true;
			}
			
			Bitmap bm=BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
			Utils.setSmallHeadImage(this, userProfile.face, userProfile.face, m_ivPortrait, handler, bm);
		}


		AppDirHelper p=AppDirHelper.getNetInstance(this);
		File file = p.getTmpDir();
		// The thread's running time in milliseconds is added to the name so that repeated visits
		// use different file names.
		m_sdcardTempFile= new File(file, "belritec_tmp_" + SystemClock.currentThreadTimeMillis() + ".jpg");

	}

	private void parseExtraParams() {
		userProfile=new UserProfile();
		if (getIntent().getStringExtra("com.melrotix.home.intent.extra.UID") != null) {
			userProfile.uid = getIntent().getStringExtra("com.melrotix.home.intent.extra.UID");
		} 
		//确认UID
		if(userProfile.uid != null && userProfile.uid.equals(AccountUtils.get(this).uid)){
	
			// A missing gender extra defaults to 0, which the form shows as female.
			userProfile.gender=getIntent().getIntExtra("com.melrotix.home.intent.extra.GENDER", 0);
			if (getIntent().getStringExtra("com.melrotix.home.intent.extra.SIGNATURE") != null) {
				userProfile.signature= getIntent().getStringExtra("com.melrotix.home.intent.extra.SIGNATURE");
			} 
			if (getIntent().getStringExtra("com.melrotix.home.intent.extra.ABOUTME") != null) {
				userProfile.aboutme= getIntent().getStringExtra("com.melrotix.home.intent.extra.ABOUTME");
			} 
			if (getIntent().getStringExtra("com.melrotix.home.intent.extra.FACE") != null) {
				userProfile.face= getIntent().getStringExtra("com.melrotix.home.intent.extra.FACE");
			} 
		}else{
			finish();
		}
	};
	
	public class UserProfile
	{
		public String uid;
		public int gender=0;
		public String signature;
		public String aboutme;
		public String face;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.bnSave:
				//发请求
				if (m_TaskFree)
				{
					// With no network the save is skipped and a toast is shown; the form keeps its
					// contents.
					if (!Utils.checkNetWorkValid(this))
					{
						showToast(R.string.tips_no_network);
						break;
					}

					String aboutme=m_etAboutme.getText().toString();
					String signature=m_etSignature.getText().toString();
					String gender="0";
					if(m_isMale){
						gender="1";
					}

					String face=null;
					if(savePath!=null){
						face=savePath;
					}
					m_p=new ProfileParam(aboutme,signature,gender,face);
					
					// Nothing happens when m_TaskFree is false, so extra taps during a save are
					// ignored.
					new ProfileSaveTask().execute(m_p);
					
				}

				break;
			case R.id.llUploadPortrait:
				// UC_FACE 0 offers camera or gallery, 1 shows a refusal toast, and any other value
				// does nothing.
				if(Constants.UC_FACE==0){
					showDialog(DIALOG_ALERT_UPLOAD);
				}else if(Constants.UC_FACE==1){
					Utils.showToast(this, R.string.can_not_upload_face, Toast.LENGTH_LONG);
				}
				break;
				
			default:
				super.onClick(v);
		}
	}

	@Override
	protected void handleTitleBarEvent(int type)
	{
		// Type 1 is the back button; type 0 opens the home screen and closes this one.
		if (type == 1) // back
		{
			finish();
		}
		else if (type == 0)
		{
			Intent intent = Utils.getHomeIntent(this);
			startActivity(intent);
			finish();
		}
	}

	

	private void goToCameraActivity(){
		// Needs a mounted SD card; EXTRA_OUTPUT makes the camera write the full image into
		// m_sdcardTempFile instead of returning it.
		if(Utils.hasSDCardMounted()) {
			if(m_sdcardTempFile!=null){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_sdcardTempFile));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}else{
			Toast.makeText(this, R.string.sdcard_not_exists, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void goToMediaActivity(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
		case REQUEST_CODE_GALLERY:
			// Cancelled or failed picks are ignored.
			if(resultCode == RESULT_OK)
			{			
				Intent imIntent;
				if(requestCode ==REQUEST_CODE_CAMERA){
					// Cropping only starts if the camera actually wrote the temp file.
					if(Utils.hasFileExists(m_sdcardTempFile)){
						startPhotoZoom(Uri.fromFile(m_sdcardTempFile));
					}
				}else{
					Uri uri =data.getData();		
					if(uri!=null){
						// Started without a result code; the rotated image's path comes back
						// through MainTabActivity's static fields, read in onResume.
						imIntent=new Intent(this,ImageRotationActivity.class);
						imIntent.putExtra("uri", uri);
						startActivity(imIntent);
					}
				}
			}		
			break;
			
		// Runs for any result code; a cancelled crop with null data is skipped. The crop's extras,
		// including the returned bitmap, go to ImageRotationActivity with an empty "uri".
		case REQUEST_CODE_CUTPIC :		

		         System.out.println("AA------------>"+data); 

		         if (data != null)
		         {
		             Bundle extra = data.getExtras();

			         System.out.println("CC------------>"+extra);
		        	
     	    Intent imIntent=new Intent(this,ImageRotationActivity.class);
			imIntent.putExtra("uri", "");
			imIntent.putExtras(extra);
			startActivity(imIntent);
		        }
		    	break;

			}

	}

	
	@Override
	protected Dialog onCreateDialog(int id){
		AlertDialog dlg=null;
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_ALERT_UPLOAD:
			builder.setTitle(R.string.menu_settings);
			// Item index 0 opens the camera and 1 the gallery.
			dlg=builder.setItems(new CharSequence[]{getString(R.string.menu_camera),getString(R.string.menu_gallery)}, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int id) {
					switch(id){
					case 0:
						goToCameraActivity();
						break;
					case 1:
						goToMediaActivity();
						break;
					default:
						Log.v("EDITOR", "Image Dialog onClick Error");
						break;
					}
				}
			}).create();
			break;
		}
		// Any id other than DIALOG_ALERT_UPLOAD returns null.
		return dlg;
	}

	@Override
	protected void onDestroy() {
		// Removes the camera temp file when the screen is destroyed.
		deleteTempImage();
		super.onDestroy();
	}

	private void deleteTempImage() {
		FileUtil.deleteDependon(m_sdcardTempFile);
	}
	private void showProgressDialog(final int resId) {
        m_dlgProgress = ProgressDialog.show(this, null, getString(resId));
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        m_dlgProgress.setCancelable(false);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button matters; the uncheck event of the other button is ignored.
		if(isChecked){
			if(buttonView == m_rbrgFmale) {
				m_isMale=false;
			}else if(buttonView == m_rbrgMale) {
				m_isMale=true;
			}
				
		}
	}
	
	public class ProfileSaveTask extends AsyncTask<ProfileParam, Void, Integer>
	{

		@Override
		protected Integer doInBackground(ProfileParam... params)
		{
			// Only the first ProfileParam is used.
			ProfileParam p = params[0];
			Controller c = Controller.getInstance(EditProfileActivity.this);
			return c.editProfile(p);
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog(R.string.save_wait);
			m_TaskFree = false;
		}

		@Override
		protected void onCancelled()
		{
			m_TaskFree = true;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			m_dlgProgress.dismiss();
			m_TaskFree = true;
			// error_403 is the fallback for any code not listed, e.g. a result of 500 shows the
			// error_403 text.
			int strId = R.string.error_403;
			switch (result)
			{
				case 200:
					strId = R.string.tips_edit_profile_success;
					
					// On success the chosen portrait file is deleted and the screen closes; the
					// success toast is still shown after finish().
					if(savePath!=null){
						File f=new File(savePath);
						if(f.exists()){
							FileUtil.deleteDependon(f);
						}
					}
					finish();
					break;
				case 334:
					strId = R.string.error_334;
					break;
				case 335:
					strId = R.string.error_335;
					break;
				case 336:
					strId = R.string.error_336;
					break;
				case 337:
					strId = R.string.error_337;
					break;
				case 338:
					strId = R.string.error_338;
					break;
				case 350:
					strId = R.string.error_350;
					break;
				case 351:
					strId = R.string.error_351;
					break;
				case 352:
					strId = R.string.error_352;
					break;

			}

			Utils.showToast(EditProfileActivity.this, strId, Toast.LENGTH_SHORT);
			
			
		}
	}
	
	 @Override
		protected void onResume()
		{
			super.onResume();
			MobclickAgent.onResume(this);
			
			// If the image at picAbsolute fails to decode, the preview and savePath stay
			// unchanged.
			if(MainTabActivity.isFromImageRotation==true){
				Bitmap bitmap= BitmapFactory.decodeFile(MainTabActivity.picAbsolute);
				if(bitmap!=null){
					m_ivPortrait.setImageBitmap(bitmap);
					savePath=MainTabActivity.picAbsolute;
				}
				
			}
		}
		
	 public void startPhotoZoom(Uri uri) {  
		 
		 // Asks the system crop activity for a square 150×150 crop. return-data puts the bitmap in
		 // the result extras, which the REQUEST_CODE_CUTPIC branch forwards.
		 Intent intent = new Intent("com.android.camera.action.CROP");  
		 intent.setDataAndType(uri, "image/*");  
		 // crop为true是设置在开启的intent中设置显示的view可以剪切  
		 
		 intent.putExtra("crop", "true");  
		 
		 // aspectX aspectY 是宽高的比例  
		 intent.putExtra("aspectX",1);  
		 intent.putExtra("aspectY",1);  
		   
		 // outputX outputY 是剪切图片的宽高  
		 intent.putExtra("outputX", 150);  
		 intent.putExtra("outputY",150);  
		 intent.putExtra("return-data",true);  
	    
		 startActivityForResult(intent,REQUEST_CODE_CUTPIC);  

	}  
	 
	 @Override
	 public void onPause() {
	        super.onPause();
	        // Pairs with MobclickAgent.onResume so the analytics session for this screen is
	        // closed.
	        MobclickAgent.onPause(this);
	    }
	 
}
