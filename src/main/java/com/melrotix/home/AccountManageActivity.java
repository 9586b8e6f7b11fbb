/*
 * Lists the stored accounts and lets the user switch to one, add one, or delete accounts in an
 * edit mode. The account list is loaded once from AccountLogic in onCreate and is shared by the
 * activity and its inner adapter, which shows one row per account plus a trailing add-account row.
 * The right title button toggles edit mode; while it is on, rows become AccountListItemView
 * instances whose callback calls removeItem. Deleting the current account, emptying the list, or
 * tapping an account hands control back to MainTabActivity with a relogin or login action.
 */
package com.melrotix.home;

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
import com.melrotix.home.controller.Controller;
import com.melrotix.home.logic.AccountLogic;
import com.melrotix.home.models.Account;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.view.AccountListItemView;

import java.util.ArrayList;
import java.util.List;

public class AccountManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView m_lvAccounts;
	
	private AccountItemsAdapter m_accountItemAdapter;
	
	private List<Account> m_aryAccountList = new ArrayList<Account>();
	/* 线程是否为空闲状态 */
	private boolean m_TaskFree = true;
	private CustomToast m_Toast = null;
	/* 当前状态是否为编辑状态 */
	private boolean isEditState = false;
	
    private AccountLogic accountLogic = new AccountLogic(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.account_manage);
		super.setTitleBar(LEFT_BUTTON, getString(R.string.imageviewer_back), getString(R.string.title_account_manage), 
				getString(R.string.edit));
    	// The adapter reads this same list object, so removeItem's changes to it show up after
    	// notifyDataSetChanged.
    	m_aryAccountList = accountLogic.getList();
		m_accountItemAdapter = new AccountItemsAdapter(this);
		m_lvAccounts = (ListView)findViewById(R.id.lvAccountManager);
		m_lvAccounts.setAdapter(m_accountItemAdapter);
		m_lvAccounts.setOnItemClickListener(this);
	}
	
	private void finishProcess()
	{
	}
	
	@Override
	protected void onPause()
	{
		finishProcess();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
	    finishProcess();
		super.onDestroy();
	}	
	
	/***
	 * 
	 * 移除素有的当前用户
	 * 
	 * @param uid
	 */
	public void removeItem(String uid) {
	    // Removes matching entries both from the in-memory list and through AccountLogic. If the
	    // removed account is the one AccountUtils reports as current, MainTabActivity is started
	    // with the RELOGIN action and this screen finishes.
	    for (int i = 0; i < m_aryAccountList.size(); i++) {
	        Account account = m_aryAccountList.get(i);
	        if(account.uid.equals(uid)) {
	            m_aryAccountList.remove(i);
	            accountLogic.delete(uid);
	            if(account.uid.equals(AccountUtils.get(this).uid)) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    intent.setAction("com.melrotix.home.action.RELOGIN");
                    startActivity(intent);
                    finish();
	            }
	        }
	    }
	    // An empty list also sends the user to relogin, because no account is left to show; the
	    // adapter is then refreshed so the deleted rows disappear.
	    if(m_aryAccountList.size() < 1) {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.setAction("com.melrotix.home.action.RELOGIN");
            startActivity(intent);
            finish();
	    }
	    m_accountItemAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void handleTitleBarEvent(int button) {
		switch (button) {
            case LEFT_BUTTON:
                finish();
                break;
            // The first press relabels the button to complete and redraws rows as deletable items.
            // The second press restores the edit label, or, when the list is empty, logs out and
            // starts a relogin.
            case RIGHT_BUTTON:
    			if (isEditState)
    			{
    				int nSize = m_aryAccountList.size();
    				if (nSize != 0)
    				{
    					Account account = new Account();
    					boolean bFlag = true;
    					
    					// Looks for the current account's uid in the list; if it is absent, the
    					// first account is picked instead.
    					for (int i=0;i < nSize;i++)
                        {
                            account = m_aryAccountList.get(i);
                            String strCurrID = m_aryAccountList.get(i).uid;
                            String strCurrToken = AccountUtils.get(this).uid;
                            if (strCurrID.equals(strCurrToken) == true)
                            {
                                bFlag = false;
                                break;
                            }
                        }
    					if (bFlag)   //current account is not exist
    					{
    						account = m_aryAccountList.get(0);
    					}
    					ly.rightButton.setText(R.string.edit);
    				}
    				else   //为了注销
    				{
    					Controller clientController = Controller.getInstance(AccountManageActivity.this);
    					clientController.logout();
    					
                        Intent intent = new Intent(this, MainTabActivity.class);
                        intent.setAction("com.melrotix.home.action.RELOGIN");
                        startActivity(intent);
    					finish();
    				}
    				
    				// Clearing isEditState makes later getView calls use the plain row layout
    				// again.
    				m_accountItemAdapter.notifyDataSetChanged();
    				isEditState = false;
    			}
    			else
    			{
    				ly.rightButton.setText(R.string.complete);
    				isEditState = true;
    				m_accountItemAdapter.notifyDataSetChanged();
    			}
                break;
		}
	}
	
	/***
	 * 
	 * 帐号管理列表项
	 * 
	 * 
	 */
	public class AccountItemsAdapter extends BaseAdapter {
	    private Context context;
	    /**
	     * ivPoint and tvAccountName hold the views of whichever row getView inflated last; they
	     * are reassigned on every call.
	     */
	    private ImageView ivPoint;
	    private TextView tvAccountName;
	    
		public AccountItemsAdapter(Context context) {
		    this.context = context;
		}
		
		public void loadList() {
		    
		}
		
		/**
		 * loadList runs before the standard notification; its body is empty, so this only triggers
		 * the redraw.
		 */
		public void notifyDataSetChanged() {
			loadList();
			super.notifyDataSetChanged();
		}

		/**
		 * One extra position beyond the accounts is the add-account row; with three accounts the
		 * count is 4 and position 3 is that row.
		 */
		public int getCount() {
			return m_aryAccountList.size() + 1;
		}

		/**
		 * Valid only for account positions; the add-account position equals the list size and is
		 * out of range here.
		 */
		public Account getItem(int position) {
			return m_aryAccountList.get(position);
		}

		public long getItemId(int position) {
		    return position;
		}

		/**
		 * Each call inflates or builds a fresh row and does not reuse the passed-in view.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			View resultView = null;
			
		    // A position equal to the list size is the trailing add-account row, drawn with an add
		    // icon, a bottom line background and a hidden arrow.
		    if (m_aryAccountList.size() == position) {
                LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = li.inflate(R.layout.account_item_view, null);
                ivPoint = (ImageView) resultView.findViewById(R.id.ivPoint);
                tvAccountName = (TextView)resultView.findViewById(R.id.tvAccountName);
                
                Drawable drawable = resultView.getResources().getDrawable(R.drawable.account_item_add);
                ivPoint.setImageDrawable(drawable);
                tvAccountName.setText(context.getString(R.string.add_new_account));
                resultView.setBackgroundResource(R.drawable.list_bottom_line);
                
                ImageView ivTrianle = (ImageView)resultView.findViewById(R.id.ivTrianle);
                ivTrianle.setVisibility(View.GONE);
                resultView.setPadding(0, 18, 0, 18);
            } else {
                Account account = getItem(position);
                if (!isEditState) {
                    LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    resultView = li.inflate(R.layout.account_item_view, null);
                    ivPoint = (ImageView) resultView.findViewById(R.id.ivPoint);
                    tvAccountName = (TextView)resultView.findViewById(R.id.tvAccountName);
                    tvAccountName.setText(account.nick);
                    
                    // Only status 1 gets the green dot; other statuses keep the layout's default
                    // image.
                    if (account.status == 1) {
                        Drawable drawable = resultView.getResources().getDrawable(R.drawable.green_point);
                        ivPoint.setImageDrawable(drawable);
                    }

                    resultView.setPadding(0, 18, 0, 18);
                } else {
                    // Status 1 maps to item type 4 and any other status to 5, passed to
                    // AccountListItemView.
                    int type = (account.status == 1) ? 4 : 5;
                    resultView = new AccountListItemView(AccountManageActivity.this, account, type, new ListItemEventHandler() {
                        @Override
                        public void handleListItemEvent(int evtIdentifier, int pos) {
                            
                        }
                        @Override
                        public void handleListItemEvent(int evtIdentifier, String uid) {
                            removeItem(uid);
                        }
    
                        @Override
                        public void showProgressBar() {    
                        }
    
                        @Override
                        public void dismissProgressBar() {
                        }
                    });
                }
            }
		    
		    return resultView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the add-account row opens SwitchUserActivity with launch mode extra 1. Tapping
		// an account switches to it through Controller and restarts MainTabActivity with the LOGIN
		// action.
		if (position == m_aryAccountList.size()) {
		    Intent intent = new Intent(this, SwitchUserActivity.class);
		    intent.putExtra("com.melrotix.home.intent.extra.LAUCH_MODE", 1);
		    startActivity(intent);
		} else {
		    Account account = m_aryAccountList.get(position);
	
		    // test for debug
            System.out.println("啦啦啦啦啦------>" + account.nick);
            System.out.println("啦啦啦啦啦------>" + account.uid);
		    
	        Controller clientController = Controller.getInstance(this);
	        clientController.switchAccount(account);
            
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.setAction("com.melrotix.home.action.LOGIN");
            startActivity(intent);
            finish();
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
        MobclickAgent.onResume(this);
	}
}
