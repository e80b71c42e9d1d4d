/*
 * Manages a root folder named toumaps, placed on external storage or under the app's data
 * directory, and a temp subfolder inside it. initRootDir must run first: it sets the static
 * rootPath that every other method builds on, then empties the temp folder and deletes the temp
 * head file. Share files get timestamped names inside the temp folder.
 */
package com.qz.liang.toumaps.util;

import android.os.Environment;

import java.io.File;

/**
 * 临时文件管理
 *
 */
public class TempFileManager {

	/**
	 * Null until initRootDir runs; with a null parent, new File resolves the child against the
	 * current working directory.
	 */
	public static String rootPath = null;


	/** 清空临时目录 */
	public static void clearTempDir(){
		File fs[] = TempFileManager.getTempDir().listFiles();
		if(fs!=null){
			for(int i=0;i<fs.length;i++){
				// File.delete removes only files and empty directories, so non-empty subfolders
				// stay.
				fs[i].delete();
			}
		}
	}

	/**
	 * 获取临时头像文件
	 */
	public static File getTempHeadFile() {
		return new File(rootPath, "temp_head.jpg");
	}

	/**
	 * 获取临时文件目录
	 */
	public static File getTempDir() {
		File f = new File(rootPath, "temp");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 新建一个分享文件
	 */
	public static File createShareFile(){
		File temp = TempFileManager.getTempDir();
		// The millisecond timestamp keeps names distinct unless two files are created in the same
		// millisecond.
		return new File(temp, "share_"+System.currentTimeMillis()+".jpg");
	}

	/**
	 * 初始化路径
	 */
	public static void initRootDir(boolean onSdCard) {
		File f;
		if (onSdCard) {
			f = Environment.getExternalStorageDirectory();
		} else {
			// Builds the app's private data path by hand from the data directory and the package
			// name.
			f = new File(Environment.getDataDirectory(), "data/com.qz.liang.toumaps");
		}
		File dir = new File(f, "toumaps");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		rootPath = dir.getAbsolutePath();
		//启动时，清空临时文件夹和临时头像文件
		TempFileManager.clearTempDir();
		File head = TempFileManager.getTempHeadFile();
		if(head.exists() && head.isFile())
			head.delete();
	}

}
