/*
 * Reads the digcounts and isdig values from the response's result map into the shared checkDig
 * object as integers.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.CheckDig;

import java.util.HashMap;

public class CheckDigDataSource extends BaseDataSource {

	public CheckDig checkDig = new CheckDig();

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    if (result == null || result.size() < 1) {
				return;
			}
		    // Each counter is reset to 0 first, then set from a numeric string or an Integer; for
		    // example "7" gives 7, "7x" gives 0, and a missing or other-typed value stays 0.
		    checkDig.digcounts = 0;
			if (result.get("digcounts") instanceof String) {
				try {
					checkDig.digcounts = Integer.parseInt((String) result
							.get("digcounts"));
				} catch (NumberFormatException e) {
					checkDig.digcounts = 0;
				}
			} else if (result.get("digcounts") instanceof Integer) {
				checkDig.digcounts = (Integer) result.get("digcounts");
			}

		    checkDig.isdig = 0;
			if (result.get("isdig") instanceof String) {
				try {
					checkDig.isdig = Integer.parseInt((String) result.get("isdig"));
				} catch (NumberFormatException e) {
					checkDig.isdig = 0;
				}
			} else if (result.get("isdig") instanceof Integer) {
				checkDig.isdig = (Integer) result.get("isdig");
			}
		}
	}
}
