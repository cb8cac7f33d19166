/*
 * Sorts image files by extension and loads a local file into a Bitmap.
 */
package com.valnetec.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 标题图片：按扩展名区分静态图与 gif，并从本地路径读取图片
 */
public class ImageUtils {

	/**
	 * "true" 为静态图片（png/jpg/jpeg/bmp），"gif" 为动图，其他返回 "false"
	 */
	public static String lastName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// The part after the last dot, lowercased; "Logo.PNG" gives "png", "a.tar.gif" gives
		// "gif", and a name without a dot gives "".
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp")) {
			return "true";
		}
		if (ext.equals("gif")) {
			return "gif";
		}
		return "false";
	}

	/**
	 * 读取本地图片，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLocalBitmap(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			// A file that opens but does not decode makes decodeStream return null; a missing file
			// lands in the catch.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
