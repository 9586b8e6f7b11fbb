/*
 * Base for the app's screens: setView wraps a layout in a BaseLayout with a shared title bar and
 * three extra buttons, records display metrics, and sends every button click through onClick to
 * the subclass's handleTitleBarEvent as one of the button constants. It also forwards wait tips
 * and title text to the layout and holds a list of extra name/value parameters. Call setView
 * first: showTitleBar, setTitleMessage and the wait-tip methods use ly, while setTitleBar silently
 * does nothing without it.
 */
package net.belritec.t;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.view.BaseLayout;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends Activity implements View.OnClickListener
{
	  protected BaseLayout ly;
	  protected RelativeLayout titleBar;
	  
	/**
	 * Codes passed to handleTitleBarEvent; note RIGHT_BUTTON is 0 and LEFT_BUTTON is 1.
	 */
	public static final int LEFT_BUTTON = 1;
	public static final int RIGHT_BUTTON = 0;
	public static final int BG_BUTTON1 = 2;
	public static final int BG_BUTTON2 = 3;
	public static final int BG_BUTTON3 = 4;
	public static final int MIDDLE_BUTTON = 5;
	
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    public void onClick(View v)
    {
    	// Matches the clicked view by identity against ly's controls; any other view is ignored.
    	if(this.ly.leftButton == v)
    	{
    	  this.handleTitleBarEvent(BaseActivity.LEFT_BUTTON);
    	}
    	else if(this.ly.rightButton == v)
    	{
    	  this.handleTitleBarEvent(BaseActivity.RIGHT_BUTTON);
    	}
    	else if(ly.tvInfo == v){
    		this.handleTitleBarEvent(BaseActivity.MIDDLE_BUTTON);
    	}
    	else if(this.ly.mButton1 == v)
    	{
    	  this.handleTitleBarEvent(BaseActivity.BG_BUTTON1);
    	}
    	else if(this.ly.mButton2 == v)
    	{
    	  this.handleTitleBarEvent(BaseActivity.BG_BUTTON2);
    	}
    	else if(this.ly.mButton3 == v)
    	{
    	  this.handleTitleBarEvent(BaseActivity.BG_BUTTON3);
    	}
    }
    
    protected abstract void handleTitleBarEvent(int paramInt);
    
    /**
     * Stores screen width and height in pixels and densityDpi in MyApplication.
     */
    protected void setDisplay()
    {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      Display localDisplay = getWindowManager().getDefaultDisplay(); 
      localDisplay.getMetrics(localDisplayMetrics);
      int i = localDisplay.getWidth();
      int j = localDisplay.getHeight();
      int k = localDisplayMetrics.densityDpi;
      MyApplication.setDisplay(i, j, k);
    }
    
    protected void setTitleBar(int iMode, String strLeftBtnText, String strMid, String strRightBtnText)
    {
        if(this.ly != null){
      	  ly.setButtonTypeAndInfo(iMode ,strLeftBtnText, strMid, strRightBtnText );
        }
    }
    
	  protected void showTitleBar(boolean isShow)
	  {
		  if(isShow)
		  {
			  ly.viewTitleBar.setVisibility(View.VISIBLE);
		  }else
		  {
			  ly.viewTitleBar.setVisibility(View.GONE);
		  }
	  }
    
    protected void setView(int resInt)
    {
      setDisplay();
      this.ly = new BaseLayout(this,resInt);
      setContentView(this.ly);
      // Listeners are attached only once ly exists; this activity handles all six controls.
      this.ly.leftButton.setOnClickListener(this);
      this.ly.tvInfo.setOnClickListener(this);
      this.ly.rightButton.setOnClickListener(this);
      this.ly.mButton1.setOnClickListener(this);
      this.ly.mButton2.setOnClickListener(this);
      this.ly.mButton3.setOnClickListener(this);
    }
    
    public void showWaitTips(String tips)
    {
	  this.ly.showWaitTips(tips);
    }
    
    public void showWaitTips(int resId)
    {
	  String tips = getString(resId);
	  this.showWaitTips(tips);
    }
    
    public void cancelWaitTips()
    {
    	this.ly.cancelWaitTips();
    }
    
    protected void showToast(int resInt)
    {
      // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER, so the toast shows
      // briefly at screen center.
      Toast localToast = Toast.makeText(this, resInt, 0);
      localToast.setGravity(17, 0, 0);
      localToast.show();
    }
    
    public void setTitleMessage(String message)
    {
  	  ly.tvInfo.setText(message);
    }
    public void setOtherParams(NameValuePair param){
    	// Rebuilds the list if the public field was set to null.
    	if(otherParams == null){
    		otherParams = new ArrayList<NameValuePair>();
    	}
    	otherParams.add(param);
    }
    public List<NameValuePair> getOtherParams(){
    	return otherParams;
    }
    public void resetOtherParams(List<NameValuePair> params){
    	// Clears in place, so holders of this list see the new contents; passing this same list
    	// leaves it empty.
    	otherParams.clear();
        otherParams.addAll(params);
    }

}
