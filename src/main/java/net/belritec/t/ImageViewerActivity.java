/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive in the launching intent, with
 * one page per image inside a ViewFlipper. onCreate builds every page up front and shows each
 * page's small version first; switchImage then asks Utils to load the original image for whichever
 * page becomes current. Touch events go to the current page's DragImageView for dragging and
 * zooming, and also to a GestureDetector, whose fling callback turns pages and whose single tap
 * closes the screen. A Handler built in the constructor receives download progress that drives the
 * loading circle, and the save button copies the current image to local storage on a background
 * thread.
 */
package net.belritec.t;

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
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import desire.net.Download;

import java.io.File;
import java.util.ArrayList;

import net.belritec.t.data.param.ImageDownloadParam;
import net.belritec.t.gallery.DragImageView;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.AsynImageLoader;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.LoadingCircleView;

/**
 * Acts as its own gesture, click and per-image touch listener, so the flipper-level and
 * image-level touch paths share one detector and one current-page lookup.
 */
public class ImageViewerActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * 播动动画
     */
    Animation[] animations = new Animation[4];

    /**
     * 手势监听器
     */
    private GestureDetector detector;

    /**
     * 播放的页数
     */
    private ViewFlipper flipper;

    /**
     * 保存图片的按钮
     */
    private Button btnSave;

    /**
     * 滑动达到翻页的有效距离
     */
    final int FLIP_DISTANCE = 50;

    /**
     * Set by the flipper's intercept logic on any move and cleared on each new down, so an
     * ACTION_UP that ends a drag can be told apart from a plain tap.
     */
    private boolean isFling = false;

    /**
     * 图片数据
     */
    private ArrayList<String> images = new ArrayList<String>();

    /**
     * 当前显示图片的布局
     */
    private LinearLayout ll;

    /**
     * 微博图片
     */
    private ArrayList<String> tmpImages;

    /**
     * 添加视图的布局
     */
    private LinearLayout llWp;

    /**
     * 图片数量
     */
    private int imageSize = 0;

    /**
     * 高度
     */
    private int screenH;

    /**
     * 宽度
     */
    private int screenW;

    /**
     * 视图树观察者
     */
    private ViewTreeObserver viewTreeObserver;

    /**
     * 加载图片
     */
    private AsynImageLoader imageAsynLoader;

    /**
     * 选中的图片
     */
    private int imagePosition = 0;

    /**
     * ivPhoto is reassigned for each page while the pages are built, so after onCreate it refers
     * to the last page only; tcv is read again from the flipper's current view wherever the shown
     * page matters.
     */
    private DragImageView ivPhoto;
    private int state_height;
    private DragImageView tcv;

    /**
     * 小图地址
     */
    private ArrayList<String> smallImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_viewer);
        btnSave = (Button) findViewById(R.id.btnSave);
        lodingCircle = (LoadingCircleView) findViewById(R.id.loading_cirle_view);
        lodingCircle.setVisibility(View.GONE);
        lodingCircle.setMax(100);
        btnSave.setOnClickListener(this);

        tmpImages = this.getIntent().getStringArrayListExtra("net.belritec.t.intent.extra.IMAGES");
        smallImages = this.getIntent().getStringArrayListExtra("net.belritec.t.intent.extra.IMAGE");
        // Without the image list extra, the empty default list is kept and no pages are built.
        images = (tmpImages != null) ? tmpImages : images;
        // Zero or negative positions leave imagePosition at 0; a position past the end of the list
        // is not checked here.
        int pos = this.getIntent().getIntExtra("net.belritec.t.intent.extra.IMAGE_POSITION", 0);
        if (pos > 0) {
            // 如果显示的是第一张之外的其他图片，则从要显示的图片开始浏览
            imagePosition = pos;
        }

        detector = new GestureDetector(this);

        llWp = (LinearLayout) findViewById(R.id.llWp);
        // Down is never intercepted, so the page's image view receives it. The first move starts
        // intercepting the rest of the gesture, and an up is intercepted only when a move came
        // before it, so a simple tap still reaches the image.
        flipper = new ViewFlipper(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isFling = false;
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (isFling) {
                            return true;
                        } else {
                            return false;
                        }
                    case MotionEvent.ACTION_MOVE:
                        isFling = true;
                        return true;
                }
                return false;
            }
        };
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        flipper.setLayoutParams(layoutParams);
        llWp.addView(flipper);

        // Each pass inflates one page, shows its small image at once and records its URL and view
        // in imageSwitchParams at index i, which keeps list positions, flipper children and
        // imageSwitchParams aligned.
        imageSize = images.size();
        for (int i = 0; i < imageSize; i++) {
            View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.image_viewer_item, null);
            ivPhoto = (DragImageView) view.findViewById(R.id.ivPhoto);
            screenW = this.getWindowManager().getDefaultDisplay().getWidth();
            screenH = this.getWindowManager().getDefaultDisplay().getHeight();
            String mblogUrl = images.get(i);
            // The save path and the index string are stored with the URL in the download
            // parameters, but only the source URL is read back later, by switchImage and the save
            // button.
            String mblogSavePath = AppDirHelper
                    .getNetInstance(ImageViewerActivity.this)
                    .getMBlogImagePath(mblogUrl);
            ImageDownloadParam mblogImageDownloadParam = new ImageDownloadParam(
                    mblogUrl, mblogSavePath, i + "");
            ivPhoto.setmActivity(ImageViewerActivity.this);
            Utils.setSmallPhoto(ImageViewerActivity.this, smallImages.get(i), smallImages.get(i), ivPhoto, handler,
                    screenW, screenH);
            // Tag 0 marks a page whose DragImageView has not yet received its usable screen size;
            // the layout listener changes it to 1 once the size is set.
            ivPhoto.setTag(0);
            viewTreeObserver = ivPhoto.getViewTreeObserver();
            // Every page registers a listener, but each listener acts on the flipper's current
            // page, so the size goes to whichever page is shown when layout happens.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ll = (LinearLayout) flipper.getCurrentView();
                    tcv = (DragImageView) ll.getChildAt(0);

                    if ((Integer) tcv.getTag() == 0) {
                        // 此值只取一次
                        Rect frame = new Rect();
                        // The visible frame's top is the space taken above the content, so the
                        // height passed on is screen height minus that value; for example, 800
                        // minus 25 gives 775.
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        state_height = frame.top;

                        tcv.setScreen_H(screenH - state_height);
                        tcv.setScreen_W(screenW);
                        tcv.setTag(1);
                    }
                }
            });
            imageSwitchParams.add(new ImageSwitchParam(mblogImageDownloadParam, ivPhoto));
            ivPhoto.setOnTouchListener(this);
            flipper.addView(view);
        }

        // The flipper and the full-size load both start at the requested position, so the first
        // page shown is the one that was tapped.
        flipper.setDisplayedChild(imagePosition);
        switchImage(imagePosition);

        animations[0] = AnimationUtils.loadAnimation(this, R.anim.image_viewer_left_in);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.image_viewer_left_out);
        animations[2] = AnimationUtils.loadAnimation(this, R.anim.image_viewer_right_in);
        animations[3] = AnimationUtils.loadAnimation(this, R.anim.image_viewer_right_out);
    }

    /**
     * Looks up the page stored for this index, remembers its URL as currentUrl and asks Utils to
     * load the original image into that page's view, with progress reported through the shared
     * handler.
     */
    private void switchImage(int imagePosition) {
        ImageSwitchParam isParam = imageSwitchParams.get(imagePosition);
        currentUrl = isParam.mblogImageDownloadParam.sourceUrl;
        Utils.setOriginalImage(ImageViewerActivity.this, currentUrl, currentUrl, isParam.imageView, handler,
                screenW, screenH);
    }

    @Override
    protected void onDestroy() {
        imageAsynLoader.releaseBitmapCache();
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    /**
     * Does nothing when there is only one page. A page turn needs a horizontal speed above 1000 in
     * either direction and a horizontal travel above FLIP_DISTANCE; leftward travel shows the next
     * page and rightward travel shows the previous one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flipper.getChildCount() == 1) {
            return false;
        }

        if (velocityX > 1000 || velocityX < -1000) {
            if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                flipper.setInAnimation(animations[0]);
                flipper.setOutAnimation(animations[1]);
                flipper.showNext();
                // The index wraps to match the flipper's own wrap-around; with three images,
                // moving forward from index 2 gives 0.
                if (imagePosition < imageSize) {
                    if (imagePosition < (imageSize - 1)) {
                        imagePosition += 1;
                    } else {
                        imagePosition = 0;
                    }
                }
                switchImage(imagePosition);
                return true;
            } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                flipper.setInAnimation(animations[2]);
                flipper.setOutAnimation(animations[3]);
                flipper.showPrevious();
                // Going back from index 0 wraps to the last image, for example to 2 when there are
                // three images.
                if (imagePosition == 0) {
                    imagePosition = images.size() - 1;
                } else {
                    imagePosition -= 1;
                }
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
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap that the detector reports as a single tap closes the viewer.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        finish();
        return false;
    }

    /**
     * Handles touches that no child consumed. Pointer, down, move and up actions go to the current
     * page's DragImageView before the detector sees the event, so dragging and flinging work on
     * the same event stream. The numeric codes listed beside the pointer constants are handled the
     * same way as those constants.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ll = (LinearLayout) flipper.getCurrentView();
        tcv = (DragImageView) ll.getChildAt(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case 261:
            case 517:
                tcv.onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case 262:
            case 518:
                tcv.actionpointup();
                break;
            case MotionEvent.ACTION_DOWN:
                tcv.onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                tcv.setmode();
                break;
            case MotionEvent.ACTION_MOVE:
                tcv.onTouchMove(event);
                break;
        }
        return detector.onTouchEvent(event);
    }

    /**
     * 保存图片线程
     */
    class SaveImageThread implements Runnable {
        private Context context;
        private String imageUrl;
        private String savePath;

        /**
         * The file name is made unique with the current time in milliseconds, giving
         * img_<millis>.jpg inside the app's save directory.
         */
        public SaveImageThread(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
            this.savePath = AppDirHelper.getNetInstance(this.context).getSaveDir().getAbsolutePath() + File.separator
                    + "img_" + System.currentTimeMillis() + ".jpg";
        }

        @Override
        public void run() {
            // Looper.prepare is called on this worker thread before the download starts.
            Looper.prepare();

            Download download = new Download(imageUrl, savePath);
            download.start();

            // The toast is posted through the activity's handler, so it is shown on that handler's
            // thread rather than on the worker thread, with the save path filled into the success
            // message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String format = context.getString(R.string.tips_save_image_success);
                    Utils.showToast(context, String.format(format, savePath), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 图片对应下载信息配置
     */
    public class ImageSwitchParam {
        public ImageDownloadParam mblogImageDownloadParam;

        public DragImageView imageView;

        public ImageSwitchParam(ImageDownloadParam imageDownloadParam, DragImageView imageView) {
            this.mblogImageDownloadParam = imageDownloadParam;
            this.imageView = imageView;
        }
    }

    /**
     * 图片切换配置参数
     */
    private ArrayList<ImageSwitchParam> imageSwitchParams = new ArrayList<ImageSwitchParam>();

    /**
     * currentUrl is the URL last passed to switchImage, lodingCircle shows download progress, and
     * whichImg is the key of the image whose progress is being tracked, or null when none is.
     */
    private String currentUrl;
    private LoadingCircleView lodingCircle;
    private String whichImg = null;


    /**
     * Per-image touch path: forwards drag actions to the current page and resets isFling on down.
     * It returns true when the detector consumed the event or when a release followed no drag, and
     * false otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ll = (LinearLayout) flipper.getCurrentView();
        tcv = (DragImageView) ll.getChildAt(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_UP:
                tcv.actionpointup();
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
            case 518:
                tcv.actionpointup();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        if (detector.onTouchEvent(event)) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isFling) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 接收返回图片下载的结果
     */
    private Handler handler;

    /**
     * The handler and loader are built in the constructor so that both exist before onCreate
     * passes the handler to Utils.
     */
    public ImageViewerActivity() {
        handler = new Handler() {
            // msg.what carries progress from 0 to 100, and msg.obj names the image. The first
            // message claims whichImg, and messages for other images are then ignored. A value of
            // 0 shows the circle; 100 sets full progress, hides the circle and frees whichImg for
            // the next image; any other value only updates the progress.
            @Override
            public void handleMessage(Message msg) {
                if (whichImg == null && msg.obj != null) {
                    whichImg = msg.obj.toString();
                }
                if (whichImg.equals(msg.obj.toString())) {
                    if (msg.what == 0) {
                        lodingCircle.setVisibility(View.VISIBLE);
                    }

                    if (msg.what == 100) {
                        lodingCircle.setProgress(msg.what);
                        lodingCircle.setVisibility(View.GONE);
                        whichImg = null;
                    } else {
                        lodingCircle.setProgress(msg.what);
                    }
                }
            }
        };
        imageAsynLoader = new AsynImageLoader(handler);
        imageAsynLoader.setFileCache(false);

    }

    @Override
    public void onClick(View v) {

        // Saves the image on the current page from its source URL, not from the file already
        // downloaded.
        if (v == btnSave) {
            final ImageSwitchParam isParam = imageSwitchParams.get(imagePosition);

            if (isParam != null) {
                new Thread(new SaveImageThread(ImageViewerActivity.this, isParam.mblogImageDownloadParam.sourceUrl))
                        .start();
            }
        }

    }
}
