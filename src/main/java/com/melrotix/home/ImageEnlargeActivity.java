/*
 * Full-screen viewer for an original image whose path is resolved from the "url" extra through
 * AppDirHelper. Two bitmaps are kept: btm is the unscaled source that rotations update, and bitmap
 * is the image on screen, rebuilt from btm at the running scale on each zoom click. Zoom in
 * multiplies the scale by 1.25 for at most three net steps, and zoom out multiplies by 0.8, which
 * undoes one step. Tapping the image plays a half-turn 3D flip whose direction alternates on each
 * tap.
 */
package com.melrotix.home;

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
import com.melrotix.home.animation.Rotate3dAnimation;
import com.melrotix.home.utils.AppDirHelper;

public class ImageEnlargeActivity extends Activity implements View.OnClickListener{
	private ZoomControls zoomControls;
	private ImageView iv_turnLeft;
	private ImageView iv_turnRight;
	private ImageView tupian = null;
	/**
	 * True when the next tap should flip 0→180 degrees, false when it should flip 180→360.
	 */
	private boolean isImgFront = true;
	/**
	 * zoomStep gates the zoom-in button and zoomDepth gates zoom-out; both move together, so each
	 * equals the number of net zoom-in steps.
	 */
	int zoomStep = 0;
	int zoomDepth = 0;
	private Bitmap bitmap = null;
	/**
	 * Cumulative scale factors applied to btm, not step sizes.
	 */
	private float scaleWidth = 1.0f;  
	private float scaleHeight = 1.0f; 
	private Bitmap btm;
	private String url = null;
	private Bundle bundle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_enlarge_activity);
		zoomControls = (ZoomControls)findViewById(R.id.zoomControls1);
		iv_turnRight = (ImageView)findViewById(R.id.iv_turnRight);
		iv_turnRight.setOnClickListener(this);
		iv_turnLeft = (ImageView)findViewById(R.id.iv_turnLeft);
		iv_turnLeft.setOnClickListener(this);
		tupian = (ImageView)findViewById(R.id.tupian_chakan);
		tupian.setOnClickListener(this);
		bundle = ImageEnlargeActivity.this.getIntent().getExtras();
		url = bundle.getString("url");//取得大图路径
    	zoomControls.setIsZoomInEnabled(true);
        // Zoom out starts disabled because the image opens at scale 1.
        zoomControls.setIsZoomOutEnabled(false);
        bitmap = BitmapFactory.decodeFile(AppDirHelper.getNetInstance(this).getOriginalImagePath(url));
        tupian.setImageBitmap(bitmap);
        btm = bitmap;
        
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomControls.setIsZoomOutEnabled(true);
				zoomStep++;
			    zoomDepth++;
			    if (zoomStep >= 3) {
			        zoomControls.setIsZoomInEnabled(false);
			    }
			    int width = btm.getWidth();
			    int height = btm.getHeight();
			     
			    // The scale compounds, e.g. two clicks give 1.25 × 1.25 = 1.5625.
			    scaleWidth = scaleWidth * 1.25f; 
			    scaleHeight = scaleHeight * 1.25f;  
			    Matrix matrix = new Matrix(); 
			    matrix.postScale(scaleWidth, scaleHeight); 
			    
			    // Scaling from btm instead of the displayed bitmap means each step resamples the
			    // source only once.
			    bitmap = Bitmap.createBitmap(btm, 0, 0, width, height, matrix, true);
			    tupian.setImageBitmap(bitmap);  
			}
		});
           
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomControls.setIsZoomInEnabled(true);
		        zoomDepth--;
		        zoomStep--;
		        if (zoomDepth <= 0) {
		            zoomControls.setIsZoomOutEnabled(false);
		        }
		        int width = btm.getWidth();
		        int height = btm.getHeight();
		        // 0.8 is the inverse of 1.25, so 1.5625 × 0.8 returns the scale to 1.25.
		        scaleWidth = (float) (scaleWidth * 0.8); 
		        scaleHeight = (float) (scaleHeight * 0.8);
		        Matrix matrix = new Matrix(); 
		        matrix.postScale(scaleWidth, scaleHeight); 
		        bitmap = Bitmap.createBitmap(btm, 0, 0, width, height, matrix, true);
		        tupian.setImageBitmap(bitmap);  
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if(v == iv_turnLeft){
			int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        Matrix matrix = new Matrix();
	        matrix.postRotate(-90);
	        // The source is rotated as well, so a later zoom rebuilt from btm keeps the new
	        // orientation.
	        btm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, true);
	        // The displayed bitmap is rotated directly, so its current zoom level is kept.
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	        tupian.setImageBitmap(bitmap);  
		}else if(v == iv_turnRight){
			int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        Matrix matrix = new Matrix();
	        matrix.postRotate(90);
	        btm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, true);
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	        tupian.setImageBitmap(bitmap);  
		}else if(v == tupian){
			Paint paint = new Paint();  
			paint.setAntiAlias(true);  
	        final float centerX = v.getWidth() / 2.0f;  
	        final float centerY = v.getHeight() / 2.0f;  
	        Rotate3dAnimation localRotate3dAnimation;
	        if (isImgFront) {  
	            localRotate3dAnimation = new Rotate3dAnimation(0.0f, 180.0f, centerX, centerY);  
	            isImgFront = false;  
	        } else {  
	            localRotate3dAnimation = new Rotate3dAnimation(180.0f, 360.0f, centerX, centerY);  
	            isImgFront = true;  
	        }  
	        localRotate3dAnimation.setDuration(1000L);  
	        // Fill-after keeps the view in its flipped pose until the next tap starts the opposite
	        // half-turn.
	        localRotate3dAnimation.setFillAfter(true);
	        v.startAnimation(localRotate3dAnimation);  
		}
	}
	
	/*=========================== 统计 ===========================*/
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
