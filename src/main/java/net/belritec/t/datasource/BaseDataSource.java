/*
 * Base for response parsers: fromJson checks the text's shape, reads the status code, and hands
 * the map to the subclass's parseMap only for code 200. code starts at 403.
 */
package net.belritec.t.datasource;

import android.content.Context;
import android.text.TextUtils;

import net.belritec.t.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDataSource {
	private Context context;
	public int code;

	public BaseDataSource() {
		this.code=403;
	}

	public BaseDataSource(Context context) {
		this.context = context;
		this.code = 403;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void fromJson(String text) {
		if (isValidDataFormat(text) && !text.equals(String.valueOf(600))) {

			HashMap<String, Object> maps = json2HashMap(text);
			if (maps != null && maps.size() > 0) {
				// A code that is neither a String nor an Integer, such as a missing one, becomes
				// 400; a null or empty map leaves code unchanged.
				if (maps.get("code") instanceof String)
					code = Integer.parseInt((String) maps.get("code"));
				else if (maps.get("code") instanceof Integer) {
					code = (Integer) maps.get("code");
				}
				else {
					this.code = 400;
				}

				if (this.code != 200)
					return;

				parseMap(maps);
			}
		}else {
			// Empty text or a failed shape check ends here, so a 409 set by isValidDataFormat is
			// overwritten.
			this.code=600;
		}
		
	}

	public HashMap<String, Object> json2HashMap(String text) {
		return Utils.json2HashMap(text);
	}

	protected abstract void parseMap(HashMap<String, Object> maps);

	// Checks that the response looks like {... "code": ... "result": ...}
	public boolean isValidDataFormat(String str) {
		boolean flag = false;
		if (!TextUtils.isEmpty(str)) {
			// find() may match anywhere in the text; "code": must precede "result":, so
			// {"code":200,"result":{}} passes.
			String regex = "\\{([\\w\\W]*)\"code\":([\\w\\W]+)\"result\":([\\w\\W]+)\\}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			if (m.find()) {
				flag = true;
				System.out.println("\u7b26\u5408json\u683c\u5f0f");
			} else {
				flag = false;
				System.out.println("\u4e0d\u7b26\u5408json\u683c\u5f0f");
				code = 409;
			}
		}
		return flag;
	}
}
