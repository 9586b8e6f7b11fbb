/*
 * Bundles what one image download needs: the source URL, the local cache path, an identifier and
 * the cache lifetime in seconds.
 */
package net.belritec.t.data.param;

/**
 * 图片下载参数：地址、本地保存路径、标识(uid/qid/序号)、缓存秒数
 */
public class ImageDownloadParam {
	public String sourceUrl;
	public String savePath;
	public String id;
	public long cacheSeconds;

	public ImageDownloadParam(String sourceUrl, String savePath, String id, long cacheSeconds) {
		this.sourceUrl = sourceUrl;
		this.savePath = savePath;
		this.id = id;
		this.cacheSeconds = cacheSeconds;
	}

	// 不过期
	public ImageDownloadParam(String sourceUrl, String savePath, String id) {
		// Integer.MAX_VALUE seconds is about 68 years.
		this(sourceUrl, savePath, id, Integer.MAX_VALUE);
	}
}
