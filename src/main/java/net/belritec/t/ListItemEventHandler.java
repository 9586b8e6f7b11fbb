package net.belritec.t;

public interface ListItemEventHandler {
    
    /**
     * 处理ListView中的事件。比如点击事件..
     * @param position ListView的当前显示的第position个item
     * @param id 传的数据的主ID
     */
    void handleListItemEvent(final int position, final int id);
    
    /**
     * Same as the int overload, for items whose main ID is a string.
     */
    void handleListItemEvent(final int position, final String id);
    
    /**
     * 开启进度条。
     */
    void showProgressBar();
    
    /**
     * 关闭进度条。
     */
    void dismissProgressBar();
}
