// Stand-in for the desire library, which can't be had: desire.net.Download, a synchronous GET of a URL into a local file.
package desire.net;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import desire.FileUtil;

public class Download {
	private final String url;
	private final String savePath;

	public Download(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	/** Downloads on the calling thread; returns when the file is written (or the download failed). */
	public void start() {
		try {
			HttpURLConnection conn = HttpUtil.open(url, null);
			try {
				FileUtil.makesureParentExist(savePath);
				FileUtil.copy(conn.getInputStream(), new FileOutputStream(savePath));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
