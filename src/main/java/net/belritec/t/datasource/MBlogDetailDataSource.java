/*
 * Replaces mblogDetail with the MBlog that MBlogUtils.map2MBlog builds from the response's result
 * map; without a map under result the previous object stays.
 */
package net.belritec.t.datasource;

import net.belritec.t.models.MBlog;

import java.util.HashMap;
import java.util.Map;

public class MBlogDetailDataSource extends BaseDataSource {

	public MBlog mblogDetail = new MBlog();

	@Override
	protected void parseMap(HashMap<String, Object> maps) {
		if (maps.containsKey("result") && maps.get("result") instanceof Map<?, ?>) {
		    HashMap<String, Object> result = (HashMap<String, Object>) maps.get("result");
		    mblogDetail = MBlogUtils.map2MBlog(result);
		}
	}
}
