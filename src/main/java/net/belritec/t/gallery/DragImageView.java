/*
 * Lets the image viewer pass its own touch events to TouchView's drag and pinch-zoom handling
 * through public wrappers, each of which calls one TouchView action method. The screen size that
 * TouchView works with is set through setScreen_W and setScreen_H.
 */
package net.belritec.t.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的可拖动、双指缩放的ImageView：手势由看图界面转交过来，处理沿用TouchView
 */
public class DragImageView extends TouchView {

	public DragImageView(Context context) {
		super(context, 0, 0);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 看图界面登记自己；拖动与缩放用不到它 */
	public void setmActivity(Activity activity) {
	}

	public void setScreen_W(int screenW) {
		this.screenW = screenW;
	}

	public void setScreen_H(int screenH) {
		this.screenH = screenH;
	}

	/** 手指按下 */
	public void onTouchDown(MotionEvent event) {
		actiondown(event);
	}

	/** 第二个手指按下 */
	public void onPointerDown(MotionEvent event) {
		actionpointdown(event);
	}

	/** 拖动或缩放 */
	public void onTouchMove(MotionEvent event) {
		actionmove(event);
	}

	/** 多点抬起 */
	public void actionpointup() {
		// No event is passed on for the pointer-up or finger-up steps; TouchView's handlers
		// receive null.
		actionpointup(null);
	}

	/** 手指抬起：结束手势，越界时回弹 */
	public void setmode() {
		actionup(null);
	}
}
