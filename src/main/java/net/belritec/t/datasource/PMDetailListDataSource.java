/*
 * Parses a page of private messages. parseMap copies the page number and page count from "result"
 * into pds, then turns each entry of the "pms" list into a PMDetail through map2PMD and appends it
 * to pds.pmDetails. Unlike the other list sources here, an empty result map is still processed,
 * which resets both counters to 0.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.PMDetail;
import net.belritec.t.models.PMDetailList;

public class PMDetailListDataSource extends BaseDataSource {

    public PMDetailList pds = new PMDetailList();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {

        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            // pds is recreated only if it has been set to null; otherwise new messages are
            // appended to the existing pmDetails.
            if (pds == null) {
                pds = new PMDetailList();
            }

            /**
             * 当前页数
             */
            pds.currentPage = 0;
            if (result.get("page") instanceof String) {
                try {
                    pds.currentPage = Integer.parseInt((String) result.get("page"));
                }
                catch (NumberFormatException e) {
                    pds.currentPage = 0;
                }
            } else if (result.get("page") instanceof Integer) {
                pds.currentPage = (Integer) result.get("page");
            }

            /**
             * 总页数
             */
            pds.pageCount = 0;
            // page_count follows the same rules as page: a String is parsed, an Integer is
            // unboxed, and anything else gives 0.
            if (result.get("page_count") instanceof String) {
                try {
                    pds.pageCount = Integer.parseInt((String) result.get("page_count"));
                }
                catch (NumberFormatException e) {
                    pds.pageCount = 0;
                }
            } else if (result.get("page_count") instanceof Integer) {
                pds.pageCount = (Integer) result.get("page_count");
            }

            if (result.containsKey("pms") && result.get("pms") instanceof ArrayList<?>) {
                ArrayList<HashMap<String, Object>> pms = (ArrayList<HashMap<String, Object>>) result.get("pms");
                for (int i = 0; i < pms.size(); i++) {
                    HashMap<String, Object> pm_map = pms.get(i);
                    PMDetail pd = map2PMD(pm_map);
                    if (pd != null) {
                        pds.pmDetails.add(pd);
                    }
                }
            }

        }
    }

    /**
     * Copies the string fields directly and always returns a PMDetail, so every entry in "pms" is
     * kept.
     */
    private PMDetail map2PMD(HashMap<String, Object> pm_map) {
        PMDetail pd = new PMDetail();
        // 私信消息id
        pd.msgId = (String) pm_map.get("pmid");
        // 发送者id
        pd.msgFromUid = (String) pm_map.get("msgfromid");
        // 发送者名
        pd.msgFromName = (String) pm_map.get("msgfrom");
        // 接收者id
        pd.msgToUid = (String) pm_map.get("msgtoid");
        // 接收者名
        pd.msgToName = (String) pm_map.get("msgto");
        // 接收的信息内容
        pd.message = (String) pm_map.get("message");
        // 发送时间
        /**
         * 这里为了统一单位，服务器端返回的是秒，而系统其它部分使用的是毫秒，所以需要转换一下
         */
        pd.dateline = (String) pm_map.get("dateline") + "000";
        // 发送者的face
        pd.fromFace = (String) pm_map.get("face");
        return pd;
    }
}
