/*
 * Holds the screen width, height and density in static fields set through setDisplay. It maps the
 * size to a title display mode; until setDisplay runs, all three are 0, giving mode 0.
 */
package net.belritec.t;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {
	private static int HEIGHT=0;
	private static int WIDTH=0;
	private static int DENSITY_DPI=0;

	public static void setDisplay(int w,int h,int density_dpi){
		HEIGHT=h;
		WIDTH=w;
		DENSITY_DPI=density_dpi;
	}
	
	public static int getWeiboDensityDpi(){
		return DENSITY_DPI;
	}

	// 0 = small screen, 1 = medium screen, 2 = large screen (either side at least 800)
	public static int getTitleDisplayMode(){
		int DISPLAY_MODE = 0;
		// Examples: 480x800 gives 2; 320x480 gives 1; 240x320 gives 0, because the width must be
		// above 240.
		if(WIDTH>=800 || HEIGHT>=800){
			DISPLAY_MODE=2;
		}else if(WIDTH>240 && HEIGHT>320){
			DISPLAY_MODE=1;
		}
		Log.v("APP", DISPLAY_MODE+","+WIDTH+","+HEIGHT);
		return DISPLAY_MODE;
	}
}
