package net.belritec.t.datasource;

import java.util.HashMap;

import net.belritec.t.models.Notice;

/**
 * 消息通知
 */
public class NoticeDataSource extends BaseDataSource {

    /**
     * Holds the user fields and unread counters parsed from the "result" map.
     */
    public Notice notice = new Notice();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {

        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            // An absent or empty result skips everything, so notice keeps whatever values it held
            // before. uid, username and nickname become null when absent and must be Strings, or
            // the casts throw ClassCastException.
            if (result != null && result.size() >= 1) {
                /**
                 * 用户标示
                 */
                notice.uid = (String) result.get("uid");
                /***
                 * 用户名
                 */
                notice.username = (String) result.get("username");
                /**
                 * 用户别名
                 */
                notice.nickname = (String) result.get("nickname");

                /**
                 * 新的赞数
                 */
                notice.dig_new = 0;
                // Each counter is reset to 0 first, so a key missing from this response gives 0
                // rather than the previous value. Strings are parsed and Integers taken directly;
                // any other type stays 0.
                if (result.get("dig_new") instanceof String) {
                    try {
                        notice.dig_new = Integer.parseInt((String) result.get("dig_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.dig_new = 0;
                    }
                } else if (result.get("dig_new") instanceof Integer) {
                    notice.dig_new = (Integer) result.get("dig_new");
                }

                /**
                 * 新的收听数
                 */
                notice.channel_new = 0;
                // channel_new, qun_new, topic_new, at_new, comment_new, fans_new and newpm below
                // follow the same String-or-Integer rule with 0 as the fallback.
                if (result.get("channel_new") instanceof String) {
                    try {
                        notice.channel_new = Integer.parseInt((String) result.get("channel_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.channel_new = 0;
                    }
                } else if (result.get("channel_new") instanceof Integer) {
                    notice.channel_new = (Integer) result.get("channel_new");
                }

                /**
                 * 新的群信息
                 */
                notice.qun_new = 0;
                if (result.get("qun_new") instanceof String) {
                    try {
                        notice.qun_new = Integer.parseInt((String) result.get("qun_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.qun_new = 0;
                    }
                } else if (result.get("qun_new") instanceof Integer) {
                    notice.qun_new = (Integer) result.get("qun_new");
                }
                /**
                 * 新的主题信息
                 */
                notice.topic_new = 0;
                if (result.get("topic_new") instanceof String) {
                    try {
                        notice.topic_new = Integer.parseInt((String) result.get("topic_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.topic_new = 0;
                    }
                } else if (result.get("topic_new") instanceof Integer) {
                    notice.topic_new = (Integer) result.get("topic_new");
                }
                /**
                 * 新的@ 信息
                 */
                notice.at_new = 0;
                if (result.get("at_new") instanceof String) {
                    try {
                        notice.at_new = Integer.parseInt((String) result.get("at_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.at_new = 0;
                    }
                } else if (result.get("at_new") instanceof Integer) {
                    notice.at_new = (Integer) result.get("at_new");
                }
                /**
                 * 新的评论信息
                 */
                notice.comment_new = 0;
                if (result.get("comment_new") instanceof String) {
                    try {
                        notice.comment_new = Integer.parseInt((String) result.get("comment_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.comment_new = 0;
                    }
                } else if (result.get("comment_new") instanceof Integer) {
                    notice.comment_new = (Integer) result.get("comment_new");
                }
                /**
                 * 新的粉丝信息
                 */
                notice.fans_new = 0;
                if (result.get("fans_new") instanceof String) {
                    try {
                        notice.fans_new = Integer.parseInt((String) result.get("fans_new"));
                    }
                    catch (NumberFormatException e) {
                        notice.fans_new = 0;
                    }
                } else if (result.get("fans_new") instanceof Integer) {
                    notice.fans_new = (Integer) result.get("fans_new");
                }
                /**
                 * 新私信
                 */
                notice.newpm = 0;
                if (result.get("newpm") instanceof String) {
                    try {
                        notice.newpm = Integer.parseInt((String) result.get("newpm"));
                    }
                    catch (NumberFormatException e) {
                        notice.newpm = 0;
                    }
                } else if (result.get("newpm") instanceof Integer) {
                    notice.newpm = (Integer) result.get("newpm");
                }
            }
        }
    }
}
