/*
 * Owns one temporary JPEG file in the external photo cache: it copies an image from a content or
 * file URI into that file, checks that the file is present, and decodes it at reduced size. The
 * intended order of calls is to construct the helper, call importBitmapFile, check isBitmap, and
 * then call createThumbnail. The file exists only when storage was mounted at construction;
 * otherwise m_PicFile stays null and getTempPath returns an empty string.
 */
package net.belritec.t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import desire.android.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.belritec.t.utils.Utils;

final class ImageLoadingHelper {
	private Activity activity;
	private File m_PicFile;
	private String m_strDefaultTempPath;
	/**
	 * Static, so every instance shares these options; the constructor sets them only when storage
	 * is mounted.
	 */
	private static BitmapFactory.Options thumbnailOpts = new BitmapFactory.Options();

	public ImageLoadingHelper(Activity activity) { // 图片帮助类实现
		this.activity = activity;
		if (FileUtil.hasSDCardMounted()) { // 判断SDCard是否挂载
			// 获取图片保存的路径
			String strBaseSavePath = Utils.getPhotoExternalCachePath();
			long currentTimeMillis = System.currentTimeMillis();
			// The name comes from the current time in milliseconds, giving a path such as
			// base/<millis>.jpg.
			m_strDefaultTempPath = strBaseSavePath + "/" + currentTimeMillis
					+ ".jpg";

			// 如果文件已存在则在图片名的后面添加一个(1)
			if (desire.FileUtil.hasExists(m_strDefaultTempPath)) {
				m_strDefaultTempPath = m_strDefaultTempPath.replace(".jpg",
						"(1).jpg");
			}
			// 临时图片文件
			m_PicFile = new File(m_strDefaultTempPath);
			// The parent directory is created now so the later copy into this file has a place to
			// go.
			if (m_PicFile != null) { // 确保父目录存在
				desire.FileUtil.makesureParentExist(m_PicFile);
			}
			thumbnailOpts.inJustDecodeBounds = false; // 是否只解码图片的尺寸和类型，不显示到内存中
			// Decodes every fourth pixel in each direction; for example, a 4000x3000 photo decodes
			// to about 1000x750.
			thumbnailOpts.inSampleSize = 4; // 按1/4的比例采样解码
		}
	}

	public boolean isBitmap() {
		boolean result = false;
		// True only when the temp file exists and its name does not match any of the listed media
		// patterns.
		if (desire.FileUtil.hasExists(m_PicFile)) {
			String strPicName = m_PicFile.getName();
			if (!strPicName.matches(".mp4") && // 判读文件类型
					!strPicName.matches(".avi") &&
					!strPicName.matches(".mp3")
					&& !strPicName.matches(".rm")
					&& !strPicName.matches(".rmvb")
					&& !strPicName.matches(".wmv")
					&& !strPicName.matches(".flv")
			) {
				result = true;
			}

		}
		return result;
	}

	String getTempPath() {
		String result;
		if (m_PicFile == null) {
			result = "";
		} else {
			result = m_PicFile.getAbsolutePath();
		}
		return result;
	}

	void reset() {
		desire.FileUtil.deleteDependon(m_PicFile);
	}

	public void importBitmapFile(Uri uri, boolean bMove) {
		try {
			// Clears any earlier copy before creating a fresh, empty target file.
			reset();
			desire.FileUtil.makesureFileExist(m_PicFile);
			// Only content and file schemes are copied; any other scheme leaves the target empty,
			// and a null scheme throws and is handled by the catch below.
			if (uri.getScheme().equals("content")) { // 判断内容提供商
				InputStream srcInputStream = activity.getContentResolver()
						.openInputStream(uri);
				FileOutputStream desFileOutputStream = new FileOutputStream(
						m_PicFile);
				desire.FileUtil.copy(srcInputStream, desFileOutputStream); // 输入流，输出流
			} else if (uri.getScheme().equals("file")) { // 如果是文件类型的话
				String strFileName = uri.getPath();
				desire.FileUtil.copy(new FileInputStream(strFileName),
						new FileOutputStream(m_PicFile)); // 输入流，输出流
			}

		} catch (Exception e) {
			// A failed copy removes the partial file, so isBitmap then reports false.
			reset();
		}
	}

	Bitmap createThumbnail() { // 将图片添加中内存
		// Callers must check isBitmap first, or this throws.
		if (!isBitmap()) {
			throw new IllegalStateException("There is no pic!");
		}
		String strTempPath = getTempPath();
		BitmapFactory.Options localOptions = thumbnailOpts;
		return BitmapFactory.decodeFile(strTempPath, localOptions);
	}
}
