package com.melrotix.home.scroll;

public interface SizeCallBack {
	
	 void onGlobalLayout();
	
	 /**
	  * dims is an array reference, so an implementation can write values into it that the caller
	  * then reads.
	  */
	 void getViewSize(int idx, int width, int height, int[] dims);
}
