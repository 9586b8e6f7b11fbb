/*
 * Lets the user turn a picture in quarter turns and then keep or discard it. onCreate takes either
 * a bitmap from the "data" extra or an image loaded from the "uri" extra through
 * ImageLoadingHelper. It writes that image to a fresh path from Utils.getBitmapAbsolute and
 * publishes the path in the static MainTabActivity.picAbsolute. The left and right buttons replace
 * the bitmap field with a rotated copy. Confirm deletes any file at picAbsolute, writes the
 * current bitmap to that same path and sets MainTabActivity.isFromImageRotation true. Cancel and
 * Back delete the file and set the flag false.
 */
package com.melrotix.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.utils.Utils;

import desire.FileUtil;

import java.io.File;

/**
 * 旋转照片界面
 */
public class ImageRotationActivity extends Activity implements View.OnClickListener {

	/**
	 * Source image from the "uri" extra; null selects the cropped-bitmap branch in onCreate.
	 */
	public Uri uri;

	/**
	 * Picture on screen; each rotation swaps in a new rotated bitmap, and confirm saves whichever
	 * one is current.
	 */
	public Bitmap bitmap;

	private ImageLoadingHelper m_ImageLoadingHelper;

	public ImageView iv_NO, iv_left, iv_right, iv_YES, iv_Pic;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_rotation_activity);
		// Runs before the extras are read because both branches need iv_Pic and
		// m_ImageLoadingHelper.
		init();
		uri = getIntent().getParcelableExtra("uri");
		if (uri == null) {// 表示裁剪过的
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				bitmap = extras.getParcelable("data");
				String bitmapTmpPath = Utils.getBitmapAbsolute();
				Utils.writeBitmapByAbsolute(bitmapTmpPath, bitmap);
				// The cropped image is always compressed, unlike the uri branch, which compresses
				// only large sources.
				Utils.compress_picture(bitmapTmpPath);
				MainTabActivity.picAbsolute=bitmapTmpPath;

				iv_Pic.setImageBitmap(bitmap);
			}
		} else {// 表示未裁剪过的
			m_ImageLoadingHelper.importBitmapFile(uri, true);
			if (!m_ImageLoadingHelper.isBitmap()) {
				// On a failed load nothing is shown and picAbsolute is left as it was.
				Utils.showToast(this, R.string.downloadpic_failed, Toast.LENGTH_SHORT);
			} else {
				displayInsertBitmap();
			}
		}
	}

	private void init() {
		iv_NO = (ImageView) findViewById(R.id.iv_rotationNo);
		iv_left = (ImageView) findViewById(R.id.iv_rotationLeft);
		iv_right = (ImageView) findViewById(R.id.iv_rotationRight);
		iv_YES = (ImageView) findViewById(R.id.iv_rotationYES);
		iv_Pic = (ImageView) findViewById(R.id.iv_rotationPic);
		iv_NO.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_YES.setOnClickListener(this);

		m_ImageLoadingHelper = new ImageLoadingHelper(this);
	}


	/**
	 * 显示图片
	 */
	private void displayInsertBitmap() {
		try {
			if (m_ImageLoadingHelper.isBitmap()) {
				bitmap = m_ImageLoadingHelper.createThumbnail();
				// The size of the helper's loaded source file, not of the thumbnail, decides
				// whether to compress.
				long sizeOld = Utils.getFileSize(m_ImageLoadingHelper.getTempPath());
				System.out.println("原来size---" + sizeOld);

				String bitmapTmpPath = Utils.getBitmapAbsolute();
				Utils.writeBitmapByAbsolute(bitmapTmpPath, bitmap);
				// Compresses only when the source file measures more than 320000 by
				// Utils.getFileSize.
				if (sizeOld > 320000)
					Utils.compress_picture(bitmapTmpPath);

				MainTabActivity.picAbsolute = bitmapTmpPath;
				
				iv_Pic.setImageBitmap(bitmap);

			} else {
				iv_Pic.setImageBitmap(null);
			}
		} catch (OutOfMemoryError e) {
			// On out-of-memory the view is cleared and the helper reset; the bitmap field keeps
			// its earlier value.
			iv_Pic.setImageBitmap(null);
			m_ImageLoadingHelper.reset();
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iv_NO) {//不要
			MainTabActivity.isFromImageRotation=false;
			if (MainTabActivity.picAbsolute != null) {
				File f = new File(MainTabActivity.picAbsolute);
				if (f.exists()) {
					FileUtil.deleteDependon(f);
				}
			}
			this.finish();
		} else if (v == iv_left) {//左旋转
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Negative angles turn counterclockwise, so an 800x600 picture becomes 600x800. Clicks
			// compound: two left turns give 180 degrees.
			matrix.postRotate(-90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			iv_Pic.setImageBitmap(bitmap);
		} else if (v == iv_right) {//右旋转
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			iv_Pic.setImageBitmap(bitmap);
		} else if (v == iv_YES) {//要
			MainTabActivity.isFromImageRotation=true;
			if (MainTabActivity.picAbsolute != null) {
				File f = new File(MainTabActivity.picAbsolute);
				if (f.exists()) {
					// The old file is removed first so that the path ends up holding only the
					// rotated version.
					FileUtil.deleteDependon(f);
				}
			}
			Utils.writeBitmapByAbsolute(MainTabActivity.picAbsolute, bitmap);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like the cancel button.
			MainTabActivity.isFromImageRotation=false;
			if (MainTabActivity.picAbsolute != null) {
				File f = new File(MainTabActivity.picAbsolute);
				if (f.exists()) {
					FileUtil.deleteDependon(f);
				}
			}
			finish();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	
	public void onResume() {
		super.onResume();
		// The analytics agent pairs this call with onPause to time each visit.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
