/*
 * Turns app actions such as registering, editing a profile, following users, favoriting posts,
 * topics or channels, and private messaging into HTTP requests. Each public method asks ApiUtils
 * for an endpoint address using the stored Context, sends a GET or POST through NetUtil, and
 * parses the response text into a new data-source object with fromJson. The three favorite
 * families go through private helpers that take an OPERATION value and pick the action parameter
 * or endpoint from it. The only shared state is the cached instance and its Context.
 */
package com.melrotix.home.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrotix.home.data.param.FetchUserParam;
import com.melrotix.home.data.param.ProfileParam;
import com.melrotix.home.data.param.VersionParam;
import com.melrotix.home.datasource.AccountDataSource;
import com.melrotix.home.datasource.ChannelCategoryDataSource;
import com.melrotix.home.datasource.CheckDigDataSource;
import com.melrotix.home.datasource.DeleteMblogDataSource;
import com.melrotix.home.datasource.FriendListDataSource;
import com.melrotix.home.datasource.GetAppConstansDataSource;
import com.melrotix.home.datasource.MBlogDetailDataSource;
import com.melrotix.home.datasource.NewTopicDataSource;
import com.melrotix.home.datasource.NoticeDataSource;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.datasource.PMDetailListDataSource;
import com.melrotix.home.datasource.PMListDataSource;
import com.melrotix.home.datasource.QunCategoryDataSource;
import com.melrotix.home.datasource.QunListDataSource;
import com.melrotix.home.datasource.TopicListDataSource;
import com.melrotix.home.datasource.UserInfoDataSource;
import com.melrotix.home.datasource.VersionDataSource;
import com.melrotix.home.utils.ApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetCenter {
	/**
	 * Created lazily by getNetInstance and kept for every later caller.
	 */
	private static NetCenter m_NetInstance=null;
	/**
	 * Only the Context from the first call is used; later calls get the same instance whatever
	 * Context they pass.
	 */
	public static NetCenter getNetInstance(Context context){
		if(m_NetInstance==null)
			m_NetInstance=new NetCenter(context);
		return m_NetInstance;
	}
	public Context m_Context=null;
	/**
	 * Public, so code can also build a separate instance outside the shared one.
	 */
	public NetCenter(Context context){
		m_Context=context;
	};
	
	
	/**
	 * UPDATE matches no case in the three favorite helpers, so it falls through to their default
	 * branches.
	 */
	public enum OPERATION{ADD,DELETE,CHECK,UPDATE};
	
	/**
	 * Sends the caller's map as POST fields and parses the reply into an AccountDataSource, which
	 * is returned whatever its outcome.
	 */
	public AccountDataSource register(Map<String, Object> param){
		String json = NetUtil.postData(ApiUtils.getInstance(m_Context).getRegisterApi(),param);
		System.out.println("注册后返回的json----->"+json);
		AccountDataSource ads = new AccountDataSource();
		ads.fromJson(json);
		return ads;
	}
	
	/**
	 * Works like register but parses into an OperationDataSource.
	 */
	public OperationDataSource publishMBlog(HashMap<String, Object> param){
		String json = NetUtil.postData(ApiUtils.getInstance(m_Context).getPublishMBlogApi(),param);
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	/**
	 * The local picture path goes in under the "pic" name, inside a list stored at the "__file__"
	 * key, so NetUtil.postData gets it apart from the plain fields.
	 */
	public OperationDataSource upLoadFace(String face_loaction){
		HashMap<String,Object> param = new HashMap<String,Object>();
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		files.add(new BasicNameValuePair("pic",face_loaction));
		param.put("__file__", files);
		String json = NetUtil.postData(ApiUtils.getInstance(m_Context).getupLoadFaceAPI(),param);
		System.out.println("看看上传头像结果-------》"+json);
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}

	/**
	 * Sends signature, aboutme and gender as fields, plus the picture path in the same "__file__"
	 * form as upLoadFace when one is given.
	 */
	public OperationDataSource editProfile(ProfileParam pp) {
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("signature", pp.signature);
		param.put("aboutme", pp.aboutme);
		// A gender of "0" is sent as "2", and the caller's ProfileParam is changed too; any other
		// value, such as "1", goes out as it is.
		if(pp.gender.equals("0"))
			pp.gender="2";
		param.put("gender", pp.gender);
		System.out.println("头像的地址------>"+pp.author);
		// With no picture path only the three text fields are posted.
		if(pp.author!=null){
		   List<NameValuePair> files = new ArrayList<NameValuePair>();
		   files.add(new BasicNameValuePair("pic",pp.author));
		   param.put("__file__", files);
		}
		String json = NetUtil.postData(ApiUtils.getInstance(m_Context).getEditProfileApi(),param);
		System.out.println("看看结果-------》"+json);
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	/**
	 * Unlike the other methods it uses a fixed absolute address rather than one from ApiUtils, and
	 * sends the param's map form as query data.
	 */
	public VersionDataSource checkVersion(VersionParam param){
		String json=NetUtil.get("http://client.vendor.example/m_version.php",(HashMap)param.toMap(),null);
		VersionDataSource vds = new VersionDataSource();
		vds.fromJson(json);
		return vds;
	}

	/**
	 * The uid takes priority: uid "0" with nick "abc" falls to the nick lookup, while uid "42"
	 * uses the uid even if a nick is set.
	 */
	public UserInfoDataSource getUserInfo(FetchUserParam param) {
		String json=null;
		String uid = param.uid;
		String nick = param.nick;
		if(uid != null && !TextUtils.isEmpty(uid) && !uid.equals("0")) {
			json=NetUtil.get(ApiUtils.getInstance(m_Context).getUserInfoApi(uid));
		}
		else if(nick != null && !TextUtils.isEmpty(nick)) {
			json=NetUtil.get(ApiUtils.getInstance(m_Context).getUserInfoApiByNick(nick));
		}
		else {
			// Neither key usable, so no request is made and callers get null instead of an empty
			// data source.
			return null;
		}
		UserInfoDataSource uids = new UserInfoDataSource();
		uids.fromJson(json);
		return uids;
	}
	


	/**
	 * Follow and blacklist calls below differ only in the ApiUtils address they GET; the uid goes
	 * into that address, not a request body.
	 */
	public OperationDataSource checkFollow(String uid) {
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getCheckFriendApi(uid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}


	public OperationDataSource addFollow(String uid) {
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getAddFriendApi(uid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	public OperationDataSource deleteFollow(String uid) {
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getDeleteFriendApi(uid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	public OperationDataSource addBlack(String uid){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getAddBlackApi(uid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	public OperationDataSource delBlack(String uid){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getDeleteBlackApi(uid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	/**
	 * One favorite endpoint serves all actions; the "act" field says which one. UPDATE adds no
	 * "act", so only "id" is posted.
	 */
	private OperationDataSource doMBlogFavorite(OPERATION task, String uid){
		String url = ApiUtils.getInstance(m_Context).getFavoriteApi();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", uid);
		
		switch (task) {
		case ADD:
			params.put("act", "add");
			break;
		case DELETE:
			params.put("act", "delete");
			break;
		case CHECK:
			params.put("act", "check");
			break;

		default:
			break;
		}
		OperationDataSource ods = new OperationDataSource();
		
		// With no address nothing is sent and the returned object is never filled by fromJson.
		if(url != null) {
			ods.fromJson(NetUtil.post(url, params));
		}
		return ods;
	}
	
	/**
	 * The three wrappers below differ only in the OPERATION they pass.
	 */
	public OperationDataSource addMBlogFavorite(String mblogId){
		return doMBlogFavorite(OPERATION.ADD, mblogId);
	}
	
	public OperationDataSource deleteMBlogFavorite(String mblogId){
		return doMBlogFavorite(OPERATION.DELETE, mblogId);
	}
	
	public OperationDataSource checkMBlogFavorite(String mblogId){
		return doMBlogFavorite(OPERATION.CHECK, mblogId);
	}
	
	public MBlogDetailDataSource getMBlogDetail(String mblogId){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getMBlogDetailApi(mblogId));
		MBlogDetailDataSource mbd = new MBlogDetailDataSource();
		mbd.fromJson(json);
		return mbd;		
	}
	
	/**
	 * Parsed into its own DeleteMblogDataSource type rather than the OperationDataSource used by
	 * most write calls.
	 */
	public DeleteMblogDataSource deleteMBlog(String mid){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getDeleteMBlogApi(mid));
		DeleteMblogDataSource dmd = new DeleteMblogDataSource();
		dmd.fromJson(json);
		return dmd;
	}
	
	/**
	 * checkMblogDig and digMblog both send GET requests with the post id built into the address.
	 */
	public CheckDigDataSource checkMblogDig(String mid){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getCheckMblogDigApi(mid));
		CheckDigDataSource cds = new CheckDigDataSource();
		cds.fromJson(json);
		return cds;
	}
	
	public OperationDataSource digMblog(String mid){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getdigMblogApi(mid));
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	/**
	 * The type picks which friend list ApiUtils addresses; param becomes part of the query.
	 */
	public FriendListDataSource getFriendList(ApiUtils.FriendListType type, List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getFriendListApi(type,param));
		
		FriendListDataSource fds = new FriendListDataSource();
		fds.fromJson(json);
		return fds;
	}
	
	/**
	 * The list getters below pass their name-value pairs to ApiUtils to build the GET address,
	 * then parse the reply into the matching list type.
	 */
	public TopicListDataSource getTopicList(List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getTopicListApi(param));
		TopicListDataSource tds = new TopicListDataSource();
		tds.fromJson(json);
		return tds;
	}
	
	public QunListDataSource getMyQunList(List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getMyQunListApi(param));
		QunListDataSource qlds = new QunListDataSource();
		qlds.fromJson(json);
		return qlds;
	}
	
	public QunListDataSource getOneQunList(List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getOneQunListApi(param));
		QunListDataSource qlds = new QunListDataSource();
		qlds.fromJson(json);
		return qlds;
	}
	
	public QunCategoryDataSource getQunCategory(List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getQunCategoryApi(param));
		QunCategoryDataSource qds = new QunCategoryDataSource();
		qds.fromJson(json);
		return qds;
	}
	
	public ChannelCategoryDataSource getChannelCategory(List<NameValuePair> param){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getChannelCategoryApi(param));
		ChannelCategoryDataSource ccds = new ChannelCategoryDataSource();
		ccds.fromJson(json);
		return ccds;
	}
	
	/**
	 * The flag is only forwarded to ApiUtils to choose the address.
	 */
	public GetAppConstansDataSource getAppConstansDataSource(boolean task){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getAppConstansAPI(task));
		GetAppConstansDataSource gacds = new GetAppConstansDataSource();
		gacds.fromJson(json);
		
		return gacds;
	}
	
	public NoticeDataSource getNoticeDataSource(){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getNoticeApi());
		NoticeDataSource nds = new NoticeDataSource();
		nds.fromJson(json);
		return nds;
	}
	
	public NewTopicDataSource getNewTopicDataSource(int m_id){
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getNewTopicApi(m_id));
		NewTopicDataSource nds = new NewTopicDataSource();
		nds.fromJson(json);
		return nds;
	}
	
	/**
	 * Unlike the blog helper, each action has its own endpoint and only "tag" is posted. UPDATE
	 * leaves url null, so the returned object is never filled.
	 */
	private OperationDataSource doTopicFavorite(OPERATION task, String topicTag){
		String url = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", topicTag);
		
		switch (task) {
		case ADD:
			url = ApiUtils.getInstance(m_Context).getAddFavTopiApi();
			break;
		case DELETE:
			url = ApiUtils.getInstance(m_Context).getDelFavTopiApi();
			break;
		case CHECK:
			url = ApiUtils.getInstance(m_Context).getCheckFavTopiApi();
			break;

		default:
			break;
		}
		String json = null;
		OperationDataSource ods = new OperationDataSource();
		if(url != null) {
			json = NetUtil.post(url, params);
			ods.fromJson(json);
		}
		return ods;
	}
	
	public OperationDataSource addTopicFavorite(String topicTag) {
		return doTopicFavorite(OPERATION.ADD, topicTag);
	}
	
	public OperationDataSource deleteTopicFavorite(String topicTag) {
		return doTopicFavorite(OPERATION.DELETE, topicTag);
	}
	
	public OperationDataSource checkTopicFavorite(String topicTag) {
		return doTopicFavorite(OPERATION.CHECK, topicTag);
	}
	
	/**
	 * Same pattern as doTopicFavorite, with the channel id posted as "id".
	 */
	private OperationDataSource doChannelFavorite(OPERATION task, String channelId) {
		String url = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", channelId);
		
		switch (task) {
		case ADD:
			url = ApiUtils.getInstance(m_Context).getAddFavChannelApi();
			break;
		case DELETE:
			url = ApiUtils.getInstance(m_Context).getDelFavChannelApi();
			break;
		case CHECK:
			url = ApiUtils.getInstance(m_Context).getCheckFavChannelApi();
			break;

			default:
				break;
		}
		String json = null;
		OperationDataSource ods = new OperationDataSource();
		if(url != null) {
			json = NetUtil.post(url, params);
			ods.fromJson(json);
		}
		return ods;
	}
	
	public OperationDataSource addChannelFavorite(String channelId){
		return doChannelFavorite(OPERATION.ADD, channelId);
	}
	
	public OperationDataSource deleteChannelFavorite(String channelId){
		return doChannelFavorite(OPERATION.DELETE, channelId);
	}
	
	public OperationDataSource checkChannelFavorite(String channelId){
		return doChannelFavorite(OPERATION.CHECK, channelId);
	}
	
	/**
	 * Shares getPMListApi with getPmDetailList; the PMListType decides between the list and the
	 * detail address.
	 */
	public PMListDataSource getPmList(List<NameValuePair> param) {
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getPMListApi(ApiUtils.PMListType.PMList, param));
		PMListDataSource pmlds = new PMListDataSource();
		pmlds.fromJson(json);
		return pmlds;
	}
	
	public PMDetailListDataSource getPmDetailList(List<NameValuePair> param) {
		String json = NetUtil.get(ApiUtils.getInstance(m_Context).getPMListApi(ApiUtils.PMListType.PMListDetail, param));
		PMDetailListDataSource pmdlds = new PMDetailListDataSource();
		pmdlds.fromJson(json);
		return pmdlds;
	}
	
	/**
	 * Posts "to_user" and "text"; unlike the favorite helpers there is no check that the address
	 * is non-null.
	 */
	public OperationDataSource sendPMessage(String to_user, String text) {
		String url = ApiUtils.getInstance(m_Context).getPMSendApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("to_user", to_user);
		params.put("text", text);
		String json = NetUtil.post(url, params);
		OperationDataSource ods = new OperationDataSource();
		ods.fromJson(json);
		return ods;
	}
	
	/**
	 * Posts only "pmid" to the delete address and parses the reply.
	 */
	public OperationDataSource deletePMessage(String pmid) {
		OperationDataSource ods =  new OperationDataSource();
		String url = ApiUtils.getInstance(m_Context).getPMDeleteApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pmid", pmid);
		String json = NetUtil.post(url, params);
		ods.fromJson(json);
		return ods;
	}
}
