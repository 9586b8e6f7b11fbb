/*
 * Receives either a camera result, a Bitmap under the "data" extra with no "uri", or a gallery URI
 * copied in through ImageLoadingHelper. It saves the image to a new path and publishes that path
 * in the static MainTabActivity.picAbsolute. The left and right buttons rotate the image in memory
 * only. YES rewrites the saved file with the rotated image and sets
 * MainTabActivity.isFromImageRotation to true. NO and Back delete the saved file and set the flag
 * to false, so these two static fields carry the result back to the calling screen.
 */
package net.belritec.t;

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

import desire.FileUtil;

import java.io.File;

import net.belritec.t.utils.Utils;

public class ImageRotationActivity extends Activity implements View.OnClickListener {
	public ImageView iv_NO;
	public ImageView iv_left;
	public ImageView iv_right;
	public ImageView iv_YES;
	public ImageView iv_Pic;
	public Uri uri;

	private ImageLoadingHelper m_ImageLoadingHelper;

	public Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_rotation_activity);
		// Must run before the URI branch below, because it creates the helper that
		// importBitmapFile uses.
		init();

		uri = this.getIntent().getParcelableExtra("uri");
		if (uri == null) { // 拍照返回
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// 实例化Bitmap对象
				bitmap = (Bitmap) bundle.getParcelable("data");
				// 生成保存路径，写入并压缩图片
				String absolute = Utils.getBitmapAbsolute();
				Utils.writeBitmapByAbsolute(absolute, bitmap);
				// A camera image is always compressed, while a gallery image is compressed only
				// above a size threshold.
				Utils.compress_picture(absolute);
				// The shared static path is how later screens find the saved image.
				MainTabActivity.picAbsolute = absolute;
				iv_Pic.setImageBitmap(bitmap);
			}
		} else { // 相册返回
			m_ImageLoadingHelper.importBitmapFile(uri, true);
			// A failed import leaves no temp file, so this check shows the failure toast instead
			// of decoding.
			if (!m_ImageLoadingHelper.isBitmap()) { // 判断该图片是否可用
				Utils.showToast(this, R.string.downloadpic_failed,
						Toast.LENGTH_SHORT);
			} else {
				displayInsertBitmap();
			}
		}
	}

	private void init() {
		this.iv_NO = (ImageView) this.findViewById(R.id.iv_rotationNo);
		this.iv_left = (ImageView) this.findViewById(R.id.iv_rotationLeft);
		this.iv_right = (ImageView) this.findViewById(R.id.iv_rotationRight);
		this.iv_YES = (ImageView) this.findViewById(R.id.iv_rotationYES);
		this.iv_Pic = (ImageView) this.findViewById(R.id.iv_rotationPic);
		// 初始化图片帮助类
		m_ImageLoadingHelper = new ImageLoadingHelper(this);
		this.iv_NO.setOnClickListener(this);
		this.iv_left.setOnClickListener(this);
		this.iv_right.setOnClickListener(this);
		this.iv_YES.setOnClickListener(this);
	}

	/**
	 * 显示内容
	 */
	private void displayInsertBitmap() { // 显示图片
		try {
			if (this.m_ImageLoadingHelper.isBitmap()) { // 判断是否位图类型
				// Decoded at a quarter of the width and height through the helper's shared
				// sampling options.
				this.bitmap = m_ImageLoadingHelper.createThumbnail(); // 把图片添加到内存
				long old_size = Utils.getFileSize(m_ImageLoadingHelper
						.getTempPath());
				System.out.println("原来size---" + old_size);
				String absolute = Utils.getBitmapAbsolute(); // 图片保存的路径
				Utils.writeBitmapByAbsolute(absolute, bitmap);
				// Compresses only when the copied original exceeds 320000 bytes; for example, a
				// 500000-byte photo is compressed, while a 200000-byte one is written as it is.
				if (old_size > 320000L) {
					Utils.compress_picture(absolute);
				}
				MainTabActivity.picAbsolute = absolute;
				iv_Pic.setImageBitmap(bitmap);
			} else {
				iv_Pic.setImageBitmap(null);
			}
		} catch (OutOfMemoryError e) {
			iv_Pic.setImageBitmap(null);
			m_ImageLoadingHelper.reset();
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		// NO discards the already saved file, so the calling screen gets no image.
		if (v == iv_NO) {
			MainTabActivity.isFromImageRotation = false;
			if (MainTabActivity.picAbsolute != null) {
				File file = new File(MainTabActivity.picAbsolute);
				if (file.exists()) {
					FileUtil.deleteDependon(file);
				}
			}
			this.finish();
		} else if (v == iv_left && bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(-90.0f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			iv_Pic.setImageBitmap(bitmap);
		} else if (v == iv_right && bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			iv_Pic.setImageBitmap(bitmap);
		} else if (v == iv_YES) {
			// Signals the calling screen that a confirmed image is waiting at picAbsolute.
			MainTabActivity.isFromImageRotation = true;
			
			// 1.先删掉原文件，
			// 2.重新将旋转的图片写入。
			if (MainTabActivity.picAbsolute != null) {
				File file = new File(MainTabActivity.picAbsolute);
				if (file.exists()) {
					FileUtil.deleteDependon(file);
				}
			}
			// Writes the rotated bitmap back to the same path, so picAbsolute stays valid for the
			// caller.
			Utils.writeBitmapByAbsolute(MainTabActivity.picAbsolute, bitmap);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like NO, and returning true consumes the key, so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTabActivity.isFromImageRotation = false;
			if (MainTabActivity.picAbsolute != null) {
				File file = new File(MainTabActivity.picAbsolute);
				if (file.exists()) {
					FileUtil.deleteDependon(file);
				}
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Reports resume and pause to the analytics agent, matching the enlarge screen.
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

}
