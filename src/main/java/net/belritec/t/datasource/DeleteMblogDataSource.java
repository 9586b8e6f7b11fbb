/*
 * Stores the result entry as text; an absent entry becomes "null".
 */
package net.belritec.t.datasource;

import java.util.HashMap;

public class DeleteMblogDataSource extends BaseDataSource {

	public String result;

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		result = "" + maps.get("result");
	}
}
