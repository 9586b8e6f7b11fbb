/*
 * Shows a web page in an embedded WebView, loading the URL passed in the launching intent's extra
 * and keeping later link clicks inside the same view. onCreate wires up the view, a client that
 * reloads clicked links in place, and a chrome client that feeds the progress bar and the title
 * bar. When the screen is created, and after each page title arrives, the back and forward buttons
 * get enabled or disabled drawables based on the view's history. Their clicks step through that
 * history, and the title bar's two events reload the page or close the screen.
 */
package net.belritec.t;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class WebBrowserActivity extends BaseActivity
{
	// 属于activity类的变量
	public String               m_strUrl = ""; 

	// =============UI相关变量
	private WebView             m_WebView;
	private WebSettings         m_Ws=null;
	private Button btnGoBack;
	private Button btnGoForward;

	private ProgressBar progressBar;
	
	private RelativeLayout rlBottomBar;

	// 类
	public class DSWebBrowserClient extends WebViewClient
	{
		private Context m_ct=null;

		public DSWebBrowserClient(Context ct)
		{
			m_ct = ct;
		}

		/**
		 * Loading the link itself and returning true tells the WebView this navigation is handled
		 * here, so each clicked link opens in this same view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}

	public class DSWebChromeClient extends WebChromeClient
	{
		// 此处主要是任意url加载，用来更新title及进度条。
		public void onProgressChanged(WebView view, int newProgress)
		{
			setLoadProgress(newProgress);
			// A hidden bar is made visible on any update, even one at 100; a visible bar is hidden
			// only when progress reaches 100.
			if(!progressBar.isShown())
				progressBar.setVisibility(View.VISIBLE);
			else if (newProgress == 100)
				progressBar.setVisibility(View.GONE);
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title)
		{
			// Each new title rewrites the title bar with the page's title and re-checks the
			// history buttons, because by then navigation has changed what back and forward can
			// reach.
			setTitleBar(1, getString(R.string.imageviewer_back), title, getString(R.string.main_reload));
			setButtonStatus();
			super.onReceivedTitle(view, title);
		}
	}
	
	@Override
	protected void handleTitleBarEvent(int paramInt) 
	{
		// Event 0 reloads the current page and event 1 closes the activity; any other value does
		// nothing.
		if(paramInt==0)//刷新
		{
			m_WebView.reload();
		}else if(paramInt==1)//返回
			finish();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置布局及初始化
		super.setView(R.layout.web_browser);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.def_web_browser_title), getString(R.string.main_reload));
		
		rlBottomBar = (RelativeLayout)findViewById(R.id.rlBottomBar);

		// 获得WebView
		m_WebView = (WebView) findViewById(R.id.ID_WEBVIEW);
		m_WebView.setWebViewClient(new DSWebBrowserClient(getApplicationContext()));
		m_WebView.setWebChromeClient(new DSWebChromeClient());
		m_Ws = m_WebView.getSettings();
		m_Ws.setJavaScriptEnabled(true);
		m_Ws.setBuiltInZoomControls(true);
		// Scale 100 starts the page at full size, and the built-in zoom controls enabled above let
		// the user change it.
		m_WebView.setInitialScale(100);
		m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 获取传送过来的url
		Serializable s = getIntent().getSerializableExtra("net.belritec.t.intent.extra.URL");
		// Without the extra, the field keeps its initial value, and that value is still passed to
		// loadUrl.
		if (s != null) 
		{
			m_strUrl = s.toString();
		}
		
		m_WebView.loadUrl(m_strUrl);
		progressBar = (ProgressBar)findViewById(R.id.pbLoad);
		// The maximum of 100 matches the 0 to 100 range that onProgressChanged passes to
		// setLoadProgress.
		progressBar.setMax(100);
		
		btnGoBack = (Button)findViewById(R.id.btnGoBack);
		btnGoBack.setOnClickListener(this);
		btnGoForward = (Button)findViewById(R.id.btnGoForward);
		btnGoForward.setOnClickListener(this);
		setButtonStatus();
	}
	
	/**
	 * Each button gets its disabled drawable when the WebView has no history entry in that
	 * direction, and its pressable selector otherwise; only the background changes, and the click
	 * listener stays registered.
	 */
	private void setButtonStatus()
	{
		if (!m_WebView.canGoBack())
			btnGoBack.setBackgroundResource(R.drawable.bottom_bar_back_disable);
		else
			btnGoBack.setBackgroundResource(R.drawable.selector_btn_go_back);
		if (!m_WebView.canGoForward())
			btnGoForward.setBackgroundResource(R.drawable.bottom_bar_forward_disable);
		else
			btnGoForward.setBackgroundResource(R.drawable.selector_btn_go_forward);
	}
	
	private void setLoadProgress(int i)
	{
		progressBar.setProgress(i);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Both history buttons use this activity as their listener, so any other view falls
		// through to the base class handling.
		if (v==btnGoBack)
			m_WebView.goBack();
		else if(v==btnGoForward)
			m_WebView.goForward();
		else
			super.onClick(v);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		//友盟统计用
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		//友盟统计用
		MobclickAgent.onPause(this);
	}
}
