/*
 * Lists the stored accounts plus a trailing "add account" row and lets the user switch, add or
 * delete accounts. m_aryAccountList is loaded from AccountLogic in onCreate and shared by the
 * activity and its inner adapter, so every change to it is followed by notifyDataSetChanged. The
 * right title button toggles isEditState, and the adapter reads that flag to draw either plain
 * rows or AccountListItemView rows whose handler calls removeItem. Deleting the current or last
 * account restarts MainTabActivity with the RELOGIN action and finishes this screen.
 */
package net.belritec.t;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.controller.Controller;
import net.belritec.t.logic.AccountLogic;
import net.belritec.t.models.Account;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.view.AccountListItemView;

public class AccountManageActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
  /**
   * The adapter counts and draws rows straight from this list, so it must stay in step with what
   * AccountLogic stores.
   */
  private List<Account> m_aryAccountList;
  private AccountItemsAdapter m_accountItemAdapter;
  private ListView m_lvAccounts;

  private boolean m_TaskFree = true;
  private CustomToast m_Toast = null;
  /**
   * When true, rows are drawn as deletable AccountListItemView items and the right button reads
   * "complete".
   */
  private boolean isEditState = false;
  private AccountLogic accountLogic;

  public AccountManageActivity()
  {
    // Keeps the field non-null until onCreate replaces it with the stored list.
    m_aryAccountList = new ArrayList();
    accountLogic = new AccountLogic(this);
  }
  
  public void  onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setView(R.layout.account_manage);
    super.setTitleBar(BaseActivity.LEFT_BUTTON, this.getString(R.string.imageviewer_back), this.getString(R.string.title_account_manage), this.getString(R.string.edit));
	  	      
    // Loaded before the adapter is attached, since getCount and getView read this list directly.
    m_aryAccountList = this.accountLogic.getList();
    m_accountItemAdapter = new AccountItemsAdapter(this);
    m_lvAccounts = (ListView)findViewById(R.id.lvAccountManager);
    m_lvAccounts.setAdapter(m_accountItemAdapter);
    m_lvAccounts.setOnItemClickListener(this);
  }

  private void finishProcess()
  {
  }

  protected void onPause()
  {
    finishProcess();
    super.onPause();

	MobclickAgent.onPause(this);
  }

  protected void onDestroy()
  {
    finishProcess();
    super.onDestroy();
  }
  
  
  /**
   * Removes the matching uid from the in-memory list and from storage through AccountLogic, sends
   * the user to login if the removed account is the current one or none remain, then refreshes the
   * adapter.
   */
  public void removeItem(String uid)
  {
	  for(int i = 0; i < this.m_aryAccountList.size(); i++){
	     Account u = m_aryAccountList.get(i);
	     if(u.uid.equals(uid)){
	    	 m_aryAccountList.remove(i);
	    	 this.accountLogic.delete(uid);
	    	 // AccountUtils.get gives the current account; deleting that one forces a fresh login.
	    	 if(u.uid.equals(AccountUtils.get(this).uid)){
	    		//销毁管理界面 进入登录界面 
	    	     Intent intent = new Intent(this, MainTabActivity.class);
	    	     intent.setAction("net.belritec.t.action.RELOGIN");
	    	     startActivity(intent);	 
	    	     finish();
	    	 }
	     }
	  }
	  
	  // Size 0 < 1 here, e.g. after deleting the only account, so the user is sent to login.
	  if(m_aryAccountList.size() < 1){
		//销毁管理界面 进入登录界面 
   	     Intent intent = new Intent(this, MainTabActivity.class);
   	     intent.setAction("net.belritec.t.action.RELOGIN");
   	     startActivity(intent);	 
   	     finish();
	  }
	  
	  m_accountItemAdapter.notifyDataSetChanged();
	
  }
  
  /**
   * Left closes the screen; right toggles edit mode, relabelling the button "complete" on entry
   * and "edit" on exit.
   */
  protected void handleTitleBarEvent(int paramInt)
  {
	  if(paramInt == LEFT_BUTTON)
	  {
	     this.finish();
	  }
	  else if(paramInt == RIGHT_BUTTON)
	  {
		  if(isEditState)
		  {
			  int len = m_aryAccountList.size();
			  // No accounts left: log out through Controller and restart MainTabActivity for
			  // login.
			  if(len == 0){
				  Controller.getInstance(this).logout();
		    	     Intent intent = new Intent(this, MainTabActivity.class);
		    	     intent.setAction("net.belritec.t.action.RELOGIN");
		    	     startActivity(intent);	 
		    	     finish();	  
			  }else{
				  // Scans for the current account; if it is not in the list, the first remaining
				  // account is taken instead.
				  boolean isNeedChangeAccount = true;
				  Account currentAccount = new Account();
				  for(int i = 0; i < len; i++)
				  {
					  Account u = m_aryAccountList.get(i);
					  if(u.uid.equals(AccountUtils.get(this).uid))
					  {
						  isNeedChangeAccount = false;
						  break;
					  }
				  }
				  
				  if(isNeedChangeAccount){
					  currentAccount = m_aryAccountList.get(0);
				  }
				  ly.rightButton.setText(R.string.edit);
				  
			  }
     
			  m_accountItemAdapter.notifyDataSetChanged();
			  isEditState = false;
		  }else{
			  ly.rightButton.setText(R.string.complete);
			  isEditState = true; 
			  m_accountItemAdapter.notifyDataSetChanged();
		  }
		  
		  
		  
	  }
  }
  
  /**
   * Adds one position after the accounts for the "add new account" row.
   */
  public class AccountItemsAdapter extends BaseAdapter
  {
	  private Context context;
	  ImageView ivPoint;
	  TextView tvAccountName;
	  
	  public AccountItemsAdapter(Context paramContext)
	  {
	    this.context = paramContext;
	  }
	  
	  public void loadList(){
		  
	  }
	  
	  public void notifyDataSetChanged(){
		 this.loadList();
		 super.notifyDataSetChanged();
	  }
	  
	  public int getCount()
	  {
		  // E.g. two accounts give three rows: positions 0 and 1 are accounts, position 2 is the
		  // add row.
		  return m_aryAccountList.size()+1;
	  }
	  
	  /**
	   * Only positions below the list size map to an Account; the add row has none.
	   */
	  public Account getItem(int paramInt)
	  {
		  return (Account)m_aryAccountList.get(paramInt);
	  }
	  
	  public long getItemId(int paramInt)
	  {
		      return paramInt;
	  }
	  
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		     LayoutInflater inflater;
		     View item = null;
		     Account u;
		     // A position equal to the list size is the trailing add row.
		     if(m_aryAccountList.size() == position)
		     {
		    	 inflater  = (LayoutInflater)context.getSystemService("layout_inflater");
		         item = inflater.inflate(R.layout.account_item_view, null);
		         ivPoint = (ImageView)item.findViewById(R.id.ivPoint);
				 tvAccountName = (TextView)item.findViewById(R.id.tvAccountName);
				 Drawable d = item.getResources().getDrawable(R.drawable.account_item_add);
				 ivPoint.setImageDrawable(d);
				 tvAccountName.setText(context.getString(R.string.add_new_account));
				 item.setBackgroundResource(R.drawable.list_bottom_line);
				 ((ImageView)item.findViewById(R.id.ivTrianle)).setVisibility(View.GONE);
				 item.setPadding(0,18,0,18);
		     }
		     else
		     {
			     u = (Account)getItem(position);
			     // Normal mode: a plain row with the nick, plus a green point when status is 1.
			     if(!isEditState){
			    	 inflater  = (LayoutInflater)context.getSystemService("layout_inflater");
			         item = inflater.inflate(R.layout.account_item_view, null);
			         
					 ivPoint = (ImageView)item.findViewById(R.id.ivPoint);
					 tvAccountName = (TextView)item.findViewById(R.id.tvAccountName);
					 tvAccountName.setText(u.nick);
					 if(u.status==1){
						 Drawable d = item.getResources().getDrawable(R.drawable.green_point);
						 ivPoint.setImageDrawable(d);
					 }
					 item.setPadding(0,18,0,18);
			     }else {
			    	 // Edit mode passes type 4 for status 1 and 5 otherwise to
			    	 // AccountListItemView.
			    	 int type = 0;
					  if(u.status==1){
						  type = 4;
					  } else {
						  type = 5;
					  }
					  
			    	 item = new AccountListItemView(AccountManageActivity.this, 
			    			 u, type, new ListItemEventHandler() {

								@Override
								public void showProgressBar() {
								}

								@Override
								public void handleListItemEvent(int paramInt, int type) {
								}

								@Override
								public void dismissProgressBar() {
								}

								// The uid callback is the delete path from an edit-mode row.
								@Override
								public void handleListItemEvent(int paramInt, String uid) {
									removeItem(uid);
								}
								
							});
					  
			     }
		     }
		     
		     return item;
	  }
  }

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// The add row opens SwitchUserActivity with launch mode extra 1.
	if(position == m_aryAccountList.size()){
		Intent intent = new Intent(this, SwitchUserActivity.class);
		intent.putExtra("net.belritec.t.intent.extra.LAUCH_MODE", 1);
		startActivity(intent);
	}else{
		 Account u = m_aryAccountList.get(position);
		 System.out.println("啦啦啦啦啦------>"+u.nick);
		 System.out.println("啦啦啦啦啦------>"+u.uid);
		 // Any other row makes that account active through Controller, then restarts
		 // MainTabActivity with the LOGIN action.
		 Controller.getInstance(this).switchAccount(u);
		 Intent intent = new Intent(this, MainTabActivity.class);
	     intent.setAction("net.belritec.t.action.LOGIN");
	     startActivity(intent);
	     finish();
	}
}

public void onResume(){
	super.onResume();
	
	// Pairs with MobclickAgent.onPause in onPause so the analytics session spans the visible
	// period.
	MobclickAgent.onResume(this);
}
}
