/*
 * Gives the panels their sizes. Panel 1 fills the whole scroller, and every other panel is
 * narrower by the button width plus 80.
 */
package net.belritec.t.scroll;

import android.widget.Button;

public class SizeCallBackForMenu implements SizeCallBack {

	private final int ENLARGE_WIDTH = 80;

	private Button menu;
	private int menuWidth;

	public SizeCallBackForMenu(Button menu) {
		this.menu = menu;
	}

	@Override
	public void onGlobalLayout() {
		menuWidth = menu.getMeasuredWidth() + ENLARGE_WIDTH;
	}

	@Override
	public void getViewSize(int idx, int width, int height, int[] dims) {
		dims[0] = width;
		dims[1] = height;

		if (idx != 1) {
			// With a 480 px scroller and a 60 px button, menuWidth is 140, so this panel gets 340
			// px.
			dims[0] = width - menuWidth;
		}
	}
}
