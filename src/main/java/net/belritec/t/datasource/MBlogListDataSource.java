/*
 * Turns a parsed server response into the mblogs list. parseMap reads the "result" map and copies
 * the total, page_next and page counters into mblogs. It then converts each entry of the "topics"
 * list, then each entry of the "comments" list, through MBlogUtils.map2MBlog, and appends those
 * that come back non-null. The counters are overwritten on every call, but listMBlog is only
 * appended to, so calling parseMap twice on the same instance keeps the earlier entries.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;

public class MBlogListDataSource extends BaseDataSource {

    /**
     * Public result holder that callers read after parsing; parseMap recreates it if it has been
     * set to null.
     */
    public MBlogList mblogs = new MBlogList();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {

        // 判断是否存在
        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {

            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            // 将从服务器获取的Map数据进行解析，并填充到列表中
            if (result != null && result.size() >= 1) {

                if (mblogs == null) {
                    mblogs = new MBlogList();
                }
                
                /**
                 * 返回微博的总条目
                 */
                String total_record = "" + result.get("total");
                try {
                    mblogs.iTotalNum = Integer.parseInt(total_record);
                } catch (NumberFormatException e) {
                    mblogs.iTotalNum = 0;
                }
                /**
                 * 是否还有下一页
                 */
                mblogs.page_next = 0;
                // page_next may arrive as a String or an Integer; any other type, or a string that
                // cannot be parsed, leaves it at 0.
                if (result.get("page_next") instanceof String) {
                    try {
                        mblogs.page_next = Integer.parseInt((String) result.get("page_next"));
                    }
                    catch (NumberFormatException e) {
                        mblogs.page_next = 0;
                    }
                } else if (result.get("page_next") instanceof Integer) {
                    mblogs.page_next = (Integer)result.get("page_next");
                }
                
                /**
                 * 获取页码
                 */
                mblogs.page = 0;
                // Uses the same String-or-Integer handling as page_next, with 0 as the fallback.
                if (result.get("page") instanceof String) {
                    try {
                        mblogs.page = Integer.parseInt((String) result.get("page"));
                    }
                    catch (NumberFormatException e) {
                        mblogs.page = 0;
                    }
                } else if (result.get("page") instanceof Integer) {
                    mblogs.page = (Integer) result.get("page");
                }
                
                /**
                 * 
                 * 将微博内容填充到列表中
                 */
                if (result.containsKey("topics") && result.get("topics") instanceof ArrayList<?>) {
                    ArrayList<HashMap<String, Object>> topics = (ArrayList<HashMap<String, Object>>) result
                            .get("topics");
                    for (int i = 0; i < topics.size(); i++) {
                        HashMap<String, Object> topic_map = topics.get(i);
                        MBlog mBlog = MBlogUtils.map2MBlog(topic_map);
                        if (mBlog != null) {
                            mblogs.listMBlog.add(mBlog);
                        }
                    }
                }
                // Comments go into the same listMBlog as topics, after them, so a response with
                // both lists yields one merged list.
                if (result.containsKey("comments") && result.get("comments") instanceof ArrayList<?>) {
                    ArrayList<HashMap<String, Object>> topics = (ArrayList<HashMap<String, Object>>) result
                            .get("comments");
                    for (int i = 0; i < topics.size(); i++) {
                        HashMap<String, Object> topic_map = topics.get(i);
                        MBlog mBlog = MBlogUtils.map2MBlog(topic_map);
                        if (mBlog != null) {
                            mblogs.listMBlog.add(mBlog);
                        }
                    }
                }
            }
        }

    }

}
