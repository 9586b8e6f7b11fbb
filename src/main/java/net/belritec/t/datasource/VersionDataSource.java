/*
 * Checks that the version response looks like a JSON object and reads its status code. Only for
 * 600 or 601 does it copy the version fields, taking them from the top level of the map rather
 * than from a "result" entry.
 */
package net.belritec.t.datasource;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belritec.t.models.JVersion;

public class VersionDataSource extends BaseDataSource{
	
	public JVersion v = new JVersion();
	
	@Override
	public boolean isValidDataFormat(String jsonCode) {
		// Only a non-empty string with braces around at least one character passes. Empty input
		// returns false without touching code, while text with no braces sets code to 409.
		boolean isValid = false;
		if (!TextUtils.isEmpty(jsonCode)) {
			Pattern pattern = Pattern.compile("\\{([\\w\\W]+)\\}");
			Matcher matcher = pattern.matcher(jsonCode);
			if (matcher.find()) {
				isValid = true;
				
			}else {
				code = 409;
			}
		}
		return isValid;
	}
	
	
	@Override
	public void fromJson(String json) {
		
		if (isValidDataFormat(json)) {
			HashMap<String, Object> map = json2HashMap(json);
			if (map == null || map.size() <= 0) {
				return;
			}
			code = (Integer) map.get("code");
			if (code == 600 || code == 601) {
				parseMap(map);
			}
		}
	}


	@Override
	protected void parseMap(HashMap<String, Object> map) {
		v.version = (String) map.get("version");
		v.upgradeTips = (String) map.get("upgrade_tips");
		v.downloadUrl = (String) map.get("download_url");
		// must_upgrade defaults to 0 and is taken from an Integer or parsed from a numeric string;
		// any other value leaves 0.
		v.mustUpgrade = 0;
		if(map.get("must_upgrade") instanceof Integer) {
			v.mustUpgrade = (Integer) map.get("must_upgrade");
		} else if(map.get("must_upgrade") instanceof String) {
			try {
				v.mustUpgrade = Integer.parseInt((String)map.get("must_upgrade"));
			} catch (NumberFormatException e) {
				v.mustUpgrade = 0;
			}
		}
	}

}
