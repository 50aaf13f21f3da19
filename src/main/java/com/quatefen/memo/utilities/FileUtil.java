/*
 * Handles on-disk files. It builds timestamped JPEG paths under Memo/Pictures on external storage
 * and remembers the last one, so galleryAddPic must come after createImageFile. It also resolves
 * the image cache directory or a named file inside it, clears that cache and deletes single files.
 */
package com.quatefen.memo.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	private static final String TAG = "FileUtil";
	/**
	 * Path of the last file from createImageFile; null until that method has run.
	 */
	private static String mCurrentPhotoPath;
	private static final String SDPath = Environment
			.getExternalStorageDirectory() + "/Memo/";
	private static File storageDir = new File(SDPath);

	/**
	 * 创建被相机保存文件的路径
	 */
	public static File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The timestamp has one-second resolution, so two calls within the same second produce the
		// same file name.
		String imageFileName = "JPEG_" + timeStamp;
		if (!storageDir.exists()) {
			// mkdir makes one level only, which is why Memo is created before Pictures.
			storageDir.mkdir();
		}
		File fPhoto = new File(storageDir, "Pictures");
		if (!fPhoto.exists()) {
			fPhoto.mkdir();
		}
		// Only the path is built here; the file itself is not created.
		File image = new File(fPhoto, imageFileName + ".jpg");

		Log.i("info", "Path = " + image.getAbsolutePath());
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 把保存图片的路径发送给媒体扫描
	 */
	public static void galleryAddPic(Context c) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Reads the path saved by the last createImageFile call.
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		c.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 返回缓存图片目录；uniqueName 不为空时返回其中以加密名命名的文件
	 */
	public static File getDiskCacheFile(Context context, String uniqueName,
			String end) {
		String cachePath;
		// Uses the app's external cache when external storage is mounted or cannot be removed;
		// otherwise it uses the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}

		File cacheDir = new File(cachePath + File.separator + "image");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// An empty or null uniqueName returns the image directory itself. Otherwise it returns a
		// file named from CyptoUtils.encode plus the suffix end, creating the file empty if it is
		// missing; on IOException the result is null.
		if (!TextUtils.isEmpty(uniqueName)) {
			Log.v(TAG, "create CacheDir-->" + cacheDir.getAbsolutePath());
			cacheDir = new File(cacheDir,
					CyptoUtils.encode("12345678", uniqueName) + end);

			try {
				if (!cacheDir.exists()) {
					cacheDir.createNewFile();// 创建新文件
				}
			} catch (IOException e) {
				cacheDir = null;
				e.printStackTrace();
			}
			Log.v(TAG, "little path=" + cacheDir);
		}

		return cacheDir;
	}

	/**
	 * Passing "" gets the directory rather than a file. Only its direct entries are deleted before
	 * the directory itself.
	 */
	public static void clearDiskCache(Context context) {
		File dir = getDiskCacheFile(context, "", "");
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
	}

	/**
	 * 删除相机拍摄的照片
	 */
	public static void deletePhoto(String path) {
		// A missing file is ignored, and the result of delete is not checked.
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}
}
