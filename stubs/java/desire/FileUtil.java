// Stand-in for the desire library, which can't be had: the file helpers the app calls (desire.FileUtil), written from its call sites.
package desire;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtil {

	/** Deletes a file or a whole directory; null-safe. */
	public static void deleteDependon(File file) {
		if (file == null) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDependon(child);
			}
		}
		file.delete();
	}

	/** Deletes what the directory holds, keeping the directory. */
	public static void clearDir(String dir) {
		File[] children = new File(dir).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDependon(child);
			}
		}
	}

	/** Copies in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	public static long getDirSize(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return dir.length();
		}
		long size = 0;
		for (File child : children) {
			size += getDirSize(child);
		}
		return size;
	}

	/** e.g. "512B", "1.50KB", "2.00MB", "1.00GB". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[i]);
	}

	public static boolean hasExists(File file) {
		return file != null && file.exists();
	}

	public static boolean hasExists(String path) {
		return path != null && new File(path).exists();
	}

	public static void makesureDirExist(File dir) {
		dir.mkdirs();
	}

	public static void makesureParentExist(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	public static void makesureParentExist(String path) {
		makesureParentExist(new File(path));
	}

	public static void makesureFileExist(File file) throws IOException {
		makesureParentExist(file);
		file.createNewFile();
	}
}
