/*
 * Parses a page of groups. parseMap reads total, page and page_next from "result" into list, then
 * converts each map in "quns" through map2Qun and appends it to list.quns. Each counter accepts a
 * String or an Integer and falls back to 0 otherwise. Nothing is changed when result is missing or
 * empty.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.Qun;
import net.belritec.t.models.QunList;

public class QunListDataSource extends BaseDataSource {

    /**
     * The list is never recreated in this class, so groups from repeated parseMap calls accumulate
     * in list.quns while the counters are overwritten each time.
     */
    public QunList list = new QunList();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {

        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            if (result != null && result.size() >= 1) {
                /**
                 * 群的总数量
                 */
                list.total = 0;
                // For example, "12" and Integer 12 both give 12, while "", "abc" or a Long value
                // give 0.
                if (result.get("total") instanceof String) {
                    try {
                        list.total = Integer.parseInt((String) result.get("total"));
                    } catch (NumberFormatException e) {
                        list.total = 0;
                    }
                } else if (result.get("total") instanceof Integer) {
                    list.total = (Integer) result.get("total");
                }
                /**
                 * 当前页
                 */
                list.page = 0;
                if (result.get("page") instanceof String) {
                    try {
                        list.page = Integer.parseInt((String) result.get("page"));
                    } catch (NumberFormatException e) {
                        list.page = 0;
                    }
                } else if (result.get("page") instanceof Integer) {
                    list.page = (Integer) result.get("page");
                }
                /**
                 * 是否有下一页
                 */
                list.page_next = 0;
                // page_next is stored as a number, not a boolean, and follows the same rules as
                // total.
                if (result.get("page_next") instanceof String) {
                    try {
                        list.page_next = Integer.parseInt((String) result.get("page_next"));
                    } catch (NumberFormatException e) {
                        list.page_next = 0;
                    }
                } else if (result.get("page_next") instanceof Integer) {
                    list.page_next = (Integer) result.get("page_next");
                }

                if (result.containsKey("quns") && result.get("quns") instanceof ArrayList<?>) {
                    ArrayList<HashMap<String, Object>> quns = (ArrayList<HashMap<String, Object>>) result
                            .get("quns");
                    for (int i = 0; i < quns.size(); i++) {
                        HashMap<String, Object> qun_map = quns.get(i);
                        Qun qun = map2Qun(qun_map);
                        if (qun != null) {
                            list.quns.add(qun);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always returns a Qun, so every map in "quns" is kept. All fields stay strings, including
     * counts such as thread_num and member_num, which the caller has to parse itself.
     */
    private Qun map2Qun(HashMap<String, Object> qun_map) {
        Qun qun = new Qun();
        // 群id
        qun.qid = (String) qun_map.get("qid");
        // 群名
        qun.name = (String) qun_map.get("name");
        // 群icon
        qun.icon = (String) qun_map.get("icon");
        // 群帖子数
        qun.thread_num = (String) qun_map.get("thread_num");
        // 群成员数
        qun.member_num = (String) qun_map.get("member_num");
        // 群是否关闭
        qun.closed = (String) qun_map.get("closed");
        return qun;
    }

}
