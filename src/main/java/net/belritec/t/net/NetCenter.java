/*
 * Wraps the app's server calls, each as one blocking method that returns only after NetUtil hands
 * back the response text. Every method gets its endpoint from ApiUtils using the stored context,
 * sends the request through NetUtil as a GET or a POST, and feeds the raw JSON into the fromJson
 * method of a freshly created data-source object. The only shared state is the context and the
 * single instance kept by getNetInstance. The three favorite families (blog, topic, channel) each
 * route through a private helper driven by the OPERATION enum, and the public add/delete/check
 * methods only pick the enum value.
 */
package net.belritec.t.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.data.param.ProfileParam;
import net.belritec.t.data.param.VersionParam;
import net.belritec.t.datasource.AccountDataSource;
import net.belritec.t.datasource.ChannelCategoryDataSource;
import net.belritec.t.datasource.CheckDigDataSource;
import net.belritec.t.datasource.DeleteMblogDataSource;
import net.belritec.t.datasource.FriendListDataSource;
import net.belritec.t.datasource.GetAppConstansDataSource;
import net.belritec.t.datasource.MBlogDetailDataSource;
import net.belritec.t.datasource.NewTopicDataSource;
import net.belritec.t.datasource.NoticeDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.datasource.PMDetailListDataSource;
import net.belritec.t.datasource.PMListDataSource;
import net.belritec.t.datasource.QunCategoryDataSource;
import net.belritec.t.datasource.QunListDataSource;
import net.belritec.t.datasource.TopicListDataSource;
import net.belritec.t.datasource.UserInfoDataSource;
import net.belritec.t.datasource.VersionDataSource;
import net.belritec.t.utils.ApiUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetCenter {
	/**
	 * Shared instance handed out by getNetInstance, created on the first call that finds it null.
	 */
	private static NetCenter m_NetInstance;
	/**
	 * Only used to obtain the ApiUtils instance inside each request method; it is set once in the
	 * constructor.
	 */
	public Context m_Context;

	/**
	 * The constructor is public, so callers can also build separate instances beside the shared
	 * one.
	 */
	public NetCenter(Context context) {
		this.m_Context = context;
	}

	/**
	 * The first call builds the instance with its context; every later call returns that same
	 * instance, and the context it passes has no effect.
	 */
	public static NetCenter getNetInstance(Context context) {
		if (m_NetInstance == null) {
			m_NetInstance = new NetCenter(context);
		}
		return m_NetInstance;
	}

	// ///////////////////////////////////////////////注册///////////////////////////////////////////////////////////////////////////////
	public AccountDataSource register(Map<String, Object> params) {
		// The caller's map is posted unchanged, so every registration field must already be in
		// params; the reply is parsed into an AccountDataSource rather than an
		// OperationDataSource.
		String url = ApiUtils.getInstance(m_Context).getRegisterApi();// 构建url
		String jsonCode = NetUtil.postData(url, params);
		// Prints the raw server reply to standard output.
		System.out.println("注册后返回的json----->" + jsonCode);
		AccountDataSource accountDataSource = new AccountDataSource();
		accountDataSource.fromJson(jsonCode);
		return accountDataSource;

	}

	// ////////////////////////////////////////////////////首页/////////////////////////////////////////////////////////////////
	public OperationDataSource publishMBlog(HashMap<String, Object> postData) {
		// postData is passed through untouched, so the caller builds all of the post's fields,
		// including any file list.
		String url = ApiUtils.getInstance(m_Context).getPublishMBlogApi();// 构建url
		String jsonCode = NetUtil.postData(url, postData);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(jsonCode);
		return opDataSource;
	}

	// /////////////////////////////////////////////上传头像//////////////////////////////////////////////////////////////
	public OperationDataSource upLoadFace(String face) {
		// The map's only entry is "__file__", holding a list that pairs the field name "pic" with
		// the given value; no text fields are sent with it.
		HashMap<String, Object> postData = new HashMap<String, Object>();
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		files.add(new BasicNameValuePair("pic", face));
		postData.put("__file__", files);
		String url = ApiUtils.getInstance(m_Context).getupLoadFaceAPI();// 构建url
		String jsonCode = NetUtil.postData(url, postData);
		System.out.println("看看上传头像结果-------》" + jsonCode);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(jsonCode);
		return opDataSource;
	}

	// //////////////////////////////////////////修改个人资料//////////////////////////////////////////////////////////////////////////
	public OperationDataSource editProfile(ProfileParam profileParam) {
		// signature and aboutme are put in even when null; HashMap accepts null values, and how
		// they are sent is left to NetUtil.postData.
		HashMap<String, Object> postData = new HashMap<String, Object>();
		postData.put("signature", profileParam.signature);
		postData.put("aboutme", profileParam.aboutme);
		// gender must be non-null because equals is called on it. A value of "0" is rewritten to
		// "2" before sending, for example "0" goes out as "2" and "1" goes out unchanged. The
		// assignment also changes the caller's ProfileParam, so it still reads "2" afterwards.
		if(profileParam.gender.equals("0"))
		{
			profileParam.gender="2";
		}
		postData.put("gender", profileParam.gender);
		System.out.println("头像的地址------>"+profileParam.author);
		// With a null author only the three text fields are posted; otherwise the value is
		// attached under "__file__" as "pic", the same layout upLoadFace uses.
		if(profileParam.author==null){
			
		}else {
			List<NameValuePair> files = new ArrayList<NameValuePair>();
			files.add(new BasicNameValuePair("pic", profileParam.author));
			postData.put("__file__", files);
		}
		
		String url = ApiUtils.getInstance(m_Context).getEditProfileApi();// 构建url
		String jsonCode = NetUtil.postData(url, postData);
		System.out.println("看看结果-------》" + jsonCode);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(jsonCode);

		return opDataSource;

	}

	// //////////////////////////////////////////////升级/////////////////////////////////////////////////////////////////////////
	public VersionDataSource checkVersion(VersionParam versionParam) {
		// The result of toMap is cast to HashMap, so a different Map type from toMap would throw
		// ClassCastException here.
		HashMap<String, String> params = (HashMap<String, String>) versionParam.toMap();
		// The endpoint comes from the "version.url" system property when it is set and from the
		// built-in default otherwise, not from ApiUtils. The params map goes to NetUtil.get as its
		// second argument, with null as the third.
		String jsonCode = NetUtil.get(System.getProperty("version.url", "http://client.updates.example/m_version.php"),params, null);
		VersionDataSource dataSource = new VersionDataSource();
		dataSource.fromJson(jsonCode);
		return dataSource;
	}

	// ////////////////////////////////////////////用户//////////////////////////////////////////////////////////////////////////
	public UserInfoDataSource getUserInfo(FetchUserParam fetchUserParam) {
		String uid = fetchUserParam.uid;
		String nick=fetchUserParam.nick;
		String api = null;
		// A uid wins when it is non-empty and not "0", so "0" counts as no uid. For example, uid
		// "0" with a non-empty nick does a nick lookup. When both are empty the method returns
		// null without any request, so callers must handle null.
		if (uid != null && !TextUtils.isEmpty(uid) && !uid.equals("0")) {
			api = ApiUtils.getInstance(m_Context).getUserInfoApi(uid);
		} else if (nick != null && !TextUtils.isEmpty(nick)) {
			api = ApiUtils.getInstance(m_Context).getUserInfoApiByNick(nick);
		} else {
			return null;
		}
		String jsonCode = NetUtil.get(api);
		UserInfoDataSource userInfoDataSource = new UserInfoDataSource();
		userInfoDataSource.fromJson(jsonCode);
		return userInfoDataSource;
	}

	// 判断是否添加关注
	public OperationDataSource checkFollow(String uid) {
		// ApiUtils builds the uid into the URL and the check is a plain GET; the answer is read
		// from the parsed OperationDataSource.
		String api = ApiUtils.getInstance(m_Context).getCheckFriendApi(uid);
		String res = NetUtil.get(api);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(res);
		return opDataSource;
	}

	// 添加关注
	public OperationDataSource addFollow(String uid) {
		// Same flow as checkFollow with a different endpoint, so this state change is also sent as
		// a GET with no body.
		String api = ApiUtils.getInstance(m_Context).getAddFriendApi(uid);
		String res = NetUtil.get(api);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(res);
		return opDataSource;
	}

	// 取消关注
	public OperationDataSource deleteFollow(String uid) {
		// Mirrors addFollow, with ApiUtils choosing the delete endpoint for the uid.
		String api = ApiUtils.getInstance(m_Context).getDeleteFriendApi(uid);
		String res = NetUtil.get(api);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(res);
		return opDataSource;
	}

	// ////////////////////////////////////添加黑名单/////////////////////////////////////
	public OperationDataSource addBlack(String uid) {
		// Blacklist calls follow the follow-call pattern: the uid goes into the URL by way of
		// ApiUtils, then a GET is sent and the reply parsed.
		String api = ApiUtils.getInstance(m_Context).getAddBlackApi(uid);
		String res = NetUtil.get(api);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(res);
		return opDataSource;
	}

	// /////////////////////////////移除黑名单///////////////////////////
	public OperationDataSource delBlack(String uid) {
		String api = ApiUtils.getInstance(m_Context).getDeleteBlackApi(uid);
		String res = NetUtil.get(api);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(res);
		return opDataSource;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public enum OPERATION {
		ADD, DELETE, CHECK, UPDATE
	}

	/**
	 * Blog favorites use a single endpoint for every action; the action travels as the "act" field
	 * and tid as "id", both in a POST form.
	 */
	private OperationDataSource doMBlogFavorite(OPERATION type, String tid) {
		String api = ApiUtils.getInstance(m_Context).getFavoriteApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", tid);
		switch (type) {
		case ADD:
			params.put("act", "add");
			break;
		case DELETE:
			params.put("act", "delete");
			break;
		case CHECK:
			params.put("act", "check");
			break;

		// UPDATE lands here: no "act" field is added, yet the request is still sent carrying only
		// "id".
		default:
			break;
		}
		OperationDataSource opDataSource = new OperationDataSource();
		// If ApiUtils returns no endpoint, no request is made and the returned object is a fresh
		// OperationDataSource on which fromJson was never called.
		if (api != null) {
			String res = NetUtil.post(api, params);
			opDataSource.fromJson(res);
		}
		return opDataSource;
	}

	// ///////////////////////////////////添加微博收藏/////////////////////////////////////
	public OperationDataSource addMBlogFavorite(String tid) {
		// Thin wrapper: the whole behaviour lives in doMBlogFavorite with ADD, and delete and
		// check below differ only in the enum value.
		return doMBlogFavorite(OPERATION.ADD, tid);
	}

	// 取消收藏
	public OperationDataSource deleteMBlogFavorite(String tid) {
		return doMBlogFavorite(OPERATION.DELETE, tid);

	}

	// 判断是否收藏
	public OperationDataSource checkMBlogFavorite(String tid) {
		return doMBlogFavorite(OPERATION.CHECK, tid);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// 微博详情
	public MBlogDetailDataSource getMBlogDetail(String tid) {

		// tid is placed into the URL by ApiUtils and the full detail reply is parsed into an
		// MBlogDetailDataSource.
		String api = ApiUtils.getInstance(m_Context).getMBlogDetailApi(tid);
		String res = NetUtil.get(api);
		MBlogDetailDataSource mblogDetailDataSource = new MBlogDetailDataSource();
		mblogDetailDataSource.fromJson(res);
		return mblogDetailDataSource;

	}

	/**
	 * 删除
	 */
	public DeleteMblogDataSource deleteMBlog(String tid) {
		// The delete is sent as a GET, and its reply is parsed into a DeleteMblogDataSource rather
		// than an OperationDataSource.
		String api = ApiUtils.getInstance(m_Context).getDeleteMBlogApi(tid);
		String res = NetUtil.get(api);
		DeleteMblogDataSource deleteMblogDataSource = new DeleteMblogDataSource();
		deleteMblogDataSource.fromJson(res);
		return deleteMblogDataSource;
	}

	public CheckDigDataSource checkMblogDig(String tid) {

		// Pairs with digMblog: this GET reports the dig state for tid, while digMblog performs the
		// dig through its own endpoint.
		String api = ApiUtils.getInstance(m_Context).getCheckMblogDigApi(tid);
		String res = NetUtil.get(api);
		CheckDigDataSource checkDigDataSource = new CheckDigDataSource();
		checkDigDataSource.fromJson(res);
		return checkDigDataSource;

	}

	public OperationDataSource digMblog(String tid) {
		String api = ApiUtils.getInstance(m_Context).getdigMblogApi(tid);
		String res = NetUtil.get(api);
		OperationDataSource operationDataSource = new OperationDataSource();
		operationDataSource.fromJson(res);
		return operationDataSource;
	}

	// ////////////////////////朋友////////////////////////
	public FriendListDataSource getFriendList(ApiUtils.FriendListType listType, List<NameValuePair> getData) {
		// listType and getData are handed to ApiUtils to build the URL, so the query values reach
		// the server only through that URL.
		String api = ApiUtils.getInstance(m_Context).getFriendListApi(listType, getData);
		String strJsonCode = NetUtil.get(api);
		FriendListDataSource data = new FriendListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	// ////////////////////////话题////////////////////////////
	public TopicListDataSource getTopicList(List<NameValuePair> getData) {
		// Same pattern as getFriendList without a list type; any paging or filter values must be
		// in getData.
		String api = ApiUtils.getInstance(m_Context).getTopicListApi(getData);
		String strJsonCode = NetUtil.get(api);
		TopicListDataSource data = new TopicListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	// ///////////////////////群资料///////////////////////////
	public QunListDataSource getMyQunList(List<NameValuePair> getData) {
		// getMyQunList and getOneQunList both parse into a QunListDataSource and differ only in
		// the URL that ApiUtils builds from getData.
		String api = ApiUtils.getInstance(m_Context).getMyQunListApi(getData);
		String strJsonCode = NetUtil.get(api);
		QunListDataSource data = new QunListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	// //////////////////////一条微群////////////////////////
	public QunListDataSource getOneQunList(List<NameValuePair> getData) {
		String api = ApiUtils.getInstance(m_Context).getOneQunListApi(getData);
		String strJsonCode = NetUtil.get(api);
		QunListDataSource data = new QunListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	// ////////////获取群分类//////////////////////
	public QunCategoryDataSource getQunCategory(List<NameValuePair> getData) {
		String api = ApiUtils.getInstance(m_Context).getQunCategoryApi(getData);
		String strJsonCode = NetUtil.get(api);
		QunCategoryDataSource data = new QunCategoryDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	// ///////////////////////////////////获取频道分类///////////////////////////
	public ChannelCategoryDataSource getChannelCategory(List<NameValuePair> getData) {
		String api = ApiUtils.getInstance(m_Context).getChannelCategoryApi(getData);
		String strJsonCode = NetUtil.get(api);
		ChannelCategoryDataSource data = new ChannelCategoryDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	public GetAppConstansDataSource getAppConstansDataSource(boolean isLogin) {
		// isLogin is only forwarded to ApiUtils, which uses it to build the URL.
		String api = ApiUtils.getInstance(m_Context).getAppConstansAPI(isLogin);
		String strJsonCode = NetUtil.get(api);
		GetAppConstansDataSource data = new GetAppConstansDataSource();
		data.fromJson(strJsonCode);
		return data;
	}
	public NoticeDataSource getNoticeDataSource() {
		String api = ApiUtils.getInstance(m_Context).getNoticeApi();
		String strJsonCode = NetUtil.get(api);
		NoticeDataSource data = new NoticeDataSource();
		data.fromJson(strJsonCode);
		return data;
	}
	//新的话题
		public NewTopicDataSource getNewTopicDataSource(int list) {
			// The int argument is only forwarded to ApiUtils to build the URL; its meaning is
			// decided there.
			String api = ApiUtils.getInstance(m_Context).getNewTopicApi(list);
			String strJsonCode = NetUtil.get(api);
			NewTopicDataSource data = new NewTopicDataSource();
			data.fromJson(strJsonCode);
			return data;
		}
	/**
	 * Unlike blog favorites, each topic action has its own endpoint, and the topic is always
	 * posted under "tag".
	 */
	private OperationDataSource doTopicFavorite(OPERATION type, String topic) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", topic);
		String api = null;
		switch (type) {
		case ADD:
			api = ApiUtils.getInstance(m_Context).getAddFavTopiApi();
			break;
		case DELETE:
			api = ApiUtils.getInstance(m_Context).getDelFavTopiApi();
			break;
		case CHECK:
			api = ApiUtils.getInstance(m_Context).getCheckFavTopiApi();
			break;
		// UPDATE leaves api null, so the check below skips the request and returns an unparsed
		// OperationDataSource.
		default:
			break;
		}
		OperationDataSource opDataSource = new OperationDataSource();
		if (api != null) {
			String res = NetUtil.post(api, params);
			opDataSource.fromJson(res);
		}
		return opDataSource;
	}

	public OperationDataSource addTopicFavorite(String topic) {
		return doTopicFavorite(OPERATION.ADD, topic);
	}

	public OperationDataSource deleteTopicFavorite(String topic) {
		return doTopicFavorite(OPERATION.DELETE, topic);

	}

	public OperationDataSource checkTopicFavorite(String topic) {
		return doTopicFavorite(OPERATION.CHECK, topic);
	}

	/**
	 * Same scheme as doTopicFavorite, but the channel id is posted under "id" against the channel
	 * endpoints.
	 */
	private OperationDataSource doChannelFavorite(OPERATION type, String ch_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", ch_id);
		String api = null;
		switch (type) {
		case ADD:
			api = ApiUtils.getInstance(m_Context).getAddFavChannelApi();
			break;
		case DELETE:
			api = ApiUtils.getInstance(m_Context).getDelFavChannelApi();
			break;
		case CHECK:
			api = ApiUtils.getInstance(m_Context).getCheckFavChannelApi();
			break;
		default:
			break;
		}
		OperationDataSource opDataSource = new OperationDataSource();
		if (api != null) {
			String res = NetUtil.post(api, params);
			opDataSource.fromJson(res);
		}
		return opDataSource;
	}

	public OperationDataSource addChannelFavorite(String ch_id) {
		return doChannelFavorite(OPERATION.ADD, ch_id);
	}

	public OperationDataSource deleteChannelFavorite(String ch_id) {
		return doChannelFavorite(OPERATION.DELETE, ch_id);

	}

	public OperationDataSource checkChannelFavorite(String ch_id) {
		return doChannelFavorite(OPERATION.CHECK, ch_id);
	}

	// /////////////私信/////////////
	public PMListDataSource getPmList(List<NameValuePair> getData) {
		// getPmList and getPmDetailList share getPMListApi and differ only in the PMListType,
		// which also decides which data-source class parses the reply.
		String api = ApiUtils.getInstance(m_Context).getPMListApi(ApiUtils.PMListType.PMList, getData);
		String strJsonCode = NetUtil.get(api);
		PMListDataSource data = new PMListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	public PMDetailListDataSource getPmDetailList(List<NameValuePair> getData) {
		String api = ApiUtils.getInstance(m_Context).getPMListApi(ApiUtils.PMListType.PMListDetail, getData);
		String strJsonCode = NetUtil.get(api);
		PMDetailListDataSource data = new PMDetailListDataSource();
		data.fromJson(strJsonCode);
		return data;
	}

	public OperationDataSource sendPMessage(String nick, String message) {
		// The recipient is named by nick under "to_user", not by uid, and the body goes under
		// "text" in a POST form.
		String api = ApiUtils.getInstance(m_Context).getPMSendApi();
		Map<String, String> data = new HashMap<String, String>();
		data.put("to_user", nick);
		data.put("text", message);
		String jsonCode = NetUtil.post(api, data);
		OperationDataSource opDataSource = new OperationDataSource();
		opDataSource.fromJson(jsonCode);
		return opDataSource;
	}

	public OperationDataSource deletePMessage(String pmid) {

		// The result object is created before the request; the outcome is the same as creating it
		// afterwards, because fromJson is its only use.
		OperationDataSource opDataSource = new OperationDataSource();
		String api = ApiUtils.getInstance(m_Context).getPMDeleteApi();
		Map<String, String> data = new HashMap<String, String>();
		data.put("pmid", pmid);
		String jsonCode = NetUtil.post(api, data);
		opDataSource.fromJson(jsonCode);
		return opDataSource;
	}

}
