/*
 * Keeps one file per cache name under the path that AppDirHelper gives for that name. isEffective
 * picks a lifetime in seconds for the name and leaves the freshness test to FileCache. load
 * returns the stored object only while it is fresh and null otherwise, and save writes either
 * always or only once the file is stale.
 */
package net.belritec.t.cache;

import android.content.Context;

import desire.FileUtil;

import java.io.File;

import net.belritec.t.utils.AppDirHelper;

public class DataCache {
	private Context mc;
	private static DataCache dataCache;
	public static final String DATA_CACHE_HOME = "home";
	public static final String DATA_CACHE_AT_MY = "at_my";
	public static final String DATA_CACHE_COMMENT_MY = "comment_my";
	public static final String DATA_CACHE_FAV = "fav";
	public static final String DATA_CACHE_PM = "pm";
	public static final String DATA_CACHE_MY_CHANNEL = "my_channel";
	
	public DataCache(Context context){
		mc=context;
	}
	
	public static DataCache getInstance(Context context) {
		if (dataCache==null) {
			dataCache = new DataCache(context);
		}
		return dataCache;
	}
	
	/**
	 *数据是否有效
	 */
	public boolean isEffective(String cacheName){
		// Names not matched below, such as my_channel, keep this one-hour default; pm and fav get
		// three hours (10800 s).
		int cache=3600;
		boolean flag=false;
		if (cacheName.equals(DATA_CACHE_HOME)) {
			cache=3600;
		} else if (cacheName.equals(DATA_CACHE_AT_MY)) {
			cache=3600;
		} else if (cacheName.equals(DATA_CACHE_COMMENT_MY)) {
			cache=3600;
		} else if (cacheName.equals(DATA_CACHE_PM)) {
			cache=60*60*3;
		} else if (cacheName.equals(DATA_CACHE_FAV)) {
			cache=60*60*3;
		} 
		
		String cachePath= AppDirHelper.getNetInstance(mc).getCacheDataPath(cacheName);
		
		if(FileCache.isEffective(cachePath, cache)){
			flag=true;
		}else{
			flag=false;
		}
		return flag;
	}
	
	/**加载数据
	 */
	public Object load(String cacheName){
	    Object o=null;
		String cachePath= AppDirHelper.getNetInstance(mc).getCacheDataPath(cacheName);
		if(this.isEffective(cacheName)){
			o = FileCache.load(cachePath);
		}
		return o;
	}
   /**保存数据
    * @param cacheName 文件名
    * @param object 对象
    * @param ref  是否强制刷新缓存
    */
	public void save(String cacheName,Object object,boolean ref){
		String cachePath= AppDirHelper.getNetInstance(mc).getCacheDataPath(cacheName);
		if(ref){
		  FileCache.save(object, cachePath);
		}else{
		 // When not forced, a still-fresh file is kept, so newer data saved within its lifetime is
		 // not written.
		 if(!this.isEffective(cacheName)){
			FileCache.save(object, cachePath);
		  }
		}
	}
	
	/**清空指定缓存
	 */
	public void clear(String cacheName){
		//清空缓存
		String cachePath= AppDirHelper.getNetInstance(mc).getCacheDataPath(cacheName);
		File file = new File(cachePath);
		FileUtil.deleteDependon(file);
		
	}
	/**
	 * 清空所有缓存
	 */
	public void clearAll(){
		clear(DATA_CACHE_AT_MY);
		clear(DATA_CACHE_COMMENT_MY);
		clear(DATA_CACHE_FAV);
		clear(DATA_CACHE_HOME);
		clear(DATA_CACHE_PM);
	}
	
	

}
