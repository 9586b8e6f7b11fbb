/*
 * Stores the response's "result" value as text, so a missing value becomes the string "null".
 */
package net.belritec.t.datasource;

import java.util.HashMap;

public class OperationDataSource extends BaseDataSource {

    /**
     * 操作是否成功标志
     */
    public String result;

    @Override
    protected void parseMap(HashMap<String, Object> data) {
        result = "" + data.get("result");
    }
}
