/*
 * Group list and category lookups for the stored context. Each method hands the caller's query
 * pairs to the matching NetCenter call without adding or changing any, and returns its data source
 * as is.
 */
package net.belritec.t.logic;

import android.content.Context;

import java.util.List;

import net.belritec.t.datasource.QunCategoryDataSource;
import net.belritec.t.datasource.QunListDataSource;
import net.belritec.t.net.NetCenter;

import org.apache.http.NameValuePair;

public class QunLogic {

    public Context m_Context;
    
    public QunLogic(Context context) {
	m_Context = context;
    }
    
    /**
     * 我的群组列表
     * @param getData
     * @return
     */
    public QunListDataSource getMyQunList(List<NameValuePair> getData) {
	return NetCenter.getNetInstance(m_Context).getMyQunList(getData);
    }

    /**
     * 单个群组消息列表
     * @param getData
     * @return
     */
    public QunListDataSource getOneQunList(List<NameValuePair> getData) {
	// Same result type as getMyQunList; only the NetCenter call differs.
	return NetCenter.getNetInstance(m_Context).getOneQunList(getData);
    }

    /**
     * 群组分类
     * @param getData
     * @return
     */
    public QunCategoryDataSource getQunCategory(List<NameValuePair> getData) {
	return NetCenter.getNetInstance(m_Context).getQunCategory(getData);
    }

}
