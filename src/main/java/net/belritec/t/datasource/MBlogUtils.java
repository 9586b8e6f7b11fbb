/*
 * Converts one server map describing a post into an MBlog. String fields are copied directly, and
 * numeric fields may arrive as a String or an Integer, with 0 as the fallback. A post is rejected
 * (null is returned) unless its "tid" parses to a positive int. A nested "root_topics" map is
 * converted by a recursive call, so a forwarded post carries its root post in root_topic.
 * MBlogListDataSource calls this method once per entry and drops the nulls.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.MBlog;

public class MBlogUtils {
    /**
     * Returns null for an entry whose tid is missing, not a number, or below 1; otherwise it
     * always returns a filled MBlog.
     */
    public static MBlog map2MBlog(HashMap<String, Object> topic_map) {

        // 创建微博对象
        MBlog mBlog = new MBlog();
        mBlog.tid = (String) topic_map.get("tid");
        if (mBlog.tid == null) {// 数据出错
            mBlog = null;
            return mBlog;
        } else {// 判断tid是否合法整数
            try {
                // For example, "42" passes and "0" or "-3" are rejected. "abc" and "3000000000"
                // (beyond the int range) throw NumberFormatException and are rejected in the catch
                // below.
                if (Integer.parseInt(mBlog.tid) < 1) {// tid格式不正确
                    mBlog = null;
                    return mBlog;
                }
            } catch (NumberFormatException e) {// tid格式不正确
                return null;
            }
        }

        // 数据合法性检验，继续后续数据填充
        mBlog.uid = (String) topic_map.get("uid");
        mBlog.nick = (String) topic_map.get("nickname");
        mBlog.raw_content = (String) topic_map.get("raw_content");

        /**
         * vip标示
         */
        mBlog.vip_pic = (String) topic_map.get("vip_pic");

        // 长微博内容
        mBlog.longtext = (String) topic_map.get("raw_longtext");
        // face defaults to "" only when the key is absent; a key that is present with a null value
        // still gives null.
        mBlog.face = topic_map.containsKey("face") ? (String) topic_map.get("face") : "";

        /**
         * 信息附带的图片列表
         */
        if (topic_map.containsKey("image_list") && topic_map.get("image_list") instanceof ArrayList<?>) {

            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, String>> image_list = (ArrayList<HashMap<String, String>>) topic_map
                    .get("image_list");

            // Each image map is added to mBlog.image_list as the same map object found in the
            // input.
            for (int j = 0; j < image_list.size(); j++) {
                mBlog.image_list.add(image_list.get(j));
            }
        }

        /**
         * 根信息微博
         */
        if (topic_map.containsKey("root_topics") && topic_map.get("root_topics") instanceof HashMap<?, ?>) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> root_map = (HashMap<String, Object>) topic_map.get("root_topics");
            // Recursive call: if the root map fails the tid check, root_topic is null, but the
            // outer post is still returned. The recursion depth follows the nesting of root_topics
            // in the response.
            mBlog.root_topic = MBlogUtils.map2MBlog(root_map);
        }

        /**
         * 
         * 根微博的id
         */
        mBlog.roottid = (String) topic_map.get("roottid");

        /**
         * 评论次数
         */
        mBlog.replys = 0;
        // Counter pattern shared by replys, forwards, digcounts, is_follow_relation, longtextid
        // and ch_id. A String is parsed and an Integer is unboxed; any other type, a missing key
        // or an unparsable string leaves 0.
        if (topic_map.get("replys") instanceof String) {
            try {
                mBlog.replys = Integer.parseInt((String) topic_map
                        .get("replys"));
            } catch (NumberFormatException e) {
                mBlog.replys = 0;
            }
        } else if (topic_map.get("replys") instanceof Integer) {
            mBlog.replys = (Integer) topic_map.get("replys");
        }

        /**
         * 转发次数
         */
        mBlog.forwards = 0;
        if (topic_map.get("forwards") instanceof String) {
            try {
                mBlog.forwards = Integer.parseInt((String) topic_map.get("forwards"));
            } catch (NumberFormatException e) {
                mBlog.forwards = 0;
            }
        } else if (topic_map.get("forwards") instanceof Integer) {
            mBlog.forwards = (Integer) topic_map.get("forwards");
        }

        /**
         * 被点赞的数目
         */
        mBlog.digcounts = 0;
        if (topic_map.get("digcounts") instanceof String) {
            try {
                mBlog.digcounts = Integer.parseInt((String) topic_map.get("digcounts"));
            } catch (NumberFormatException e) {
                mBlog.digcounts = 0;
            }
        } else if (topic_map.get("digcounts") instanceof Integer) {
            mBlog.digcounts = (Integer) topic_map.get("digcounts");
        }

        /**
         * 是否关注
         */
        mBlog.is_follow_relation = 0;
        if (topic_map.get("is_follow_relation") instanceof String) {
            try {
                mBlog.is_follow_relation = Integer.parseInt((String) topic_map
                        .get("is_follow_relation"));
            } catch (NumberFormatException e) {
                mBlog.is_follow_relation = 0;
            }
        } else if (topic_map.get("is_follow_relation") instanceof Integer) {
            mBlog.is_follow_relation = (Integer) topic_map.get("is_follow_relation");
        }

        /**
         * 
         * 长微博id
         */
        mBlog.longtextid = 0;
        if (topic_map.get("longtextid") instanceof String) {
            try {
                mBlog.longtextid = Integer.parseInt((String) topic_map.get("longtextid"));
            } catch (NumberFormatException e) {
                mBlog.longtextid = 0;
            }
        } else if (topic_map.get("longtextid") instanceof Integer) {
            mBlog.longtextid = (Integer) topic_map.get("longtextid");
        }

        mBlog.totid = (String) topic_map.get("totid");
        mBlog.touid = (String) topic_map.get("touid");
        mBlog.tousername = (String) topic_map.get("tousername");

        /**
         * 这里为了统一单位，服务器端返回的是秒，而系统其它部分使用的是毫秒，所以需要转换一下
         */
        mBlog.addtime = (String) topic_map.get("addtime") + "000";

        mBlog.from = (String) topic_map.get("from");
        mBlog.type = (String) topic_map.get("type");
        mBlog.from_string = (String) topic_map.get("from_string");
        mBlog.ch_id = 0;
        if (topic_map.get("ch_id") instanceof String) {
            try {
                mBlog.ch_id = Integer.parseInt((String) topic_map.get("ch_id"));
            } catch (NumberFormatException e) {
                mBlog.ch_id = 0;
            }
        } else if (topic_map.get("ch_id") instanceof Integer) {
            mBlog.ch_id = (Integer) topic_map.get("ch_id");
        }
        mBlog.ch_name = (String) topic_map.get("ch_name");
        mBlog.ch_purview = (String) topic_map.get("ch_purview");
        // 标题
        mBlog.title = (String) topic_map.get("title");
        // 时间
        mBlog.rec_time = (long) 0;
        // rec_time also accepts a Long and widens an Integer to long, so values beyond the int
        // range can be stored here, unlike in the int counters above.
        if (topic_map.get("rec_time") instanceof String) {
            try {
                mBlog.rec_time = Long.parseLong((String) topic_map.get("rec_time"));
            } catch (NumberFormatException e) {
                mBlog.rec_time = 0L;
            }
        } else if (topic_map.get("rec_time") instanceof Integer) {
            mBlog.rec_time = new Long(((Integer) topic_map.get("rec_time")).longValue());
        } else if (topic_map.get("rec_time") instanceof Long) {
            mBlog.rec_time = (Long) topic_map.get("rec_time");
        }
        // 父级id
        mBlog.parent_id = (String) topic_map.get("parent_id");
        return mBlog;
    }

}
