/*
 * Shows a list of images full screen in a ViewFlipper, with one page per image, pinch and drag
 * zoom through DragImageView, swipes to change page, a tap to close and a save button. The
 * original and thumbnail URL lists come from intent extras, and the selected original is swapped
 * into first place so that the viewer opens on it. Each page first gets its thumbnail; switchImage
 * then loads the original for the current page. Both loads report progress to handler, which
 * drives the loading circle. imagePosition must stay in step with the flipper's shown child, and
 * it wraps around in both directions.
 */
package com.melrotix.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.melrotix.home.data.param.ImageDownloadParam;
import com.melrotix.home.gallery.DragImageView;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.AsynImageLoader;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.LoadingCircleView;

import desire.net.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 点击图片可以放大,支持手势缩放,支持左右滑动
 */
public class ImageViewerActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Pairs one page's download parameters (source URL, cache path, index) with its view.
	 * imageSwitchParams holds one per page in flipper order, so imagePosition indexes both.
	 */
	public class ImageSwitchParam {
		public ImageDownloadParam mblogImageDownloadParam;
		public DragImageView imageView;

		public ImageSwitchParam(ImageDownloadParam param, DragImageView v) {
			mblogImageDownloadParam = param;
			imageView = v;
		}
	}
	/**
	 * Saves an original image on a worker thread; the file name is fixed at construction from the
	 * current time in milliseconds.
	 */
	class SaveImageThread implements Runnable {

		private Context c;
		private String savePath;
		private String imageUrl;
		public SaveImageThread(Context c,String imageUrl){
			this.c = c;
			this.imageUrl = imageUrl;
			savePath = AppDirHelper.getNetInstance(this.c).getSaveDir().getAbsolutePath() +
						File.separator + "img_" + System.currentTimeMillis() + ".jpg";
		}
		@Override
		public void run() {
			Looper.prepare();
			new Download(imageUrl,savePath).start();
			// The handler was created on the main thread, so the success toast runs on the UI
			// thread after start() returns.
			handler.post(new Runnable(){
				@Override
				public void run() {
					String s = c.getString(R.string.tips_save_image_success);
					Utils.showToast(c, String.format(s, savePath), 0);
				}
			});
		}
	}
	/**
	 * Slots 0 and 1 animate moving to the next page; slots 2 and 3 animate moving to the previous
	 * page.
	 */
	Animation[] animations = new Animation[4];
	/**
	 * Minimum horizontal travel in pixels for a fast fling to count as a page change.
	 */
	final int FLIP_DISTANCE = 50;

	private int screenH;

	private int screenW;
	private ViewFlipper flipper;
	private LinearLayout llWp;
	private LinearLayout ll;
	/**
	 * Goes true once a move follows the last down; it separates taps from drags.
	 */
	private boolean isFling = false;

	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Read by page index i, so it needs at least as many entries as images.
	 */
	private ArrayList<String> smallImages;
	private ArrayList<String> tmpImages;
	private int imageSize = 0;
	private int imagePosition = 0;
	private ArrayList<ImageSwitchParam> imageSwitchParams = new ArrayList<ImageSwitchParam>();
	private DragImageView tcv;
	private DragImageView ivPhoto;
	private String currentUrl;

	/**
	 * Key (the message obj string) of the image whose progress the circle shows; null while no
	 * load is tracked.
	 */
	private String whichImg = null;
	private Button btnSave;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);
		btnSave = (Button)findViewById(R.id.btnSave); 
		lodingCircle = (LoadingCircleView)findViewById(R.id.loading_cirle_view);
		lodingCircle.setVisibility(View.GONE);
		lodingCircle.setMax(100);
		btnSave.setOnClickListener(this);
		/* 获取原始大小的图片列表 */
		tmpImages = getIntent().getStringArrayListExtra("com.melrotix.home.intent.extra.IMAGES");	
		/* 获取缩略图大小的图片列表 */
		smallImages = getIntent().getStringArrayListExtra("com.melrotix.home.intent.extra.IMAGE");		
		if (tmpImages != null) {		
			images = tmpImages;
		}

		int selectedPosition = getIntent().getIntExtra("com.melrotix.home.intent.extra.IMAGE_POSITION", 0);	
		// For example, selecting position 3 of 5 swaps entries 0 and 3 in the original list, and
		// page 0 then shows that image.
		if (selectedPosition > 0) Collections.swap(images, 0, selectedPosition);  //把选中的图片换到第一位

		detector = new GestureDetector(this);
		llWp = (LinearLayout) findViewById(R.id.llWp);
		flipper = new ViewFlipper(this) {
			// Takes the gesture away from the pages once any move is seen, and on up only if a
			// move happened, so a still tap still reaches the page.
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				boolean forbid = false;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isFling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isFling = true;
					forbid = true;
					break;
				case MotionEvent.ACTION_UP:
					forbid = isFling;
					break;
				}
				return forbid;
			}

		};
		android.widget.LinearLayout.LayoutParams llLayout = 
				new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT, 
						android.widget.LinearLayout.LayoutParams.FILL_PARENT);
		llLayout.gravity = Gravity.CENTER;
		flipper.setLayoutParams(llLayout);

		llWp.addView(flipper);

		imageSize = images.size();
		
        if(imageSize > 1){
        }
		for (int i = 0; i < imageSize; i++) {
			LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View imageViewer = mInflater.inflate(R.layout.image_viewer_item,
					null);
			ivPhoto = (DragImageView) imageViewer.findViewById(R.id.ivPhoto);
			screenW = getWindowManager().getDefaultDisplay().getWidth();
			screenH = getWindowManager().getDefaultDisplay().getHeight();
			String url = images.get(i);
			String path = AppDirHelper.getNetInstance(this).getMBlogImagePath(
					url);

			ImageDownloadParam imageDownloadParam = new ImageDownloadParam(url,
					path, i + "");

			ivPhoto.setmActivity(this);
			// Each page shows its thumbnail first; the original comes later through switchImage.
			Utils.setSmallPhoto(this,smallImages.get(i),smallImages.get(i),
					ivPhoto,handler,screenW,screenH);
			// Tag 0 marks a page whose screen size has not yet been set; the layout listener below
			// sets it and changes the tag to 1.
			ivPhoto.setTag(0);
			viewTreeObserver = ivPhoto.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

							ll = (LinearLayout) flipper.getCurrentView();
							tcv = (DragImageView) ll.getChildAt(0);
							if((Integer) tcv.getTag()==0)//判断当前是否为首次加载图片，来确定下是否获取tcv的宽度和高度  
							{	
								Rect r = new Rect();
								       ImageViewerActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
								       // The visible frame's top is the status bar height, so with
								       // screenH 1280 and r.top 50 the usable height is 1230.
								       state_height = r.top;
								       tcv.setScreen_H(screenH-state_height);//获取高度
								        tcv.setScreen_W(screenW );//获取宽度
								        tcv.setTag(1);
								
							}
						}
						
					});
			imageSwitchParams
					.add(new ImageSwitchParam(imageDownloadParam, ivPhoto));
			ivPhoto.setOnTouchListener(this);
			flipper.addView(imageViewer);

		}
		// imagePosition is still 0 here, so this loads the original of the swapped-in selected
		// image.
		switchImage(imagePosition);

		animations[0] = AnimationUtils.loadAnimation(this,
				R.anim.image_viewer_left_in);
		animations[1] = AnimationUtils.loadAnimation(this,
				R.anim.image_viewer_left_out);
		animations[2] = AnimationUtils.loadAnimation(this,
				R.anim.image_viewer_right_in);
		animations[3] = AnimationUtils.loadAnimation(this,
				R.anim.image_viewer_right_out);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first message with an object sets the tracked image, and messages about any
			// other image are ignored. For the sequence 0, 40, 100 on one key, the circle shows,
			// moves to 40, then hides and frees the slot for the next image.
			if (whichImg == null && msg.obj != null) {
				whichImg = msg.obj.toString();
			}
			if (whichImg.equals(msg.obj.toString())) {
				if (msg.what == 0) lodingCircle.setVisibility(View.VISIBLE);
				if(msg.what == 100) {
					lodingCircle.setProgress(msg.what);
					lodingCircle.setVisibility(View.GONE);
					whichImg = null;
				}else {
					lodingCircle.setProgress(msg.what);
				}
			}
		}
	};


	/**
	 * Field initializers and instance blocks run in textual order, so handler already exists here
	 * and the file cache is turned off right after construction.
	 */
	private AsynImageLoader imageAsynLoader = new AsynImageLoader(handler);
	{
		imageAsynLoader.setFileCache(false);
	}

	// 加载大图
	private void switchImage(int position) {
		// position must be a valid index into imageSwitchParams.
		ImageSwitchParam iParam = imageSwitchParams.get(position);

		currentUrl = iParam.mblogImageDownloadParam.sourceUrl;
		Utils.setOriginalImage(this,currentUrl, currentUrl,iParam.imageView,
				handler,screenW,screenH);
	}
	@Override
	protected void onDestroy() {
		imageAsynLoader.releaseBitmapCache();
		super.onDestroy();
	}
	 
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets the detector go on to report flings and single taps.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A single page cannot flip.
		if (flipper.getChildCount() == 1) return false;
		
		// For example, velocityX -1500 with a finger moving from x 600 to x 400 covers 200 pixels,
		// more than 50, so it shows the next page; at the last page imagePosition wraps to 0.
		if (velocityX > 1000 || velocityX < -1000) {
			if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
				flipper.setInAnimation(animations[0]);
				flipper.setOutAnimation(animations[1]);
				flipper.showNext();
				
				if(imagePosition < imageSize) {
					if(imagePosition < imageSize - 1) imagePosition ++;
					else imagePosition = 0;
				}
				switchImage(imagePosition);
				
				return true;
			} else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
				flipper.setInAnimation(animations[2]);
				flipper.setOutAnimation(animations[3]);
				flipper.showPrevious();
				// Moving back from page 0 wraps to the last index.
				if(imagePosition == 0) imagePosition = images.size() - 1;
				else imagePosition --;
				switchImage(imagePosition);
				return true;
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {

	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

        // A single tap closes the viewer.
        finish();

		return false;
	}

	private ViewTreeObserver viewTreeObserver;
	private int state_height;  
      
	/**
	 * Receives touches that no view consumed, forwards them by action to the current page's
	 * DragImageView, then lets the detector look for flings and taps.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		ll = (LinearLayout) flipper.getCurrentView();
		tcv = (DragImageView) ll.getChildAt(0);
		switch (event.getAction()) {
	      case MotionEvent.ACTION_DOWN:
	    	  tcv.onTouchDown(event);
	         break;
	      case MotionEvent.ACTION_POINTER_DOWN: //多点动作，第一个按下是ACTION_DOWN，第二个按下才是这个动作
	         tcv.onPointerDown(event);
	         break;
	      case MotionEvent.ACTION_POINTER_UP:
	    	  tcv.actionpointup();
	         break;
	      case MotionEvent.ACTION_MOVE:
	           tcv.onTouchMove(event);
	         break;
	      case MotionEvent.ACTION_UP:
	          tcv.setmode();
	          break;
	      // 带手指索引的多点按下/抬起
	      case 517:
	    	  tcv.onPointerDown(event);
	    	  break;
	      case 261:
		    tcv.onPointerDown(event);
	    	  break;
	      case 262:
	    	 tcv.actionpointup();
	   	  break;
	      case 518:
	    	  tcv.actionpointup();
	    	break;
	   }

		return detector.onTouchEvent(event);
	}

	private GestureDetector detector;
	
	private LoadingCircleView lodingCircle;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Listener set on every page's DragImageView; it forwards the same way as onTouchEvent,
		// with no pointer-down cases and with isFling cleared on down.
		ll = (LinearLayout) flipper.getCurrentView();
		tcv = (DragImageView) ll.getChildAt(0);

		boolean etValue;
		int c = event.getAction();
		switch (c) { // 多点触控
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			tcv.onTouchDown(event);
			isFling = false;
			break;
		case MotionEvent.ACTION_MOVE:

			tcv.onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			tcv.setmode();
            break;
		
		case MotionEvent.ACTION_POINTER_UP:
		
		    tcv.actionpointup();	
		    break;
		case 262:
			tcv.actionpointup();
			break;
		case 518:
			tcv.actionpointup();
			break;
		
		}

		// The result is true when the detector consumed the event, or on an up with no move before
		// it; otherwise it is false.
		boolean flingValue = detector.onTouchEvent(event);
		if (flingValue) {
			etValue = true;
		} else {
			if (c == MotionEvent.ACTION_UP && !isFling) {
				if (v instanceof ImageView) {
				}
				etValue = true;
			} else {
				etValue = false;
			}
		}
		return etValue;

	}
	

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			// Saves the original of the page now shown, as tracked by imagePosition.
			ImageSwitchParam iParam = imageSwitchParams.get(imagePosition);
			if (iParam != null) { // 保存当前原图
				new Thread(new SaveImageThread(this,iParam.mblogImageDownloadParam.sourceUrl)).start();
			}
		}
	}
}
