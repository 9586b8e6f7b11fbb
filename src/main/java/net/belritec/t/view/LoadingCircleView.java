/*
 * Draws a round progress indicator. It paints a gray full ring, then a white arc for the finished
 * part starting at the top, then the whole-number percentage in the middle. setProgress stores the
 * value and asks for a redraw, and setMax sets the scale the arc and the text are measured
 * against.
 */
package net.belritec.t.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：灰色圆环上画出已完成的弧，中间显示百分比
 */
public class LoadingCircleView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public LoadingCircleView(Context context) {
		super(context);
	}

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		// The ring is a tenth of the shorter side thick and the oval is inset by that much, so a
		// 200 px view gets a 20 px stroke and an oval from 20 to 180.
		float stroke = size / 10f;
		oval.set(stroke, stroke, size - stroke, size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.GRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// The sweep starts at twelve o'clock and goes clockwise, so progress 25 of max 100 gives
		// 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		// 百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Integer math drops the fraction, so progress 37 of max 200 shows 18%. Moving the
		// baseline down a twelfth of the size puts the text near the middle.
		canvas.drawText(progress * 100 / max + "%", size / 2f, size / 2f + size / 12f, paint);
	}
}
