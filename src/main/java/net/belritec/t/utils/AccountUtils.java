/*
 * Holds the current account in a static field shared by every caller, loading it through
 * AccountLogic on first demand; set replaces it.
 */
package net.belritec.t.utils;

import android.content.Context;

import net.belritec.t.logic.AccountLogic;
import net.belritec.t.models.Account;

public class AccountUtils {

    public static Account account;

    public static Account get(Context context) {
        return get(context, true);
    }

    public static Account get(Context context, boolean isAuto) {
        // With isAuto false the cached value, possibly null, is returned without loading.
        if (!isAuto) {
            return account;
        }
        // A null from getLoginAccount leaves the cache empty, so the next automatic call tries
        // loading again.
        if (account == null) {
            AccountLogic accountLogic = new AccountLogic(context);
            account = accountLogic.getLoginAccount();
        }
        return account;
    }

    public static void set(Account ac) {
        account = null;
        account = ac;
    }
}
