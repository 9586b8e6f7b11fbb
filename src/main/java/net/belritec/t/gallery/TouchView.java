package net.belritec.t.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * TouchView
 * 功能：重写ImageView，实现可以接收触屏移动的ImageView
 **/
public class TouchView extends ImageView {

    /**
     * Stores the screen size that actionup uses as the bounds the image snaps back into; the XML
     * constructor below leaves both at 0.
     */
    public TouchView(Context context,int screenW,int screenH) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        this.screenW=screenW;
        this.screenH=screenH;
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 两点的距离
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so the event must carry at least two pointers; the result is the
        // straight-line distance between them in pixels.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    //手指按下
    public void actiondown(MotionEvent eve)
    {
        // 设置拖动模式
        mode = DRAG;
        // The raw coordinates are screen-based while getX is view-local, so start_x is the
        // finger's offset inside the view. start_y gives the same offset from raw Y: a raw Y of
        // 500 with a top of 100 gives 400. actionmove subtracts these offsets to place the view's
        // left and top under the finger.
        stop_x = (int) eve.getRawX();
        stop_y = (int) eve.getRawY();
        start_x = (int) eve.getX();
        start_y = stop_y - this.getTop();
        //多点触摸
        if(eve.getPointerCount()==2){
            // 两点按下时的距离
            beforeLenght = spacing(eve);
        }
    }
    //多点触摸
    public void actionpointdown(MotionEvent eve){
        // Zoom mode starts only when the two fingers are more than 10 px apart, so nearly
        // coincident touches stay in drag mode.
        if (spacing(eve) > 10f) {
            // 设置模式
            mode = ZOOM;
            // 更新距离
            beforeLenght = spacing(eve);
        }
    }
    //手指放开
    public void actionup(MotionEvent eve){
        int mHight = this.getHeight();
        //临时变量，记录上下移动的距离
        int mTemp=0;
        // A view taller than the screen snaps back only when it leaves a gap above or below. mTemp
        // records how far the top moved so the animation can start from the old spot. For example,
        // a 1200-high view with its top at 50 becomes top 0 with mTemp 50.
        if (mHight > screenH) {
            // 图片比屏幕高时，仅在上下露出空白时回弹
            if (this.getTop() > 0) {
                mTemp = this.getTop();
                this.layout(this.getLeft(), 0, this.getRight(), mHight);
            } else if (this.getBottom() < screenH) {
                mTemp = this.getBottom() - screenH;
                this.layout(this.getLeft(), screenH - mHight, this.getRight(), screenH);
            }
        } else {
            // 图片上下回弹
            if (this.getTop() < 0) {
                mTemp = this.getTop();
                // 图片下移
                this.layout(this.getLeft(), 0, this.getRight(), 0
                        + mHight);
                // This is the old top minus the new top of 0, so mTemp keeps its negative value
                // and the animation starts above the final spot.
                mTemp = mTemp - this.getTop();
            } else {
                // 图片上移
                if (this.getBottom() > screenH) {
                    // Since bottom = top + height, this equals bottom - screenH, the overhang
                    // below the screen that is removed.
                    mTemp = this.getHeight() - screenH + this.getTop();
                    this.layout(this.getLeft(), screenH
                            - this.getHeight(), this.getRight(), screenH);
                }
            }
        }
        //临时变量，记录左右移动的距离
        int mTempX=0;
        //比屏幕要窄
        if (this.getWidth() <= screenW) {
            // 判断是否需要回弹
            if (this.getLeft() < 0) {
                // 图片右移
                mTempX =this.getLeft();
                // Horizontal snap-back applies only when the view is no wider than the screen; a
                // wider view keeps whatever left and right it was dragged to.
                this.layout(0, this.getTop(),0 + this.getWidth(),this.getBottom());

            } else {
                if (this.getRight() > screenW) {
                    mTempX = this.getWidth() - screenW
                            + this.getLeft();

                    this.layout(screenW - this.getWidth(),this.getTop(), screenW, this.getBottom());

                }
            }
        }
        //平移模式
        if(mTempX!=0||mTemp!=0){
            //从偏移位置平移回当前位置的动画
            trans=new TranslateAnimation(mTempX, 0, mTemp, 0);
            trans.setDuration(500);
            this.startAnimation(trans);
        }


        // 设置为无模式
        mode = NONE;
    }
    //多点抬起
    public void actionpointup(MotionEvent eve){
        // 设置为无模式
        mode = NONE;
    }
    //移动
    public void actionmove(MotionEvent eve){
        // 判断触摸模式
        if (mode == DRAG) {
            // A drag step is applied only when the new left and top are within 88 and 85 px of the
            // current ones. The position comes from stop_x/stop_y of the previous event, and only
            // after that are they refreshed with this event's raw coordinates.
            if (Math.abs(stop_x - start_x - this.getLeft()) < 88
                    && Math.abs(stop_y - start_y - this.getTop()) < 85) {
                // 设置移动的距离
                this.setPosition(stop_x - start_x, stop_y - start_y, stop_x
                        + this.getWidth() - start_x, stop_y - start_y
                        + this.getHeight());
                // 更新移动距离
                stop_x = (int) eve.getRawX();
                stop_y = (int) eve.getRawY();
            }
        } else if (mode == ZOOM) {
            // 判断两点距离是否足够进行缩放
            if(spacing(eve)>10){
                afterLenght = spacing(eve);
                // Changes of 5 px or less are ignored without updating beforeLenght, so small
                // moves add up until one step exceeds the threshold.
                float gapLenght = afterLenght - beforeLenght;
                if(gapLenght != 0){
                    if (Math.abs(gapLenght) >5f) {
                        if (gapLenght > 0) {
                            // Each step moves every side by scale times the current size. A
                            // 500-wide view gains 20 px on each side and becomes 540 wide, so
                            // zooming compounds at 8% per step.
                            this.setScale(scale, BIGGER);
                        } else {
                            this.setScale(scale, SMALLER);
                        }
                        // 更新两点距离
                        beforeLenght = afterLenght;
                    }
                }
            }

        }
    }


    /**
     * @param eve
     *            触屏返回功能：实现触屏移动、缩放功能
     */
    @Override
    public boolean onTouchEvent(MotionEvent eve) {
        // Masking drops the pointer index bits, so a second finger going down or up matches the
        // POINTER cases whatever its index.
        switch (eve.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                Log.i("shoushi", "TouchView-onTouchEvent-ACTION_DOWN");
                actiondown(eve);
                break;

            case MotionEvent.ACTION_POINTER_UP: // 多点松起
                Log.i("shoushi", "TouchView-onTouchEvent-ACTION_POINTER_UP");
                actionpointup(eve);
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                Log.i("shoushi", "TouchView-onTouchEvent-ACTION_POINTER_DOWN");
                actionpointdown(eve);
                break;
            case MotionEvent.ACTION_UP://触屏松开
                Log.i("shoushi", "TouchView-onTouchEvent-ACTION_UP");
                actionup(eve);
                break;
            case MotionEvent.ACTION_MOVE://触屏移动
                Log.i("shoushi", "TouchView-onTouchEvent-ACTION_MOVE");
                actionmove(eve);
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture's events after
        // ACTION_DOWN.
        return true;
    }

    // 设置缩放（上下左右均等变大或变小）
    private void setScale(float scale, int zoom) {
        if (zoom == BIGGER) {
            this.setFrame(this.getLeft() - (int) (this.getWidth() * scale),
                    this.getTop() - (int) (this.getHeight() * scale), this
                            .getRight()
                            + (int) (this.getWidth() * scale), this.getBottom()
                            + (int) (this.getHeight() * scale));
        } else if (zoom == SMALLER) {
            this.setFrame(this.getLeft() + (int) (this.getWidth() * scale),
                    this.getTop() + (int) (this.getHeight() * scale), this
                            .getRight()
                            - (int) (this.getWidth() * scale), this.getBottom()
                            - (int) (this.getHeight() * scale));
        }

    }

    // 设置图片所在的位置（l,t,r,b）
    private void setPosition(int left, int top, int right, int bottom) {
        this.layout(left, top, right, bottom);
    }

    /**
     * This is the gesture state: DRAG is set on down, ZOOM on a second finger spread apart, and
     * NONE on any finger lifting.
     */
    private int mode = NONE;
    static final int NONE = 0;
    // 拖动
    static final int DRAG = 1;
    // 缩放
    static final int ZOOM = 2;
    // 放大
    static final int BIGGER = 3;
    // 缩小
    static final int SMALLER = 4;

    // 记住首次触屏的位置x,y
    private int start_x;
    /**
     * Holds the vertical finger offset inside the view, computed from raw Y minus the view's top.
     */
    private int start_y;
    // 移动停止的位置
    private int stop_x;
    /**
     * Holds the raw screen position from the previous move event; the view is laid out relative to
     * it.
     */
    private int stop_y;

    // 两点之间的距离
    private float afterLenght;
    // 缩放前两点之间的距离
    private float beforeLenght;
    // 缩放系数
    private float scale = 0.04f;

    //平移移动
    private TranslateAnimation trans;

    /**
     * These values are set only by the three-argument constructor and are used in actionup as the
     * snap-back limits.
     */
    int screenW;
    int screenH;
}
