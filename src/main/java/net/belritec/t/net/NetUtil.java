/*
 * Wraps the static HttpUtil client for GET and POST requests; each request first reapplies shared
 * settings through init, and shorter overloads pass null for missing arguments.
 */
package net.belritec.t.net;

import desire.net.HttpUtil;

import java.util.Map;

public class NetUtil {
    /**
     * Sets HttpUtil's shared static state: UTF-8 charset, response mode 1 and TIME_OUT 20000,
     * which also affects any other HttpUtil caller.
     */
    private static void init() {
        HttpUtil.setCharset("UTF-8");
        HttpUtil.setResponseMode(1);
        HttpUtil.TIME_OUT = 20000;
    }

    public static String get(String url) {
        return get(url, null, null);
    }

    public static String get(String url, Map<String, String> params) {
        return get(url, params, null);
    }

    public static String get(String url, Map<String, String> params, HttpUtil.onResponse response) {
        init();
        // init has just reset the mode to 1, so mode 16 applies only when a callback is given; a
        // callback registered by an earlier call is not cleared here.
        if(response!=null){
            HttpUtil.setResponse(response);
            HttpUtil.setResponseMode(16);
        }
        return HttpUtil.get(url, params);
    }
    
    public static String post(String url, Map<String, String> params){
    	return post(url, params, null);
    }
    
    public static String postData(String url, Map<String, Object> params) {
        init();
    	// Unlike post, this takes Object values and never installs a callback.
    	return HttpUtil.postData(url, params, null);
    }

    public static String post(String url, Map<String, String> params, HttpUtil.onResponse response){
        init();
        if(response!=null){
            HttpUtil.setResponse(response);
            HttpUtil.setResponseMode(16);
        }
        return HttpUtil.post(url, params, null);
    }
}
