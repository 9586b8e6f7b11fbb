/*
 * Parses group categories from the response. Each map in the "first" list becomes a
 * QunCategoryChild appended to qunCategory.frist, and each map in "second" is appended to
 * qunCategory.second, in response order. A missing or empty result map leaves both lists
 * unchanged.
 */
package net.belritec.t.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.belritec.t.models.QunCategory;
import net.belritec.t.models.QunCategoryChild;

public class QunCategoryDataSource extends BaseDataSource {
    /**
     * This holder is never recreated in this class, so repeated parseMap calls keep appending to
     * both lists.
     */
    public QunCategory qunCategory = new QunCategory();

    @SuppressWarnings("unchecked")
    @Override
    protected void parseMap(HashMap<String, Object> data) {
        if (data.containsKey("result") && data.get("result") instanceof HashMap<?, ?>) {
            HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");

            if (result != null && result.size() >= 1) {
                // cats, size and i are reused by both loops; size is read once per list before
                // iterating over it.
                ArrayList<HashMap<String, Object>> cats;
                int size;
                int i;

                if (result.containsKey("first") && result.get("first") instanceof ArrayList<?>) {
                    cats = (ArrayList<HashMap<String, Object>>) result.get("first");
                    size = cats.size();
                    for (i = 0; i < size; i++) {
                        HashMap<String, Object> cat = cats.get(i);
                        QunCategoryChild qcc = map2QunCategoryChild(cat);
                        if (qcc != null) {
                            qunCategory.frist.add(qcc);
                        }
                    }
                }

                if (result.containsKey("second") && result.get("second") instanceof ArrayList<?>) {
                    cats = (ArrayList<HashMap<String, Object>>) result.get("second");
                    size = cats.size();
                    for (i = 0; i < size; i++) {
                        HashMap<String, Object> cat = cats.get(i);
                        QunCategoryChild qcc = map2QunCategoryChild(cat);
                        if (qcc != null) {
                            qunCategory.second.add(qcc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies five string fields as they are, keeping qun_num and display_order as text, and always
     * returns an object.
     */
    private QunCategoryChild map2QunCategoryChild(HashMap<String, Object> catMap) {
        QunCategoryChild child = new QunCategoryChild();
        child.cat_id = (String) catMap.get("cat_id");
        child.cat_name = (String) catMap.get("cat_name");
        child.qun_num = (String) catMap.get("qun_num");
        child.parent_id = (String) catMap.get("parent_id");
        child.display_order = (String) catMap.get("display_order");
        return child;
    }
}
