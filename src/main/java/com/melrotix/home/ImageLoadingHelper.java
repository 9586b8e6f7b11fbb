/*
 * Keeps one temporary JPEG file in the external photo cache, copies a picked image into it from a
 * content or file URI, and decodes a reduced-size thumbnail from it. The path is fixed in the
 * constructor, so every importBitmapFile call overwrites the same file. createThumbnail throws
 * unless an import has left the file in place.
 */
package com.melrotix.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melrotix.home.utils.Utils;

import desire.android.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @ClassName: ImageLoadingHelper
 * @Description: 图片加载助手
 */
final class ImageLoadingHelper {
	private Activity activity;
	private File m_PicFile;
	/**
	 * Set only when external storage is mounted; otherwise it and m_PicFile stay null, and
	 * getTempPath returns "".
	 */
	private String m_strDefaultTempPath;
	@SuppressLint("SdCardPath")
	public ImageLoadingHelper(Activity activity) {
		this.activity = activity;
		if (FileUtil.hasSDCardMounted()) {
			// The file name is the current time in milliseconds; if that name already exists,
			// "(1)" is inserted before ".jpg".
			m_strDefaultTempPath = Utils.getPhotoExternalCachePath()+"/"+System.currentTimeMillis()+".jpg";
			if (desire.FileUtil.hasExists(m_strDefaultTempPath)) {
				m_strDefaultTempPath = m_strDefaultTempPath.replace(".jpg", "(1).jpg");
			}
			m_PicFile = new File(m_strDefaultTempPath);
			if (m_PicFile != null)
				desire.FileUtil.makesureParentExist(m_PicFile);
			thumbnailOpts.inJustDecodeBounds = false;
			// The options are static and shared by all instances; a sample size of 4 decodes at a
			// quarter of each side, e.g. 4000x3000 becomes 1000x750.
			thumbnailOpts.inSampleSize = 4;
		}
	}
	
	public boolean isBitmap() {
		boolean MMedia = false;
		// A missing file counts as no picture; an existing one counts unless its name matches one
		// of the media patterns below.
		if (!desire.FileUtil.hasExists(m_PicFile)) {
			return false;
		} else {
			String mt = m_PicFile.getName();
			if (mt.matches(".mp4")) {
				MMedia = true;
			} else if (mt.matches(".avi")) {
				MMedia = true;
			} else if (mt.matches(".mp3")) {
				MMedia = true;
			} else if (mt.matches(".rm")) {
				MMedia = true;
			} else if (mt.matches(".rmvb")) {
				MMedia = true;
			} else if (mt.matches(".wmv")) {
				MMedia = true;
			} else if (mt.matches(".flv")) {
				MMedia = true;
			}
		}
		return !MMedia;
	}
	
	String getTempPath() {
		return m_PicFile == null ? "" : m_PicFile.getAbsolutePath();
	}

	void reset() {
		desire.FileUtil.deleteDependon(m_PicFile);
	}

	public void importBitmapFile(Uri mediaUri, boolean reset) {
		try {
			// The old temp file is deleted first, so a failed copy never leaves a previous image
			// in its place.
			reset();
			desire.FileUtil.makesureFileExist(m_PicFile);
			// Only "content" and "file" URIs are copied; any other scheme leaves the newly created
			// file empty.
			if (mediaUri.getScheme().equals("content")) {
				InputStream in = activity.getContentResolver().openInputStream(mediaUri);
				FileOutputStream out = new FileOutputStream(m_PicFile);
				desire.FileUtil.copy(in, out);
			} else if (mediaUri.getScheme().equals("file")) {
				String uriFile = mediaUri.getPath();
				InputStream in = new FileInputStream(uriFile);
				FileOutputStream out = new FileOutputStream(m_PicFile);
				desire.FileUtil.copy(in, out);
			}
		} catch (Exception e) {
			// Any failure while opening or copying deletes the partial file, so isBitmap then
			// reports false.
			reset();
		}
	}

	private static BitmapFactory.Options thumbnailOpts = new BitmapFactory.Options();
	Bitmap createThumbnail() {
		// Requires a successful import first, or an IllegalStateException is thrown.
		if (!isBitmap()) {
			throw new IllegalStateException("There is no pic!");
		}
		return BitmapFactory.decodeFile(getTempPath(), thumbnailOpts);
	}
}
