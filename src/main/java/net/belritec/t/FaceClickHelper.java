/*
 * Switches EditorActivity between its soft keyboard and its face panel, keeping one flag that
 * records which one is showing. Each method calls the activity's visibility setters and swaps the
 * toggle button's image. Only then does it flip the flag with changeDisplayFlag, so the flag
 * always matches the last switch made. onClick toggles either way, while displayInputMethod and
 * onFinish act only when the face panel is up.
 */
package net.belritec.t;

import android.view.View;

public final class FaceClickHelper {
	private EditorActivity activity;
	private boolean isFaceDiaplay = false;

	public FaceClickHelper(EditorActivity activity) {
		this.activity = activity;
	}

	private void changeDisplayFlag() {
		if (isFaceDiaplay) {
			isFaceDiaplay = false;
		}else {
			isFaceDiaplay = true;
		}
	}
	
	boolean isFaceDiaplay(){
		return isFaceDiaplay;
	}

	void onClick(View b) {
		if (isFaceDiaplay) {
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
		} else{
			activity.setInputMethodVisibility(false);
			activity.setFaceViewVisibility(true);
			activity.showKeyBoardImageSrc();
		}
		changeDisplayFlag();
	}

	public void displayInputMethod() {
		if (isFaceDiaplay) {
			activity.setInputMethodVisibility(true);
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
			changeDisplayFlag();
		}
	}

	/**
	 * Returns true only when the face panel was open and has now been hidden. In that case the
	 * keyboard is not reshown.
	 */
	boolean onFinish() {
		boolean isSet = false;
		if (isFaceDiaplay) {
			activity.setFaceViewVisibility(false);
			activity.showFaceImageSrc();
			isSet = true;
			changeDisplayFlag();
		}
		return isSet;
	}
}
