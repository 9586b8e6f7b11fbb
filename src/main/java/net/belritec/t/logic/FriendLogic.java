package net.belritec.t.logic;

import android.content.Context;

import java.util.List;

import net.belritec.t.datasource.FriendListDataSource;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.net.NetCenter;
import net.belritec.t.utils.ApiUtils;

import org.apache.http.NameValuePair;

/**
 * Follow and blacklist actions, each returning the server's result code through NetCenter.
 */
public class FriendLogic {

    public Context m_Context;

    public FriendLogic(Context context) {
	m_Context = context;
    }

    /**
     * 加入黑名单（未实现，始终返回0）
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int addBlackList(String uniqueID) {
	// Only addBlack and delBlack below send the request; this method and delBlackList never
	// contact the server.
	return 0;
    }

    /**
     * 移出黑名单（未实现，始终返回0）
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int delBlackList(String uniqueID) {
	return 0;
    }

    /**
     * 检查关注
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int checkFollow(String uniqueID) {
	// uniqueID may be a uid or a username and is passed through unchanged.
	OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).checkFollow(uniqueID);
	return opDataSource.code;

    }

    /**
     * 添加关注
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int addFollow(String uniqueID) {
	OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).addFollow(uniqueID);
	return opDataSource.code;
    }

    /**
     * 取消关注
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int deleteFollow(String uniqueID) {
	OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).deleteFollow(uniqueID);
	return opDataSource.code;
    }

    /**
     * 加入黑名单
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int addBlack(String uniqueID) {
	OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).addBlack(uniqueID);
	return opDataSource.code;
    }

    /**
     * 移出黑名单
     * 
     * @param uniqueID
     *            uid or username
     * @return code
     */
    public int delBlack(String uniqueID) {
	OperationDataSource opDataSource = NetCenter.getNetInstance(m_Context).delBlack(uniqueID);
	return opDataSource.code;
    }

    /**
     * listType selects which friend list is requested; getData carries the query parameters.
     */
    public FriendListDataSource getList(ApiUtils.FriendListType listType, List<NameValuePair> getData) {
	return NetCenter.getNetInstance(m_Context).getFriendList(listType, getData);
    }

}
