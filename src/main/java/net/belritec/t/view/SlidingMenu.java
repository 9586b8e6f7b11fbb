/*
 * A horizontal sliding container with a left menu page and a center content page, built on
 * MenuHorizontalScrollView. The caller adds both pages with setLeftView and setCenterView, sets
 * the menu button, and then calls setMenuList. setMenuList empties the inner container and passes
 * both pages to initViews, with sizes taken from the button.
 */
package net.belritec.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.belritec.t.scroll.MenuHorizontalScrollView;
import net.belritec.t.scroll.SizeCallBackForMenu;

/**
 * 首页左右滑动菜单：左边菜单、中间内容，滑动逻辑沿用MenuHorizontalScrollView
 */
public class SlidingMenu extends MenuHorizontalScrollView {

	private View leftView;
	private View centerView;
	private Button menuBtn;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 左边菜单（含R.id.left_frame），先放入布局，碎片才找得到容器 */
	public void setLeftView(View view) {
		leftView = view;
		((ViewGroup) getChildAt(0)).addView(view);
	}

	/** 中间内容（含R.id.center_frame） */
	public void setCenterView(View view) {
		centerView = view;
		((ViewGroup) getChildAt(0)).addView(view);
	}

	@Override
	public void setMenuBtn(Button menuBtn) {
		// The button is kept here as well, because setMenuList builds its SizeCallBackForMenu from
		// it.
		this.menuBtn = menuBtn;
		super.setMenuBtn(menuBtn);
	}

	/** 中间的微博列表：在setMenuBtn之后调用，按菜单按钮的宽度排好左右两页 */
	public void setMenuList(PullToRefreshListView list) {
		((ViewGroup) getChildAt(0)).removeAllViews();
		initViews(new View[] { leftView, centerView }, new SizeCallBackForMenu(menuBtn), list, 0);
	}

	/** 展开/收起左边菜单 */
	public void showLeftView() {
		clickMenuBtn();
	}

	/** 菜单展开的宽度，0为菜单收起 */
	public int getScrX() {
		// menuOut comes from the parent class and tells whether the left page is showing.
		return menuOut ? leftView.getWidth() : 0;
	}
}
