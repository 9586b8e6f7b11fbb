/*
 * Reads the total count from the response's "result" map into newTopic.total. It accepts a String
 * or an Integer and falls back to 0 for any other type or for text that cannot be parsed.
 */
package net.belritec.t.datasource;

import java.util.HashMap;

import net.belritec.t.models.NewTopic;

public class NewTopicDataSource extends BaseDataSource {

    public NewTopic newTopic = new NewTopic();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {

        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");
            // With a missing or empty result map, total is not reset and keeps its previous value.
            if (result != null && result.size() >= 1) {
                /*
                 * 微博总数
                 */
                newTopic.total = 0;
                if (result.get("total") instanceof String) {
                    try {
                        newTopic.total = Integer.parseInt((String) result.get("total"));
                    }
                    catch (NumberFormatException e) {
                        newTopic.total = 0;
                    }
                } else if (result.get("total") instanceof Integer) {
                    newTopic.total = (Integer) result.get("total");
                }
            }
        }
    }
}
