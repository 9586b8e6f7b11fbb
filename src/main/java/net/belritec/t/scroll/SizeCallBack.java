package net.belritec.t.scroll;

/**
 * Implementers receive the current width, the full menu width, the current height and an xy array.
 */
public interface SizeCallBack {

	/**
	 * @param curWidth 当前手机的宽度
	 * @param totalWidth 上下菜单的完整宽度
	 */
	public void  getViewSize(int curWidth,int totalWidth , int curHeigh , int[] xy); 
	
	public void onGlobalLayout();
	
}
