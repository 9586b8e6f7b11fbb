/*
 * Lazily created singleton that builds one instance of each logic class with the same context and
 * forwards every call to one of them. Results, whether int codes or data-source objects, pass
 * through unchanged. checkVersion is the one path that skips the logic layer and calls NetCenter
 * directly. The context from the first getInstance call is the one every logic object keeps.
 */
package net.belritec.t.controller;

import android.content.Context;

import java.util.List;

import net.belritec.t.data.param.FetchUserParam;
import net.belritec.t.data.param.MBlogParam;
import net.belritec.t.data.param.ProfileParam;
import net.belritec.t.data.param.RegisterParam;
import net.belritec.t.data.param.VersionParam;
import net.belritec.t.datasource.ChannelCategoryDataSource;
import net.belritec.t.datasource.CheckDigDataSource;
import net.belritec.t.datasource.FriendListDataSource;
import net.belritec.t.datasource.GetAppConstansDataSource;
import net.belritec.t.datasource.MBlogDetailDataSource;
import net.belritec.t.datasource.MBlogListDataSource;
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
import net.belritec.t.logic.AccountLogic;
import net.belritec.t.logic.ChannelLogic;
import net.belritec.t.logic.FriendLogic;
import net.belritec.t.logic.GetAppConstansLogic;
import net.belritec.t.logic.MBlogLogic;
import net.belritec.t.logic.NoticeLogic;
import net.belritec.t.logic.PmLogic;
import net.belritec.t.logic.QunLogic;
import net.belritec.t.logic.TopicLogic;
import net.belritec.t.logic.UserLogic;
import net.belritec.t.models.Account;
import net.belritec.t.net.NetCenter;
import net.belritec.t.utils.ApiUtils;

import org.apache.http.NameValuePair;

public class Controller {
	private static Controller instance;
	private Context m_Context;
	private AccountLogic m_AccountLogic;
	private MBlogLogic m_MBlogLogic;
	private FriendLogic m_FriendLogic;
	private TopicLogic m_TopicLogic;
	private QunLogic m_QunLogic;
	private ChannelLogic m_ChannelLogic;
	private GetAppConstansLogic m_getAppConstansLogic;
	private NoticeLogic m_noticeLogic;
	private PmLogic m_PmLogic;
	private UserLogic m_UserLogic;

	/**
	 * All ten logic objects are built here up front, so each Controller holds its own set, even
	 * ones a caller never uses.
	 */
	public Controller(Context paramContext) {
		this.m_Context = paramContext;
		this.m_AccountLogic = new AccountLogic(this.m_Context);
		this.m_MBlogLogic = new MBlogLogic(this.m_Context);
		this.m_FriendLogic = new FriendLogic(this.m_Context);
		this.m_TopicLogic = new TopicLogic(this.m_Context);
		this.m_QunLogic = new QunLogic(this.m_Context);
		this.m_ChannelLogic = new ChannelLogic(this.m_Context);
		this.m_getAppConstansLogic=new GetAppConstansLogic(this.m_Context);
		this.m_noticeLogic=new NoticeLogic(this.m_Context);
		this.m_PmLogic=new PmLogic(this.m_Context);
		this.m_UserLogic = new UserLogic(m_Context);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static Controller getInstance(Context paramContext) {
		if (instance == null) {
			instance = new Controller(paramContext);
		}
		return instance;
	}

	/**
	 * The int result is whatever MBlogLogic.publish returns, passed back unchanged.
	 */
	public int publishMBlog(MBlogParam param) {
		return this.m_MBlogLogic.publish(param);
	}

	/**
	 * Both strings go to AccountLogic in the same order; unlike the Account overload below, this
	 * one returns a result code.
	 */
	public int switchAccount(String paramString1, String paramString2) {
		return m_AccountLogic.switchAccount(paramString1, paramString2);
	}

	public void switchAccount(Account paramAccount) {
		m_AccountLogic.switchAccount(paramAccount);
	}

	/**
	 * Returns AccountLogic's boolean result without reading or changing any state here.
	 */
	public boolean autoLogin() {
		return m_AccountLogic.autoLogin();
	}

	/**
	 * 用户资料
	 * 
	 * @param param
	 * @param refresh
	 * @return
	 */
	public UserInfoDataSource getUserInfo(FetchUserParam param, boolean refresh) {
		// The refresh flag is passed to UserLogic.getUserInfo unchanged, and the data source it
		// returns comes back as is.
		return m_UserLogic.getUserInfo(param, refresh);
	}

	/**
	 * 是否已被当前用户关注
	 * 
	 * @param uid
	 *            对方用户id
	 * @return
	 */
	public int checkFollow(String uid) {
		// This method and the four after it share the one FriendLogic instance and return its int
		// codes unchanged.
		return m_FriendLogic.checkFollow(uid);
	}

	/**
	 * 关注
	 * 
	 * @param uid
	 *            用户id
	 * @return
	 */
	public int addFollow(String uid) {
		return m_FriendLogic.addFollow(uid);
	}

	/**
	 * 取消关注
	 * 
	 * @param uid
	 *            用户id
	 * @return
	 */
	public int deleteFollow(String uid) {
		return m_FriendLogic.deleteFollow(uid);
	}

	/**
	 * 添加到黑名单中
	 * 
	 * @param uid
	 * @return
	 */
	public int addBlack(String uid) {
		return m_FriendLogic.addBlack(uid);
	}

	/**
	 * 从黑名单中移出
	 * 
	 * @param uid
	 * @return
	 */
	public int delBlack(String uid) {
		return m_FriendLogic.delBlack(uid);
	}

	/**
	 * 检测是否已顶
	 * 
	 * @param tid
	 * @return
	 */
	public CheckDigDataSource checkMblogDig(String tid) {
		// Checking the dig state returns a CheckDigDataSource, while the dig action below returns
		// an OperationDataSource.
		return m_MBlogLogic.checkMblogDig(tid);
	}

	/**
	 * 顶话题
	 * 
	 * @param tid
	 * @return
	 */
	public OperationDataSource digMblog(String tid) {
		return m_MBlogLogic.digMblog(tid);
	}

	/**
	 * 添加到我的收藏
	 * 
	 * @param tid
	 *            话题id
	 * @return
	 */
	public int addMBlogFavorite(String tid) {
		// Adding, deleting and unfavoriting a post return int codes, while the favorite check
		// below returns an OperationDataSource.
		return m_MBlogLogic.addMBlogFavorite(tid);
	}

	/**
	 * 删除话题
	 * 
	 * @param tid
	 * @return
	 */
	public int deleteMBlog(String tid) {
		return m_MBlogLogic.deleteMBlog(tid);
	}

	/**
	 * 从我的收藏夹中删除
	 * 
	 * @param tid
	 *            话题id
	 * @return
	 */
	public int deleteMBlogFavorite(String tid) {
		return m_MBlogLogic.deleteMBlogFavorite(tid);
	}

	/**
	 * 检测是否收藏
	 * 
	 * @param tid
	 * @return
	 */
	public OperationDataSource checkMBlogFavorite(String tid) {
		return m_MBlogLogic.checkMBlogFavorite(tid);
	}

	/**
	 * 话题详细
	 * 
	 * @param tid
	 *            话题Id
	 * @return
	 */
	public MBlogDetailDataSource getMBlogDetail(String tid) {
		return m_MBlogLogic.getDetail(tid);
	}

	/**
	 * 好友列表
	 * 
	 * @param listType
	 * @param param
	 * @return
	 */
	public FriendListDataSource getFriendList(ApiUtils.FriendListType listType,
			List<NameValuePair> param) {
		// listType picks which friend list FriendLogic fetches; the name-value pairs go along as
		// request parameters.
		return this.m_FriendLogic.getList(listType, param);
	}

	/**
	 * 话题列表
	 * 
	 * @param param
	 * @return
	 */
	public TopicListDataSource getTopicList(List<NameValuePair> param) {
		return this.m_TopicLogic.getList(param);
	}

	/**
	 * 取得我的微群列表
	 * 
	 * @param param
	 *            参数
	 * @return
	 */
	public QunListDataSource getMyQunList(List<NameValuePair> param) {
		// Both group-list methods use the same QunLogic and return the same data-source type; only
		// the QunLogic method called differs.
		return this.m_QunLogic.getMyQunList(param);
	}

	/**
	 * 取得一级微群列表
	 * 
	 * @param param
	 *            参数
	 * @return
	 */
	public QunListDataSource getOneQunList(List<NameValuePair> param) {
		return this.m_QunLogic.getOneQunList(param);
	}

	/**
	 * 取得微群分类
	 * 
	 * @param param
	 *            请求参数
	 * @return
	 */
	public QunCategoryDataSource getQunCategory(List<NameValuePair> param) {
		return this.m_QunLogic.getQunCategory(param);
	}

	/**
	 * 取得频道分类
	 * 
	 * @param param
	 *            请求参数
	 * @return
	 */
	public ChannelCategoryDataSource getChannelCategory(
			List<NameValuePair> param) {
		return this.m_ChannelLogic.getChannelCategory(param);
	}

	/**
	 * 获取网站参数
	 * 
	 * @param islogin
	 *            请求参数
	 * @return
	 */
	public GetAppConstansDataSource getAppConstansDataSource(boolean islogin) {
		// The login flag goes to GetAppConstansLogic unchanged.
		return this.m_getAppConstansLogic.getAppConstansDataSource(islogin);
	}

	/**
	 * 取得信息同步
	 * 
	 * @return
	 */
	public NoticeDataSource getNoticeDataSource() {
		return this.m_noticeLogic.getNoticeDataSource();
	}

	public NewTopicDataSource getNewTopicDataSource(int type) {
		// Uses the same NoticeLogic as getNoticeDataSource; type is passed through unchanged.
		return this.m_noticeLogic.getNewTopicDataSource(type);
	}

	/**
	 * 添加话题到我的收藏
	 * 
	 * @param topic
	 *            话题
	 * @return
	 */
	public OperationDataSource addTopicFavorite(String topic) {
		// Adding a topic favorite returns an OperationDataSource, while deleting one returns an
		// int code.
		return this.m_TopicLogic.addTopicFavorite(topic);
	}

	/**
	 * 从我的收藏删除话题
	 * 
	 * @param topic
	 *            话题
	 * @return
	 */
	public int deleteTopicFavorite(String topic) {
		return this.m_TopicLogic.deleteTopicFavorite(topic);
	}

	/**
	 * 验证是否收藏过
	 * 
	 * @param topic
	 *            话题
	 * @return
	 */
	public OperationDataSource checkTopicFavorite(String topic) {
		return this.m_TopicLogic.checkTopicFavorite(topic);
	}

	/**
	 * 添加频道到我的收藏
	 * 
	 * @param ch_id
	 *            频道id
	 * @return
	 */
	public OperationDataSource addChannelFavorite(String ch_id) {
		// Channel favorites follow the same split as topic favorites: the add and check methods
		// return OperationDataSource, and delete returns an int.
		return this.m_ChannelLogic.addChannelFavorite(ch_id);
	}

	/**
	 * 从我的收藏删除频道
	 * 
	 * @param ch_id
	 *            频道id
	 * @return
	 */
	public int deleteChannelFavorite(String ch_id) {
		return this.m_ChannelLogic.deleteChannelFavorite(ch_id);
	}

	/**
	 * 验证是否收藏过
	 * 
	 * @param ch_id
	 *            频道id
	 * @return
	 */
	public OperationDataSource checkChannelFavorite(String ch_id) {
		return this.m_ChannelLogic.checkChannelFavorite(ch_id);
	}

	/**
	 * 取得私信列表
	 * 
	 * @param param
	 *            请求参数
	 * @return
	 */
	public PMListDataSource getPMList(List<NameValuePair> param) {
		// The private-message list and its detail list both go through the one PmLogic, with the
		// parameters passed as given.
		return this.m_PmLogic.getList(param);
	}

	/**
	 * 取得私信详细列表
	 * 
	 * @param param
	 *            请求参数
	 * @return
	 */
	public PMDetailListDataSource getPmDetailList(List<NameValuePair> param) {
		return this.m_PmLogic.getDetailList(param);
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// Logout is left wholly to AccountLogic, and this Controller's own fields stay as they
		// were.
		this.m_AccountLogic.logout();
	}

	/**
	 * 用户注册
	 * 
	 * @param param
	 * @return
	 */
	public int register(RegisterParam param) {
		return this.m_AccountLogic.register(param);
	}

	/**
	 * 编辑用户资料(单个编辑)
	 * 
	 * @param profile
	 * @return
	 */
	public int editProfile(ProfileParam profile) {
		return this.m_UserLogic.edit(profile);
	}

	/**
	 * 修改头像
	 * 
	 * @param imagePath
	 * @return
	 */
	public int upLoadFace(String imagePath) {
		// Only the local image path is handed over; UserLogic does the upload and gives back the
		// int code.
		return this.m_UserLogic.upLoadFace(imagePath);
	}

	/**
	 * 检测客户端升级
	 * 
	 * @param versionParam
	 * @return
	 */
	public VersionDataSource checkVersion(VersionParam versionParam) {
		// Gets the NetCenter singleton with this controller's context on each call, without going
		// through any logic object.
		NetCenter netCenter = NetCenter.getNetInstance(this.m_Context);
		VersionDataSource versionDataSource = netCenter
				.checkVersion(versionParam);
		return versionDataSource;
	}

	/**
	 * 检测更新
	 * 
	 * @return
	 */
	public VersionDataSource checkVersion() {
		// Checks with a VersionParam built by its no-argument constructor, so the request carries
		// only that class's defaults.
		VersionParam versionParam = new VersionParam();
		return checkVersion(versionParam);
	}

	/**
	 * 取得话题列表
	 * 
	 * @param listType
	 *            话题类型
	 * @param param
	 *            请求参数
	 * @return
	 */
	public MBlogListDataSource getMBlogList(ApiUtils.MBlogListType listType,
			List<NameValuePair> param) {
		// listType picks which post list MBlogLogic fetches, and the parameters go along
		// unchanged.
		return this.m_MBlogLogic.getList(listType, param);
	}

	public int sendPMessage(String nick, String text) {
		// The recipient is named by nick, not by user id, and the text is sent as given.
		return this.m_PmLogic.send(nick, text);
	}

	public int deletePMessage(String pmid) {
		return this.m_PmLogic.delete(pmid);
	}

}
