/*
 * A ListView whose first item is a header that is hidden by a top padding equal to minus its own
 * height. Dragging down while the list is at its top pulls the header into view. Letting go after
 * pulling past its height switches it to the refreshing look and calls the listener, and the
 * caller must later call onRefreshComplete to hide it again and record the time. While the state
 * is REFRESHING, touches move nothing.
 */
package net.belritec.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belritec.t.R;

/**
 * 下拉刷新列表：列表头（第0项）为下拉提示，下拉松开后回调OnRefreshListener
 */
public class PullToRefreshListView extends ListView {

	/** 下拉刷新的回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	private static final int DONE = 4;

	private OnRefreshListener onRefreshListener;
	private LinearLayout header;
	private ImageView image;
	private ProgressBar spinner;
	private TextView text;
	private TextView tvLastUpdate;
	private int headerHeight;
	private int state = DONE;
	/**
	 * The touch Y where the current pull began, or -1 while no pull is tracked.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		header = (LinearLayout) v.findViewById(R.id.header);
		image = (ImageView) v.findViewById(R.id.image);
		spinner = (ProgressBar) v.findViewById(R.id.spinner);
		text = (TextView) v.findViewById(R.id.text);
		tvLastUpdate = (TextView) v.findViewById(R.id.tv_lastUpdate);
		// Measuring before layout gives the header's natural height, which the hiding padding and
		// the release threshold both use.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(v);
		setHeaderPadding(-headerHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新结束：收起列表头，记下更新时间 */
	public void onRefreshComplete() {
		state = DONE;
		spinner.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		text.setText(R.string.ptr_pull_to_refresh);
		tvLastUpdate.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setHeaderPadding(-headerHeight);
	}

	/** 重新加载前把列表头置为“正在刷新” */
	public void setRefreshing() {
		state = REFRESHING;
		image.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		text.setText(R.string.ptr_refreshing);
		setHeaderPadding(0);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the header, item 0, is on screen.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// This starts tracking when the list reaches its top in the middle of a drag.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// The header moves half as far as the finger. With a 100 px header, a 300 px drag
				// gives dy 150, RELEASE_TO_REFRESH and a top padding of 50.
				int dy = (int) (ev.getY() - startY) / 2;
				if (dy > 0) {
					state = dy > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					text.setText(state == RELEASE_TO_REFRESH ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
					setHeaderPadding(dy - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a pull past the threshold refreshes; a shorter pull just slides the header back
			// out of sight.
			if (state == RELEASE_TO_REFRESH) {
				setRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
