/*
 * Builds the update-check request map with a single "version" entry, taken from a fixed constant
 * rather than read from the installed package.
 */
package net.belritec.t.data.param;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新的参数：当前版本(与AndroidManifest的versionName一致)
 */
public class VersionParam {
	private static final String VERSION = "1.0";

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", VERSION);
		return map;
	}
}
