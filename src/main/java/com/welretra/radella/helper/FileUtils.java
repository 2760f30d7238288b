/*
 * File helpers that locate an app-specific directory, check that a file exists with content,
 * delete trees, create parent directories, copy bytes and read a video's duration.
 * getVideoDuration calls isFileReady before it touches MediaMetadataRetriever.
 */
package com.welretra.radella.helper;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Returns null when external storage is not mounted or anything throws; a null external
	 * directory falls back to a private internal one.
	 */
	public static String getExternalDirPath(Context context, String subDir) {
		String dir = null;

		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File fileDir = context.getExternalFilesDir(subDir);

				if (fileDir != null)
					dir = fileDir.getPath();
				else {
					fileDir = context.getDir(subDir, Context.MODE_PRIVATE);
					if (fileDir != null)
						dir = fileDir.getPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

	public static boolean isFileReady(String path) {
		if(TextUtils.isEmpty(path))
			return false;

		File file = new File(path);
		// Ready means the file exists and holds at least one byte.
		return file.exists() && file.length() > 0;
	}

	/**
	 * Remove a directory or a file
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		// Children are deleted before their directory, since a directory must be empty to be
		// removed; every delete result is ignored.
		if (fileOrDirectory.isDirectory() && fileOrDirectory.exists()) {
			File[] files = fileOrDirectory.listFiles();
			if (files != null && files.length > 0) {
				for (File child : files) {
					deleteRecursively(child);
				}
			}

			fileOrDirectory.delete();
		} else if(fileOrDirectory.exists()) {
			fileOrDirectory.delete();
		}
	}

	public static File ensureParentDir(Context context, String path) {
		File imageFile = new File(path);
		// Creates each missing ancestor of the path, not the file itself.
		if (!imageFile.getParentFile().exists()) {
			imageFile.getParentFile().mkdirs();
		}

		return imageFile;
	}

	/**
	 * Copy a file. Returns 0 on success, -1 on failure.
	 */
	public static int copyFile(String srFile, String dtFile){
		InputStream in = null;
		OutputStream out = null;
		try{
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			in = new FileInputStream(f1);

			out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1; the destination is created or
			// overwritten.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			// Closing here turns a close failure into -1; the finally block then closes again,
			// which has no effect on streams already closed.
			in.close();
			out.close();
			return 0;
		}
		catch(Exception e){
			return -1;
		}
		finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Try to get duration for video.
	 * @param path video path
	 * @return duration, or 0 if it cannot be read
	 */
	public static int getVideoDuration(String path) {
		int duration = 0;
		try {
			// An empty path, a missing or empty file, or a non-video type returns 0 before any
			// retriever is created.
			if(TextUtils.isEmpty(path))
				return duration;

			if(!isFileReady(path))
				return duration;

			File videoFile = new File(path);
			String mimeType = PictureMimeType.fileToType(videoFile);
			boolean isVideo = PictureMimeType.isVideo(mimeType);

			if(!isVideo)
				return duration;


			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(path);


				String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

				if(!TextUtils.isEmpty(time))
					duration = Integer.parseInt(time);
			} finally {
				try {
					// Released in finally, so the retriever is freed even when setDataSource
					// throws.
					mediaMetadataRetriever.release();
				} catch (Exception releaseError) {
					releaseError.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
}
