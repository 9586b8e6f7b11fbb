/*
 * Copies uid, nickname and email from the response's result map into account, recreating the
 * object if it was set to null; a missing key sets that field to null.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.Account;

import java.util.HashMap;

public class AccountDataSource extends BaseDataSource {

	public Account account = new Account();

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    if (account == null) {
				account = new Account();
			}
		    account.uid = (String) result.get("uid");
		    account.nick = (String) result.get("nickname");
		    account.email = (String) result.get("email");
		}
	}
}
