/*
 * Builds request URLs for a web API as plain strings: a base URL, a query string of fixed
 * parameters, then mod and code selectors, then per-call parameters. There are two prefixes.
 * getApi2 carries the access token of the account read through AccountUtils. getApi3 carries an
 * app key and secret and needs no account. Most getXxxApi methods choose a mod/code pair and
 * delegate to getApi, getApi3 or getMBlogApi. The list builders also append name/value pairs
 * supplied by the caller, concatenated as given.
 */
package net.belritec.t.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class ApiUtils {
	public enum MBlogListType {
		MBlogListTypeHome, MBlogListTypeAtMy, MBlogListTypeCommentMy, MBlogListTypeMyBlog, MBlogListTypeTag, MBlogListTypeNew, MBlogListTypeComment, MBlogListTypeHotComments, MBlogListTypeHotForwards, MBlogListTypeMyFavorite, MBlogListTypeSearch, MBlogListTypeQun, MBlogListTypeHotRecommend, MBlogListTypeMyChannel, MBlogListTypeFirstChannel, MBlogListTypeTop
	};

	public enum FriendListType {
		FriendListTypeFans, FriendListTypeFollow, FriendListTypeBlack, FriendListTypeSearch, FriendListTypeUsuallyAtMy, FriendListTypeInterested, FriendListTypeHallOfFame, FriendListTypeMostAttention, FriendListTypeGallery
	};

	public enum PMListType {
		PMList, PMListDetail
	};

	private Context context;
	private static ApiUtils api = null;

	public ApiUtils(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the shared instance and keeps the Context from the first call; later calls
	 * ignore their argument. That Context is what getApi2 passes to AccountUtils.
	 */
	public static ApiUtils getInstance(Context context) {
		if (api == null) {
			api = new ApiUtils(context);
		}

		return api;
	}

	/**
	 * Without login, this is the secret-based prefix with only code=info and no mod. With login,
	 * it is the token prefix plus the account's uid, so an account must be available or the field
	 * access throws NullPointerException.
	 */
	public String getAppConstansAPI(boolean isLogin) {
		String api = "";
		if (!isLogin) {
			api = getApi3() + "&code=info";
		} else {
			api = getApi2() + "&code=info" + "&uid=" + AccountUtils.get(context).uid;
		}
		return api;
	}

	public String getupLoadFaceAPI() {
		String api = getApi("user", "face");
		return api;
	}

	public String getApi() {
		// Returns only the base URL ending in "?", with no parameters. The "api.url" system
		// property overrides the default that Utils.asciiToString builds from the comma-separated
		// list.
		String api = System.getProperty("api.url", Utils.asciiToString("104,116,116,112,58,47,47,116,46,106,105,115,104,105,103,111,117,46,110,101,116,47,97,112,105,46,112,104,112")) + "?";
		return api;
	}

	public String getApi2() {
		// The token comes from AccountUtils.get(context), which loads the stored login account if
		// none is cached. If no account exists, this throws NullPointerException, so token URLs
		// require a logged-in user.
		String getParams = "__API__[app_key]=YOUR_APP_KEY&__API__[output]=json&__API__[auth_type]=oauth2&__API__[access_token]=" + AccountUtils.get(context).token;
		String api = System.getProperty("api.url", Utils.asciiToString("104,116,116,112,58,47,47,116,46,106,105,115,104,105,103,111,117,46,110,101,116,47,97,112,105,46,112,104,112")) + "?" + getParams;
		return api;
	}

	public String getApi3() {
		// Uses the app key and secret instead of a token, so URLs built on this prefix do not
		// depend on any account.
		String getParams = "__API__[app_key]=YOUR_APP_KEY&__API__[output]=json&__API__[app_secret]=YOUR_APP_SECRET";
		String api = System.getProperty("api.url", Utils.asciiToString("104,116,116,112,58,47,47,116,46,106,105,115,104,105,103,111,117,46,110,101,116,47,97,112,105,46,112,104,112")) + "?" + getParams;
		return api;
	}

	public String getApi(String mod, String code) {
		String api = "";
		// "register" is the only code sent with the secret-based prefix, so registration works
		// before a token exists. Every other pair goes through getApi2 and needs an account.
		if (code.equals("register")) {
			api = getApi3() + "&mod=" + mod + "&code=" + code;
		} else
			api = getApi2() + "&mod=" + mod + "&code=" + code;
		return api;
	}
	
	/**
	 * Always uses the secret-based prefix, whatever the code; getMBlogApi relies on it for the
	 * public timelines.
	 */
	public String getApi3(String mod, String code) {
		String api =  getApi3() + "&mod=" + mod + "&code=" + code;
		return api;
	}

	public String getLoginApi() {
		String api = getApi("user", "show");
		return api;
	}

	public String getRegisterApi() {
		String api = getApi("public", "register");
		return api;
	}

	public String getUserInfoApi(String uid) {
		String api = getApi("user", "show") + "&uid=" + uid;
		return api;
	}

	public String getUserInfoApiByNick(String nick) {
		String api = getApi("user", "show") + "&nickname=" + nick;
		return api;
	}

	public String getEditProfileApi() {
		String api = getApi("user", "edit");
		return api;
	}

	public String getSearchApi(String code) {
		String api = getApi("search", code);
		return api;
	}

	/**
	 * Maps a timeline code to its mod. Personal lists go to "user", public lists to "public"
	 * through getApi3 without a token, and single-post actions to "topic". Codes written as
	 * "mod*code" name both parts, so "user*topic" becomes mod=user&code=topic. Any unmatched code
	 * returns null.
	 */
	public String getMBlogApi(String code) {
		String api = null;
		if (code.equals("myfriendtopic") || code.equals("myfavorite") || code.equals("atmy") || code.equals("commentmy"))
			api = getApi("user", code);
		else if (code.equals("topic") || code.equals("hot_reply") || code.equals("hot_forward") || code.equals("tag") || code.equals("dig_recommend"))
			api = getApi3("public", code);
		else if (code.equals("dig") || code.equals("isdig") || code.equals("add") || code.equals("comment") || code.equals("show") || code.equals("favorite") || code.equals("delete")) {
			api = getApi("topic", code);
		} else if (code.equals("user*topic")) {
			api = getApi("user", "topic");
		} else if (code.equals("channel*topic")) {
			api = getApi("channel", "topic");
		} else if (code.equals("followtopic")) {
			api = getApi("channel", code);
		} else if (code.equals("public*top")) {
			api = getApi("public", "top");
		}
		return api;
	}

	public String getPublishMBlogApi() {
		String api = getMBlogApi("add");
		return api;
	}

	public String getDeleteMBlogApi(String tid) {
		String api = getMBlogApi("delete") + "&id=" + tid;
		return api;
	}

	/**
	 * Turns a list type into a code and then a URL. For example, MBlogListTypeHome with getData
	 * [page=2] gives getApi("user","myfriendtopic") + "&page=2&__API__[v]=1". MBlogListTypeNew and
	 * MBlogListTypeQun both map to "topic" and so produce the same URL.
	 */
	public String getMBlogListApi(MBlogListType listType, List<NameValuePair> getData) {
		String code = "";
		switch (listType) {
		case MBlogListTypeHome:
			code = "myfriendtopic";
			break;
		case MBlogListTypeAtMy:
			code = "atmy";
			break;
		case MBlogListTypeCommentMy:
			code = "commentmy";
			break;
		case MBlogListTypeMyBlog:
			code = "user*topic";
			break;
		case MBlogListTypeTag:
			code = "tag";
			break;
		case MBlogListTypeNew:
			code = "topic";
			break;
		case MBlogListTypeComment:
			code = "comment";
			break;
		case MBlogListTypeHotComments:
			code = "hot_reply";
			break;
		case MBlogListTypeHotForwards:
			code = "hot_forward";
			break;
		case MBlogListTypeMyFavorite:
			code = "myfavorite";
			break;
		case MBlogListTypeQun:
			code = "topic";
			break;
		case MBlogListTypeHotRecommend:
			code = "dig_recommend";
			break;
		case MBlogListTypeMyChannel:
			code = "followtopic";
			break;
		case MBlogListTypeFirstChannel:
			code = "channel*topic";
			break;
		case MBlogListTypeTop:
			code = "public*top";
			break;
		// Only MBlogListTypeSearch lands here; its empty code is never used because the branch
		// below sends it to mod=search&code=topic.
		default:
			break;
		}

		String api = "";
		if (listType == MBlogListType.MBlogListTypeSearch) {
			api = getSearchApi("topic");
		} else {
			api = getMBlogApi(code);
		}

		// A null from getMBlogApi is returned as null, so the caller's pairs and the version
		// parameter are only added to a real URL.
		if (TextUtils.isEmpty(api)) {
			api = null;
		} else {
			// Each pair is appended as "&name=value" in list order; a null or empty list adds
			// nothing.
			if (getData != null && !getData.isEmpty()) {
				String getParams = "";
				for (int i = 0; i < getData.size(); i++) {
					String key = getData.get(i).getName();
					String val = getData.get(i).getValue();
					getParams += ("&" + key + "=" + val);
				}
				api += getParams;
			}

			// Every non-null timeline URL ends with this version parameter, placed after the
			// caller's pairs.
			api += "&__API__[v]=1";
		}

		return api;
	}

	public String getMBlogDetailApi(String tid) {
		String api = getMBlogApi("show");
		api += "&id=" + tid;
		return api;
	}

	public String getFavoriteApi() {
		String api = getMBlogApi("favorite");
		return api;
	}

	public String getFriendApi(String code) {
		String api = getApi("user", code);
		return api;
	}

	public String getCheckMblogDigApi(String tid) {
		String api = getMBlogApi("isdig") + "&tid=" + tid;
		return api;
	}

	public String getdigMblogApi(String tid) {
		String api = getMBlogApi("dig") + "&tid=" + tid;
		return api;
	}

	public String getCheckFriendApi(String uid) {
		// The follow-state check passes the user as target_id, while the add, delete and blacklist
		// calls below pass it as uid.
		String api = getFriendApi("followshow") + "&target_id=" + uid;
		return api;
	}

	public String getAddFriendApi(String uid) {
		String api = getFriendApi("follownew") + "&uid=" + uid;
		return api;
	}

	public String getDeleteFriendApi(String uid) {
		String api = getFriendApi("followdel") + "&uid=" + uid;
		return api;
	}

	public String getAddBlackApi(String uid) {
		String api = getFriendApi("blacklist_new") + "&uid=" + uid;
		return api;
	}

	public String getDeleteBlackApi(String uid) {
		String api = getFriendApi("blacklist_del") + "&uid=" + uid;
		return api;
	}

	/**
	 * Follows the same pattern as getMBlogListApi under mod=user but adds no version parameter.
	 * The switch gives FriendListTypeSearch and FriendListTypeGallery no code.
	 */
	public String getFriendListApi(FriendListType listType, List<NameValuePair> getData) {
		String code = "";
		switch (listType) {
		case FriendListTypeFans:
			code = "fans";
			break;
		case FriendListTypeFollow:
			code = "follow";
			break;
		case FriendListTypeBlack:
			code = "blacklist";
			break;
		case FriendListTypeUsuallyAtMy:
			code = "atme";
			break;
		case FriendListTypeInterested:
			code = "refresh";
			break;
		case FriendListTypeHallOfFame:
			code = "validate";
			break;
		case FriendListTypeMostAttention:
			code = "guanzhu";
			break;

		default:
			break;
		}

		String api = "";
		// Search is routed to mod=search&code=user. Gallery passes its empty code on, which gives
		// a URL ending in "&code=".
		if (listType == FriendListType.FriendListTypeSearch) {
			api = getSearchApi("user");
		} else {
			api = getFriendApi(code);
		}
		if (TextUtils.isEmpty(api)) {
			api = null;
		} else {
			if (getData != null && !getData.isEmpty()) {
				String getParams = "";
				for (int i = 0; i < getData.size(); i++) {
					String key = getData.get(i).getName();
					String val = getData.get(i).getValue();
					getParams += ("&" + key + "=" + val);
				}
				api += getParams;
			}
		}
		return api;
	}

	public String getTopicApi(String code) {
		String api = getApi("user", code);
		return api;
	}

	/**
	 * Only "my", "category" and "list" produce a URL; any other code returns null.
	 */
	public String getQunApi(String code) {
		String api = null;
		if (code.equals("my") || code.equals("category") || code.equals("list"))
			api = getApi("qun", code);
		return api;
	}

	public String getChannelApi(String code) {
		String api = getApi("channel", code);
		return api;
	}

	/**
	 * Gives the same URL as getApi("user","notice"): the token prefix plus mod=user&code=notice.
	 */
	public String getNoticeApi() {
		String api = getApi2() + "&mod=user&code=notice";
		return api;
	}

	/**
	 * A list value of 0 gives the plain newtopic URL, 1 adds "&list=1", and any other value
	 * returns null.
	 */
	public String getNewTopicApi(int list) {
		String api = null;
		if (list == 0)
			api = getApi2() + "&mod=user&code=newtopic";
		else if (list == 1)
			api = getApi2() + "&mod=user&code=newtopic&list=1";
		return api;
	}

	public String getAddFavTopiApi() {
		String api = getTopicApi("tag_favorite_new");
		return api;
	}

	public String getDelFavTopiApi() {
		String api = getTopicApi("tag_favorite_del");
		return api;
	}

	public String getCheckFavTopiApi() {
		String api = getTopicApi("tag_is_favorite");
		return api;
	}

	public String getAddFavChannelApi() {
		String api = getChannelApi("followadd");
		return api;
	}

	public String getDelFavChannelApi() {
		String api = getChannelApi("followdel");
		return api;
	}

	public String getCheckFavChannelApi() {
		String api = getChannelApi("isfollow");
		return api;
	}

	/**
	 * Caller pairs are appended in order, so [page=1, count=20] adds "&page=1&count=20" after
	 * code=tag_favorite. A null or empty list leaves the URL unchanged.
	 */
	public String getTopicListApi(List<NameValuePair> getData) {
		String api = getTopicApi("tag_favorite");

		if (getData != null && !getData.isEmpty()) {
			String getParams = "";
			for (int i = 0; i < getData.size(); i++) {
				String key = getData.get(i).getName();
				String val = getData.get(i).getValue();
				getParams += ("&" + key + "=" + val);
			}
			api += getParams;
		}
		return api;
	}

	public String getMyQunListApi(List<NameValuePair> getData) {
		String api = getQunApi("my");
		if (getData != null && !getData.isEmpty()) {
			String getParams = "";
			for (int i = 0; i < getData.size(); i++) {
				String key = getData.get(i).getName();
				String val = getData.get(i).getValue();
				getParams += ("&" + key + "=" + val);
			}
			api += getParams;
		}
		return api;
	}

	public String getOneQunListApi(List<NameValuePair> getData) {
		String api = getQunApi("list");
		if (getData != null && !getData.isEmpty()) {
			String getParams = "";
			for (int i = 0; i < getData.size(); i++) {
				String key = getData.get(i).getName();
				String val = getData.get(i).getValue();
				getParams += ("&" + key + "=" + val);
			}
			api += getParams;
		}
		return api;
	}

	public String getQunCategoryApi(List<NameValuePair> getData) {
		String api = getQunApi("category");
		if (getData != null && !getData.isEmpty()) {
			String getParams = "";
			for (int i = 0; i < getData.size(); i++) {
				String key = getData.get(i).getName();
				String val = getData.get(i).getValue();
				getParams += ("&" + key + "=" + val);
			}
			api += getParams;
		}
		return api;
	}

	/**
	 * The channel category list uses mod=channel with the code "channel" itself.
	 */
	public String getChannelCategoryApi(List<NameValuePair> getData) {
		String api = getChannelApi("channel");
		if (getData != null && !getData.isEmpty()) {
			String getParams = "";
			for (int i = 0; i < getData.size(); i++) {
				String key = getData.get(i).getName();
				String val = getData.get(i).getValue();
				getParams += ("&" + key + "=" + val);
			}
			api += getParams;
		}
		return api;
	}

	public String getPMApi(String code) {
		String api = getApi("user", code);
		return api;
	}

	/**
	 * Both list types request code "pm", so their URLs differ only by what getData appends. Unlike
	 * the other list builders, this one returns null from the default branch before building
	 * anything.
	 */
	public String getPMListApi(PMListType listType, List<NameValuePair> getData) {
		String code = "";
		switch (listType) {
		case PMList:
			code = "pm";
			break;

		case PMListDetail:
			code = "pm";
			break;
		default:
			return null;
		}

		String api = getPMApi(code);

		if (TextUtils.isEmpty(api)) {
			api = null;
		} else {
			if (getData != null && !getData.isEmpty()) {
				String getParams = "";
				for (int i = 0; i < getData.size(); i++) {
					String key = getData.get(i).getName();
					String val = getData.get(i).getValue();
					getParams += ("&" + key + "=" + val);
				}
				api += getParams;
			}
		}

		return api;
	}

	public String getPMSendApi() {
		String api = getPMApi("pmnew");
		return api;
	}

	public String getPMDeleteApi() {
		String api = getPMApi("delmsg");
		return api;
	}
}
