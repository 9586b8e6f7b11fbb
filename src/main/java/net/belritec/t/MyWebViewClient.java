/*
 * Web view callback that reveals the page when loading ends, cancels an optional toast and swaps
 * an optional layout's progress indicator back to its right button. Each constructor sets only
 * some collaborators, so the rest stay null and are null-checked.
 */
package net.belritec.t;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.belritec.t.view.BaseLayout;

public class MyWebViewClient extends WebViewClient {
	private String m_CurrentUrl = null;
	private WebView m_WebView = null;
	private boolean isPageStart = false;
	private CustomToast m_Toast = null;
	private BaseLayout m_ly = null;
	private Context m_ct = null;
	
	public MyWebViewClient(Context context, CustomToast toast, BaseLayout layout){
		m_ct = context; 
		m_Toast = toast; 
		m_ly = layout; 
	}
	
	public MyWebViewClient(CustomToast toast){
		m_Toast = toast; 
	}

	public MyWebViewClient(BaseLayout layout){
		m_ly = layout; 
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		view.setVisibility(View.VISIBLE);
		if(m_Toast!=null){
			m_Toast.cancel();
		}
		
		// The swap happens only when a layout was given and it reports a right button.
		if(m_ly!=null && m_ly.m_rbExists)
		{
			m_ly.progressButton.setVisibility(View.GONE);
			m_ly.rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView not to load the URL itself, so links followed inside
		// the page do not navigate.
		return true;
	}
	
}
