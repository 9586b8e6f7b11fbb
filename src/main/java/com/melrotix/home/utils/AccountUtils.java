/*
 * Holds the logged-in account in one static field shared by all callers. A forced get loads it
 * once through AccountLogic, and set replaces it.
 */
package com.melrotix.home.utils;

import android.content.Context;

import com.melrotix.home.logic.AccountLogic;
import com.melrotix.home.models.Account;

public class AccountUtils {
	public static Account account;
	
	public static Account get(Context context) {
		return get(context, true);
	}
	
	public static Account get(Context context, boolean forced) {
		if (forced && account == null) {
			account = new AccountLogic(context).getLoginAccount();
		}
		return account;
	}
	
	public static void set(Account accout) {
		account = null;
		account = accout;
	}
}
