/*
 * Builds a toast from a resource id through Utils, with or without a progress layout, and re-shows
 * it once a second on a Handler so it stays on screen longer than one toast. show() resets the
 * counter and starts the chain, and cancel() stops it. The chain also stops once the counter
 * passes m_showNum. MainTabActivity.m_IsFinished is checked only when the chain starts.
 */
package net.belritec.t;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.belritec.t.utils.Utils;

public class CustomToast {
	private Toast m_Toast;
	private Context m_Context;
	private int m_showNum = 20;
	private int m_currentNum = 0;
	/**
	 * Starts true, so isShown() is false until show() is called.
	 */
	private boolean isCancelled;
	private Handler m_Handler = null;

	public CustomToast(Context context, int resId, boolean isProgress) {
		m_Handler = new Handler();
		m_Context = context;
		if (isProgress) {
			m_Toast = Utils.createProgressToast(resId, m_Context);
		} else {
			m_Toast = Utils.createToast(resId, m_Context);
		}
		isCancelled = true;
	}

	private void doShow() {
		if (!isCancelled && !MainTabActivity.m_IsFinished) {
			m_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isCancelled) {
						// With m_showNum at 20 the count runs from 0 to 20, so the toast is shown
						// 21 times, about one each second.
						if (m_currentNum <= m_showNum) {
							m_Toast.show();
							m_currentNum++;
							m_Handler.postDelayed(this, 1000);
						}
					}
				}
			}, 1000);
		}
	}

	public void cancel() {
		isCancelled = true;
		m_Toast.cancel();
	}

	public boolean isShown() {
		return !isCancelled;
	}

	public void setText(int resId, Context context) {
		LinearLayout ll = new LinearLayout(context);
		TextView tv = Utils.setTextView(resId, context);
		ProgressBar pb = new ProgressBar(context, null, android.R.style.Widget_ProgressBar_Small_Inverse);
		ll.addView(pb);
		ll.addView(tv);
		m_Toast.setView(ll);
	}

	public void show() {
		m_currentNum = 0;
		isCancelled = false;
		doShow();
	}
}
