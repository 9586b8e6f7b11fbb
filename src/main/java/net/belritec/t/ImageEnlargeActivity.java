/*
 * Shows the locally saved original of the image whose URL arrives in the intent extras, with
 * three-step zoom, left and right rotation, and a 3D flip when the image is tapped. Two bitmaps
 * are kept. btm is the unscaled source and bitmap is what the view shows. Each zoom rescales btm
 * by a running scale factor, and each rotation turns both bitmaps, so zoom and orientation stay
 * consistent with each other. onResume and onPause report the screen's lifecycle to the analytics
 * agent.
 */
package net.belritec.t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.animation.Rotate3dAnimation;
import net.belritec.t.utils.AppDirHelper;

/**
 * 预览图片
 * 
 * @file ImageEnlargeActivity.java
 * 
 */
public class ImageEnlargeActivity extends Activity implements View.OnClickListener {

	/**
	 * Tracks which side the tap flip last turned to: true starts a 0 to 180 degree turn, false a
	 * 180 to 360 degree turn back, and each tap toggles it.
	 */
	private boolean isImgFront = true;
	private ZoomControls zoomControls;
	private ImageView iv_turnRight;
	private ImageView iv_turnLeft;
	/**
	 * Both counters rise together on zoom in and fall together on zoom out, so they always hold
	 * the same value: the net number of zoom-in steps, from 0 to 3.
	 */
	int zoomInSteps = 0;
	int zoomOutSteps = 0;
	private Bitmap bitmap = null;
	/**
	 * Running scale applied to the unscaled source on every zoom; each step multiplies by 1.25 or
	 * 0.8, so three zoom-ins give 1.25^3, about 1.95, and one zoom-out after one zoom-in returns
	 * to about 1.0.
	 */
	private float scaleWidth = 1.0f;
	private float scaleHeight = 1.0f;
	private String url = null;
	private Bundle bundle = null;
	private ImageView tupian = null;
	/**
	 * Unscaled source image, kept apart from the displayed bitmap so that each zoom resamples the
	 * source rather than an already scaled copy.
	 */
	private Bitmap btm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.image_enlarge_activity);

		this.zoomControls = (ZoomControls) this
				.findViewById(R.id.zoomControls1);
		this.iv_turnRight = (ImageView) this.findViewById(R.id.iv_turnRight);
		this.iv_turnRight.setOnClickListener(this);
		this.iv_turnLeft = (ImageView) this.findViewById(R.id.iv_turnLeft);
		this.iv_turnLeft.setOnClickListener(this);
		this.tupian = (ImageView) this.findViewById(R.id.tupian_chakan);
		this.tupian.setOnClickListener(this);
		bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a "url" entry; the URL is only used to look
		// up the path of the locally saved original image.
		url = bundle.getString("url");
		// At scale 1.0 there is nothing to zoom out from, so only zoom in starts enabled.
		this.zoomControls.setIsZoomInEnabled(true);
		this.zoomControls.setIsZoomOutEnabled(false);

		String savePath = AppDirHelper.getNetInstance(this)
				.getOriginalImagePath(url);
		bitmap = BitmapFactory.decodeFile(savePath);
		tupian.setImageBitmap(bitmap);
		btm = bitmap;

		this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomControls.setIsZoomOutEnabled(true);
				zoomInSteps++;
				zoomOutSteps++;
				// Caps enlargement at three steps; the zoom-out listener re-enables this button.
				if (zoomInSteps >= 3) {
					zoomControls.setIsZoomInEnabled(false);
				}

				int width = btm.getWidth();
				int height = btm.getHeight();

				scaleWidth = scaleWidth * 1.25f;
				scaleHeight = scaleHeight * 1.25f;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// Scales from btm rather than from the shown bitmap, so the result depends only on
				// the running factor and not on earlier resampling.
				bitmap = Bitmap
						.createBitmap(btm, 0, 0, width, height, matrix, true);
				tupian.setImageBitmap(bitmap);
			}
		});

		this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomControls.setIsZoomInEnabled(true);
				zoomOutSteps--;
				zoomInSteps--;
				// Once the step count is back to zero (scale about 1.0), zoom out is disabled
				// again.
				if (zoomOutSteps <= 0) {
					zoomControls.setIsZoomOutEnabled(false);
				}

				int width = btm.getWidth();
				int height = btm.getHeight();

				scaleWidth = (float) (scaleWidth * 0.8);
				scaleHeight = (float) (scaleHeight * 0.8);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				bitmap = Bitmap
						.createBitmap(btm, 0, 0, width, height, matrix, true);
				tupian.setImageBitmap(bitmap);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == iv_turnLeft) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(-90.0f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			// The source is rotated the same way, so a later zoom, which rescales btm, keeps the
			// new orientation.
			btm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), mtx, true);
			tupian.setImageBitmap(bitmap);
		} else if (v == iv_turnRight) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			btm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), mtx, true);
			tupian.setImageBitmap(bitmap);

		} else if (v == tupian) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			// The pivot is the view's centre, so the flip turns the image about its middle.
			float centerX = v.getWidth() / 2.0f;
			float centerY = v.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			if (isImgFront) {
				rotation =  new Rotate3dAnimation(0, 180f, centerX, centerY);
				isImgFront = false;
			} else {
				rotation =  new Rotate3dAnimation(180f,360f, centerX, centerY);
				isImgFront = true;
			}
			rotation.setDuration(1000);
			// Keeps the end transform, so the view stays turned at 180 degrees until the next tap
			// completes the turn to 360.
			rotation.setFillAfter(true);
			tupian.startAnimation(rotation);
			
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

}
