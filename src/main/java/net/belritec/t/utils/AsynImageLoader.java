/*
 * Loads images into ImageViews off the UI thread. load() shows a default image, tags the view with
 * a new token in the shared viewTokens map and queues a job on a three-thread pool. The job's
 * fetchBitmap reads a fresh cache file or downloads and saves one; read() collects the bytes and
 * reports progress, and decode() subsamples and scales. The result is posted back through the
 * handler, where it is shown only if the view still holds that request's token, and then kept in
 * this instance's memory cache, which loadBitmap checks first.
 */
package net.belritec.t.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import desire.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.belritec.t.data.param.ImageDownloadParam;

/**
 * 异步加载图片：内存缓存 + 文件缓存，下载在后台线程进行，结果通过 Handler 回到 UI 线程
 */
public class AsynImageLoader {
	/**
	 * Static, so every loader shares it and at most three fetches run at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** 每个 ImageView 最后一次请求的标记，列表行被复用时不显示旧请求的图片 */
	private static final Map<ImageView, Object> viewTokens = new WeakHashMap<ImageView, Object>();

	private Handler handler;
	private boolean fileCache = true;
	/**
	 * Each loader instance has its own map, so loaders created per call share no memory hits.
	 */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public AsynImageLoader(Handler handler) {
		this.handler = handler;
	}

	public void setFileCache(boolean fileCache) {
		this.fileCache = fileCache;
	}

	public void loadBitmap(ImageDownloadParam p, ImageView imageView, Bitmap bitmapDefault) {
		Bitmap bitmap = bitmapCache.get(p.sourceUrl);
		if (bitmap != null) {
			// Dropping the view's token makes any request still pending for this view fail its
			// token check, so it cannot replace this bitmap later.
			viewTokens.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		load(p.sourceUrl, fileCache ? p.savePath : null, p.cacheSeconds, imageView, bitmapDefault, 0, 0, false, false);
	}

	public void releaseBitmapCache() {
		for (Bitmap bitmap : bitmapCache.values()) {
			// Call this only once no view still shows these bitmaps, because a recycled bitmap can
			// no longer be drawn.
			bitmap.recycle();
		}
		bitmapCache.clear();
	}

	/**
	 * 先显示默认图，再在后台取得图片并显示到 imageView
	 *
	 * @param savePath 缓存文件，null 表示不用文件缓存
	 * @param cacheSeconds 缓存有效期（秒），小于等于 0 表示不过期
	 * @param maxW 大于 0 时按比例缩放到 maxW×maxH 以内
	 * @param progress 是否向 handler 报告下载进度：msg.what 为百分比 0..100，msg.obj 为图片地址
	 * @param preview 预览图：不登记到 imageView，只在 imageView 还没有图片时显示
	 */
	void load(final String url, final String savePath, final long cacheSeconds, final ImageView imageView,
			Bitmap bitmapDefault, final int maxW, final int maxH, final boolean progress, boolean preview) {
		if (bitmapDefault != null) {
			imageView.setImageBitmap(bitmapDefault);
		}
		// Previews get no token, so they never claim the view.
		final Object token = preview ? null : new Object();
		if (token != null) {
			viewTokens.put(imageView, token);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (progress) {
					handler.sendMessage(handler.obtainMessage(0, url));
				}
				final Bitmap bitmap = fetchBitmap(url, savePath, cacheSeconds, maxW, maxH, progress);
				if (progress) {
					handler.sendMessage(handler.obtainMessage(100, url));
				}
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A normal request is shown only if no later request has taken the
							// view: a recycled list row that loads B after A drops A when it
							// finishes, because the row's token now belongs to B. A preview is
							// shown only while the view is still empty.
							if (token == null ? imageView.getDrawable() == null : viewTokens.get(imageView) == token) {
								bitmapCache.put(url, bitmap);
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 缓存文件存在且未过期则直接读取，否则下载并保存，失败返回 null（在后台线程调用）
	 */
	private Bitmap fetchBitmap(String url, String savePath, long cacheSeconds, int maxW, int maxH, boolean progress) {
		try {
			File file = savePath == null ? null : new File(savePath);
			byte[] data;
			if (file != null && file.exists()
					&& (cacheSeconds <= 0 || System.currentTimeMillis() - file.lastModified() < cacheSeconds * 1000)) {
				// A cache file counts as fresh while it is younger than cacheSeconds, so 3600
				// accepts files modified within the last 3,600,000 ms; a value of 0 or less never
				// expires. Length 0 means cache reads report no progress.
				data = read(new FileInputStream(file), 0, null);
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// getContentLength is -1 when the server sends no length, and read() then reports
				// no progress.
				data = read(conn.getInputStream(), conn.getContentLength(), progress ? url : null);
				if (file != null) {
					// 先写临时文件再改名，避免别的线程读到写了一半的文件
					FileUtil.makesureParentExist(file);
					// The temp file goes in the target's own directory so that the rename stays on
					// one file system.
					File tmp = File.createTempFile("img", null, file.getParentFile());
					FileOutputStream out = new FileOutputStream(tmp);
					out.write(data);
					out.close();
					tmp.renameTo(file);
				}
			}
			return decode(data, maxW, maxH);
		} catch (Exception e) {
			System.out.println("图片加载失败：" + url + " " + e);
		} catch (OutOfMemoryError e) {
			// On out of memory, the load is dropped and null is returned.
			System.gc();
		}
		return null;
	}

	/**
	 * 读完输入流；progressUrl 不为 null 且长度已知时向 handler 报告进度（100 由调用者在完成时发送）
	 */
	private byte[] read(InputStream in, int length, String progressUrl) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int last = 0;
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				if (progressUrl != null && length > 0) {
					// Scaled to 99 so that only the caller's final message says 100; 50,000 of
					// 100,000 bytes gives 49. The long product keeps large downloads from
					// overflowing int.
					int percent = (int) (out.size() * 99L / length);
					// A message is sent only when the percentage rises, so there is at most one
					// per percent.
					if (percent > last) {
						last = percent;
						handler.sendMessage(handler.obtainMessage(percent, progressUrl));
					}
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * 解码图片；maxW、maxH 大于 0 时先按 2 的幂缩小解码，再按比例缩放到该范围内
	 */
	private static Bitmap decode(byte[] data, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxW > 0 && maxH > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = 1;
			// Doubles while one more halving still leaves both sides at or above the limit;
			// 3000x2000 into 800x480 stops at 2 and decodes 1500x1000, which is then scaled by
			// min(0.53, 0.48) to 720x480.
			while (opts.outWidth / (opts.inSampleSize * 2) >= maxW && opts.outHeight / (opts.inSampleSize * 2) >= maxH) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bitmap == null || maxW <= 0 || maxH <= 0) {
			return bitmap;
		}
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		// Math.max keeps each side at least 1 pixel.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
