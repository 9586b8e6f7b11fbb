/*
 * Shows a toast built by Utils, either plain or with a spinner, and keeps it visible by re-showing
 * it once a second. show() arms the cycle, cancel() stops it, and isCancelled is the shared flag
 * both the timer callback and isShown() read.
 */
package com.melrotix.home;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotix.home.utils.Utils;

public class CustomToast
{
	/**
	 * Starts true so the toast stays idle until show() is called; cancel() sets it back.
	 */
	private boolean isCancelled;
	private Toast m_Toast;
    /**
     * Cap on repeats: the callback shows while m_currentNum is 0 through 20, so up to 21 shows,
     * about 21 seconds.
     */
    private int m_showNum = 20;
    private int m_currentNum = 0;
    private Context m_Context;
    private Handler m_Handler = null;
    
    public CustomToast(Context context, int stringid, boolean showProgressbar)
    {
    	m_Handler = new Handler();
    	m_Context = context;
    	if(showProgressbar)
    		m_Toast = Utils.createProgressToast(stringid, context);
    	else
    		m_Toast = Utils.createToast(stringid, context);
    	isCancelled = true;
    }
    
    private void doShow()
    {
		// No cycle is started if cancel() already ran or MainTabActivity reports it has finished.
		if (isCancelled || MainTabActivity.m_IsFinished)
			return;
		m_Handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Rechecked on every tick, so a cancel() between ticks stops the loop before the
				// next show.
				if(isCancelled || m_currentNum > m_showNum )
			    {
			        return;
			    }
			    m_Toast.show();
			    m_currentNum++;
			    // Reposts the same runnable, making a one-second repeating timer on the handler's
			    // thread.
			    m_Handler.postDelayed( this , 1000 );
			}
		} , 1000);
    	
    }
    
    public void cancel()
    {
    	isCancelled = true;
    	m_Toast.cancel();
    }
    
    public boolean isShown()
    {
    	return !isCancelled;
    }
    
    public void setText(int stringid, Context context)
    {
        // Replaces the toast's view with a new spinner-plus-text row, so a plain toast gains a
        // spinner after this call.
        LinearLayout toastView = new LinearLayout(context);
        TextView tvText = Utils.setTextView(stringid, context);
        ProgressBar pbSpin = new ProgressBar(context , null , android.R.style.Widget_ProgressBar_Small_Inverse);
        
        toastView.addView( pbSpin );
        toastView.addView( tvText );
        m_Toast.setView(toastView);
    }
    
    public void show()
    {
    	// Resets the counter so each show() gets a full run of repeats.
    	m_currentNum = 0;
    	isCancelled = false;
    	doShow();
    }
}
