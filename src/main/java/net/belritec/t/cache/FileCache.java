/*
 * Saves and loads one Serializable object per file with Java object streams, and tells whether a
 * cache file is still fresh from its last-modified time.
 */
package net.belritec.t.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import desire.FileUtil;

/**
 * 把可序列化的数据对象缓存到文件
 */
public class FileCache {

	/**
	 * 缓存文件存在且未超过cacheSeconds秒
	 */
	public static boolean isEffective(String path, int cacheSeconds) {
		File file = new File(path);
		return file.exists() && Cache.isEffective(file.lastModified(), cacheSeconds);
	}

	public static Object load(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or an unknown class, returns null, so callers
			// treat null as a cache miss.
			return null;
		}
	}

	public static void save(Object object, String path) {
		try {
			FileUtil.makesureParentExist(path);
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Write failures are only printed; the caller is not told.
			e.printStackTrace();
		}
	}
}
