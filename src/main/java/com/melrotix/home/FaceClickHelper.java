/*
 * Tracks whether EditorActivity shows the face panel or the soft keyboard and swaps between them,
 * flipping one flag after each swap. The face button calls onClick, which always swaps, and text
 * taps call displayInputMethod, which only returns to the keyboard.
 */
package com.melrotix.home;

import android.view.View;

public final class FaceClickHelper {

	private EditorActivity activity = null;

	private boolean isFaceDiaplay = false;

	public FaceClickHelper(EditorActivity activity) {
		this.activity = activity;
	}

	private void changeDisplayFlag() {
		if (isFaceDiaplay) {
			isFaceDiaplay = false;
		} else {
			isFaceDiaplay = true;
		}
	}
	
	boolean isFaceDiaplay(){
		return isFaceDiaplay;
	}
	void onClick(View view) {
		if (isFaceDiaplay) {// 显示键盘，隐藏表情
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();// 显示表情的图片
		} else {// 隐藏键盘，显示表情
			activity.setInputMethodVisibility(false);
			activity.setFaceViewVisibility(true);
			activity.showKeyBoardImageSrc();// 显示键盘的图片
		}
		changeDisplayFlag();
	}
	public void displayInputMethod(){
		if (isFaceDiaplay) {// 显示键盘，隐藏表情
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();// 显示表情的图片
			changeDisplayFlag();
		}
	}
	/**
	 * Closes an open face panel and returns true so the caller can treat the event as handled;
	 * otherwise returns false.
	 */
	boolean onFinish() {
		boolean eat = false;
		if (isFaceDiaplay) {
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
			changeDisplayFlag();
			eat = true;
		}
		return eat;
	}

}
