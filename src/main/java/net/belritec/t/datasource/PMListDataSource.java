/*
 * Parses the conversation list of private messages. parseMap reads page and page_count from
 * "result" into pmList and converts each "pms" entry through map2PM. map2PM compares the sender
 * with the logged-in account held in AccountUtils.account to decide whether the last message was
 * sent by the current user, so that account must be set before parsing. It also sets the
 * conversation type from plid and the unread flag from is_new.
 */
package net.belritec.t.datasource;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.PM;
import net.belritec.t.models.PMList;
import net.belritec.t.utils.AccountUtils;

public class PMListDataSource extends BaseDataSource {

    public PMList pmList = new PMList();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {
        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            // pmList is recreated only if it has been set to null. Conversations from repeated
            // calls are appended to the existing pms list, while the page counters are
            // overwritten.
            if (pmList == null) {
                pmList = new PMList();
            }
            // 当前页
            pmList.currentPage = 0;
            if (result.get("page") instanceof String) {
                try {
                    pmList.currentPage = Integer.parseInt((String) result.get("page"));
                } catch (NumberFormatException e) {
                    pmList.currentPage = 0;
                }
            } else if (result.get("page") instanceof Integer) {
                pmList.currentPage = (Integer) result.get("page");
            }
            // 总页数
            pmList.pageCount = 0;
            if (result.get("page_count") instanceof String) {
                try {
                    pmList.pageCount = Integer.parseInt((String) result.get("page_count"));
                } catch (NumberFormatException e) {
                    pmList.pageCount = 0;
                }
            } else if (result.get("page_count") instanceof Integer) {
                pmList.pageCount = (Integer) result.get("page_count");
            }
            if (result.containsKey("pms") && result.get("pms") instanceof ArrayList<?>) {
                ArrayList<HashMap<String, Object>> pms = (ArrayList<HashMap<String, Object>>) result
                        .get("pms");
                for (int i = 0; i < pms.size(); i++) {
                    HashMap<String, Object> pm_map = pms.get(i);
                    PM pm = map2PM(pm_map);
                    if (pm != null) {
                        pmList.pms.add(pm);
                    }
                }
            }
        }
    }

    /**
     * Always returns a PM, so every "pms" entry is kept.
     */
    private PM map2PM(HashMap<String, Object> pm_map) {
        PM pm = new PM();
        // 用户id
        pm.uid = (String) pm_map.get("uid");
        // 用户昵称
        pm.nickname = (String) pm_map.get("nickname");
        /**
         * 更新时间
         */
        pm.dateline = (String) pm_map.get("dateline") + "000";
        // 用户图像路径
        pm.face = (String) pm_map.get("face");
        // 最后一条聊天信息
        pm.message = (String) pm_map.get("message");
        // The sender id is normalised to text. A String is taken as it is and an Integer 7 becomes
        // "7"; any other type or a missing key leaves the default.
        String formUid = "";
        if (pm_map.get("msgfromid") instanceof String) {
            try {
                formUid = (String) pm_map.get("msgfromid");
            } catch (NumberFormatException e) {
                ;
            }
        } else if (pm_map.get("msgfromid") instanceof Integer) {
            formUid = ((Integer) pm_map.get("msgfromid")).toString();
        }
        // 根据当前用户的id判断是发送还是接收
        if (formUid.equals(AccountUtils.account.uid)) {
            pm.isSend = true;
        } else {
            pm.isSend = false;
        }

        // 是否是系统通知或关注通知
        int plid = 1;
        if (pm_map.get("plid") instanceof String) {
            try {
                String strPlid = (String) pm_map.get("plid");
                if (!TextUtils.isEmpty(strPlid)) {
                    plid = Integer.parseInt(strPlid);
                }
            } catch (NumberFormatException e) {
                ;
            }
        } else if (pm_map.get("plid") instanceof Integer) {
            plid = (Integer) pm_map.get("plid");
        }
        if (plid == 1) {// 系统通知
            pm.pmType = 101;
        } else {
            pm.pmType = 102;
        }
        // 未读消息数
        pm.pmNumber = 0;
        // Unread count: a String is parsed, an Integer is unboxed, and anything else gives 0.
        if (pm_map.get("num") instanceof String) {
            try {
                pm.pmNumber = Integer.parseInt((String) pm_map.get("num"));
            } catch (NumberFormatException e) {
                pm.pmNumber = 0;
            }
        } else if (pm_map.get("num") instanceof Integer) {
            pm.pmNumber = (Integer) pm_map.get("num");
        }
        
        // 是否是最新的消息
        int isNew = 0;
        if (pm_map.get("is_new") instanceof String) {
            isNew = 1;// 字符串无法解析时默认为1
            try {
                String strIsNew = (String) pm_map.get("is_new");
                isNew = Integer.parseInt(strIsNew);
            } catch (NumberFormatException e) {
                ;
            }
        } else if (pm_map.get("is_new") instanceof Integer) {
            isNew = (Integer) pm_map.get("is_new");
        }
        // Any positive value marks the conversation new; 0 and negative values mark it read.
        if (isNew > 0) {
            pm.isNew = true;
        } else {// 已读消息
            pm.isNew = false;
        }
        return pm;
    }
}
