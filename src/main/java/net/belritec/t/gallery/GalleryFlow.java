/*
 * Draws a Gallery as a cover flow: for each child it works out an angle from the child's distance
 * to the gallery's center, then turns the child and pushes it back with a Camera.
 */
package net.belritec.t.gallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D画廊：离中心越远的子项转得越斜、缩得越小
 */
public class GalleryFlow extends Gallery {
	// 最大旋转角度
	private static final int MAX_ROTATION_ANGLE = 60;
	// 最远推后的深度（越远显得越小）
	private static final int MAX_DEPTH = 120;
	private final Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		// Without this, Gallery never asks getChildStaticTransformation for a matrix for each
		// child.
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int angle = 0;
		if (childWidth > 0 && childCenter != galleryCenter) {
			// One child width away from center gives the full 60 degrees; for example, a 200 px
			// wide child whose center is 100 px left of the gallery's center turns 30 degrees.
			angle = (int) ((float) (galleryCenter - childCenter) / childWidth * MAX_ROTATION_ANGLE);
			angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, angle));
		}
		camera.save();
		Matrix matrix = t.getMatrix();
		// Depth grows with the angle: 30 degrees pushes the child 60 units back, and the full 60
		// degrees pushes it 120.
		camera.translate(0, 0, MAX_DEPTH * Math.abs(angle) / (float) MAX_ROTATION_ANGLE);
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		// The pivot is moved to the child's center, so the child turns in place.
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		camera.restore();
		return true;
	}
}
