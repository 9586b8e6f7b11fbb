/*
 * Maps the app-constants response into appResult: parseMap reads ajax_time, regstatus, uc_face and
 * channel_must from the result map, then converts the nested changeword and user_role maps with
 * map2ChangeWord and map2UserRole. appResult is created once in the constructor. The nested
 * objects are replaced only when their key holds a map; otherwise earlier values remain.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.GetAppChangeWord;
import net.belritec.t.models.GetAppConstansResult;
import net.belritec.t.models.GetAppUserRole;

import java.util.HashMap;

public class GetAppConstansDataSource extends BaseDataSource {

	public GetAppConstansResult appResult;

	public GetAppConstansDataSource() {
		super();
		appResult = new GetAppConstansResult();
	}
	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof HashMap<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    // An absent, non-map or empty result leaves all fields as they were.
		    if (result == null || result.size() < 1) {
				return;
			}
		    // ajax_time defaults to 45 rather than 0, both when absent and when its string is not
		    // a number; for example "30" gives 30 and "abc" gives 45.
		    appResult.ajax_time = 45;
			if (result.get("ajax_time") instanceof String) {
				try {
					appResult.ajax_time = Integer.parseInt((String) result
							.get("ajax_time"));
				} catch (NumberFormatException e) {
					appResult.ajax_time = 45;
				}
			} else if (result.get("ajax_time") instanceof Integer) {
				appResult.ajax_time = (Integer) result.get("ajax_time");
			}

		    // A regstatus that is not a String throws ClassCastException; an absent one sets null.
		    appResult.regstatus = (String) result.get("regstatus");
		    // uc_face and channel_must default to 0 and are parsed by the same string-or-Integer
		    // rule.
		    appResult.uc_face = 0;
			if (result.get("uc_face") instanceof String) {
				try {
					appResult.uc_face = Integer.parseInt((String) result
							.get("uc_face"));
				} catch (NumberFormatException e) {
					appResult.uc_face = 0;
				}
			} else if (result.get("uc_face") instanceof Integer) {
				appResult.uc_face = (Integer) result.get("uc_face");
			}

		    appResult.channel_must = 0;
			if (result.get("channel_must") instanceof String) {
				try {
					appResult.channel_must = Integer.parseInt((String) result
							.get("channel_must"));
				} catch (NumberFormatException e) {
					appResult.channel_must = 0;
				}
			} else if (result.get("channel_must") instanceof Integer) {
				appResult.channel_must = (Integer) result.get("channel_must");
			}
			if (result.containsKey("changeword") && result.get("changeword") instanceof HashMap<?, ?>) {
				GetAppChangeWord changeWord = map2ChangeWord((HashMap<String, Object>) result.get("changeword"));
				if (changeWord != null) {
					appResult.changeWord = changeWord;
				}
			}
			if (result.containsKey("user_role") && result.get("user_role") instanceof HashMap) {
				GetAppUserRole userRole = map2UserRole((HashMap<String, Object>) result.get("user_role"));
				if (userRole != null) {
					appResult.user_role = userRole;
				}
			}
		}
	}

	/**
	 * Copies six string fields of the changeword map; missing keys give null.
	 */
	private GetAppChangeWord map2ChangeWord(HashMap<String, Object> maps) {

		GetAppChangeWord changeWord = new GetAppChangeWord();
		changeWord.n_weibo = (String) maps.get("n_weibo");
		changeWord.p_weibo = (String) maps.get("p_weibo");
		changeWord.weiqun = (String) maps.get("weiqun");
		changeWord.dig = (String) maps.get("dig");
		changeWord.username = (String) maps.get("username");
		changeWord.account = (String) maps.get("account");
		return changeWord;
	}
	/**
	 * Copies role_id and role_type as strings.
	 */
	private GetAppUserRole map2UserRole(HashMap<String, Object> maps) {

		GetAppUserRole userRole = new GetAppUserRole();
		userRole.role_id = (String) maps.get("role_id");
		userRole.role_type = (String) maps.get("role_type");
		return userRole;
	}
}
