/*
 * Builds request URLs for the app's server API as plain strings. Each URL is a base address, a
 * fixed query prefix and mod/code parameters. getApi2 gives a prefix carrying the access token of
 * the account cached by AccountUtils, and getApi3 gives one carrying the app secret instead;
 * getApi(mod, code) picks between them. The named getters map MBlog, friend, Qun, channel, topic
 * and PM calls onto mod/code pairs, and the list getters append caller parameters. Callers reach
 * one shared object through getInstance.
 */
package com.melrotix.home.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class ApiUtils {

    /**
     * Only used to reach AccountUtils for the uid and token. For the shared instance it is the
     * Context from the first getInstance call.
     */
    private Context context;

    private static ApiUtils api;

    public ApiUtils(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single shared instance. Once it exists, the context passed on later calls
     * is ignored.
     */
    public static ApiUtils getInstance(Context context) {
        if (api == null)
            api = new ApiUtils(context);
        return api;
    }

    /**
     * Both variants send code=info with no mod parameter. Only the token variant adds the cached
     * account's uid, so it reads AccountUtils and may trigger the account load.
     */
    public String getAppConstansAPI(boolean constantWithToken) {
        if (constantWithToken)
            return this.getApi2() + "&code=info" + "&uid="
                    + AccountUtils.get(context).uid;
        else
            return this.getApi3() + "&code=info";
    }

    public String getupLoadFaceAPI() {
        return getApi("user", "face");
    }

    /**
     * Bare base: the string from Utils.asciiToString plus '?', with no key, token or secret
     * attached.
     */
    public String getApi() {
        return Utils
                .asciiToString("104,116,116,112,58,47,47,104,111,109,101,46,121,97,110,109,97,46,99,111,109,47,97,112,105,46,112,104,112")
                + "?";
    }

    public String getApi2() {

        // The token comes from the account held by AccountUtils. get(context) loads it through
        // AccountLogic the first time.
        String token = "__API__[app_key]=YOUR_APP_KEY&__API__[output]=json&__API__[auth_type]=oauth2&__API__[access_token]="
                + AccountUtils.get(context).token;
        return Utils
                .asciiToString("104,116,116,112,58,47,47,104,111,109,101,46,121,97,110,109,97,46,99,111,109,47,97,112,105,46,112,104,112")
                + "?" + token;
    }

    /**
     * Carries the app secret instead of an access token. It is used by getApi for code register,
     * by getApi3(mod, code) and by the non-token getAppConstansAPI.
     */
    public String getApi3() {
        return Utils
                .asciiToString("104,116,116,112,58,47,47,104,111,109,101,46,121,97,110,109,97,46,99,111,109,47,97,112,105,46,112,104,112")
                + "?__API__[app_key]=YOUR_APP_KEY&__API__[output]=json&__API__[app_secret]=YOUR_APP_SECRET";
    }

    /**
     * Only the exact code register takes the secret prefix; every other code, whatever the mod,
     * uses the token prefix. Example: getRegisterApi gives getApi3() + &mod=public&code=register,
     * while getLoginApi gives getApi2() + &mod=user&code=show. code must not be null, as equals is
     * called on it.
     */
    public String getApi(String mod, String code) {
        if (code.equals("register")) {
            return this.getApi3() + "&mod=" + mod + "&code=" + code;
        } else
            return this.getApi2() + "&mod=" + mod + "&code=" + code;
    }

    /**
     * Same shape as getApi but always on the secret prefix, whatever the code. getMBlogApi uses it
     * for the public lists.
     */
    public String getApi3(String mod, String code) {
        return this.getApi3() + "&mod=" + mod + "&code=" + code;
    }

    public String getLoginApi() {
        return this.getApi("user", "show");
    }

    public String getRegisterApi() {
        return this.getApi("public", "register");
    }

    /**
     * Reuses the user/show endpoint, picking the user by uid here and by nickname in the next
     * getter.
     */
    public String getUserInfoApi(String uid) {
        return this.getApi("user", "show") + "&uid=" + uid;
    }

    public String getUserInfoApiByNick(String nickName) {
        return this.getApi("user", "show") + "&nickname=" + nickName;
    }

    public String getEditProfileApi() {
        return this.getApi("user", "edit");
    }

    public String getSearchApi(String mod) {
        return this.getApi("search", mod);
    }

    /**
     * Maps a code to its endpoint and returns null for any code not listed. The first group goes
     * to mod user, the public-list group to mod public on the secret prefix, and the action group
     * to mod topic. Codes containing '*' are aliases split into mod and code by hand: user*topic
     * becomes mod=user&code=topic, and public*top becomes mod=public&code=top.
     */
    public String getMBlogApi(String code) {
        String api = null;

        if (code.equals("myfriendtopic") || code.equals("myfavorite")
                || code.equals("atmy") || code.equals("commentmy")) {
            api = this.getApi("user", code);
        } else if (code.equals("topic") || code.equals("hot_reply")
                || code.equals("hot_forward") || code.equals("tag")
                || code.equals("dig_recommend")) {
            api = this.getApi3("public", code);
        } else if (code.equals("dig") || code.equals("isdig")
                || code.equals("add") || code.equals("comment")
                || code.equals("show") || code.equals("favorite")
                || code.equals("delete")) {
            api = this.getApi("topic", code);
        } else if (code.equals("user*topic")) {
            api = this.getApi("user", "topic");
        } else if (code.equals("channel*topic")) {
            api = this.getApi("channel", "topic");
        } else if (code.equals("followtopic")) {
            api = this.getApi("channel", code);
        } else if (code.equals("public*top")) {
            api = this.getApi("public", "top");
        }
        return api;
    }

    public String getPublishMBlogApi() {
        return this.getMBlogApi("add");
    }

    /**
     * Delete and detail pass the post id as id, while the dig calls below pass it as tid.
     */
    public String getDeleteMBlogApi(String blogId) {
        return this.getMBlogApi("delete") + "&id=" + blogId;
    }

    /**
     * Two steps: the switch turns the list type into a getMBlogApi code, then the URL is built
     * from that code.
     */
    public String getMBlogListApi(MBlogListType type, List<NameValuePair> params) {
        String code = "";
        String api = null;

        // MBlogListTypeSearch has no case and keeps the empty code; it is handled after the
        // switch. MBlogListTypeNew and MBlogListTypeQun both map to topic.
        switch (type) {
        case MBlogListTypeHome:
            code = "myfriendtopic";
            break;
        case MBlogListTypeAtMy:
            code = "atmy";
            break;
        case MBlogListTypeCommentMy:
            code = "commentmy";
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
        case MBlogListTypeMyBlog:
            code = "user*topic";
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
        }
        // Search goes to mod search, code topic, and bypasses getMBlogApi.
        if (type == MBlogListType.MBlogListTypeSearch) {
            api = this.getSearchApi("topic");
        } else {
            api = this.getMBlogApi(code);
        }

        // api is empty only when getMBlogApi found no match. In that case null is returned and no
        // parameters are added.
        if (!TextUtils.isEmpty(api)) {
            if (params != null && !params.isEmpty()) {
                String tmp = "";
                // Each pair is appended as &name=value in list order. For example, [page=2,
                // count=20] adds &page=2&count=20.
                for (int i = 0; i < params.size(); i++) {
                    tmp += "&" + params.get(i).getName() + "="
                            + params.get(i).getValue();
                }
                api = api + tmp;
            }
            // The version parameter goes after the caller's parameters and is added only for MBlog
            // lists.
            api = api + "&__API__[v]=1";
            return api;
        }
        return null;
    }

    /**
     * Chooses the code used by getMBlogListApi. MBlogListTypeSearch is the one value that skips
     * getMBlogApi.
     */
    public enum MBlogListType {
        MBlogListTypeHome,
        MBlogListTypeAtMy, // 提到我的微博
        MBlogListTypeCommentMy, // 评论我的微博
        MBlogListTypeMyBlog, // 我发表的微博
        MBlogListTypeTag, // 按标签获取话题列表
        MBlogListTypeNew, // 最新微博
        MBlogListTypeComment, // 回复列表
        MBlogListTypeHotComments, // 热门评论
        MBlogListTypeHotForwards, // 热门转发
        MBlogListTypeMyFavorite, // 我的收藏
        MBlogListTypeSearch, // 搜索
        MBlogListTypeQun, // 动态列表
        MBlogListTypeHotRecommend, // 热门推荐
        MBlogListTypeMyChannel, // 我的频道
        MBlogListTypeFirstChannel,
        MBlogListTypeTop,
    }

    public String getMBlogDetailApi(String blogId) {
        return this.getMBlogApi("show") + "&id=" + blogId;
    }

    public String getFavoriteApi() {
        return this.getMBlogApi("favorite");
    }

    public String getFriendApi(String mod) {
        return this.getApi("user", mod);
    }

    /**
     * The dig check and the dig action identify the post by tid.
     */
    public String getCheckMblogDigApi(String blogId) {
        return this.getMBlogApi("isdig") + "&tid=" + blogId;
    }

    public String getdigMblogApi(String blogId) {
        return this.getMBlogApi("dig") + "&tid=" + blogId;
    }

    /**
     * Only the follow check passes target_id; the follow, unfollow and blacklist calls pass uid.
     */
    public String getCheckFriendApi(String myId) {
        return this.getFriendApi("followshow") + "&target_id=" + myId;
    }
    
    public String getAddFriendApi(String myId) {
        return this.getFriendApi("follownew") + "&uid=" + myId;
    }

    public String getDeleteFriendApi(String myId) {
        return this.getFriendApi("followdel") + "&uid=" + myId;
    }

    public String getAddBlackApi(String myId) {
        return this.getFriendApi("blacklist_new") + "&uid=" + myId;
    }

    public String getDeleteBlackApi(String myId) {
        return this.getFriendApi("blacklist_del") + "&uid=" + myId;
    }

    /**
     * Works like getMBlogListApi but never appends the version parameter.
     */
    public String getFriendListApi(FriendListType type,
            List<NameValuePair> params) {
        String code = "";
        String api = null;

        // FriendListTypeSearch and FriendListTypeGallery have no case and keep the empty code. For
        // Gallery this yields mod=user&code= with an empty code.
        switch (type) {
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
        }

        if (type == FriendListType.FriendListTypeSearch) {
            api = this.getSearchApi("user");
        } else {
            api = this.getFriendApi(code);
        }
        if (TextUtils.isEmpty(api)) {
            api = null;
        } else {
            if (params != null && !params.isEmpty()) {
                String tmp = "";
                for (int i = 0; i < params.size(); i++) {
                    tmp += "&" + params.get(i).getName() + "="
                            + params.get(i).getValue();
                }
                api = api + tmp;
            }
        }
        return api;
    }

    public String getTopicApi(String mod) {
        return this.getApi("user", mod);
    }
    
    /**
     * Only my, category and list are accepted; any other mod returns null.
     */
    public String getQunApi(String mod) {
        if(mod.equals("my") || mod.equals("category")|| mod.equals("list"))
            return this.getApi("qun", mod);
        else
            return null;
    }

    public String getChannelApi(String mod) {
        return this.getApi("channel", mod);
    }
    
    /**
     * Builds mod=user&code=notice straight on the token prefix, which gives the same string as
     * getApi("user", "notice").
     */
    public String getNoticeApi() {
                return this.getApi2()+"&mod=user&code=notice";
    }
    
    /**
     * Types 0 and 1 share mod user, code newtopic, and 1 adds list=1. Any other value returns
     * null.
     */
    public String getNewTopicApi(int topic_type) {
        String api = null;
        if(topic_type == 0) {
            api = this.getApi2()+"&mod=user&code=newtopic";
        } else if(topic_type == 1) {
            api = this.getApi2()+"&mod=user&code=newtopic&list=1";
        }
        return api;
    }

    /**
     * FriendListTypeSearch goes to the search endpoint; in getFriendListApi the others map to mod
     * user codes.
     */
    public enum FriendListType {
        FriendListTypeFans,
        FriendListTypeFollow,
        FriendListTypeBlack,
        FriendListTypeSearch,
        FriendListTypeUsuallyAtMy,
        FriendListTypeInterested,
        FriendListTypeHallOfFame,
        FriendListTypeMostAttention,
        FriendListTypeGallery
    }

    public String getAddFavTopiApi() {
        return this.getTopicApi("tag_favorite_new");
    }

    public String getDelFavTopiApi() {
        return this.getTopicApi("tag_favorite_del");
    }

    public String getCheckFavTopiApi() {
        return this.getTopicApi("tag_is_favorite");
    }

    public String getAddFavChannelApi() {
        return this.getChannelApi("followadd");
    }

    public String getDelFavChannelApi() {
        return this.getChannelApi("followdel");
    }

    public String getCheckFavChannelApi() {
        return this.getChannelApi("isfollow");
    }

    /**
     * Favorited tags: user/tag_favorite plus the caller's parameters, with no version parameter.
     */
    public String getTopicListApi(List<NameValuePair> params) {
        String api = this.getTopicApi("tag_favorite");

        if (params != null && !params.isEmpty()) {

            String tmp = "";
            for (int i = 0; i < params.size(); i++) {
                tmp += "&" + params.get(i).getName() + "="
                        + params.get(i).getValue();
            }
            api = api + tmp;
        }
        return api;
    }
    
    /**
     * getQunApi("my") is always non-null, so parameters are appended to a built URL. The same
     * holds for list and category below.
     */
    public String getMyQunListApi(List<NameValuePair> params) {
        String api = this.getQunApi("my");
        if (params != null && !params.isEmpty()) {

            String tmp = "";
            for (int i = 0; i < params.size(); i++) {
                tmp += "&" + params.get(i).getName() + "="
                        + params.get(i).getValue();
            }
            api = api + tmp;
        }
        return api;
    }
    
    public String getOneQunListApi(List<NameValuePair> params) {
        String api = this.getQunApi("list");
        if (params != null && !params.isEmpty()) {

            String tmp = "";
            for (int i = 0; i < params.size(); i++) {
                tmp += "&" + params.get(i).getName() + "="
                        + params.get(i).getValue();
            }
            api = api + tmp;
        }
        return api;
    }
    
    public String getQunCategoryApi(List<NameValuePair> params) {
        String api = this.getQunApi("category");
        if (params != null && !params.isEmpty()) {

            String tmp = "";
            for (int i = 0; i < params.size(); i++) {
                tmp += "&" + params.get(i).getName() + "="
                        + params.get(i).getValue();
            }
            api = api + tmp;
        }
        return api;
    }

    
    /**
     * Uses channel/channel, then appends parameters the same way as the Qun getters.
     */
    public String getChannelCategoryApi(List<NameValuePair> params) {
        String api = this.getChannelApi("channel");
        if (params != null && !params.isEmpty()) {

            String tmp = "";
            for (int i = 0; i < params.size(); i++) {
                tmp += "&" + params.get(i).getName() + "="
                        + params.get(i).getValue();
            }
            api = api + tmp;
        }
        return api;
    }

    public String getPMApi(String mod) {
        return this.getApi("user", mod);
    }

    /**
     * Both PM list types build the same user/pm URL followed by the caller's parameters; the type
     * itself adds nothing to the URL.
     */
    public String getPMListApi(PMListType type, List<NameValuePair> params) {
        String api = null;

        switch (type) {
        case PMList:
        case PMListDetail:
            api = this.getPMApi("pm");
            if (TextUtils.isEmpty(api)) {
                api = null;
            } else {
                if (params != null && !params.isEmpty()) {
                    String tmp = "";
                    for (int i = 0; i < params.size(); i++) {
                        tmp += "&" + params.get(i).getName() + "="
                                + params.get(i).getValue();
                    }
                    api = api + tmp;
                }
            }
            break;
        }
        return api;
    }

    /**
     * Sending and deleting messages use user/pmnew and user/delmsg with no extra parameters.
     */
    public String getPMSendApi() {
        return this.getPMApi("pmnew");
    }
    
    public String getPMDeleteApi() {
        return this.getPMApi("delmsg");
    }

    public enum PMListType {
        PMList,
        PMListDetail,
    }
}
