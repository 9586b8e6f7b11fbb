/*
 * A horizontal scroller that holds a menu and content panels side by side and lets code slide the
 * menu in or out. initViews adds the panels hidden and registers a one-shot layout listener. After
 * the first layout, that listener sizes each panel through the SizeCallBack, scrolls past the
 * first panel and then shows the scroller and the menu. clickMenuBtn switches between scroll
 * offset 0 and an offset derived from the menu and button widths. It needs initViews and
 * setMenuBtn to have been called first.
 */
package net.belritec.t.scroll;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import net.belritec.t.R;

public class MenuHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Extra pixels taken off the menu width when clickMenuBtn computes the closed-menu offset.
	 */
	private final int ENLARGE_WIDTH = 80;
	/**
	 * Width of the first panel. The first layout sets it, and the posted runnable scrolls by it
	 * once.
	 */
	private int scrollToViewPos;
	private float lastMotionX = -1.0F;

	Context context;
	private int menuWidth;
	private MenuHorizontalScrollView me;
	private Button menuBtn;

	private int isLoadOk;
	private ListView menu;
	
	/**
	 * Static, so every instance shares it. True means the menu is shown at scroll offset 0.
	 */
	public static boolean menuOut;
	
	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();

		this.context = context;
	} 

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

		this.context = context;
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();

		this.context = context;
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		me = this;

		// The scroller stays hidden until the listener has sized the panels and scrolled past the
		// menu, so the unsized layout is never drawn.
		me.setVisibility(View.INVISIBLE);
		menuOut = false;
	}

	public void initViews(View[] children, SizeCallBack sizeCallBack,ListView menu,int isLoadOk) {
		this.menu = menu;
		this.isLoadOk = isLoadOk;
		
		// The first child must be a ViewGroup. The panels go into it hidden and are sized later by
		// the listener.
		ViewGroup parent = (ViewGroup) this.getChildAt(0);

		for (int i = 0; i < children.length; i++) {
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}		

		MenuOnGlobalLayoutListener listener = new MenuOnGlobalLayoutListener(
				parent, children, sizeCallBack);
		
		me.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Returning false means the view does not consume drags itself, so the menu moves only
		// through code.
		return false;
	}

	public class MenuOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		private ViewGroup parent;
		private View[] children;
		private SizeCallBack sizeCallBack;

		public MenuOnGlobalLayoutListener(ViewGroup parent, View[] children,
				SizeCallBack sizeCallBack) {
			this.parent = parent;
			this.children = children;
			this.sizeCallBack = sizeCallBack;
		}

		@Override
		public void onGlobalLayout() {
			Log.i("info","intoonGlobalLayout()");
			// The listener is removed first so it runs only once. The addView calls below cause
			// new layouts that would otherwise call it again.
			me.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			sizeCallBack.onGlobalLayout();
			
			// Drops the panels added in initViews so they can be re-added with the sizes the
			// callback now gives.
			parent.removeViewsInLayout(0, children.length);

			int height = me.getHeight();
			int width = me.getWidth();
			
			int[] viewSize = new int[2];

			scrollToViewPos = 0;
			
			for (int childIndex = 0; childIndex < children.length; childIndex++) {
				sizeCallBack.getViewSize(childIndex, width, height, viewSize);

				children[childIndex].setVisibility(View.VISIBLE);

				parent.addView(children[childIndex], viewSize[0], viewSize[1]);

				if (childIndex == 0)// 第一个view是菜单
				{
					scrollToViewPos += viewSize[0];
				}
			}

			Handler handler = new Handler();
			// The scroll is posted so it runs after the re-added panels are laid out. Scrolling
			// now could be clamped to the old content width.
			handler.post(new Runnable() {

				@Override
				public void run() {
					me.scrollBy(scrollToViewPos, 0);
					me.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
				}
				
			});
			
			Log.i("info","isLoadOk"+isLoadOk);
			
			if(isLoadOk != 0){
				//发送广播，通知页面数据加载完毕
				Intent intent = new Intent("net.belritec.t.action.ACTION_LOAD_OK");
				context.sendBroadcast(intent);	
			}
		}		
	}

	public void setMenuBtn(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	public void clickMenuBtn() {
		if (menuOut) {
			// To close the menu with a 400 px menu and a 60 px button, the offset is 400 - 60 - 80
			// = 260. To open it, the offset is 0.
			menuWidth = menu.getMeasuredWidth() - menuBtn.getMeasuredWidth()
					- ENLARGE_WIDTH;
		} else {
			menuWidth = 0;
		}

		menuSlide();
	}
	
	private void menuSlide()
	{
		// A target of 0 shows the first panel, so the menu counts as open. Any other target hides
		// it.
		if(menuWidth == 0)
		{
			menuOut = true;
		}
		else
		{
			menuOut = false;
		}

		me.smoothScrollTo(menuWidth, 0);
		
		if (menuOut) {
			menuBtn.setBackgroundResource(R.drawable.menu_fold);
		} else {
			menuBtn.setBackgroundResource(R.drawable.menu_unfold);
		}
	}
}
